/*
 * Sends email through JavaMail, using the SMTP host and default sender read from Repository
 * properties. Every shorter sendMessage overload hands off to the seven-argument version, which
 * fills in a null or empty cc list, a null sender (meaning the configured default), PLAIN_TEXT and
 * no attachments. The full version skips blank addresses, sends only when at least one recipient
 * remains, prefixes the subject from configuration and attaches byte arrays as Excel files. The
 * static testMode flag is shared by all callers and turns every full send into a logged no-op.
 */
package uk.ac.beldelix;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.apache.log4j.Logger;

import uk.ac.welrolor.Repository;

public class EmailSystem {

	public static final String PLAIN_TEXT = "text/plain";

	public static final String HTML_TEXT = "text/html";

	public static final String EXCEL = "application/vnd.ms-excel";

	/**
	 * Passed as the cc list by the attachments overload, so its cc loop runs zero times.
	 */
	private static final String[] EMPTY = new String[0];

	/**
	 * Static, so one call to setTestMode changes behaviour for every caller in the JVM.
	 */
	private static boolean testMode = false;

	private static Logger logger = Logger.getLogger(EmailSystem.class);

	/**
	 * Returns the <code>testMode</code>.
	 *
	 * @return boolean
	 */
	public static boolean isTestMode() {
		return testMode;
	}

	/**
	 * Sets the <code>testMode</code>.
	 *
	 * @param testMode when true, no messages are actually sent
	 */
	public static void setTestMode(boolean testMode) {
		EmailSystem.testMode = testMode;
	}

	public static void sendMessage(String to, String subject, String body)
			throws MessagingException {
		sendMessage(to, subject, body, PLAIN_TEXT);
	}

	public static void sendMessage(String to, String subject, String body, String contentType)
			throws MessagingException {
		// Single recipient, no cc, configured sender and no attachments.
		sendMessage(new String[] { to }, subject, body, null, contentType);
	}

	public static void sendMessage(String[] toList, String subject, String body)
			throws MessagingException {
		sendMessage(toList, subject, body, null, PLAIN_TEXT);
	}

	public static void sendMessage(String[] toList, String subject, String body, String from)
			throws MessagingException {
		// Passes a null cc list, which the full method checks for before looping.
		sendMessage(toList, null, subject, body, from, PLAIN_TEXT, null);
	}

	public static void sendMessage(String[] toList, String subject, String body, String from,
			String contentType) throws MessagingException {
		sendMessage(toList, null, subject, body, from, contentType, null);
	}

	public static void sendMessage(String[] toList, String subject, String body, String contentType,
			Map attachments) throws MessagingException {
		// The map's keys are used as attachment names and its values must be byte arrays.
		sendMessage(toList, EMPTY, subject, body, null, contentType, attachments);
	}

