/*
 * Checks the SMS screen: validation, the text sent to the charity's number, and the status line
 * set from the radio's result. Robolectric has no SMS service, so the first test registers a
 * dynamic proxy for it before opening the screen. Sends are confirmed through the dialog, and
 * sendAndReport then replays the sent PendingIntent's broadcast with a chosen result code, as the
 * phone would after transmission.
 */
package ref.com.raceequalityfirst.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import ref.com.raceequalityfirst.MainActivity;
import ref.com.raceequalityfirst.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static ref.com.raceequalityfirst.AppTestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class smsFragmentTest {

    /**
     * Fills both fields and presses submit, which either marks the fields with errors or opens the
     * confirmation dialog.
     */
    static void type(MainActivity activity, String name, String message) {
        ((EditText) activity.findViewById(R.id.smsEditName)).setText(name);
        ((EditText) activity.findViewById(R.id.smsEditMessage)).setText(message);
        activity.findViewById(R.id.submitReport).performClick();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Confirms the send, then reports the radio's result on the sent broadcast, as the phone does. */
    static ShadowSmsManager.TextSmsParams sendAndReport(MainActivity activity, int radioResult) {
        // Confirms the dialog, then takes the message the shadow SmsManager recorded.
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The intent wrapped by the sent PendingIntent is the one the app listens for.
        Intent status = shadowOf(sent.getSentIntent()).getSavedIntent();
        // An ordered broadcast carries radioResult as its result code, which the app's receiver
        // reads to choose the status text and colour.
        activity.sendOrderedBroadcast(status, null, null, null, radioResult, null, null);
        idle();
        return sent;
    }

    @Test
    public void sendsTheSmsToTheCharityAndShowsTheRadiosStatus() {
        // The proxy must be registered before the SMS screen is opened; the IBinder branch answers
        // asBinder.
        MainActivity activity = launch();
        // The phone's SMS service, which Robolectric lacks: no to every question, 0 for every number
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[]{ISms.class}, (proxy, method, args) -> method.getReturnType() == IBinder.class ? new Binder()
                        : method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null));
        open(activity, 3);
        open(activity, 1);
        // The SMS screen is reached here through its menu entry.
        activity.findViewById(R.id.linearMenuSms).performClick();
        idle();
        type(activity, "Ann Roe", "Shouted at on the bus");
        ShadowSmsManager.TextSmsParams sent = sendAndReport(activity, Activity.RESULT_OK);
        assertEquals(activity.getString(R.string.race_sms_new), sent.getDestinationAddress());
        // The name and message are framed as "Name : …\nMessage : \n…".
        assertEquals("Name : Ann Roe\nMessage : \nShouted at on the bus", sent.getText());
        TextView status = activity.findViewById(R.id.sms_report_msg);
        assertEquals("Message sent successfully!", status.getText().toString());
        // A RESULT_OK report turns the status green; a failure code turns it red.
        assertEquals(activity.getResources().getColor(R.color.green), status.getCurrentTextColor());
        // Both fields are emptied after a successful send.
        assertEquals("", text(activity, R.id.smsEditName) + text(activity, R.id.smsEditMessage));

        type(activity, "Ann Roe", "Again");
        sendAndReport(activity, SmsManager.RESULT_ERROR_NO_SERVICE);
        assertEquals("SMS not delivered.", status.getText().toString());
        assertEquals(Color.RED, status.getCurrentTextColor());

        type(activity, "Ann Roe", "Never mind");
        // Cancelling also clears both fields.
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("", text(activity, R.id.smsEditName) + text(activity, R.id.smsEditMessage));
    }

    @Test
    public void aMissingNameOrMessageIsMarkedOnItsField() {
        MainActivity activity = launch();
        open(activity, 3);
        EditText name = activity.findViewById(R.id.smsEditName);
        EditText message = activity.findViewById(R.id.smsEditMessage);
        type(activity, "", "");
        assertEquals("Please enter name.", name.getError().toString());
        assertEquals("Please enter message.", message.getError().toString());

        // Errors stay set on a field until cleared, so they are reset here; the next checks then
        // see only what this submit raised.
        name.setError(null);
        message.setError(null);
        type(activity, "Ann Roe", "");
        assertNull(name.getError());
        assertEquals("Please enter message.", message.getError().toString());

        message.setError(null);
        type(activity, "", "Hello");
        assertEquals("Please enter name.", name.getError().toString());
        assertNull(message.getError());
        // No invalid submit opened a confirmation dialog.
        assertNull(latestDialog());
    }
}
