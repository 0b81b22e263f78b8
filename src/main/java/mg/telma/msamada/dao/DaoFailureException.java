package mg.telma.msamada.dao;

/**
 * Exception lors d'un accès à la base de données
 * (Message inscrit en Français => Ne doit pas être visible par l'utilisateur)
 */
public class DaoFailureException extends DaoException {


    /**
     * This is a subclass of DaoException, so any catch of DaoException also catches it. errorCode
     * stays null.
     */
    public DaoFailureException() {
        super();
    }

    public DaoFailureException(String s) {
        super(s);
    }

    public DaoFailureException(Throwable cause) {
        super(cause);
    }

}
