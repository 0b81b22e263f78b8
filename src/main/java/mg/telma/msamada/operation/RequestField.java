/*
 * Request attribute keys; getName returns each label, whose case differs from the constant, so
 * SMS_ADDRESS gives sms_Address.
 */
package mg.telma.msamada.operation;

public enum RequestField {
	AGENT ("agent"),
	NAME ("name"),
	SMS_ADDRESS ("sms_Address"),
	LANGUAGE ("language"),
	CHANNEL ("channel"),
	INITIATOR ("initiator"),
	PIN("pin"),
	OPERATION_ID("operation_Id"),
	OPERATION_TYPE ("operation_Type");
	
	
	private String label;
	
	private RequestField(String label) {
		this.label = label;
	}
	
	public String getName() {
		return label;
	}
}
