/*
 * Sends mail over SMTP through a JavaMail session built once per instance from a host, port and
 * credentials, and checks that those credentials can log in. The Mailer is itself the session's
 * authenticator, so getPasswordAuthentication supplies the stored user and password when the
 * transport connects without explicit credentials. sendMail builds a multipart message whose first
 * part is the UTF-8 body and whose other parts are local files, sends it, and turns failure events
 * from a transport listener into a MessagingException through the shared messagingError field.
 * Both send methods and the login check are synchronized, so calls on one Mailer run one at a
 * time.
 */
package mg.telma.msamada.mailer;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.Security;
import java.util.ArrayList;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Service;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.event.ConnectionEvent;
import javax.mail.event.ConnectionListener;
import javax.mail.event.TransportEvent;
import javax.mail.event.TransportListener;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import mg.telma.msamada.util.ServerSetting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


public class Mailer extends Authenticator {

	protected final Logger log = LoggerFactory.getLogger(getClass());

	static {
		// Runs once, when the class is first loaded, so the provider is registered before any
		// session is created.
		Security.addProvider(new MailSecurityProvider());
	}
	private Session session;
	private String user;
	private String password;
	/**
	 * The only constructor overwrites this default and the port below, so these initial values are
	 * never used by a constructed instance.
	 */
	private String mailhost = ServerSetting.mailHost("mx1.mailhost.example");
	private String mailport = "25";
	/**
	 * Cleared at the start of each send and filled by the transport listener when delivery fails;
	 * a non-empty value after sending makes sendMail throw.
	 */
	private String messagingError = "";

	public Mailer(String host, String port, String user, String passWord) {
		this.user = user;
		this.password = passWord;
		mailhost = ServerSetting.mailHost(host);
		// The port comes as text. It must parse as an int, or the constructor throws
		// NumberFormatException.
		mailport = port;
		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		props.setProperty("mail.host", mailhost);
		props.setProperty("mail.smtp.host", mailhost);
		// The mail host name is also used as the local host name announced in the SMTP greeting.
		props.setProperty("mail.smtp.localhost", mailhost);
		// Requesting authentication makes a connect without arguments ask this authenticator for
		// the user and password.
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.port", mailport);
		
		// Any port other than 25 is treated as an SSL connection
		if (Integer.parseInt(port) != 25) {

			props.put("mail.smtp.ssl.enable", true);

			// For a port such as 465, the SSL socket factory connects on that same port, and
			// fallback false stops a retry over a plain socket.
			props.put("mail.smtp.socketFactory.port", mailport);
			props.put("mail.smtp.socketFactory.class",
					"javax.net.ssl.SSLSocketFactory");
			props.put("mail.smtp.socketFactory.fallback", "false");
			// Closing does not wait for the server's reply to QUIT.
			props.setProperty("mail.smtp.quitwait", "false");

		}
		// getInstance gives each Mailer a session of its own, with its own properties and
		// authenticator.
		session = Session.getInstance(props, this);
	}

