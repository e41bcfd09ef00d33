/*
 * Robolectric tests of the Emergency contacts screen, drawer row 4, checking both ways of filling
 * its six fields: typing them, and picking from a fake phonebook through ContactsPickerActivity.
 * Each test reads the fields back by id and counts rows in DB_contact's contact table. Every test
 * expects one stored row however often the user saves or picks.
 */
package ref.com.raceequalityfirst.fragment;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ref.com.raceequalityfirst.ContactsPickerActivity;
import ref.com.raceequalityfirst.DB_contact;
import ref.com.raceequalityfirst.MainActivity;
import ref.com.raceequalityfirst.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ref.com.raceequalityfirst.AppTestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class contactFragmentTest {
    /**
     * Field ids in slot order, name then number for slots 1 to 3, matching the columns name_1 to
     * contact_3.
     */
    static final int[] FIELDS = {R.id.contactEditName1, R.id.contactEditContact1, R.id.contactEditName2,
            R.id.contactEditContact2, R.id.contactEditName3, R.id.contactEditContact3};

    /** The phone's contacts: three people, in the order the phonebook sorts them. */
    public static class PhoneContacts extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores selection and sort and returns three fixed rows already in name order. The
         * columns follow the caller's projection, so the picker's column 0 gets the name and
         * column 1 the number.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Bea Ade", "0700 000001"});
            cursor.addRow(new Object[]{"Cal Obi", "0700 000002"});
            cursor.addRow(new Object[]{"Dee Lin", "0700 000003"});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static String[] fields(MainActivity activity) {
        String[] values = new String[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            values[i] = ((EditText) activity.findViewById(FIELDS[i])).getText().toString();
        }
        return values;
    }

    /**
     * Opens a fresh DB_contact on the same contacts.db and counts the contact table's rows.
     */
    static long storedRows(MainActivity activity) {
        return DatabaseUtils.queryNumEntries(new DB_contact(activity).getReadableDatabase(), "contact");
    }

    @Test
    public void typedContactsAreSavedShownAgainAndUpdatedInTheirOneRow() {
        MainActivity activity = launch();
        open(activity, 4);
        // Submitting with every field empty is expected to toast and write nothing.
        activity.findViewById(R.id.submitReport).performClick();
        assertEquals("Please enter atleast one contact detail.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, storedRows(activity));

        ((EditText) activity.findViewById(R.id.contactEditName1)).setText("Ann Roe");
        ((EditText) activity.findViewById(R.id.contactEditContact1)).setText("0700 111111");
        ((EditText) activity.findViewById(R.id.contactEditName3)).setText("Tom Kay");
        activity.findViewById(R.id.submitReport).performClick();
        assertEquals("Contact detail saved.", ShadowToast.getTextOfLatestToast());

        // Going home and back makes selectItem build a new contactFragment, so the fields shown
        // come from the stored row, with "" for slots never typed.
        open(activity, 1);
        open(activity, 4);
        assertArrayEquals(new String[]{"Ann Roe", "0700 111111", "", "", "Tom Kay", ""}, fields(activity));
        ((EditText) activity.findViewById(R.id.contactEditContact1)).setText("0700 222222");
        activity.findViewById(R.id.submitReport).performClick();
        assertEquals("Contact detail saved.", ShadowToast.getTextOfLatestToast());
        // The second save updates the existing row instead of adding one, so the count stays 1 and
        // contact_1 holds the new number.
        assertEquals(1, storedRows(activity));
        assertEquals("0700 222222", new DB_contact(activity).getContactById().getContact_1());
    }

    /** Ticks the phonebook box, grants access, picks the first and third contacts and comes back. */
    static void pickFromPhonebook(ActivityController<MainActivity> controller) {
        MainActivity activity = controller.get();
        // Registering the fake under the contacts authority makes the picker's query of
        // Phone.CONTENT_URI reach PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        open(activity, 4);
        CheckBox phonebook = activity.findViewById(R.id.checkBox);
        // The first tap is expected to leave the box unchecked while READ_CONTACTS is requested.
        // The box is ticked only after grantRequestedPermissions answers that request.
        phonebook.performClick();
        assertFalse(phonebook.isChecked());
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, grantRequestedPermissions(activity));
        assertTrue(phonebook.isChecked());

        // With the box ticked, submit starts ContactsPickerActivity for a result instead of
        // saving.
        activity.findViewById(R.id.submitReport).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ContactsPickerActivity.class.getName(), pick.getComponent().getClassName());
        // Pausing MainActivity before building the picker from the captured intent follows the
        // order used when one activity starts another. No result is delivered back; only resume
        // and idle follow.
        controller.pause();
        ContactsPickerActivity picker = Robolectric.buildActivity(ContactsPickerActivity.class, pick).setup().get();
        ListView list = picker.findViewById(R.id.contactsList);
        assertEquals(3, list.getCount());
        // Rows 0 and 2 are Bea Ade and Dee Lin, so after Done DataManager.selectedContacts holds
        // those two in that order.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(2);
        picker.findViewById(R.id.buttonDone).performClick();
        assertTrue(picker.isFinishing());
        controller.resume();
        idle();
    }

    @Test
    public void phonebookContactsArePickedIntoTheFirstSlotsAndTheBoxCanBeClearedToType() {
        ActivityController<MainActivity> controller = launch(new Intent(Intent.ACTION_MAIN));
        pickFromPhonebook(controller);
        assertEquals("Contact detail successfully saved.", ShadowToast.getTextOfLatestToast());
        // The two picked contacts fill slots 1 and 2 in pick order, and slot 3 stays empty.
        assertArrayEquals(new String[]{"Bea Ade", "0700 000001", "Dee Lin", "0700 000003", "", ""}, fields(controller.get()));
        assertEquals(1, storedRows(controller.get()));

        MainActivity activity = controller.get();
        CheckBox phonebook = activity.findViewById(R.id.checkBox);
        // Unticking needs no permission step, and the next submit saves the typed fields again
        // rather than opening the picker.
        phonebook.performClick();
        assertFalse(phonebook.isChecked());
        ((EditText) activity.findViewById(R.id.contactEditName3)).setText("Eve Hart");
        activity.findViewById(R.id.submitReport).performClick();
        assertEquals("Contact detail saved.", ShadowToast.getTextOfLatestToast());
        assertEquals("Eve Hart", new DB_contact(activity).getContactById().getName_3());
    }

    @Test
    public void pickingIntoAStoredRowUpdatesItAndKeepsTheSlotsNotPicked() {
        ActivityController<MainActivity> controller = launch(new Intent(Intent.ACTION_MAIN));
        MainActivity activity = controller.get();
        open(activity, 4);
        ((EditText) activity.findViewById(R.id.contactEditName3)).setText("Tom Kay");
        ((EditText) activity.findViewById(R.id.contactEditContact3)).setText("0700 333333");
        activity.findViewById(R.id.submitReport).performClick();

        // Slot 3 was typed and saved first; picking two contacts is expected to overwrite only
        // slots 1 and 2 of the same row.
        pickFromPhonebook(controller);
        assertArrayEquals(new String[]{"Bea Ade", "0700 000001", "Dee Lin", "0700 000003", "Tom Kay", "0700 333333"}, fields(activity));
        assertEquals(1, storedRows(activity));
    }
}
