/*
 * Opens a date picker for a given text view and writes the chosen day back into it as text. The
 * start date comes from the view's current dd/MM/yyyy text. When that text does not parse, it
 * comes from today, with the year moved back by the minimum subscription age for the birth-date
 * field. After a pick, the birth-date field is checked against the allowed age range, and its
 * error text and background are switched to match.
 */
package mg.telma.msamada;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.util.DateFormatter;
import mg.telma.msamada.util.Utilitaire;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gestion de la date dans un selecteur de date 
 *
 */
@SuppressLint("ValidFragment")
public class DateDialoguePicker extends DialogFragment
                                implements DatePickerDialog.OnDateSetListener {

    private static final Logger LOG = LoggerFactory.getLogger(DateDialoguePicker.class);
    
    /**
     * Held for the fragment's lifetime; it supplies the start date and receives the date picked in
     * onDateSet.
     */
    private final TextView textView;

    @SuppressLint("ValidFragment")
    public DateDialoguePicker(TextView textView) {
        
        this.textView = textView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    Date date = null;
    Calendar c = null;
    try {
        // Empty or differently formatted text throws ParseException, which leaves c null and
        // selects the create branch below.
        date = dateFormat.parse(String.valueOf(textView.getText()));
        c = Calendar.getInstance();
        c.setTime(date);
        textView.getText();
    } catch (ParseException e) {
        e.printStackTrace();
    }

    int year;
    int dayOfMonth;
    int month;
    if (c != null) {// edit mode
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is passed on unchanged.
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        dayOfMonth = c.get(Calendar.DATE);
    } else {// create mode
        c = Calendar.getInstance();
        final TextView dateNaissanceTextView = (TextView) getActivity().findViewById(R.id.dateNaissanceTextView);
        // The text view is compared by identity with the activity's birth-date view, so only that
        // field starts AGE_MIN_SOUSCRIPTION years in the past.
        year = textView == dateNaissanceTextView ? c.get(Calendar.YEAR) - IConstant.AGE_MIN_SOUSCRIPTION : c
                .get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        dayOfMonth = c.get(Calendar.DATE);
    }

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT, this, year, month, dayOfMonth);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The background is saved before any change so it can be restored when the date is
        // accepted.
        final Drawable background = this.textView.getBackground();
        this.textView.setText(DateFormatter.formatDayMonthYear(year,month,day,false));
        // The picker's month is zero-based, so month 0 becomes 1 here before parsing back with
        // dd/MM/yyyy. If parsing fails, date stays null, the age check is skipped and any error is
        // cleared.
        final String stringDate = day + "/" + (month + 1) + "/" + year;
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            date = dateFormat.parse(stringDate);
        } catch (ParseException e) {
            LOG.warn(e.getMessage());
        }
        //validation de saisi date de naissance            
        if(textView.getId() == R.id.dateNaissanceTextView && date != null
                && (Utilitaire.calcAge(date) < IConstant.AGE_MIN_SOUSCRIPTION || Utilitaire.calcAge(date) > IConstant.AGE_MAX_SOUSCRIPTION)){
            final Calendar calNow = Calendar.getInstance();
            final Format format = new SimpleDateFormat(getActivity().getString(
                    R.string.format_date_naissance));

            // min is today minus AGE_MIN_SOUSCRIPTION years and max goes a further 82 years back;
            // the message receives the earlier date, max, first.
            calNow.add(Calendar.YEAR, -IConstant.AGE_MIN_SOUSCRIPTION);
            final String min = format.format(calNow.getTime());
            calNow.add(Calendar.YEAR, -82);
            final String max = format.format(calNow.getTime());
            this.textView.setError(getActivity().getString(R.string.error_valeur_age_souscription, max, min));
            this.textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.error_field));

        }else{
            this.textView.setError(null);
            this.textView.setBackgroundDrawable(background);
        }
    }
}
