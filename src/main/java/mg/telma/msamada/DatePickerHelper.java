/*
 * Binds one text view to a date picker and keeps the chosen date only as that view's formatted
 * text. bind must run first: it stores the view, opens a picker fragment on click and calls
 * activity.showDialog with the view's id on focus. The activity is expected to answer showDialog
 * by calling createDatePickerDialog. That dialog opens on the date parsed from the text, writes
 * the choice back, and for the birth-date field checks the age against the subscription limits and
 * flags the field. getSelectedDate and setDate read and write the same text.
 */
package mg.telma.msamada;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.util.DateFormatter;
import mg.telma.msamada.util.DateParts;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper to manage date selection
 *
 */
public class DatePickerHelper{
    
    private static final Logger logger = LoggerFactory.getLogger(DatePickerHelper.class);
    /**
     * Whole years from date to now, worked out by yearsBetween.
     */
    private static int getAgeInYears(Date date) {
    	return yearsBetween(date, new Date());
    }
    /**
     * Subtracts the calendar years, then takes one off when date2 sits earlier in its year than
     * date1 does in its own. Example: date1 on day 345, date2 on day 153 twenty years later gives
     * 20 - 1 = 19. A null date2 means now.
     */
    private static int yearsBetween(Date date1, Date date2) {
    	if (date2 == null){
    		date2 = new Date();
    	}
        Calendar cal1 = new GregorianCalendar();
        Calendar cal2 = new GregorianCalendar();

        cal1.setTime(date1);
        cal2.setTime(date2);
        int yearOffset = 0;
        // if day of year of the second date is before day of year of the first date
        if (cal2.get(Calendar.DAY_OF_YEAR) < cal1.get(Calendar.DAY_OF_YEAR))  {
        	yearOffset = -1;
        }
        return yearOffset + cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR);
    }
    
    public interface FocusChangeListener{
		public void onFocusChange(View v, boolean hasFocus);
    }
	private final Activity activity;
	/**
	 * Set by bind and read by the other instance methods, which fail on a null view if they are
	 * called before bind.
	 */
	private TextView dateTextView;
	
	public DatePickerHelper(Activity activity) {
		this.activity = activity;
	}
	
	private DateParts getSelectedDateParts(){
		return DateFormatter.parseDate(dateTextView.getText().toString());

	}
	
	/**
	 * Method to be called from onCreateDialog
	 *
	 */
	public Dialog createDatePickerDialog(final int id, final Resources resources) {
		// The field's normal background is saved now so a later valid choice can put it back after
		// the error drawable was shown.
		final Drawable background = dateTextView.getBackground();
		DatePickerDialog.OnDateSetListener mDateSetListener =
	            new DatePickerDialog.OnDateSetListener() {
	                public void onDateSet(DatePicker view, int year,
	                                      int monthOfYear, int dayOfMonth) {
		        	
                	dateTextView.setText(DateFormatter.formatDayMonthYear(year, monthOfYear, dayOfMonth, false));
                	// DatePicker months start at 0, hence the +1: monthOfYear 2 becomes "3" in the
                	// string. The text is parsed as dd/MM/yyyy to get a Date for the age check; a
                	// parse failure is only logged and leaves date null, which skips the check.
                	String dateInString = dayOfMonth+"/"+(monthOfYear+1)+"/"+year;
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    Date date = null;
					
					try {
						date = sdf.parse(dateInString);
					} catch (ParseException e) {
						logger.warn(e.getMessage());
					}
					if (id == R.id.dateNaissanceTextView && date != null){
						if (getAgeInYears(date) < IConstant.AGE_MIN_SOUSCRIPTION || getAgeInYears(date) > IConstant.AGE_MAX_SOUSCRIPTION){
                            Calendar c = Calendar.getInstance();
                            Format formatter = new SimpleDateFormat(activity.getString(R.string.format_date_naissance));
							// The latest allowed birth date is today minus the minimum age; the
							// calendar is then moved back a further 82 years to give the earliest
							// date quoted in the message.
							c.add(Calendar.YEAR, -IConstant.AGE_MIN_SOUSCRIPTION);
                            String latestBirthDate = formatter.format(c.getTime());
                            c.add(Calendar.YEAR, -82);
                            String earliestBirthDate = formatter.format(c.getTime());
                            // Both bounds go into the error text and the field gets the error
                            // drawable; a choice inside the range, or any field other than the
                            // birth date, clears the error and restores the saved background.
                            dateTextView.setError(activity.getString(R.string.error_valeur_age_souscription, earliestBirthDate, latestBirthDate));
							dateTextView.setBackgroundDrawable(resources.getDrawable(R.drawable.error_field));
						}else {
							dateTextView.setError(null);
							dateTextView.setBackgroundDrawable(background);    
						}
					}else {
						dateTextView.setError(null);
						dateTextView.setBackgroundDrawable(background);
					}
	           }
	       };
		// The dialog opens on the date currently shown in the view.
		final DateParts parts = getSelectedDateParts();
		return new DatePickerDialog(activity, mDateSetListener, parts.year, parts.month, parts.day);

	}

	/**
	 * Bind a Text View to date picker
	 * @param textView the text view showing the date
	 * @param listener optional focus change listener
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void bind(final TextView textView, final FocusChangeListener listener){
		// Only one view is held, so binding another view makes this helper act on that one.
		this.dateTextView = textView;
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// A click opens the picker as a fragment directly, while a focus gain below goes
				// through the activity's managed dialog keyed by the view's id.
				DateDialoguePicker picker = new DateDialoguePicker(textView);
		        picker.show(activity.getFragmentManager(),"");
			}
		});

		textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(final View v, final boolean hasFocus) {
				// The caller's listener runs first; a picker is then requested only when the view
				// gains focus and is enabled.
				if (listener != null){
					listener.onFocusChange(v, hasFocus);
					
				}
				if (hasFocus && textView.isEnabled()){
					activity.showDialog(textView.getId());
				}
			}
		});
	}
	
	public Date getSelectedDate(){
		final DateParts parts = getSelectedDateParts();
		// Starts from now, so the time of day keeps the current clock; only year, month and day
		// come from the text.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, parts.year);
		calendar.set(Calendar.MONTH, parts.month);
		calendar.set(Calendar.DAY_OF_MONTH, parts.day);
		return calendar.getTime();
	}
	
	/**
	 * Set the date to be displayed 
	 * @param date the date to display
	 */
	public void setDate (final Date date){
	    // The view's text is the stored value that getSelectedDate and the dialog read back.
	    final String toFormat = DateFormatter.formatDate(date, false);
		dateTextView.setText(toFormat);
	}
}
