package mg.telma.msamada.mailer;

import java.security.Provider;

/**
 * Fournisseur de sécurité déclaré par {@link Mailer} pour les envois SMTP en SSL.
 * <p>
 * Le SSL de javax.mail passe par javax.net.ssl.SSLSocketFactory (propriété
 * mail.smtp.socketFactory.class), c'est-à-dire par le JSSE de la plate-forme (Conscrypt sous
 * Android), qui fournit déjà SSLContext, TrustManagerFactory et KeyManagerFactory. Ce fournisseur
 * ne fait donc que se nommer : il n'enregistre aucun service, ce qui évite de masquer ou de
 * rediriger les implémentations du système. Ajouté en dernier par Security.addProvider, il n'est
 * jamais prioritaire.
 */
public final class MailSecurityProvider extends Provider {

    private static final long serialVersionUID = 1L;

    /**
     * Nom sous lequel le fournisseur est enregistré.
     */
    public static final String NAME = "MSA-Mail";

    @SuppressWarnings("deprecation")
    public MailSecurityProvider() {
        super(NAME, 1.0, "Fournisseur de sécurité pour l'envoi de mails (SSL via le JSSE de la plate-forme)");
    }
}
