/*
 * Keeps up to three name and phone-number pairs in a single record read and written through
 * DB_contact, filled either by typing or by picking from the phone book. onCreateView shows any
 * stored record through setContact. The button saves the typed fields when the checkbox is clear,
 * or opens ContactsPickerActivity when it is ticked. Picks do not arrive here through a result
 * callback: onResume calls onActivityResultContacts, which reads the static
 * DataManager.selectedContacts, stores them, clears that list and reloads the fields. Ticking the
 * checkbox is tied to the READ_CONTACTS permission through readContactPermission and
 * onRequestPermissionsResult.
 */
package ref.com.raceequalityfirst.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ref.com.raceequalityfirst.ContactsPickerActivity;
import ref.com.raceequalityfirst.DB_contact;
import ref.com.raceequalityfirst.R;
import ref.com.raceequalityfirst.contact.Contact;
import ref.com.raceequalityfirst.model.contact_model;
import ref.com.raceequalityfirst.utils.DataManager;

public class contactFragment extends Fragment {

    public static final String ARG_PLANET_NUMBER = "planet_number";
    Button submitReport;
    /**
     * Stored record loaded by setContact; null means none is saved yet, so the typed save adds a
     * record instead of updating one.
     */
    contact_model contactModel=null;
    EditText contactEditName1, contactEditContact1,contactEditName2, contactEditContact2, contactEditName3, contactEditContact3,editTextSelectedContactId;
    String phoneNumber = "";
    CheckBox checkBox;
    Context context;
    TextView textError;
    /**
     * Mirrors the last decision of readContactPermission, which also returns it.
     */
    boolean isSelected=false;
    /**
     * Passed to the activity's startActivityForResult, so any result goes to the activity, not to
     * this fragment.
     */
    final int CONTACT_PICK_REQUEST = 1000;
    /**
     * Request code for the READ_CONTACTS prompt, matched in onRequestPermissionsResult.
     */
    final int REQUEST_CONTACT = 2000;
    DB_contact db_contact;
    public contactFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.contact_layout, container, false);
        context=getActivity();
        // Must be built before setContact below, which reads the stored record through it.
        db_contact=new DB_contact(context);

        contactEditName1 = (EditText) rootView.findViewById(R.id.contactEditName1);
        contactEditContact1 = (EditText) rootView.findViewById(R.id.contactEditContact1);
        contactEditName2 = (EditText) rootView.findViewById(R.id.contactEditName2);
        contactEditContact2 = (EditText) rootView.findViewById(R.id.contactEditContact2);
        contactEditName3 = (EditText) rootView.findViewById(R.id.contactEditName3);
        contactEditContact3 = (EditText) rootView.findViewById(R.id.contactEditContact3);
        textError = (TextView) rootView.findViewById(R.id.textError);
        checkBox = (CheckBox) rootView.findViewById(R.id.checkBox);
        submitReport = (Button) rootView.findViewById(R.id.submitReport);
        // Runs after all fields and the checkbox are found, since it fills them and may tick or
        // clear the box.
        setContact();
        submitReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With the box ticked, pressing the button only launches the picker; nothing typed
                // is saved on that press.
                if (checkBox.isChecked()) {
                    Intent intentContactPick = new Intent(context, ContactsPickerActivity.class);
                    getActivity().startActivityForResult(intentContactPick, CONTACT_PICK_REQUEST);

                }
                else {
                    try{
                        Log.d("contactFragment","contact>>>"+contactEditName1.getText().length()+"   "+contactEditContact1.getText().length());
                        // Saving needs at least one of the six fields to be non-empty; the rest
                        // are stored as empty text, so a name typed only in the first row replaces
                        // the other five stored values with empty strings.
                        if (contactEditName1.getText().length() == 0 && contactEditContact1.getText().length() == 0 && contactEditName2.getText().length() == 0 && contactEditContact2.getText().length() == 0 && contactEditName3.getText().length() == 0 && contactEditContact3.getText().length() == 0) {
                            Toast.makeText(context, "Please enter atleast one contact detail.", Toast.LENGTH_SHORT).show();
                        } else {
                            String check="";
                            // This branch is reached only with the box clear, so check always ends
                            // up "0" here.
                            if (checkBox.isChecked()) {
                                check = "1";
                            } else {
                                check = "0";
                            }


                            contact_model contactModel_updateContact = new contact_model(null, contactEditName1.getText().toString(), contactEditContact1.getText().toString(), contactEditName2.getText().toString(), contactEditContact2.getText().toString(), contactEditName3.getText().toString(), contactEditContact3.getText().toString(), "1", check);


                            // Copying the stored id makes updateCOntact target the existing record
                            // rather than adding a second one.
                            if (contactModel!=null) {

                                contactModel_updateContact.setId(contactModel.getId());
                                db_contact.updateCOntact(contactModel_updateContact);
                            }
                            else {

                                db_contact.addContact(contactModel_updateContact);
                            }

                            Toast.makeText(context, "Contact detail saved.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.d("contactFragment","contact>>>"+e);
                        Toast.makeText(context, "Unable to save contact.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("contactfragment", String.format("checkbox onClick, isSelected: %s, identityHashCode: %s",
                        checkBox.isSelected(), System.identityHashCode(checkBox)));

                // Ticking the box is kept only when READ_CONTACTS is granted; clearing it is kept as
                // it is, so the typed fields can be saved.
                if (checkBox.isChecked()) {
                    readContactPermission(checkBox);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, including the first one after onCreateView, which is when picks
        // made in ContactsPickerActivity get saved.
        onActivityResultContacts();
    }


    public void setContact()
    {
        // getContactById takes no id; when it returns null the fields keep their current text and
        // the checkbox is left alone.
        contactModel=db_contact.getContactById();

        if (contactModel!=null)
        {
            contactEditName1.setText(contactModel.getName_1());
            contactEditContact1.setText(contactModel.getContact_1());
            contactEditName2.setText(contactModel.getName_2());
            contactEditContact2.setText(contactModel.getContact_2());
            contactEditName3.setText(contactModel.getName_3());
            contactEditContact3.setText(contactModel.getContact_3());

            // With a stored record, the box is ticked if READ_CONTACTS is held; otherwise the
            // permission is requested and the box is cleared.
            readContactPermission(checkBox);

        }

    }

        public void onActivityResultContacts() {
            Log.d("contactFragment","jordan contact>>>");
            // Null means nothing has been picked since the last save; an empty list is also
            // skipped and left in place.
            if (DataManager.selectedContacts != null) {
                try {
                    ArrayList<Contact> selectedContacts = DataManager.selectedContacts;
                    if (selectedContacts.size() > 0){

                        // Reloads the record so picks overwrite the stored slots; a new empty
                        // model is used when none is stored.
                        contactModel=db_contact.getContactById();
                        if (contactModel==null){
                            contactModel = new contact_model();
                        }
                        String check="";
                        if (checkBox.isChecked()) {
                            check = "1";
                        } else {
                            check = "0";
                        }

                        contactModel.setFlag("1");
                        contactModel.setIsPhonebookAccess(check);

                        // Picks fill the slots in order, and only the first three are used; with
                        // two picks, slots 1 and 2 change and slot 3 keeps its stored values.
                        for (int i=0; i<selectedContacts.size();i++){
                            switch (i){
                                case 0:
                                    contactModel.setName_1(selectedContacts.get(i).getName());
                                    contactModel.setContact_1(selectedContacts.get(i).getPhone());
                                    break;
                                case 1:
                                    contactModel.setName_2(selectedContacts.get(i).getName());
                                    contactModel.setContact_2(selectedContacts.get(i).getPhone());
                                    break;
                                case 2:
                                    contactModel.setName_3(selectedContacts.get(i).getName());
                                    contactModel.setContact_3(selectedContacts.get(i).getPhone());
                                    break;
                            }
                        }

                        // A record with an id already exists and is updated; otherwise it is
                        // added. The shared list is cleared only after the write returns, so a
                        // write that throws leaves the picks to be tried again on the next resume.
                        if (contactModel.getId()!=null){
                            db_contact.updateCOntact(contactModel);
                            DataManager.selectedContacts = null;
                        } else {
                            db_contact.addContact(contactModel);
                            DataManager.selectedContacts = null;
                        }


                        // Refills the fields from the saved record and reruns the permission check
                        // for the checkbox.
                        setContact();
                        Toast.makeText(context, "Contact detail successfully saved.", Toast.LENGTH_SHORT).show();


                    }

                } catch (Exception e) {
                    Log.d("contactFragment","contact>>>"+e);
                    Toast.makeText(context, "Unable to save contact.", Toast.LENGTH_SHORT).show();
                }

            }
        }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean readContactPermission(CheckBox checkBox) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        Log.d("readContactPermission", "readContactPermission::" + currentapiVersion);
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACT);
                isSelected=false;
                checkBox.setChecked(isSelected);
            } else {
                Log.e("DB", "PERMISSION GRANTED");
                isSelected = true;
                checkBox.setChecked(isSelected);
            }
        } else {
            Log.e("DB", "PERMISSION GRANTED");
            isSelected = true;
            checkBox.setChecked(isSelected);
        }

        return isSelected;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant for this request code ticks the box again; a denial leaves it clear.
        if (requestCode == REQUEST_CONTACT && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkBox.setChecked(true);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
