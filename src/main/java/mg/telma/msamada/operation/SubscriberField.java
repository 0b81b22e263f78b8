/*
 * Lists subscriber attributes, each mapped to the key string that getName returns. Labels are not
 * derived from constant names: they mix casing styles and English and French words, so code that
 * needs the key must call getName rather than name().
 */
package mg.telma.msamada.operation;

public enum SubscriberField {
	SUBSCRIBER_ID ("Subscriber_Id"),
	CIVILITY ("Civility"),
	LAST_NAME ("Last_Name"),
	FIRST_NAME ("First_Name"),
	DATE_OF_BIRTH ("Date_Of_Birth"),
	ADRESS ("Adresse"),
	VILLE ("Ville"),
	CODEPOSTAL ("CodePostal"),
	IDTYPE_ID ("IdType_Id"),
	IDNUMBER ("IdNumber"),
	PROFESSION ("Profession"),
	EMAIL ("Email"),
	OWNER_TEAMID ("Owner_TeamId"),
	ACCOUNTSTATUS ("AccountStatus"),
	KYCSTATUS ("KYCStatus"),
	SUBSCRIPTIONCHANNEL ("SubscriptionChannel"),
	SENDATTACHMENTDATE ("SendAttachmentDate"),
	CODEPAYS ("CodePays"),
	REGISTERUTIBA ("RegisterUtiba"),
	ISORIGINAL ("IsOriginal"),
	ISPROCURATION ("IsProcuration"),
	NATIONALITY ("Nationality"),
	ATTACHMENT_COUNT ("Attachment_Count"),
	ATTACHMENT_COUNTTPE ("Attachment_CountTpe"),
	SUSPENDED ("Suspended"),
	RESULT_BONUS ("Result_Bonus"),
	RESULT_NAMESPACE ("Result_Namespace"),
	ADEPTRANS_ID ("Adeptrans_ID"),
	/**
	 * Constant and label diverge here: DATE_DELIVRANCE_ID yields IdDeliveryDate, and the next
	 * constant yields IdExpirationDate.
	 */
	DATE_DELIVRANCE_ID ("IdDeliveryDate"),
	DATE_EXPIRATION_ID ("IdExpirationDate"),
	REGION ("Region"),
	DISTRICT ("District"),
	COMMUNE ("Commune"),
	LOCALITE ("Localite"),
	TYPE_CLIENT_ID ("Type_client_id"),
	NIF ("NIF"),
	STAT ("Stat"),
	NOM_PM ("Nom_PM"),
	RCS ("RCS"),
	/**
	 * These French-named constants map to English labels, such as BANQUE giving bank.
	 */
	ACTIVITES_PRINCIPALES ("main_activities"),
	BANQUE ("bank"),
	NUMERO_CONTACT ("Contact_number"),
	GROSSISTE ("Grossiste");
	
	private String label;
	
	private SubscriberField(String label) {
		this.label = label;
	}
	
	public String getName() {
		return label;
	}
}
