/*
 * Checks APIManager's three mail calls against a loopback mailer: what each posts and what string
 * each returns. Success is read from the mailer's JSON reply, and the failures come from a reply
 * that is not JSON and from a stopped server. The calls read static URL fields, so each test sets
 * them first.
 */
package ref.com.raceequalityfirst.utils;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import outbox.OutboxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ref.com.raceequalityfirst.AppTestSupport.read;

@RunWith(RobolectricTestRunner.class)
public class APIManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    OutboxServer mailer;

    @Before
    public void startMailer() throws Exception {
        mailer = new OutboxServer(folder.getRoot());
    }

    @After
    public void stopMailer() {
        mailer.stop();
    }

    @Test
    public void eachCallPostsTheMessageAndReturnsTheMailersAnswer() throws Exception {
        // Static fields: they keep their value for any later test in the same process.
        APIManager.url = mailer.url("/email.php");
        APIManager.urlContact = mailer.url("/email_contact.php");
        assertEquals("success", APIManager.apiMail("<p>first</p>"));
        assertEquals("success", APIManager.sendApiMail("second & more"));
        assertEquals("success", APIManager.sendApiMailContact("third"));
        // The mailer numbers folders in arrival order, so mail-1 to mail-3 match the three calls;
        // "second & more" shows the '&' survives form encoding.
        assertEquals("<p>first</p>", read(new File(folder.getRoot(), "mail-1/message")));
        assertEquals("second & more", read(new File(folder.getRoot(), "mail-2/message")));
        assertEquals("third", read(new File(folder.getRoot(), "mail-3/message")));
    }

    @Test
    public void anUnreachableMailerOrAReplyThatIsNotJsonGivesTheErrorText() throws Exception {
        // The report endpoint answers a form post with plain text, not JSON
        APIManager.url = APIManager.urlContact = mailer.url("/report_email.php");
        // The report endpoint replies in plain text, so parsing the reply fails; apiMail returns
        // the exception's text, while the other two return a fixed message.
        assertTrue(APIManager.apiMail("hello").startsWith("org.json.JSONException"));
        assertEquals("Error occur,Retry again.", APIManager.sendApiMail("hello"));
        assertEquals("Error occur,Retry again.", APIManager.sendApiMailContact("hello"));

        mailer.stop();
        // With the server stopped, the connection is refused and apiMail's text says so.
        assertTrue(APIManager.apiMail("hello").contains("refused"));
        assertEquals("Error occur,Retry again.", APIManager.sendApiMail("hello"));
        assertEquals("Error occur,Retry again.", APIManager.sendApiMailContact("hello"));
    }
}
