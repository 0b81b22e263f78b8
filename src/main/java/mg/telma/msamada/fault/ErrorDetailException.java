/*
 * Checked exception built with or without a message; setMessage keeps a separate string in its own
 * private field, apart from the message given to the parent.
 */
package mg.telma.msamada.fault;

public class ErrorDetailException extends Exception {
	private String message;
	
	public ErrorDetailException() {
		super();
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ErrorDetailException(String message) {
		super(message);
	}
}
