/*
 * Checks the report screen end to end in Robolectric: typed fields, validation, date picking,
 * attachments, the shared location and the post to the report endpoint. Each test starts a
 * loopback OutboxServer under a fresh temporary folder, launches MainActivity, opens the report
 * screen and points its urlString at the server. Sent reports land in outbox/report-N, one file
 * per field, so the tests read exactly what was posted. The helpers fill and form both walk FIELDS
 * in the same order, and sendAndRead confirms a send and waits for the success toast before
 * reading the first report.
 */
package ref.com.raceequalityfirst.fragment;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import outbox.OutboxServer;
import ref.com.raceequalityfirst.MainActivity;
import ref.com.raceequalityfirst.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ref.com.raceequalityfirst.AppTestSupport.*;

/**
 * PhoneGeocoder is registered for every test here, so any address lookup the screen makes gets the
 * same fixed answer whatever the coordinates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = reportFragmentTest.PhoneGeocoder.class)
public class reportFragmentTest {
    /**
     * The order is shared by fill and form, so the nth value passed to fill lands in the nth field
     * and appears at the nth place in form's output.
     */
    static final int[] FIELDS = {R.id.reportEditName, R.id.reportEditContact, R.id.reportEditEmail, R.id.reportEditSubject,
            R.id.reportEditMessage, R.id.reportEditDateIncident, R.id.reportEditLocation};

    /** The phone's geocoder: every place it is asked about is on one street. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        /**
         * latitude, longitude and maxResults are ignored; the "1 Quay Street" and "Bristol" that
         * the location test expects come from here.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.UK);
            address.setAddressLine(0, "1 Quay Street");
            address.setLocality("Bristol");
            address.setPostalCode("BS1 4DJ");
            return Collections.singletonList(address);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    OutboxServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    reportFragment screen;

    @Before
    public void openTheReportScreen() throws Exception {
        // The server's counter starts at one for each test, so the first report of a test is
        // always kept in outbox/report-1.
        server = new OutboxServer(folder.newFolder("outbox"));
        controller = launch(new Intent(Intent.ACTION_MAIN));
        activity = controller.get();
        // open returns the shown reportFragment; keeping it lets tests set its fields and hand it
        // activity results directly.
        screen = open(activity, 2);
        // Must be set before any submit, or the form would post to its own urlString rather than
        // the loopback server.
        screen.urlString = server.url("/report_email.php");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Only the first values.length fields are set and later ones keep their text; more than seven
     * values would run past FIELDS and throw.
     */
    void fill(String... values) {
        for (int i = 0; i < values.length; i++) {
            ((EditText) activity.findViewById(FIELDS[i])).setText(values[i]);
        }
    }

    /**
     * Each field is followed by one '|', so an empty form reads "|||||||" and ("Ann Roe", "",
     * "abc") reads "Ann Roe||abc|||||".
     */
    String form() {
        StringBuilder values = new StringBuilder();
        for (int field : FIELDS) {
            values.append(((EditText) activity.findViewById(field)).getText()).append('|');
        }
        return values.toString();
    }

    /**
     * Reads from report-1 only, so it gives the right file just for the first successful send in a
     * test.
     */
    String sendAndRead(String part) throws Exception {
        activity.findViewById(R.id.submitReport).performClick();
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> "Report successfully sent.".equals(ShadowToast.getTextOfLatestToast()));
        return read(new File(folder.getRoot(), "outbox/report-1/" + part));
    }

    Uri file(String name, int bytes) throws Exception {
        File file = folder.newFile(name);
        try (RandomAccessFile data = new RandomAccessFile(file, "rw")) {
            // setLength makes a zero-filled file of exactly that many bytes; only the size and the
            // name's extension differ between such files.
            data.setLength(bytes);
        }
        return Uri.fromFile(file);
    }

    /** A real picture file of one solid colour, as a gallery holds it. */
    Uri picture(String name, int color, Bitmap.CompressFormat format) throws Exception {
        File file = folder.newFile(name);
        // A 100 by 100 bitmap of one colour, compressed at quality 100, so a pixel read back from
        // the thumbnail still shows that colour.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The gallery's answer: one file as the result's data, several as its clip. */
    void pick(Uri... files) {
        Intent picked = new Intent();
        // A single pick arrives as the intent's data, several as ClipData, matching the two ways a
        // gallery answers.
        if (files.length == 1) {
            picked.setData(files[0]);
        } else {
            // The first file seeds the clip with an empty label; the rest are added as further
            // items in order.
            ClipData clip = ClipData.newRawUri("", files[0]);
            for (int i = 1; i < files.length; i++) {
                clip.addItem(new ClipData.Item(files[i]));
            }
            picked.setClipData(clip);
        }
        // The result goes straight to the fragment, skipping the gallery; idle() runs before any
        // check.
        screen.onActivityResult(200, Activity.RESULT_OK, picked);
        idle();
    }

    @Test
    public void sendsTheReportWithEachFieldAndClearsTheForm() throws Exception {
        // Five values leave the date and location fields empty.
        fill("Ann Roe", "0700 111111", "ann@example.org", "Abuse", "Shouted at");
        String message = sendAndRead("ref_message");
        for (String field : new String[]{"NAME : Ann Roe", "CONTACT NO.: 0700 111111", "EMAIL ADDRESS : ann@example.org",
                "SUBJECT : Abuse", "MESSAGE : Shouted at"}) {
            assertTrue(message, message.contains(field));
        }
        assertEquals(activity.getString(R.string.race_email_to_new), read(new File(folder.getRoot(), "outbox/report-1/ref_to")));
        // A successful send clears all seven fields.
        assertEquals("|||||||", form());
    }

    @Test
    public void aBadEmailNoNetworkCancelOrAnUnreachableServerSendsNothing() throws Exception {
        EditText email = activity.findViewById(R.id.reportEditEmail);
        // With every field empty, the email check raises its error and nothing is sent.
        activity.findViewById(R.id.submitReport).performClick();
        assertEquals("Please enter email.", email.getError().toString());
        // "abc" is present but malformed, so the error text changes to the format message.
        fill("Ann Roe", "", "abc");
        activity.findViewById(R.id.submitReport).performClick();
        assertEquals("Please enter correct email.", email.getError().toString());
        // Neither invalid submit got as far as the confirmation dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        fill("Ann Roe", "", "ann@example.org", "Abuse");
        activity.findViewById(R.id.submitReport).performClick();
        // Cancelling the confirmation clears the form without posting anything.
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("|||||||", form());

        // With the server gone, confirming leads to the failure toast, and the typed values stay
        // in place so the user can retry.
        server.stop();
        fill("Ann Roe", "", "ann@example.org", "Abuse");
        activity.findViewById(R.id.submitReport).performClick();
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> "Unable to send report.".equals(ShadowToast.getTextOfLatestToast()));
        // Name, empty contact, email and subject are kept; message, date and location were never
        // filled.
        assertEquals("Ann Roe||ann@example.org|Abuse||||", form());

        // With no active network, the send is refused with an alert before any dialog or post.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        fill("Ann Roe", "", "ann@example.org");
        activity.findViewById(R.id.submitReport).performClick();
        assertEquals("Network not available.", alertMessage());
        // The outbox folder was made in setup, so zero entries shows that none of the cancelled,
        // failed or refused attempts left a report behind.
        assertEquals(0, new File(folder.getRoot(), "outbox").list().length);
    }

    @Test
    public void thePickedDateShowsAsMonthDayYear() {
        activity.findViewById(R.id.reportEditDateIncident).performClick();
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        // DatePicker months count from zero, so month 2 is March and 2024-03-05 shows as
        // "03/05/24" (MM/dd/yy).
        picker.updateDate(2024, 2, 5);
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("03/05/24", ((EditText) activity.findViewById(R.id.reportEditDateIncident)).getText().toString());
    }

    /**
     * Native graphics mode gives bitmaps real pixel data, which the getPixel check on the
     * thumbnail needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void upToThreePicturesAreShownRemovedAndSent() throws Exception {
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        ResolveInfo galleryApp = new ResolveInfo();
        galleryApp.activityInfo = new ActivityInfo();
        galleryApp.activityInfo.packageName = "com.example.gallery";
        galleryApp.activityInfo.name = "com.example.gallery.PickActivity";
        // Registering a gallery activity lets the upload button's content intent resolve, so the
        // click starts a chooser for a result.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(gallery, galleryApp);
        activity.findViewById(R.id.buttonUpload).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("com.example.gallery", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());

        Uri stop = picture("stop.png", Color.BLUE, Bitmap.CompressFormat.PNG);
        // Two pictures arrive as one clip and fill both preview slots.
        pick(picture("bus.jpg", Color.RED, Bitmap.CompressFormat.JPEG), stop);
        assertEquals("Picture/Video Uploaded", alertMessage());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeShowImage2).getVisibility());
        // Closing the first preview moves the remaining picture into slot one and hides slot two;
        // the blue centre pixel proves slot one now shows stop.png.
        activity.findViewById(R.id.imageViewClose1).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeShowImage1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.relativeShowImage2).getVisibility());
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
        assertEquals(Color.BLUE, thumbnail.getPixel(50, 50));

        fill("Ann Roe", "", "ann@example.org");
        // fileavl1 is "yes" and fileavl2 "no", since only one picture is left to send.
        assertEquals("yes", sendAndRead("fileavl1"));
        assertEquals("no", read(new File(folder.getRoot(), "outbox/report-1/fileavl2")));
        // The server stores the attachment under the field name, a dash and the file name; equal
        // lengths show the picture was posted whole.
        assertEquals(new File(stop.getPath()).length(), new File(folder.getRoot(), "outbox/report-1/ref_uploadedfile1-stop.png").length());

        // Four files in one pick exceed the limit and are refused with an alert.
        pick(file("a.jpg", 10), file("b.jpg", 10), file("c.jpg", 10), file("d.jpg", 10));
        assertEquals("You can send max 3 Images/Videos.", alertMessage());
    }

    @Test
    public void picturesAndVideosAreCheckedForTypeAndSize() throws Exception {
        // Images pass at exactly 1,048,576 bytes and fail at one more; videos pass at 2,097,152
        // and fail at 2,097,153; a PDF is refused by type.
        Uri[] files = {file("small.jpg", 1024 * 1024), file("large.jpg", 1024 * 1024 + 1), file("clip.mp4", 2 * 1024 * 1024),
                file("long.mp4", 2 * 1024 * 1024 + 1), file("notes.pdf", 10)};
        // null means the pick raised no toast, so the file was accepted.
        String[] refusals = {null, "Image size exceed , max image size is 1 MB .", null, "Image size exceed , max image size is 2 MB .", "fail"};
        for (int i = 0; i < files.length; i++) {
            // Each pick's toast is read on its own, so a toast left by an earlier pick can't be
            // mistaken for this one.
            ShadowToast.reset();
            pick(files[i]);
            assertEquals(files[i].getPath(), refusals[i], ShadowToast.getTextOfLatestToast());
        }
        // Only the two accepted files are kept, in the order they were picked.
        assertEquals(Arrays.asList(files[0].getPath(), files[2].getPath()), screen.arrayUriString);
    }

    @Test
    public void theSharedLocationFollowsThePhoneIsSentAndStopsWithTheScreen() throws Exception {
        // Location and account permissions are granted so the location button can read a fix and
        // the account name.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.GET_ACCOUNTS);
        // This account's name is what appears after "Email from :" in the location text.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("ann@example.org", "com.example"));
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.45);
        fix.setLongitude(-2.59);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The first click uses this last known GPS fix.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        activity.findViewById(R.id.buttonLocation).performClick();
        assertEquals("Location successfully set.", ShadowToast.getTextOfLatestToast());
        String location = ((EditText) activity.findViewById(R.id.reportEditLocation)).getText().toString();
        assertTrue(location, location.contains("<b>Email from : ann@example.org<br><b>Address : <b>1 Quay Street<br>City : <b>Bristol"));
        // The map link joins the latitude and longitude with '+': 51.45 and -2.59 give
        // q=51.45+-2.59.
        assertTrue(location, location.contains("http://maps.google.com/maps?&z=15&mrt=yp&t=k&q=51.45+-2.59"));

        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(51.46);
        moved.setLongitude(-2.6);
        // The simulated update reaches the listener the screen registered, so the next click shows
        // 51.46 and -2.6.
        shadowOf(locationManager).simulateLocation(moved);
        idle();
        activity.findViewById(R.id.buttonLocation).performClick();
        location = ((EditText) activity.findViewById(R.id.reportEditLocation)).getText().toString();
        assertTrue(location, location.contains("q=51.46+-2.6"));

        fill("Ann Roe", "", "ann@example.org");
        // The message embeds the location text between <br> tags.
        assertTrue(sendAndRead("ref_message").contains("<br>LOCATION : " + location + "<br>"));

        // With both providers off, the button shows the "Location is off" dialog instead of a
        // location.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        activity.findViewById(R.id.buttonLocation).performClick();
        assertEquals("Location is off", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Switching to another screen must remove the screen's location listener; the empty
        // listener list checks this.
        open(activity, 1);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void recreatingTheScreenKeepsTheTypedFields() {
        fill("Ann Roe", "0700 111111", "ann@example.org", "Abuse", "Shouted at", "03/05/24", "Bristol");
        String typed = form();
        // recreate builds a new activity, so activity is reassigned for form to read the new
        // views; screen still refers to the old fragment.
        activity = controller.recreate().get();
        idle();
        // All seven typed values survive the recreation.
        assertEquals(typed, form());
    }
}
