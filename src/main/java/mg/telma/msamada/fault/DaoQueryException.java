/*
 * DaoException subtype built with or without a message, each constructor delegating to the
 * matching parent constructor.
 */
package mg.telma.msamada.fault;

import mg.telma.msamada.dao.DaoException;

public class DaoQueryException extends DaoException {

	public DaoQueryException() {
		super();
	}

	public DaoQueryException(String message) {
		super(message);
	}

}