	/**
	 * This version declares no checked exception: a failure in configuration lookup, address
	 * parsing, message building or sending is caught and logged, and the caller gets no signal.
	 */
	public static void sendMessage(String[] toList, String[] ccList, String subject, String body,
			String from, String contentType, Map attachments) {
		try {

			// Checked before any configuration is read, so test mode works even without mail
			// properties.
			if (testMode) {
				logger.warn("EmailSystem is in test mode. Not sending messages...");

				return;
			}

			//
			// Load mail properties
			//
			Properties props = new Properties();
			// If either lookup returns null, Properties.setProperty throws, the outer catch logs
			// it and nothing is sent.
			props.setProperty("mail.smtp.host", Repository.getInstance().getPropertyValue(
					"mail.smtp.host"));
			props.setProperty("mail.from.address", Repository.getInstance().getPropertyValue(
					"mail.from.address"));

			//
			// Create session
			//
			Session session = Session.getInstance(props, null);

			//
			// Create message
			//
			Message msg = new MimeMessage(session);

			//
			// Set from address
			//
			if (from != null) {
				// An explicit sender overrides the configured mail.from.address.
				msg.setFrom(new InternetAddress(from));
			} else {
				msg.setFrom(new InternetAddress(props.getProperty("mail.from.address")));
			}

			//
			// Set to address
			//
			for (int i = 0, length = toList.length; i < length; i++) {
				String emailAddress = toList[i];

				// Null or whitespace-only entries are skipped, but a non-blank entry that
				// InternetAddress cannot parse throws and aborts the whole send.
				if (isEmailAddressDefined(emailAddress)) {
					msg.addRecipient(Message.RecipientType.TO, new InternetAddress(emailAddress));
				}
			}

			//
			// Set Cc
			//
			if (ccList != null) {
				for (int i = 0, length = ccList.length; i < length; i++) {
					String emailAddress = ccList[i];
					if (isEmailAddressDefined(emailAddress)) {
						msg.addRecipient(Message.RecipientType.CC, new InternetAddress(emailAddress));
					}
				}
			}

			//
			// Set subject
			//
			Address[] recipients = msg.getAllRecipients();

			if (recipients != null && recipients.length > 0) {
				// With a configured prefix of "[DEV]" and subject "Report", the subject becomes
				// "[DEV] Report".
				String prefix = getEmailSubjectPrefix();
				msg.setSubject(prefix + subject);

				//
				// Set content
				//
				msg.setSentDate(new Date());

				// With attachments, the body becomes the first part of a multipart message and
				// each map entry adds one further part.
				if (attachments != null && !attachments.isEmpty()) {
					// Create the message part
					Multipart multiPart = new MimeMultipart();
					MimeBodyPart firstPart = new MimeBodyPart();

					// Fill the message and attachment
					firstPart.setContent(body, contentType);
					multiPart.addBodyPart(firstPart);

					for (Iterator iterator = attachments.keySet().iterator(); iterator.hasNext();) {
						// Keys must be Strings and values byte arrays, or the cast fails and the
						// outer catch ends the send.
						String reportName = (String) iterator.next();
						byte[] attachment = (byte[]) attachments.get(reportName);

						MimeBodyPart bodyPart = new MimeBodyPart();
						// Every attachment is typed as Excel, whatever its bytes hold.
						ByteArrayDataSource data = new ByteArrayDataSource(attachment,
								EmailSystem.EXCEL);
						data.setName(reportName);
						bodyPart.setDataHandler(new DataHandler(data));
						// The name gets ".xls" appended, so the key "staff" is sent as staff.xls.
						bodyPart.setDisposition("attachment; filename=\"" + data.getName()
								+ ".xls\"");

						// Add part to multi-part
						multiPart.addBodyPart(bodyPart);
					}

					msg.setContent(multiPart);
				} else {
					msg.setContent(body, contentType);
				}

				//
				// Send message
				//
				if (logger.isDebugEnabled()) {
					logger.debug("Sending out [" + subject + "] to " + Arrays.asList(recipients));
				}

				// Updates the message headers, such as Content-Type, from the content set above.
				msg.saveChanges();

				try {
					Transport.send(msg);
				} catch (SendFailedException e) {
					logger.error("Failed to send an email to " + Arrays.asList(recipients), e);
				}
			} else {
				logger.debug("No recipients for [" + subject + "]");
			}
		} catch (Exception e) {
			logger.error("EmailSystem Error " + e);
		}
	}

	/**
	 * Returns the configured subject prefix followed by one space, for example "DEV" becomes "DEV
	 * ". It returns "" when the property is missing, is empty or its lookup throws, so the subject
	 * is left unchanged.
	 */
	public static String getEmailSubjectPrefix() {
		String result = "";

		try {
			result = Repository.getInstance().getPropertyValue("mail.subject.prefix");

			if (result == null) {
				result = "";
			} else if (0 < result.length()) {
				result = result + " ";
			}
		} catch (Exception ignored) {
		}

		return result;
	}

	public static boolean isEmailAddressDefined(String address) {
		// True only for a non-null string with at least one non-whitespace character; "  " gives
		// false.
		return address != null && 0 < address.trim().length() ? true : false;
	}
}
