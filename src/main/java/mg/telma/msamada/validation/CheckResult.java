/*
 * Holds the outcome of a check: a validity flag and an optional numeric code.
 */
package mg.telma.msamada.validation;

public class CheckResult {

	private Integer code = null;
	private boolean valid;

	public Integer getCode() {
		return code;
	}

	public boolean isValid() {
		return valid;
	}

}
