/*
 * Lists the fixed subscriber titles with their display labels; no value uses the alternate label,
 * so getAutreLabel always returns null.
 */
package mg.telma.msamada.bean;

/**
 * Civilité du souscripteur
 *
 */
public enum Civilite implements Labeled {
	MONSIEUR("Monsieur"), 
	MADAME("Madame"), 
	MADEMOISELLE("Mademoiselle");
	
	private final String label;
		
	private Civilite(String label) {
		this.label = label;
	}
	
	@Override
	public String getLabel() {
		return this.label;
	}
	
	@Override
	public String getAutreLabel() {
		return null;
	}
	
	@Override
	public boolean isAutre() {
		return false;
	}
	
}
