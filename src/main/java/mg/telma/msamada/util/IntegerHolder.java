/*
 * Process-wide static slot for one nullable Integer, shared by every caller.
 */
package mg.telma.msamada.util;

public class IntegerHolder {
    private static Integer value;

    public static Integer getValue() {
        return value;
    }

    public static void setValue(Integer p_value) {
        value = p_value;
    }

}
