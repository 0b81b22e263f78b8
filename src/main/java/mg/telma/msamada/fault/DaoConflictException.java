/*
 * DaoException subtype that must be built with a message, which goes straight to the parent
 * constructor.
 */
package mg.telma.msamada.fault;

import mg.telma.msamada.dao.DaoException;

public class DaoConflictException extends DaoException {

	public DaoConflictException(String message) {
		super(message);
	}

}
