package mg.telma.msamada.util.ui;

/**
 * Is a placeholder to give both a formati string and argement to format with.
 * 
 *
 */
public class FormattedMessage {
	
	/**
	 * Shared so the one-argument constructor gives an empty array rather than null. Readers treat
	 * null and empty args alike.
	 */
	private static final Object[] EMPTY_ARGS = new Object[0];

	/**
	 * Resource id.
	 */
	private final int resId;

	/**
	 * Arguments for format.
	 */
	private final Object[] args;
	
	/**
	 * Creates a formated message.
	 * @param resId
	 */
	public FormattedMessage(int resId) {
		this(resId, EMPTY_ARGS);
	}
	
	/**
	 * Extract arguments used to format a message.
	 * @return the arguments used when formatting the message.
	 */
	public final Object[] getArgs() {
		return args;
	}
	
	/**
	 * Extracts the resource id used to get the message format.
	 * @return the resource id.
	 */
	public final int getResId() {
		return resId;
	}
	
	/**
	 * Creates a formatted message.
	 * @param resId the message format resource id.
	 * @param args the format arguments.
	 */
	public FormattedMessage(int resId, Object ... args) {
		this.resId = resId;
		// The array is stored and returned as given, not copied. An explicit null array leaves
		// args null.
		this.args = args;
	}

}
