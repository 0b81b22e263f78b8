/*
 * Login reply that keeps the version end of validity and the profile type next to the base action
 * result and info message; there are no setters, so both are fixed at construction.
 */
package mg.telma.msamada.bean.wsreponse;

/**
 * Lecture du retour applicatif du WS pour l'action login
 */
public class LoginReponse extends BaseReponse {

	private String versionEndValidity;
    private String profilType;

	public LoginReponse(String actionRes, String msgInfo,
						String versionEndValidity, String profile) {
		super(actionRes, msgInfo);
		this.versionEndValidity = versionEndValidity;
		this.profilType = profile;
	}

	public String getProfilType() {
		return profilType;
	}

	public String getVersionEndValidity() {
		return versionEndValidity;
	}
}
