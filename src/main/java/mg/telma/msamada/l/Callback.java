/*
 * Single-method hook that takes no arguments and returns nothing, run by whoever holds it.
 */
package mg.telma.msamada.l;

public interface Callback {
	public void execute();
}
