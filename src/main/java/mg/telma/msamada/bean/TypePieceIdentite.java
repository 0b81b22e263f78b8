/*
 * Identity document types, each with a label, an autre flag and an optional extra label. Only the
 * two driving licence constants set the flag, with "Biométrique" or "Simple" as the extra label.
 * toString returns the label, so anything that renders these with toString shows the label.
 */
package mg.telma.msamada.bean;

public enum TypePieceIdentite implements Labeled {
    CARTE_IDENTITE("Carte d'identité", false, null),
    PASSEPORT("Passeport", false, null),
    CARTE_RESIDENT("Carte de résident", false, null),
    AUTRE("Autre", false, null),
    PERMIS_CONDUIRE_BIOMETRIE("Permis C biométrique", true, "Biométrique"),
    PERMIS_CONDUIRE("Permis C", true, "Simple");

    private final String autreLabel;
    private final boolean autre;
    private final String label;
    private final int value;

    TypePieceIdentite(String label, boolean autre, String autreLabel) {
        this.label = label;
        this.autre = autre;
        // The value is the declaration position, for example CARTE_IDENTITE gives 0 and
        // PERMIS_CONDUIRE gives 5, so reordering or inserting constants changes what getValue
        // returns.
        this.value = ordinal();
        this.autreLabel = autreLabel;
    }

    @Override
    public String getAutreLabel() {
        return this.autreLabel;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    public int getValue() {
        return this.value;
    }

    @Override
    public boolean isAutre() {
        return this.autre;
    }

    @Override
    public String toString() {
        return this.label;
    }

}
