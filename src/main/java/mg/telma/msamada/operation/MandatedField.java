/*
 * Lists attributes of a mandated person, each tied to a key string that getName returns in place
 * of the built-in name(). Keys carry a Mandated_ prefix and mix English and French words, so
 * MANDATED_VILLE yields Mandated_Ville; editing a label changes the key produced.
 */
package mg.telma.msamada.operation;

public enum MandatedField {
	MANDATED_CIVILITY ("Mandated_Civility"),
	MANDATED_LAST_NAME ("Mandated_Last_Name"),
	MANDATED_FIRST_NAME ("Mandated_First_Name"),
	MANDATED_DATE_OF_BIRTH ("Mandated_Date_Of_Birth"),
	MANDATED_ADRESSE ("Mandated_Adresse"),
	MANDATED_VILLE ("Mandated_Ville"),
	MANDATED_CODEPOSTAL ("Mandated_CodePostal"),
	MANDATED_IDTYPE_ID ("Mandated_IdType_Id"),
	MANDATED_IDNUMBER ("Mandated_IdNumber"),
	MANDATED_PROFESSION ("Mandated_Profession"),
	MANDATED_EMAIL ("Mandated_Email"),
	MANDATED_CODEPAYS ("Mandated_CodePays"),
	MANDATED_ISORIGINAL ("Mandated_IsOriginal"),
	MANDATED_NATIONALITY ("Mandated_Nationality");
	
	private String label;
	
	private MandatedField(String label) {
		this.label = label;
	}
	
	public String getName() {
		return label;
	}
}
