/*
 * Robolectric tests of MainActivity's navigation and of its permission helper. They launch the
 * activity through AppTestSupport and tap drawer rows and home-menu views. They then check which
 * fragment content_frame holds, the address passed under webViewUrl, the dial intent and the
 * drawer's state. A third test drives onRequestPermissionClick through request and check modes
 * while granting permissions one by one.
 */
package ref.com.raceequalityfirst;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ref.com.raceequalityfirst.fragment.contactFragment;
import ref.com.raceequalityfirst.fragment.homeFragment;
import ref.com.raceequalityfirst.fragment.reportFragment;
import ref.com.raceequalityfirst.fragment.smsFragment;
import ref.com.raceequalityfirst.fragment.webViewFragment;
import ref.com.raceequalityfirst.fragment.webViewLocalFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ref.com.raceequalityfirst.AppTestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnHomeRevealsTheMenuAfterTheCurtainAndListsTheDrawer() {
        MainActivity activity = launch();
        assertTrue(shown(activity) instanceof homeFragment);

        // Two seconds of main-looper time let the home screen's delayed work run before visibility
        // is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (int id : new int[]{R.id.homeLinearCurtail, R.id.homeTextHeading, R.id.toolbar, R.id.drawer_icon, R.id.homeLayoutMenu,
                R.id.bottom_menu, R.id.linearMenuReport, R.id.linearMenuSms, R.id.linearMenucall, R.id.linearMenuDonate}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }

        ListView drawer = activity.findViewById(R.id.left_drawer);
        ListAdapter rows = drawer.getAdapter();
        // Rows 1 to 14 are read through the adapter's own views, so the test checks what
        // drawerAdapter renders rather than DRAWER_TITLES itself.
        String[] titles = new String[14];
        for (int row = 1; row <= 14; row++) {
            titles[row - 1] = ((TextView) rows.getView(row, null, drawer).findViewById(R.id.titleMenu)).getText().toString();
        }
        assertArrayEquals(new String[]{"Home", "Report an incident", "Send an SMS", "Emergency contacts", "About us", "What we do",
                "Know your rights", "Hate crime", "News", "Events", "Get involved", "Donate", "Contact us", "Help offline"}, titles);
        // Row 0 is expected to draw the header layout, and row 15 the version text "1.0" instead
        // of a title.
        assertEquals(View.VISIBLE, rows.getView(0, null, drawer).findViewById(R.id.layput_menu_head).getVisibility());
        assertEquals("1.0", ((TextView) rows.getView(15, null, drawer).findViewById(R.id.webMenuVersion)).getText().toString());
    }

    @Test
    public void drawerRowsAndHomeMenuShowTheirScreens() {
        MainActivity activity = launch();
        String[] pages = {"about", "what-we-do", "know-your-rights", "hate-crime", "news", "events", "get-involved", "donate", "contact"};
        Class<?>[] screens = {homeFragment.class, reportFragment.class, smsFragment.class, contactFragment.class};
        // open taps the row and idles the looper, so the fragment transaction has committed before
        // the class is compared.
        for (int row = 1; row <= 4; row++) {
            assertSame(screens[row - 1], open(activity, row).getClass());
        }
        for (int row = 5; row <= 13; row++) {
            webViewFragment page = open(activity, row);
            // Row 5 expects pages[0] and row 13 expects pages[8], matching the offset of 5 in
            // selectItem.
            assertEquals("http://charity-site.example/" + pages[row - 5], page.getArguments().getString("webViewUrl"));
        }
        webViewLocalFragment help = open(activity, 14);
        // Rows 15 and 0 make selectItem return early, so the same help fragment instance stays
        // shown.
        assertSame(help, open(activity, 15));
        assertSame(help, open(activity, 0));

        int[] items = {R.id.linearMenuReport, R.id.linearMenuSms, R.id.linearMenuDonate};
        Class<?>[] itemScreens = {reportFragment.class, smsFragment.class, webViewFragment.class};
        for (int i = 0; i < items.length; i++) {
            // Home is reopened before each tap, so every menu tap starts from the home screen
            // rather than the screen the previous tap opened.
            open(activity, 1);
            activity.findViewById(items[i]).performClick();
            idle();
            assertSame(itemScreens[i], shown(activity).getClass());
        }
        assertEquals("http://charity-site.example/donate", shown(activity).getArguments().getString("webViewUrl"));

        open(activity, 1);
        activity.findViewById(R.id.linearMenucall).performClick();
        // The call item only starts an ACTION_DIAL activity, which Robolectric records instead of
        // launching.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + activity.getString(R.string.race_call), dial.getDataString());
        activity.findViewById(R.id.drawer_icon).performClick();
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        Canvas frame = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        // Thirty frames 50 ms apart give the drawer 1.5 s of drawing and looper time to finish
        // sliding open.
        for (int i = 0; i < 30; i++) {
            // the drawer slides a step at each frame drawn
            activity.getWindow().getDecorView().draw(frame);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(drawerLayout.isDrawerOpen(activity.findViewById(R.id.left_drawer)));

        // A second launch with the extra set to 14 checks that the start position is read from the
        // intent.
        MainActivity offline = launch(new Intent(Intent.ACTION_MAIN).putExtra("MyDraverPossition", 14)).get();
        assertTrue(shown(offline) instanceof webViewLocalFragment);
    }

    @Test
    public void permissionClickChecksAndRequestsWhatItIsGivenAndReportsTheGrant() {
        MainActivity activity = launch();
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};
        // With neither permission granted, request mode returns false and asks for exactly the
        // array passed.
        assertFalse(activity.onRequestPermissionClick(activity, "request_permission", asked, "camera"));
        assertArrayEquals(asked, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Check mode needs every listed permission. With only location granted it returns false
        // and toasts a prompt; once camera is granted too, it returns true.
        assertFalse(activity.onRequestPermissionClick(activity, "check_permission", asked, "camera"));
        assertEquals("Please request permission.", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(activity.onRequestPermissionClick(activity, "check_permission", asked, "camera"));
        assertEquals("Permission already granted.", ShadowToast.getTextOfLatestToast());

        String[] contacts = {Manifest.permission.READ_CONTACTS};
        assertFalse(activity.onRequestPermissionClick(activity, "request_permission", contacts, "contacts"));
        assertArrayEquals(contacts, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Request mode on an already granted permission returns true instead of asking again.
        assertTrue(activity.onRequestPermissionClick(activity, "request_permission", contacts, "contacts"));
        assertEquals("Permission already granted.", ShadowToast.getTextOfLatestToast());
    }
}
