/*
 * DaoException subtype built with or without a message, each constructor delegating to the
 * matching parent constructor.
 */
package mg.telma.msamada.fault;

import mg.telma.msamada.dao.DaoException;

public class DaoTimeoutException extends DaoException {

	public DaoTimeoutException() {
		super();
	}

	public DaoTimeoutException(String message) {
		super(message);
	}

}
