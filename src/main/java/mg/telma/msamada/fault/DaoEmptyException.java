/*
 * DaoException subtype that carries no message and is built only through the no-argument parent
 * constructor.
 */
package mg.telma.msamada.fault;

import mg.telma.msamada.dao.DaoException;

public class DaoEmptyException extends DaoException {

	public DaoEmptyException() {
		super();
	}
}
