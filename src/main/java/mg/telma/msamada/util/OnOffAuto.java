/*
 * Three-way setting whose constants carry display labels for Labeled; none has an alternative
 * label, so getAutreLabel gives null and isAutre false.
 */
package mg.telma.msamada.util;

import mg.telma.msamada.bean.Labeled;

/**
 * Some value which can have one of 3 values.
 *
 */
public enum OnOffAuto implements Labeled{

    OFF("OFF"),
    ON("ON"),
    AUTO("Auto");


    private final String label;

    private final int index;

    private OnOffAuto(String p_label) {
        label = p_label;
        index = ordinal();
    }

    public String getLabel() {
        return label;
    }

    public String getAutreLabel() {
        return null;
    }

    public boolean isAutre() {
        return false;
    }

}
