/*
 * Account types, each tying a short name to a register type string and a numeric code kept as a
 * string. For example, RAS gives "RAS", "registerRAS" and "2"; the codes go 1, 2, 3, 5.
 */
package mg.telma.msamada.bean;

public enum TypeCompte {
  GP("GP", "register", "1"),
  RAS("RAS", "registerRAS", "2"),
  PM("PM", "registerPM", "3"),
  /**
   * The leading underscore is needed because Java identifiers cannot start with a digit; getNom
   * still returns "2TMV".
   */
  _2TMV("2TMV", "register2TMV", "5");

  private String nom;
  private String registerType;
  private String value;

  TypeCompte(String nom, String registerType, String value) {
    this.nom = nom;
    this.registerType = registerType;
    this.value = value;
  }

  public String getNom() {
    return this.nom;
  }

  public String getRegisterType() {
    return this.registerType;
  }

  public String getValue() {
    return this.value;
  }
}
