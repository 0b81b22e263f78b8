/*
 * Address prefixes, each pairing a display label that ends in "..." with the bare value. For
 * example, LOT shows "Lot..." and getValue returns "Lot". None is autre, and none has an extra
 * label.
 */
package mg.telma.msamada.bean;

public enum TypeAdresse implements Labeled {
  LOT("Lot...", "Lot"),
  ACOTEDE("A c\u00f4t\u00e9 de...", "A c\u00f4t\u00e9 de"),
  PRESDE("Pr\u00e8s de...", "Pr\u00e8s de");

  private final String label;
  private final String value;

  TypeAdresse(String label, String value) {
    this.label = label;
    this.value = value;
  }

  public String getAutreLabel() {
    return null;
  }

  public String getLabel() {
    return this.label;
  }

  public String getValue() {
    return this.value;
  }

  public boolean isAutre() {
    return false;
  }
}
