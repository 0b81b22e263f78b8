/*
 * Static helpers for the app: age arithmetic, a timestamp string, dp-to-pixel conversion, and
 * purging old dossiers with their photos. It also serialises XML, masks password and PIN elements
 * in XML text, and reads the account type. Location reference tables are filled either from lists,
 * by clearing the DAO and then inserting, or from semicolon-separated UTF-8 CSV assets, one entity
 * per non-empty row. The private constructor blocks instantiation.
 */
package mg.telma.msamada.util;

import android.accounts.AccountManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import mg.telma.msamada.AbstractMVolaActivity;
import mg.telma.msamada.MsaManager;
import mg.telma.msamada.Wizard;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.bean.localisation.Commune;
import mg.telma.msamada.bean.localisation.District;
import mg.telma.msamada.bean.localisation.Localite;
import mg.telma.msamada.bean.localisation.Pays;
import mg.telma.msamada.bean.localisation.Region;
import mg.telma.msamada.dao.DaoException;

import org.w3c.dom.Document;

/**
 * Contient des fonctions pour l'application MSA
 */
public class Utilitaire {

    /**
     * Log tag used by the country, district and region loaders.
     */
    static String TAG = Utilitaire.class.getCanonicalName();

    private Utilitaire() {
    }

    /**
     * calcul de l'âge d'un individu (en tenant compte de la date du jour)
     *
     * @param dateNaissance la date de naissance
     * @return l'âge
     */
    public static int calcAge(final Date dateNaissance) {
        // Measures age against the current date and time.
        return calcAge(dateNaissance, new Date());
    }

    /**
     * calcul de la date du jour au format texte
     *
     * @return la date sous forme de String
     */
    public static String calculTimeStamp() {
        String time = "";
        // The pattern gives year, month and day, then seconds and milliseconds, with no hours or
        // minutes. SS prints milliseconds with at least two digits, so the result is 12 or 13
        // characters.
        DateFormat df = new SimpleDateFormat("yyyyMMddssSS");
        time = df.format(new Date());
        return time;
    }

    /**
     * Convertit densité de pix en pixels
     *
     * @param dp      dpi
     * @param context contexte de lancement
     * @return dimension en pixels
     */
    public static int convertDpToPx(int dp, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the cast rounds to nearest for positive values: 3 dp at density 1.5 is
        // 4.5, becomes 5.0 and returns 5.
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }

    /**
     * The record is deleted before the photos, so a DaoException leaves the photos in place.
     */
    private static void deleteDossierWithPhotos(Dossier dossier, AbstractMVolaActivity callingActivity) throws DaoException {
        callingActivity.getDossierDAO().deleteDossier(dossier);
        Wizard.deleteAllPhotos(dossier);
    }

    /**
     * Collects dossiers in final states for each account type: CERTIFIE or IDENTIFIE for GP and
     * _2TMV, and CLOTURE, ANNULE or REJETE for RAS and PM. It adds INCOMPLET or COMPLET dossiers
     * of any type. It then deletes each dossier whose status changed at least
     * NUMBER_OF_DAY_BEFORE_PURGE days ago. A DaoException stops the loop and leaves the remaining
     * dossiers untouched.
     */
    public static void deleteSentDossierOutOfDate(AbstractMVolaActivity activity)
            throws DaoException {
        // The list is copied into an ArrayList, so addAll does not depend on the kind of list the
        // DAO returns.
        List<Dossier> dossierList = new ArrayList<Dossier>(activity.getDossierDAO().findByTypeAndEtat(TypeCompte.GP, EtatDossier.CERTIFIE, EtatDossier.IDENTIFIE));
        dossierList.addAll(activity.getDossierDAO().findByTypeAndEtat(TypeCompte.RAS, EtatDossier.CLOTURE, EtatDossier.ANNULE, EtatDossier.REJETE));
        dossierList.addAll(activity.getDossierDAO().findByTypeAndEtat(TypeCompte.PM, EtatDossier.CLOTURE, EtatDossier.ANNULE, EtatDossier.REJETE));
        dossierList.addAll(activity.getDossierDAO().findByTypeAndEtat(TypeCompte._2TMV, EtatDossier.CERTIFIE, EtatDossier.IDENTIFIE));
        dossierList.addAll(activity.getDossierDAO().findByEtat(EtatDossier.INCOMPLET, EtatDossier.COMPLET));
        for (Dossier dossier : dossierList) {
            Date dateChangementEtat = dossier.getDateChangementStatut();
            // A dossier with no status change date is never purged.
            if (dateChangementEtat != null) {
                // Counts whole days, truncated: a change 29.9 days ago counts as 29.
                long dateChangement = DateFormatter.daysSince(dateChangementEtat);
                if (dateChangement >= IConstant.NUMBER_OF_DAY_BEFORE_PURGE) {
                    deleteDossierWithPhotos(dossier, activity);
                }
            }
        }
    }

