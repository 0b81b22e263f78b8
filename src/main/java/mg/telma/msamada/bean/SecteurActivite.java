/*
 * Lists the business sectors a client can choose, each constant carrying a French display label
 * with accented letters written as Unicode escapes. None of the constants is flagged as autre, and
 * none has an extra label.
 */
package mg.telma.msamada.bean;

public enum SecteurActivite implements Labeled {
  ARTISANAT_COMMERCE("Artisanat/Commerce"),
  BATIMENT_CONSTRUCTION("B\u00e2timent/Construction"),
  CAFE_HOTEL_RESTAURANT("Caf\u00e9/H\u00f4tel/Restaurant"),
  ETUDIANT("Etudiant"),
  FONCTION_PUBLIQUE("Fonction publique"),
  PECHE_AGRICULTURE("P\u00eache/Agriculture"),
  PROFESSIONS_LIBERALES("Professions libérales"),
  RETRAITE("Retrait\u00e9"),
  SANTE("Sant\u00e9"),
  SANS_PROFESSION("Sans profession"),
  SERVICES("Services"),
  TAXI_TRANSPORT("Taxi/Transport"),
  TOURISME("Tourisme"),
  AUTRE("Autre");

  private final String autreLabel;
  private final String label;

  SecteurActivite(String label) {
    this.label = label;
    // Always null, so getAutreLabel returns null for every sector.
    this.autreLabel = null;
  }

  public String getAutreLabel() {
    return this.autreLabel;
  }

  public String getLabel() {
    return this.label;
  }

  /**
   * Returns false even for AUTRE; the constant's name does not make it count as autre.
   */
  public boolean isAutre() {
    return false;
  }
}
