package mg.telma.msamada.util.ui.loglist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mg.telma.msamada.util.DateFormatter;
import mg.telma.msamada.util.ui.view.ViewSupplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Liste des fichiers de log (une ligne par {@link LogItem}, affichant sa date). Fournit aussi sa
 * propre vue de contenu (une ListView liée à cet adaptateur) pour DialogHelper.createCustomDialog.
 * Un clic sur une ligne transmet l'identifiant du {@link LogItem} (Integer) à
 * l'{@link OnLogSelectedListener}.
 */
public class LogListAdapter extends BaseAdapter implements ViewSupplier {

    private static final Logger LOGGER = LoggerFactory.getLogger(LogListAdapter.class);

    private final Context context;

    private final List<LogItem> items;

    private OnLogSelectedListener onLogSelectedListener;

    /**
     * @param context contexte utilisé pour créer les vues
     * @param items   fichiers de log à proposer (copiés)
     */
    public LogListAdapter(Context context, List<LogItem> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<LogItem>() : new ArrayList<>(items);
    }

    public void setOnLogSelectedListener(OnLogSelectedListener onLogSelectedListener) {
        this.onLogSelectedListener = onLogSelectedListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public LogItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView text = (TextView) row.findViewById(android.R.id.text1);
        LogItem item = getItem(position);
        text.setText(item.getDate() == null ? String.valueOf(item.getId())
                : DateFormatter.formatDate(item.getDate(), false));
        return row;
    }

    /**
     * Crée la ListView de la boîte de dialogue, liée à cet adaptateur.
     */
    @Override
    public View getContentView() {
        ListView listView = new ListView(context);
        listView.setAdapter(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogItem item = getItem(position);
                LOGGER.debug("Log choisi : {}", item.getId());
                if (onLogSelectedListener != null) {
                    onLogSelectedListener.onLogSelected(Integer.valueOf(item.getId()));
                }
            }
        });
        return listView;
    }
}
