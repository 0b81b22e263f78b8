/*
 * DaoException subtype that must be built with a message, which goes straight to the parent
 * constructor.
 */
package mg.telma.msamada.fault;

import mg.telma.msamada.dao.DaoException;

public class DaoValidationException extends DaoException {

	public DaoValidationException(String message) {
		super(message);
	}

}
