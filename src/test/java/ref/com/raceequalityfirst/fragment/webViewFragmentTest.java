/*
 * Checks the web-view screens: which page loads, that links on the charity's site stay in the view
 * while other links open elsewhere, and the JavaScript bridge methods the pages call. callBridge
 * finds a named interface on the WebView and calls a method on a separate thread, the way page
 * script reaches Android, then rethrows any failure in the test. A loopback OutboxServer stands in
 * for the mailer and the connectivity probe, and stopping it or dropping the network drives the
 * offline paths.
 */
package ref.com.raceequalityfirst.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import outbox.OutboxServer;
import ref.com.raceequalityfirst.MainActivity;
import ref.com.raceequalityfirst.R;
import ref.com.raceequalityfirst.utils.APIManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ref.com.raceequalityfirst.AppTestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class webViewFragmentTest {
    /**
     * The base address the app's site pages are expected to load from.
     */
    static final String SITE = "http://charity-site.example";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    OutboxServer server;

    @Before
    public void startServer() throws Exception {
        // Mail is stored in mail-N folders directly under the temporary folder's root.
        server = new OutboxServer(folder.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static ShadowWebView page(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView1));
    }

    /** Calls the page's JavaScript bridge as the page's script does, on the web view's bridge thread. */
    static void callBridge(MainActivity activity, String name, String method, Object... args) throws Exception {
        // Looks up the object registered on the web view under name, as page script addresses it.
        Object bridge = page(activity).getJavascriptInterface(name);
        Throwable[] failure = new Throwable[1];
        // Bridge methods are called from a non-main thread in a real WebView; every public method
        // with a matching name is invoked.
        Thread script = new Thread(() -> {
            for (Method candidate : bridge.getClass().getMethods()) {
                if (candidate.getName().equals(method)) {
                    try {
                        // Needed when the bridge's class is not public, since reflection can't
                        // otherwise call its methods.
                        candidate.setAccessible(true);
                        candidate.invoke(bridge, args);
                    } catch (Exception e) {
                        // invoke wraps the bridge's own exception, so its cause is kept and
                        // rethrown on the test thread after join.
                        failure[0] = e.getCause();
                    }
                }
            }
        });
        script.start();
        script.join();
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
        // idle() then runs whatever work the bridge handed to the main thread.
        idle();
    }

    static void noNetwork(MainActivity activity) {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void showsTheSitesPageKeepsItsLinksInsideAndOpensTheSite() throws Exception {
        MainActivity activity = launch();
        open(activity, 5);
        assertEquals(SITE + "/about", page(activity).getLastLoadedUrl());
        WebViewClient client = page(activity).getWebViewClient();
        WebView view = activity.findViewById(R.id.webView1);
        // A link on the same site is loaded inside the view.
        client.shouldOverrideUrlLoading(view, SITE + "/news");
        assertEquals(SITE + "/news", page(activity).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(view, "http://elsewhere.example/page");
        // Another host's link leaves the app as a started activity carrying that URL.
        assertEquals("http://elsewhere.example/page", shadowOf(activity).getNextStartedActivity().getDataString());

        callBridge(activity, "AndroidFunction", "callFromJS");
        // peek doesn't consume the intent, so the next line checks the same one.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).peekNextStartedActivity().getAction());
        assertEquals(SITE, shadowOf(activity).getNextStartedActivity().getDataString());

        // isOnline probes webViewUrl; the server answers a GET with 200.
        webViewFragment.webViewUrl = server.url("/about");
        assertTrue(webViewFragment.isOnline(activity));
        server.stop();
        assertFalse(webViewFragment.isOnline(activity));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Exception..."));
        // A failed probe toasts the exception and starts an activity with MyDraverPossition 14,
        // the same value the offline-page test opens.
        assertEquals(14, shadowOf(activity).getNextStartedActivity().getIntExtra("MyDraverPossition", 0));

        noNetwork(activity);
        assertFalse(webViewFragment.isOnline(activity));
        // Without a network the bridge only toasts and starts nothing.
        callBridge(activity, "AndroidFunction", "callFromJS");
        assertEquals("Network not available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

    }

    @Test
    public void theContactFormIsEmailedThenHomeShows() throws Exception {
        // The contact address must be set before launch, ahead of any bridge call.
        setField(APIManager.class, null, "urlContact", server.url("/email_contact.php"));
        MainActivity activity = launch();
        open(activity, 13);
        assertEquals(SITE + "/contact", page(activity).getLastLoadedUrl());
        callBridge(activity, "AndroidFunction", "emailContactUs", "Ann Roe", "ann@example.org", "0700 111111", "Help please");
        waitUntil(() -> "Email successfully sent.".equals(alertMessage()));
        // The four arguments are posted as this HTML message.
        assertEquals("<div><p >NAME : Ann Roe</p><p >EMAIL : ann@example.org</p><p >CONTACT : 0700 111111</p>"
                + "<p >MESSAGE : Help please</p></div>", read(new File(folder.getRoot(), "mail-1/message")));
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        Intent home = shadowOf(activity).getNextStartedActivity();
        // Confirming the success alert leads to an intent that shows the home screen.
        assertTrue(shown(launch(home).get()) instanceof homeFragment);

        server.stop();
        callBridge(activity, "AndroidFunction", "emailContactUs", "Ann Roe", "ann@example.org", "0700 111111", "Again");
        // With the mailer gone, the alert carries APIManager's generic error text behind the code.
        waitUntil(() -> "Error code 101: Error occur,Retry again.".equals(alertMessage()));
    }

    @Test
    public void theOfflinePageOpensTheSiteFromItsButtonWhenOnline() throws Exception {
        MainActivity activity = launch();
        open(activity, 14);
        // Offline, the screen shows the bundled help page instead of the site.
        assertEquals("file:///android_asset/help.html", page(activity).getLastLoadedUrl());
        String help = new String(activity.getAssets().open("help.html").readAllBytes(), "UTF-8");
        // The help page's button calls a bridge named "interface" rather than "AndroidFunction".
        assertTrue(help.contains("onclick=\"interface.callFromJS()\""));
        callBridge(activity, "interface", "callFromJS");
        assertEquals(SITE, shadowOf(activity).getNextStartedActivity().getDataString());

        noNetwork(activity);
        // The help page's button is refused in the same way when there is no network.
        callBridge(activity, "interface", "callFromJS");
        assertEquals("Network not available", ShadowToast.getTextOfLatestToast());
    }
}
