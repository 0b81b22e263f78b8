package mg.telma.msamada.util.ui.loglist;

import java.util.Date;

/**
 * Un fichier de log proposé à l'envoi : son identifiant (indice du fichier dans la liste des logs
 * de l'appelant) et la date tirée de son nom.
 */
public class LogItem {

    private final int id;

    private final Date date;

    /**
     * @param id   identifiant du fichier (indice dans la liste des fichiers de log)
     * @param date date du fichier de log
     */
    public LogItem(int id, Date date) {
        this.id = id;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public Date getDate() {
        return date;
    }
}
