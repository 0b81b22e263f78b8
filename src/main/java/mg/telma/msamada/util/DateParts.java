package mg.telma.msamada.util;

/**
 * A small holder allowing to define 3 information about date.
 */
public class DateParts {
    public int year;
    public int month;
    public int day;
}
