/*
 * Two client kinds, each with a display label; getAutreLabel is always null and isAutre is always
 * false.
 */
package mg.telma.msamada.bean;

public enum TypeClient implements Labeled {
  PROFESSIONNEL("Professionnel"),
  PARTICULIER("Particulier");

  private final String autreLabel;
  private final String label;

  TypeClient(String label) {
    this.label = label;
    this.autreLabel = null;
  }

  public String getAutreLabel() {
    return this.autreLabel;
  }

  public String getLabel() {
    return this.label;
  }

  public boolean isAutre() {
    return false;
  }
}
