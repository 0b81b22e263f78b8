/*
 * List adapter that shows each Dossier as a row with its names, an account-type tag with
 * subscriber number and status, creation and update times, and a status marker coloured by the
 * dossier's state. getView inflates a row only when no recycled view is given, keeps the row's
 * child views in a ViewHolder stored as the view's tag, and reuses them afterwards. Selection is
 * held in a sparse map of positions, and every change to it calls notifyDataSetChanged so the list
 * redraws.
 */
package mg.telma.msamada;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.util.DateFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DossierAdapter extends BaseAdapter {
	
	Logger logger = LoggerFactory.getLogger(DossierAdapter.class);
	private LayoutInflater inflater;
	/**
	 * The caller's list reference is kept; getCount, getItem and getView read it at each call, so
	 * changes to it show after notifyDataSetChanged.
	 */
	private List<Dossier> dossiers;
	/**
	 * Shared field, reassigned on each getView call to the holder of the row being bound.
	 */
	private ViewHolder viewHolder;
	/**
	 * Maps position to true for selected rows only; deselected positions are removed rather than
	 * stored as false.
	 */
	private SparseBooleanArray checkedItems;  

	public DossierAdapter(final Context context, final List<Dossier> dossiers){
		this.inflater = LayoutInflater.from(context);
		this.dossiers = dossiers;
		this.checkedItems = new SparseBooleanArray();

	}
	public void clearSelection() {    
		// A fresh map drops every selection at once.
		checkedItems = new SparseBooleanArray();    
	    notifyDataSetChanged();
	} 
	
	void applySelection(int index,boolean isSelected){   
		if(isSelected){
	    	checkedItems.put(index, isSelected);
	    } else {
	    	checkedItems.delete(index);        
	    } 
	    notifyDataSetChanged();
	}

	public void setItemChecked(int index, boolean isChecked) {
	    applySelection(index, isChecked);
	}
		@Override
	public int getCount() {
		return dossiers.size();
	}

	@Override
	public Object getItem(int position) {
		return dossiers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so a row's id changes when items before it are added or removed.
		return position;
	}

	@Override
	public View getView(int position, final View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			
            // Inflated without a parent, so layout parameters on the row's root element in the XML
            // are not applied.
            view = inflater.inflate(R.layout.user_list_item, null);
           
    		viewHolder.firstNames = (TextView) view.findViewById(R.id.firstNamesTextView);
            viewHolder.lastName = (TextView) view.findViewById(R.id.lastNameTextView);
            viewHolder.phoneNumber = (TextView) view.findViewById(R.id.phoneNumberTextView);
            viewHolder.createDate = (TextView) view.findViewById(R.id.createDateTextView);
            viewHolder.updateDate = (TextView) view.findViewById(R.id.updateDateTextView);
            viewHolder.itemStatus = view.findViewById(R.id.itemStatusView);
            viewHolder.background = (LinearLayout)view.findViewById(R.id.list_item_background);
            // Each row owns one builder, cleared before each date is appended so the two dates
            // never mix.
            viewHolder.textBuilder =new StringBuilder(100);
            
            view.setTag(viewHolder);
		}
		else
		{
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		Dossier dossier = dossiers.get(position);
		viewHolder.lastName.setText(String.format("%s %s",dossier.getNom(), dossier.getPrenoms()));
		String telephoneNumber;
		// The account type picks a one-letter prefix: GP gives G, PM gives P, _2TMV gives T and
		// any other type R, so a GP row reads "G - <number> [<status>]".
		if (dossier.getTypeCompte().equals(TypeCompte.GP)) {
			telephoneNumber = "G - "+dossier.getNumeroAbonne()+" ["+dossier.getEtat().getStatut()+"]";
		} else if (dossier.getTypeCompte().equals(TypeCompte.PM)) {
			telephoneNumber = "P - "+dossier.getNumeroAbonne()+" ["+dossier.getEtat().getStatut()+"]";
		} else if (dossier.getTypeCompte().equals(TypeCompte._2TMV)) {
			telephoneNumber = "T - "+dossier.getNumeroAbonne()+" ["+dossier.getEtat().getStatut()+"]";
		} else {
			telephoneNumber = "R - "+dossier.getNumeroAbonne()+" ["+dossier.getEtat().getStatut()+"]";
		}
		viewHolder.phoneNumber.setText(telephoneNumber);
		viewHolder.textBuilder.setLength(0);
		DateFormatter.appendDateTime(viewHolder.textBuilder, dossier.getDateCreation(),true);
		viewHolder.createDate.setText(viewHolder.textBuilder);
		viewHolder.textBuilder.setLength(0);
		DateFormatter.appendDateTime(viewHolder.textBuilder, dossier.getDateMaj(),true);
		viewHolder.updateDate.setText(viewHolder.textBuilder);

		// Resources come from the row's own context; the state's colour id is resolved to a colour
		// value.
		final Resources resources = viewHolder.itemStatus.getContext().getResources();
		// get the resolved color
		final int bgColor = resources.getColor(dossier.getEtat().getBackgroundColor());
		
	      
		// Complement and IMEI dossiers get a shaped drawable tinted with the state colour, mutate
		// and newDrawable giving the row its own instance before the filter is set; other dossiers
		// get a plain colour.
		if (dossier.getDossierType() == IConstant.COMPLEMENT){
			final Drawable drawable = resources.getDrawable(R.drawable.list_item_complement).mutate().getConstantState().newDrawable();
			drawable.setColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP);
			viewHolder.itemStatus.setBackgroundDrawable( drawable );
		}else
		if(dossier.getDossierType() == IConstant.IMEI){
			// IMEI dossiers show the IMEI in place of the name line set above.
			viewHolder.lastName.setText(dossier.getImei());
			final Drawable drawable = resources.getDrawable(R.drawable.list_item_imei).mutate().getConstantState().newDrawable();
			drawable.setColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP);
			viewHolder.itemStatus.setBackgroundDrawable( drawable );
		}else {
			viewHolder.itemStatus.setBackgroundColor(bgColor);
		}
		
			return view;
	}

	private class ViewHolder {
		TextView firstNames;
	    TextView lastName;
	    TextView phoneNumber;
	    TextView createDate;
	    TextView updateDate;
	    View itemStatus;
	    LinearLayout background;
		StringBuilder textBuilder;
	}
}
