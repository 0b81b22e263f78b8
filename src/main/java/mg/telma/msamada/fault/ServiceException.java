/*
 * Checked exception with no message, built only through the no-argument constructor.
 */
package mg.telma.msamada.fault;

public class ServiceException extends Exception {
	public ServiceException() {
		super();
	}
}
