/*
 * Maps a row of the ORMLite table controlePieceIdentite, which links a subscriber number to an
 * identity document number and type with an Integer counter. It is a mutable bean. ORMLite builds
 * instances on read through the no-argument constructor, and the five-argument constructor sets
 * every field, including id.
 */
package mg.telma.msamada.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Controle piece d'identite
 * 
 */
@DatabaseTable(tableName="controlePieceIdentite")
public class ControlePieceIdentite implements Cloneable {
	
	/**
	 * The database generates the id on insert, so it stays null on a new object until ORMLite
	 * creates the row and fills it in.
	 */
	@DatabaseField(generatedId=true)
	private Integer id;
	
	@DatabaseField
	private String numeroSouscripteur;
	
	@DatabaseField
	private String numeroPieceIdentite;
	
	@DatabaseField
	private TypePieceIdentite typePieceIdentite;
	
	/**
	 * The counter is an Integer that is null until set, so callers must not unbox it without a
	 * check.
	 */
	@DatabaseField
	private Integer compteur;
	
	public ControlePieceIdentite(){}

	public Integer getCompteur() {
		return compteur;
	}

	public Integer getId() {
		return id;
	}

	public String getNumeroPieceIdentite() {
		return numeroPieceIdentite;
	}

	public String getNumeroSouscripteur() {
		return numeroSouscripteur;
	}

	public TypePieceIdentite getTypePieceIdentite() {
		return typePieceIdentite;
	}

	public void setCompteur(Integer compteur) {
		this.compteur = compteur;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setNumeroPieceIdentite(String numeroPieceIdentite) {
		this.numeroPieceIdentite = numeroPieceIdentite;
	}

	public void setNumeroSouscripteur(String numeroSouscripteur) {
		this.numeroSouscripteur = numeroSouscripteur;
	}

	public void setTypePieceIdentite(TypePieceIdentite typePieceIdentite) {
		this.typePieceIdentite = typePieceIdentite;
	}
	
	public ControlePieceIdentite(Integer id, String numeroSouscripteur,
			String numeroPieceIdentite, TypePieceIdentite typePieceIdentite,
			Integer compteur) {
		this.id = id;
		this.numeroSouscripteur = numeroSouscripteur;
		this.numeroPieceIdentite = numeroPieceIdentite;
		this.typePieceIdentite = typePieceIdentite;
		this.compteur = compteur;
	}
	

}
