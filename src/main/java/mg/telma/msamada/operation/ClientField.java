/*
 * Lists client attributes, each mapped to a lowercase snake_case key returned by getName. The two
 * static methods return the fixed type strings complement and envoi, independent of any constant.
 */
package mg.telma.msamada.operation;

public enum ClientField {
	LAST_NAME ("last_name"),
	ID_TYPE ("id_type"),
	ID_NUMBER ("id_number"),
	ADDRESS ("address"),
	CITY ("city"),
	POSTAL_CODE ("postal_code"),
	COUNTRY_CODE ("country_code"),
	DATE_OF_BIRTH ("date_of_birth"),
	BUSINESS ("business"),
	CIVILITY ("civility"),
	SUBSCRIPTION_FLAG ("subscription_flag");
	
	private String label;
	
	private ClientField(String label) {
		this.label = label;
	}
	
	public String getName() {
		return label;
	}
	
	public static String getComplementType() {
		return "complement";
	}
	
	public static String getSendType() {
		return "envoi";
	}
}
