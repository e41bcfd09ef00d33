/*
 * Stores the emergency-contact record in the contact table of contacts.db, at schema version 1.
 * getContactById reads the row with the lowest id, addContact inserts a new row, and updateCOntact
 * rewrites the row whose id matches the model's. Both writes build their values in values(), which
 * leaves out id so SQLite assigns it on insert.
 */
package ref.com.raceequalityfirst;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ref.com.raceequalityfirst.model.contact_model;

/**
 * Keeps the emergency contacts in one row of one table, whose columns are contact_model's fields.
 */
public class DB_contact extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "contacts.db";
    private static final String TABLE_CONTACT = "contact";

    public DB_contact(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters because getContactById reads by position: id is index 0, name_1 to
        // contact_3 are 1 to 6, then come isPhonebookAccess and flag.
        db.execSQL("CREATE TABLE " + TABLE_CONTACT + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name_1 TEXT, contact_1 TEXT, "
                + "name_2 TEXT, contact_2 TEXT, name_3 TEXT, contact_3 TEXT, isPhonebookAccess TEXT, flag TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The stored row, or null while there is none.
     */
    public contact_model getContactById() {
        // There is no selection, and rows are ordered by id with limit "1", so the first row by id
        // is returned whatever other rows exist.
        Cursor cursor = getReadableDatabase().query(TABLE_CONTACT, null, null, null, null, null, "id", "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new contact_model(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8));
        } finally {
            cursor.close();
        }
    }

    public void addContact(contact_model contact) {
        // Each call adds another row. Calling it while a row exists leaves two rows, and
        // getContactById still returns the first.
        getWritableDatabase().insert(TABLE_CONTACT, null, values(contact));
    }

    public void updateCOntact(contact_model contact) {
        getWritableDatabase().update(TABLE_CONTACT, values(contact), "id = ?", new String[]{String.valueOf(contact.getId())});
    }

    private ContentValues values(contact_model contact) {
        ContentValues values = new ContentValues();
        values.put("name_1", contact.getName_1());
        values.put("contact_1", contact.getContact_1());
        values.put("name_2", contact.getName_2());
        values.put("contact_2", contact.getContact_2());
        values.put("name_3", contact.getName_3());
        values.put("contact_3", contact.getContact_3());
        values.put("isPhonebookAccess", contact.getIsPhonebookAccess());
        values.put("flag", contact.getFlag());
        return values;
    }
}
