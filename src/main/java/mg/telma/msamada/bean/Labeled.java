package mg.telma.msamada.bean;

/**
 * Contract for labelled values. getAutreLabel matters only when isAutre returns true.
 */
public interface Labeled
{
    /**
     * Retourne le label de l'interface
     * @return label
     */
    String getLabel();

    /**
     * Teste si le label `autre` est défini
     * @return vrai si `autre` est défini
     */
    boolean isAutre();

    /**
     * Retourne le label `autre` s'il est défini
     * @return label `autre` : chaîne vide sinon
     */
    String getAutreLabel();
}
