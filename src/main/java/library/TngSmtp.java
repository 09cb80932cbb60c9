/*
 * Sends one email through an SMTP server with Jakarta Mail. The setters only store server settings
 * and message parts; post() checks host and recipients, turns the settings into session
 * properties, adds password authentication when a user name is set, then builds a multipart
 * message from the text and each file and hands it to Transport.send. post does not clear the
 * recipient list, so a second post goes again to every address added so far.
 */
package library;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/**
 * Odoslanie mailu cez SMTP server (klient Jakarta Mail). Nastavenia servera (host, port,
 * odosielatel, prihlasenie, zabezpecenie) a jedna sprava: prijemcovia, predmet, text a prilohy.
 * Prazdne meno pouzivatela znamena server bez prihlasenia.
 */
public class TngSmtp {

	/**
	 * post only checks for SSL and STARTTLS, so SECURITY_NONE or any other number adds no
	 * encryption property.
	 */
	public static final int SECURITY_NONE = 0;
	public static final int SECURITY_SSL = 1;
	public static final int SECURITY_STARTTLS = 2;

	private String host;
	private int port = 25;
	private String sender;
	private String username;
	private String password;
	private int security = SECURITY_NONE;

	private final List<String> recipients = new ArrayList<>();
	private String subject;
	private String message;
	private List<File> files = new ArrayList<>();

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * SECURITY_NONE, SECURITY_SSL alebo SECURITY_STARTTLS.
	 */
	public int getSecurity() {
		return security;
	}

	public void setSecurity(int security) {
		this.security = security;
	}

	/**
	 * Adresa prijemcu; viac adries moze byt oddelenych ciarkou.
	 */
	public void addRecipient(String recipient) {
		recipients.add(recipient);
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setFiles(List<File> files) {
		// null becomes an empty list, so post can loop over files without a null check. The
		// caller's list itself is stored, so later changes to it show up in the message.
		this.files = files!=null ? files : new ArrayList<>();
	}

	/**
	 * Odosle spravu.
	 */
	public void post() throws Exception {
		if (TngUtilities.isEmpty(host)) {
			throw new TngException(Nat.x("Nie je zadaný SMTP server"));
		}
		if (recipients.isEmpty()) {
			throw new TngException(Nat.x("Nie je zadaný príjemca mailu"));
		}
		Properties p = new Properties();
		p.put("mail.smtp.host", host);
		p.put("mail.smtp.port", Integer.toString(port));
		// Both values are milliseconds: 30 s to connect and 60 s for socket reads.
		p.put("mail.smtp.connectiontimeout", "30000");
		p.put("mail.smtp.timeout", "60000");
		// SSL encrypts from the first byte. STARTTLS upgrades a plain connection, and "required"
		// makes the send fail if the server does not offer the upgrade.
		if (security==SECURITY_SSL) {
			p.put("mail.smtp.ssl.enable", "true");
		}
		else
		if (security==SECURITY_STARTTLS) {
			p.put("mail.smtp.starttls.enable", "true");
			p.put("mail.smtp.starttls.required", "true");
		}
		Authenticator auth = null;
		// A null password is sent as an empty one. The values are copied into finals so the
		// anonymous Authenticator can capture them.
		if (!TngUtilities.isEmpty(username)) {
			p.put("mail.smtp.auth", "true");
			final String u = username;
			final String pw = TngUtilities.nullToEmpty(password);
			auth = new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(u, pw);
				}
			};
		}
		Session session = Session.getInstance(p, auth);

		MimeMessage msg = new MimeMessage(session);
		if (!TngUtilities.isEmpty(sender)) {
			msg.setFrom(new InternetAddress(sender));
		}
		// InternetAddress.parse splits comma-separated text, so one entry can add several TO
		// addresses. A malformed address throws here, before anything is sent.
		for (String r : recipients) {
			msg.addRecipients(Message.RecipientType.TO, InternetAddress.parse(r));
		}
		msg.setSubject(TngUtilities.nullToEmpty(subject), "UTF-8");
		msg.setSentDate(new Date());

		// The text part is always first and is added even when there are no attachments.
		MimeMultipart mp = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText(TngUtilities.nullToEmpty(message), "UTF-8");
		mp.addBodyPart(text);
		for (File f : files) {
			MimeBodyPart part = new MimeBodyPart();
			part.attachFile(f);
			mp.addBodyPart(part);
		}
		msg.setContent(mp);

		Transport.send(msg);
	}
}