    /**
     * Serialises the DOM through a default Transformer, which copies it unchanged. Transform
     * errors are only printed, and the text written so far is returned.
     */
    public static String getStringFromDocument(Document doc) {
        DOMSource domSource = new DOMSource(doc);
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = null;

        try {
            transformer = tf.newTransformer();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        }

        try {
            transformer.transform(domSource, result);
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        return writer.toString();
    }

    /**
     * Reads the type_profil user data of the first account of that type and maps it by enum name.
     * No account, a missing value or an unknown name all fall back to GP. fillInStackTrace only
     * resets the trace, so nothing is logged.
     */
    public static TypeCompte getTypeCompte(Context context) {
        TypeCompte typeCompte = TypeCompte.GP;
        try {
            AccountManager accountManager = AccountManager.get(context);
            android.accounts.Account[] accounts = accountManager.getAccountsByType("mg.telma.msa");
            android.accounts.Account account = accounts[0];
            typeCompte = TypeCompte.valueOf(accountManager.getUserData(account, "type_profil"));
        }
        catch (ArrayIndexOutOfBoundsException e) {
            e.fillInStackTrace();
        }
        catch (Exception e) {
            e.fillInStackTrace();
        }

        return typeCompte;
    }

    private static int monthsBetweenDates(Date startDate, Date endDate) {
        Calendar start = Calendar.getInstance();
        start.setTime(startDate);
        Calendar end = Calendar.getInstance();
        end.setTime(endDate);
        int monthsBetween = 0;
        int dateDiff = end.get(Calendar.DAY_OF_MONTH) - start.get(Calendar.DAY_OF_MONTH);
        if (dateDiff < 0) {
            int borrrow = end.getActualMaximum(Calendar.DAY_OF_MONTH);
            dateDiff = end.get(Calendar.DAY_OF_MONTH) + borrrow -
                    start.get(Calendar.DAY_OF_MONTH);
            monthsBetween--;
            if (dateDiff > 0) {
                monthsBetween++;
            }
        } else {
            monthsBetween++;
        }
        monthsBetween += end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
        monthsBetween +=
                (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12;
        return monthsBetween;
    }

    /**
     * (?s) lets the dot span newlines, and the lazy .*? stops at the first closing tag, so each
     * element is masked on its own and attributes on the opening tag are dropped. Matching is
     * case-sensitive, hence separate pin and PIN rules: <pin a="1">1234</pin> becomes
     * <pin>*****</pin>.
     */
    public static String passwordFilter(String p_xml_message) {
        String filtered_message = p_xml_message;
        filtered_message = filtered_message.replaceAll("(?s)<password[^>]*>.*?</password>", "<password>*****</password>");
        filtered_message = filtered_message.replaceAll("(?s)<new_Password[^>]*>.*?</new_Password>", "<new_Password>*****</new_Password>");
        filtered_message = filtered_message.replaceAll("(?s)<PIN[^>]*>.*?</PIN>", "<PIN>*****</PIN>");
        filtered_message = filtered_message.replaceAll("(?s)<pin[^>]*>.*?</pin>", "<pin>*****</pin>");
        return filtered_message;
    }

    /**
     * Replaces the whole commune table: deleteAll runs before createAll, so the new list does not
     * mix with old rows.
     */
    public static void populateCommuneList(List<Commune> p_communes)
            throws DaoException {

        MsaManager.getInstance().getCommuneDao().deleteAll();
        MsaManager.getInstance().getCommuneDao().createAll(p_communes);
    }

    /**
     * Inserts one Pays per non-empty row of the asset, from columns 0 to 2, without clearing the
     * table first. Returns true after the last row and false on an IOException such as a missing
     * asset. A non-numeric id or a short row throws instead.
     */
    public static boolean populateCountryList(Context context) throws DaoException {
        InputStream inputStream = null;
        Reader reader = null;
        try {
            inputStream = context.getAssets().open("localisations/all_countries_with_codes.csv");
            reader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
            com.opencsv.CSVReader csvTableauCaisse = new com.opencsv.CSVReader(reader, ';');

            for (String[] csvRaw : csvTableauCaisse) {
                // skip blank lines
                if (csvRaw.length > 0) {
                    MsaManager.getInstance().getPaysDao().create(new Pays(Integer.parseInt(csvRaw[0]), csvRaw[1], csvRaw[2]));
                }
            }
            return true;
        }
        catch (IOException e) {
            Log.d(TAG, e.toString());
        }
        return false;
    }

    /**
     * Same delete-then-insert replacement as for communes.
     */
    public static void populateDistrictList(List<District> p_districts)
            throws DaoException {

        MsaManager.getInstance().getDistrictDao().deleteAll();
        MsaManager.getInstance().getDistrictDao().createAll(p_districts);
    }

    /**
     * Same replacement for localities.
     */
    public static void populateLocaliteList(List<Localite> p_localites)
            throws DaoException {

        MsaManager.getInstance().getLocaliteDao().deleteAll();
        MsaManager.getInstance().getLocaliteDao().createAll(p_localites);
    }

    /**
     * Same replacement for regions.
     */
    public static void populateRegionList(List<Region> p_regions)
            throws DaoException {

        MsaManager.getInstance().getRegionDao().deleteAll();
        MsaManager.getInstance().getRegionDao().createAll(p_regions);
    }

    public static boolean validerEmail(String email) {
        boolean eResult = false;
        if (email.length() > 0) {
            if (!email.matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+")) {
                eResult = true;
            }
        }
        return eResult;
    }

    /**
     * A null now falls back to the current date; a null birth date makes setTime throw.
     */
    private static int calcAge(Date p_dateNaissance, Date now) {
        if (now == null) {
            now = new Date();
        }

        GregorianCalendar dateDeNaissance = new GregorianCalendar();
        GregorianCalendar dateReference = new GregorianCalendar();
        dateDeNaissance.setTime(p_dateNaissance);
        dateReference.setTime(now);

        int d = 0;
        // birthday not reached yet this year (by month and day: a day-of-year count shifts after
        // 29 February)
        if (dateReference.get(GregorianCalendar.MONTH) < dateDeNaissance.get(GregorianCalendar.MONTH)
                || (dateReference.get(GregorianCalendar.MONTH) == dateDeNaissance.get(GregorianCalendar.MONTH)
                && dateReference.get(GregorianCalendar.DAY_OF_MONTH) < dateDeNaissance.get(GregorianCalendar.DAY_OF_MONTH))) {
            d = -1;
        }
        // For someone born on 29 February, on 28 February twenty-one years later d is -1 and the
        // age is 20; on 1 March it is 21.
        return dateReference.get(GregorianCalendar.YEAR) - dateDeNaissance.get(GregorianCalendar.YEAR) + d;
    }

    /**
     * Commune rows use columns 0, 1 and 3, skipping column 2. Rows are added without clearing the
     * table, and an IOException returns false.
     */
    public static boolean populateCommuneList(Context context)
            throws DaoException {
        InputStream inputStream = null;
        Reader reader = null;

        try {
            inputStream = context.getAssets().open("localisations/all_communes.csv");
            reader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
            com.opencsv.CSVReader csvTableauCaisse = new com.opencsv.CSVReader(reader, ';');

            for (String[] csvRaw : csvTableauCaisse) {
                // skip blank lines
                if (csvRaw.length > 0) {
                    MsaManager.getInstance().getCommuneDao().create(new Commune(Integer.parseInt(csvRaw[0]), csvRaw[1], Integer.parseInt(csvRaw[3])));
                }
            }
            return true;
        }
        catch (IOException e) {
            Log.d("MainApp", e.toString());
        }
        return false;
    }

    /**
     * District rows use columns 0, 1 and 2, with the same insert-only behaviour and return values.
     */
    public static boolean populateDistrictList(Context context) throws DaoException {
        InputStream inputStream = null;
        Reader reader = null;
        try {
            inputStream = context.getAssets().open("localisations/all_districtes.csv");
            reader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
            com.opencsv.CSVReader csvTableauCaisse = new com.opencsv.CSVReader(reader, ';');

            for (String[] csvRaw : csvTableauCaisse) {
                // skip blank lines
                if (csvRaw.length > 0) {
                    MsaManager.getInstance().getDistrictDao().create(new District(Integer.parseInt(csvRaw[0]), csvRaw[1], Integer.parseInt(csvRaw[2])));
                }
            }
            return true;
        }
        catch (IOException e) {
            Log.d(TAG, e.toString());
        }
        return false;
    }

    /**
     * Locality rows use columns 0, 1 and 4.
     */
    public static boolean populateLocaliteList(Context context)
            throws DaoException {
        InputStream inputStream = null;
        Reader reader = null;
        try {
            inputStream = context.getAssets().open("localisations/all_localites.csv");
            reader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
            com.opencsv.CSVReader csvTableauCaisse = new com.opencsv.CSVReader(reader, ';');

            for (String[] csvRaw : csvTableauCaisse) {
                // skip blank lines
                if (csvRaw.length > 0) {
                    MsaManager.getInstance().getLocaliteDao().create(new Localite(Integer.parseInt(csvRaw[0]), csvRaw[1], Integer.parseInt(csvRaw[4])));
                }
            }
            return true;
        }
        catch (IOException e) {
            Log.d("MainApp", e.toString());
        }
        return false;
    }

    /**
     * Region rows use only columns 0 and 1.
     */
    public static boolean populateRegionList(Context context)
            throws DaoException {
        InputStream inputStream = null;
        Reader reader = null;
        try {
            inputStream = context.getAssets().open("localisations/all_region.csv");
            reader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
            com.opencsv.CSVReader csvTableauCaisse = new com.opencsv.CSVReader(reader, ';');

            for (String[] csvRaw : csvTableauCaisse) {
                // skip blank lines
                if (csvRaw.length > 0) {
                    MsaManager.getInstance().getRegionDao().create(new Region(Integer.parseInt(csvRaw[0]), csvRaw[1]));
                }
            }
            return true;
        }
        catch (IOException e) {
            Log.d(TAG, e.toString());
        }
        return false;
    }

    /**
     * Returns the French yes/no labels.
     */
    public static String boolToString(boolean bool) {
        if (bool) {
            return "Oui";
        } else {
            return "Non";
        }
    }
}
