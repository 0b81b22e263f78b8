package mg.telma.msamada.dao;

/**
 * Exception lors d'un accès à la base de données
 * (Message inscrit en Français => Ne doit pas être visible par l'utilisateur)
 */
public class DaoException extends Exception {

    /**
     * Only the (message, code) constructor sets this, and every other constructor leaves it null.
     */
    String errorCode;

    public DaoException() {
        super();
    }

    public DaoException(String s, Throwable cause) {
        super(s, cause);
    }

    public DaoException(String s) {
        super(s);
    }

    public DaoException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructeur
     *
     * @param str_ message d'érreur
     * @param code_ code d'érreur
     */
    public DaoException(String str_, String code_) {
        super(str_);
        errorCode = code_;
    }
}