	/**
	 * Returns the credentials given to the constructor whenever the session asks this
	 * authenticator.
	 */
	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}

	/**
	 * Passes a null MIME type, which the full overload turns into text/plain.
	 */
	public synchronized void sendMail(String subject, String body, String from,
			String destination, ArrayList<Uri> attachement)
			throws UnsupportedEncodingException, MessagingException {
		sendMail(subject, body, from, destination, attachement, null);
	}

	public synchronized void sendMail(String subject, String body, String from,
			String destination, ArrayList<Uri> attachement, String mimeType)
			throws UnsupportedEncodingException, MessagingException {
		// Cleared first so a failure recorded by an earlier send on this instance does not fail
		// this one.
		messagingError = "";
		MimeMessage message = new MimeMessage(session);
		Multipart multipart = new MimeMultipart();
		message.setSender(new InternetAddress(from));
		message.setFrom(new InternetAddress(from));
		message.setSubject(subject);
		// A comma after the first character marks a list, so two comma-separated addresses are
		// parsed into two recipients; a single address, or text starting with a comma, goes
		// through the single-address constructor.
		if (destination.indexOf(',') > 0)
			message.setRecipients(Message.RecipientType.TO,
					InternetAddress.parse(destination));
		else
			message.setRecipient(Message.RecipientType.TO, new InternetAddress(
					destination));

		if (TextUtils.isEmpty(mimeType)) {
			mimeType = "text/plain";
		}

		MimeBodyPart messageBodyPart = new MimeBodyPart();
		// The body is encoded as UTF-8 bytes and served with the given MIME type.
		DataSource source = new ByteArrayDataSource(body.getBytes("UTF-8"), mimeType);

		messageBodyPart.setDataHandler(new DataHandler(source));
		multipart.addBodyPart(messageBodyPart);
		log.info("Liste des pi\u00E8ces jointes \u00E0 envoyer: ");
		
		if (attachement != null && attachement.size() > 0) {
			int attSize = attachement.size();
			for (int i = 0; i < attSize; i++) {
				Uri uri = attachement.get(i);
				// Only file-scheme URIs are attached, read from their path and named after their
				// last path segment; null entries and other schemes are skipped without error.
				if (uri != null && "file".equals(uri.getScheme())) {
					log.info(uri.getLastPathSegment());
					MimeBodyPart messageBodyPartAttache = new MimeBodyPart();
					DataSource attacheFichier = new FileDataSource(
							uri.getPath());
					messageBodyPartAttache.setDataHandler(new DataHandler(
							attacheFichier));
					messageBodyPartAttache
							.setFileName(uri.getLastPathSegment());
					multipart.addBodyPart(messageBodyPartAttache);
				}

			}
		}
		message.setContent(multipart);
		// The protocol comes from mail.transport.protocol, set to smtp in the constructor.
		Transport transport = session.getTransport();

		transport.addConnectionListener(new ConnectionListener() {
			@Override
			public void opened(ConnectionEvent event) {
				Log.v("MSA", "Transport::opened");
			}

			@Override
			public void disconnected(ConnectionEvent event) {
				Log.v("MSA", "Transport::disconnected");
			}

			@Override
			public void closed(ConnectionEvent event) {
				Log.v("MSA", "Transport::closed");
			}
		});
		// Failure events reported here are stored in messagingError, which is checked once the
		// transport has closed.
		transport.addTransportListener(new TransportListener() {

			@Override
			public void messageDelivered(TransportEvent event) {
				Log.v("MSA", "Transport::messageDelivered" + event.getMessage());
			}

			@Override
			public void messageNotDelivered(TransportEvent event) {
				Log.v("MSA",
						"Transport::messageNotDelivered" + event.getMessage());
				messagingError = "Message Not Delivered";
			}

			@Override
			public void messagePartiallyDelivered(TransportEvent event) {
				Log.v("MSA", "Transport::messagePartiallyDelivered"
						+ event.getMessage());
				messagingError = "Message Partially Delivered";
			}
		});
		System.out.println("MSSA Message");
		// Without arguments, connect takes host and port from the session properties and the
		// credentials from getPasswordAuthentication.
		transport.connect();
		System.out.println("MSSA Message 2");
		try {
			transport.sendMessage(message, message.getAllRecipients());
		} catch (Exception e) {
			// Send exceptions are logged and rethrown. The transport is closed either way.
			log.error("Erreur lors de l'envoi du mail {}", e.getMessage());
			throw e;
		} finally {
			transport.close();
		}
		// A failure recorded by the listener is raised as a MessagingException carrying its text.
		if (!messagingError.equals("")) {
			System.out.println("MSSA Message");
			throw new MessagingException(messagingError);
		}
	}

	/**
	 * Connects with the stored credentials and closes again, returning whether the connection was
	 * open; a rejected login makes connect throw a MessagingException instead of returning false.
	 */
	public synchronized boolean verrifyLogin() throws MessagingException {

		Service transport = session.getTransport();
		log.debug("MSAX : {}", user);
		log.info("Verification connection au serveur mail {}", user);
		transport.connect(user, password);

		boolean isConnected = transport.isConnected();

		if (isConnected) {
			transport.close();
		}

		return isConnected;
	}

	/**
	 * Serves a byte array as a read-only data source; each getInputStream call returns a fresh
	 * stream over the same array, so the content can be read more than once.
	 */
	public class ByteArrayDataSource implements DataSource {
		private byte[] data;
		private String contentType;

		public ByteArrayDataSource(byte[] data, String contentType) {
			this.data = data;
			this.contentType = contentType;
		}

		@Override
		public String getContentType() {
			// A null content type falls back to generic binary data.
			if (contentType == null)
				return "application/octet-stream";
			else
				return contentType;
		}

		@Override
		public InputStream getInputStream() {
			return new ByteArrayInputStream(data);
		}

		@Override
		public String getName() {
			return "ByteArrayDataSource";
		}

		@Override
		public OutputStream getOutputStream() throws IOException {
			throw new IOException("Not Supported");
		}
	}
}
