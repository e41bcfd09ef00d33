/*
 * Reads every phone-number row of the phonebook, sorted by display name, into a multiple-choice
 * list. On Done it copies the checked rows' contacts into DataManager.selectedContacts, sets
 * RESULT_OK and finishes. One loop fills both the contacts list and the adapter's rows, so list
 * position i always stands for contacts.get(i).
 */
package ref.com.raceequalityfirst;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import ref.com.raceequalityfirst.contact.Contact;
import ref.com.raceequalityfirst.utils.DataManager;

/**
 * Lists the phone's contacts with their numbers; Done hands the chosen ones, in list order, to
 * contactFragment through DataManager.selectedContacts.
 */
public class ContactsPickerActivity extends Activity {
    ArrayList<Contact> contacts = new ArrayList<>();
    ListView contactsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_picker);
        contactsList = (ListView) findViewById(R.id.contactsList);

        ArrayList<String> rows = new ArrayList<>();
        // Column 0 is the name and column 1 the number, in projection order. A null cursor leaves
        // both lists empty, and Done then stores an empty selection.
        Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Contact contact = new Contact(cursor.getString(0), cursor.getString(1));
                contacts.add(contact);
                rows.add(contact.getName() + "\n" + contact.getPhone());
            }
            cursor.close();
        }
        contactsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        contactsList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));

        findViewById(R.id.buttonDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Contact> selected = new ArrayList<>();
                // Positions never checked are absent from the array and read as false. So with
                // rows 0 and 2 of three checked, selected holds contacts 0 and 2 in that order.
                SparseBooleanArray checked = contactsList.getCheckedItemPositions();
                for (int i = 0; i < contacts.size(); i++) {
                    if (checked.get(i)) {
                        selected.add(contacts.get(i));
                    }
                }
                // Replaces any earlier selection rather than adding to it.
                DataManager.selectedContacts = selected;
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
