package uk.ac.selvinia;

import java.util.Random;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import uk.ac.RAETestCase;
import uk.ac.ServletCall;

/**
 * The feedback form's mail reaches an SMTP server (GreenMail). EmailSystem sends to port 25 of
 * mail.smtp.host, so the server listens there on a loopback address of its own.
 */
public class SendFeedbackTest extends RAETestCase {

    public SendFeedbackTest(String name) {
        super(name);
    }

    public void testFeedbackMailArrives() throws Exception {
        Random random = new Random();
        String host = "127." + (1 + random.nextInt(254)) + "." + random.nextInt(256) + "." + (1 + random.nextInt(254));
        GreenMail server = new GreenMail(new ServerSetup(25, host, ServerSetup.PROTOCOL_SMTP));
        server.start();
        try {
            setProperty("mail.smtp.host", host);
            ServletCall call = new ServletCall();
            call.parameters.put("name", "Ann Reader");
            call.parameters.put("emailaddress", "ann@example.org");
            call.parameters.put("institution", "Example College");
            call.parameters.put("feedback", "The staff list is clear.");
            call.post(new SendFeedback());
            assertEquals("/index.jsp", call.forwardedTo);
            assertTrue(server.waitForIncomingEmail(5000, 1));
            MimeMessage mail = server.getReceivedMessages()[0];
            assertEquals("[RAE] Feedback", mail.getSubject());
            assertEquals("ann@example.org", mail.getFrom()[0].toString());
            assertEquals("admin@localhost", mail.getAllRecipients()[0].toString());
            assertEquals("Name: Ann Reader\nEmail: ann@example.org\nInstitution: Example College\n"
                    + "Feedback: The staff list is clear.", GreenMailUtil.getBody(mail).replace("\r\n", "\n").trim());
        } finally {
            server.stop();
        }
    }
}
