/*
 * Fills spinners with the labels of Labeled enum constants and maps a spinner's selected position
 * back to an enum constant or a position. The populate methods build a string list, optionally
 * headed by a select prompt, and set it on the spinner through an ArrayAdapter. Each getter
 * assumes one layout: those that subtract one expect the prompt at position 0, and the filtered
 * getters expect PASSEPORT and AUTRE removed. Positions therefore follow the declaration order of
 * the enum constants.
 */
package mg.telma.msamada.validation;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import mg.telma.msamada.R;
import mg.telma.msamada.bean.Civilite;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.Labeled;
import mg.telma.msamada.bean.SecteurActivite;
import mg.telma.msamada.bean.TypeAdresse;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.bean.TypePieceIdentite;

public class SpinnerHelper {

  /**
   * Lists every constant whose isAutre is false, with no prompt.
   */
  public static <T extends Enum<T> & Labeled> void populateSpinner(Activity ctx, Spinner spinner, Class<T> clazz) {
    populateSpinnerWithOptions(ctx, spinner, clazz, false);
  }

  /**
   * Keeps only constants whose isAutre is true, the reverse of the other populate methods, with no
   * prompt.
   */
  public static <T extends Enum<T> & Labeled> void populateSpinnerWithAutre(Activity ctx, Spinner spinner, Class<T> clazz) {
    List<String> list = new ArrayList<String>();
    for (Enum<? extends Labeled> c : clazz.getEnumConstants()) {
      Labeled l = ((Labeled)c);
      if(l.isAutre()) {
        list.add(l.getLabel());
      }
    }

    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, list);
    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(dataAdapter);
  }

  /**
   * Builds the same list as populateSpinnerWithOptions, then drops labels equal, ignoring case, to
   * the PASSEPORT or AUTRE label of TypePieceIdentite.
   */
  public static <T extends Enum<T> & Labeled> void populateSpinnerWithoutPasseport(Activity ctx, Spinner spinner, Class<T> clazz,
      boolean addSelect) {
    List<String> list = new ArrayList<String>();
    // The prompt text comes from the select string resource and takes position 0.
    if (addSelect)
      list.add(ctx.getResources().getString(R.string.select));
    for (Enum<? extends Labeled> c : clazz.getEnumConstants()) {
      Labeled l = ((Labeled)c);
      if(!l.isAutre()) {
        list.add(l.getLabel());
      }
    }
    for(int i=0; i<list.size(); i++){
      if(list.get(i).equalsIgnoreCase(TypePieceIdentite.PASSEPORT.getLabel()))
        list.remove(i);
      if(list.get(i).equalsIgnoreCase(TypePieceIdentite.AUTRE.getLabel()))
        list.remove(i);
  }
    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, list);
    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    // A null spinner only skips setting the adapter; the list is still built.
    if (spinner != null)
      spinner.setAdapter(dataAdapter);
  }

  public static <T extends Enum<T> & Labeled> void populateSpinnerWithoutAutre(Activity ctx, Spinner spinner, Class<T> clazz,
      boolean addSelect) {
    List<String> list = new ArrayList<String>();
    if (addSelect)
      list.add(ctx.getResources().getString(R.string.select));
    for (Enum<? extends Labeled> c : clazz.getEnumConstants()) {
      Labeled l = ((Labeled)c);
      if(!l.isAutre()) {
        list.add(l.getLabel());
      }
    }
    // Compares against the AUTRE label of TypePieceIdentite whatever enum clazz is.
    for(int i=0; i<list.size(); i++){
      if(list.get(i).equalsIgnoreCase(TypePieceIdentite.AUTRE.getLabel()))
        list.remove(i);
    }
    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, list);
    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    if (spinner != null)
      spinner.setAdapter(dataAdapter);
  }

  /**
   * With addSelect true each label moves down one position, e.g. the first listed constant sits at
   * position 1.
   */
  public static <T extends Enum<T> & Labeled> void populateSpinnerWithOptions(Activity ctx, Spinner spinner, Class<T> clazz,
      boolean addSelect) {
    List<String> list = new ArrayList<String>();
    if (addSelect)
      list.add(ctx.getResources().getString(R.string.select));
    for (Enum<? extends Labeled> c : clazz.getEnumConstants()) {
      Labeled l = ((Labeled)c);
      if(!l.isAutre()) {
        list.add(l.getLabel());
      }
    }
    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, list);
    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    if (spinner != null)
      spinner.setAdapter(dataAdapter);
  }

  /**
   * Position 0 is the prompt and gives null; position n gives the constant with ordinal n-1, e.g.
   * position 2 gives the second Civilite.
   */
  public static Civilite getSelectedCivilite(Spinner spinner) {
    if(spinner.getSelectedItemPosition() == 0)
      return null;
    return Civilite.values()[spinner.getSelectedItemPosition()-1];
  }

  /**
   * Same prompt offset as getSelectedCivilite.
   */
  public static TypeAdresse getSelectedTypeAdresse(Spinner spinner) {
    if(spinner.getSelectedItemPosition() == 0)
      return null;
    return TypeAdresse.values()[spinner.getSelectedItemPosition()-1];
  }

  /**
   * No prompt offset: position n gives ordinal n, and a null spinner or no selection, position -1,
   * gives null.
   */
  public static TypePieceIdentite getSelectedTypePieceIdentite(Spinner spinner) {
    if (spinner != null && (spinner.getSelectedItemPosition() >= 0)) {
      return TypePieceIdentite.values()[spinner.getSelectedItemPosition()];
    }
    return null;
  }

  public static TypePieceIdentite getShiftedTypePieceIdentite(Spinner spinner) {
    // Adds a fixed 4 to the position before indexing the constants; only a negative sum returns
    // null.
    int ordinal = spinner.getSelectedItemPosition() + 4;
    if(ordinal < 0){
      return null;
    }
    return TypePieceIdentite.values()[ordinal];
  }

  /**
   * Maps the position onto the constants with PASSEPORT and AUTRE taken out, so positions count
   * only the remaining constants; a null spinner or no selection gives null.
   */
  public static TypePieceIdentite getFilteredTypePieceIdentite(Spinner spinner) {
    if(spinner != null) {
      List<TypePieceIdentite> list = new ArrayList<TypePieceIdentite>();
      int ordinal = spinner.getSelectedItemPosition();
      if(ordinal < 0){
        return null;
      }
      for (TypePieceIdentite c : TypePieceIdentite.values()) {
        list.add(c);
      }
      for(int i=0; i<list.size(); i++){
        if(list.get(i) == TypePieceIdentite.PASSEPORT)
          list.remove(i);
        if(list.get(i) == TypePieceIdentite.AUTRE)
          list.remove(i);
      }
      return list.get(ordinal);
    }
    return null;
  }

  /**
   * For a PM account, returns the position of the dossier's piece type in the list without
   * PASSEPORT and AUTRE, 0 when the type is not in that list, e.g. PASSEPORT gives 0, or -1 when
   * the dossier has none.
   */
  public static int getPieceIdentiteIndex(Dossier dossier) {
    List<Enum<? extends Labeled>> list = new ArrayList<Enum<? extends Labeled>>();
    if(dossier.getTypeCompte().equals(TypeCompte.PM)){
      for (Enum<? extends Labeled> c : TypePieceIdentite.values()) {
        list.add(c);
      }
      for(int i=0; i<list.size(); i++){
        if(list.get(i) == TypePieceIdentite.PASSEPORT)
          list.remove(i);
        if(list.get(i) == TypePieceIdentite.AUTRE)
          list.remove(i);
      }
      if(dossier.getTypePieceIdentite() != null){
        for(int i=0; i<list.size(); i++){
          if(dossier.getTypePieceIdentite().equals(list.get(i)))
            return i;
        }
        return 0;
      }
      else{
        return -1;
      }
    }
    else{
      // Other account types use the plain ordinal, or -1 when no piece type is set.
      if(dossier.getTypePieceIdentite() != null)
        return dossier.getTypePieceIdentite().ordinal();
    }
    return -1;
  }

  /**
   * Same prompt offset as getSelectedCivilite.
   */
  public static SecteurActivite getSelectedSecteurActivite(Spinner spinner) {
    if(spinner.getSelectedItemPosition() == 0)
      return null;
    return SecteurActivite.values()[spinner.getSelectedItemPosition()-1];
  }

}
