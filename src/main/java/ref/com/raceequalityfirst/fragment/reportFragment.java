/*
 * Builds a report form that collects sender details, an incident date, an optional geocoded
 * location and up to three picked images or videos, then posts everything as one multipart request
 * from a background task. Picked media paths pass through validateFileSizeNType into
 * arrayUriString. showImages mirrors that list into three thumbnail slots, and doFileUpload turns
 * it into numbered file parts. methodSharelocation fills the static final_message_location with an
 * HTML address block, which replaces the typed location in the sent message whenever it is
 * non-empty. reset clears the fields, the attachments and that location text, and runs after an
 * exact "success" reply or when the user cancels the send dialog.
 */
package ref.com.raceequalityfirst.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.system.ErrnoException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import ref.com.raceequalityfirst.MainActivity;
import ref.com.raceequalityfirst.R;
import ref.com.raceequalityfirst.utils.DataManager;
import ref.com.raceequalityfirst.utils.FilePath;
import ref.com.raceequalityfirst.utils.MyCustomProgressDialog;
import ref.com.raceequalityfirst.utils.GPSTracker;

public class reportFragment extends Fragment {
    public static final String ARG_PLANET_NUMBER = "planet_number";
    EditText reportEditName, reportEditContact, reportEditEmail, reportEditSubject, reportEditMessage, reportEditDateIncident, reportEditLocation;
    Button buttonLocation, submitReport;
    ImageButton buttonUpload;
    Context context;
    /**
     * Built once in datePicker and shared by every DatePickerDialog opened from the date field, so
     * each pick writes into the same myCalendar.
     */
    DatePickerDialog.OnDateSetListener date;
    private static final int PICK_FROM_GALLERY = 101;
    /**
     * Coordinates of the last fix read in methodSharelocation; they feed both map links and the
     * reverse geocoding lookup.
     */
    double latitude, longitude;
    /**
     * Created on the first location press and reused by later presses and by the retry dialog;
     * onDestroyView stops it and sets it back to null.
     */
    GPSTracker gps;
    /**
     * Holds filesystem paths from FilePath.getPath in pick order. Index i drives thumbnail slot
     * i+1 and upload part i+1, and onActivityResult trims the list to three entries.
     */
    ArrayList<String> arrayUriString = new ArrayList<>();
    /**
     * Keeps the last picked date and seeds each new picker with it. reset does not touch it, so
     * the picker reopens on the previous choice.
     */
    Calendar myCalendar = Calendar.getInstance();
    ImageView imageView1, imageView2, imageView3, imageViewClose1, imageViewClose2, imageViewClose3;
    RelativeLayout relativeShowImage1, relativeShowImage2, relativeShowImage3;
    LinearLayout layooutShowImage;
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Static, so it is shared by every instance and outlives recreation of the fragment until
     * reset sets it back to empty. The send handler treats any non-empty value as the location to
     * report.
     */
    static String final_message_location = "";
    HttpEntity resEntity;
    EditText reportUploadPath;
    /**
     * Set to each picked path before validation; validateFileSizeNType measures the file at this
     * field rather than at its argument, so the two must match when it is called.
     */
    private String selectedFilePath;
    private static final int REQUEST_STORAGE = 102;
    /**
     * Written by onRequestPermissionClick and passed on to checkPermission, where its value
     * selects which group of permissions is tested.
     */
    String permissionFor = "";
    private static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * Result of the last "request_permission" check. It is false straight after a request is
     * launched, because the grant arrives later.
     */
    boolean isPermissionGranted = false;
    /**
     * Endpoint that doFileUpload posts the multipart report to.
     */
    String urlString = "https://reports.example/report_email.php";
    /**
     * Shown in onPreExecute and dismissed in onPostExecute of the send task.
     */
    ProgressDialog progressDialog;

    /**
     * Binds every view and then attaches the close, location, upload, date and submit handlers.
     * context is assigned first because datePicker and all the handlers read it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.report_layout, container, false);
        context = getActivity();
        reportEditName = (EditText) rootView.findViewById(R.id.reportEditName);
        reportEditContact = (EditText) rootView.findViewById(R.id.reportEditContact);
        reportEditEmail = (EditText) rootView.findViewById(R.id.reportEditEmail);
        reportEditSubject = (EditText) rootView.findViewById(R.id.reportEditSubject);
        reportEditMessage = (EditText) rootView.findViewById(R.id.reportEditMessage);
        reportEditDateIncident = (EditText) rootView.findViewById(R.id.reportEditDateIncident);
        reportEditLocation = (EditText) rootView.findViewById(R.id.reportEditLocation);

        imageView1 = (ImageView) rootView.findViewById(R.id.imageView1);
        imageView2 = (ImageView) rootView.findViewById(R.id.imageView2);
        imageView3 = (ImageView) rootView.findViewById(R.id.imageView3);
        relativeShowImage1 = (RelativeLayout) rootView.findViewById(R.id.relativeShowImage1);
        relativeShowImage2 = (RelativeLayout) rootView.findViewById(R.id.relativeShowImage2);
        relativeShowImage3 = (RelativeLayout) rootView.findViewById(R.id.relativeShowImage3);

        imageViewClose1 = (ImageView) rootView.findViewById(R.id.imageViewClose1);
        imageViewClose2 = (ImageView) rootView.findViewById(R.id.imageViewClose2);
        imageViewClose3 = (ImageView) rootView.findViewById(R.id.imageViewClose3);
        layooutShowImage = (LinearLayout) rootView.findViewById(R.id.layooutShowImage);

        buttonLocation = (Button) rootView.findViewById(R.id.buttonLocation);
        // Each close button removes the entry at its own slot index, so later paths shift down by
        // one and showImages redraws from slot 1. With three paths, closing slot 1 leaves two
        // paths shown in slots 1 and 2 and hides slot 3.
        imageViewClose1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    arrayUriString.remove(0);
                    imageView1.setImageBitmap(null);
                    relativeShowImage1.setVisibility(View.GONE);
                    showImages();

                } catch (Exception e) {
                    // remove throws IndexOutOfBoundsException when the list holds fewer entries
                    // than this slot's index needs, and that case ends here with a toast.
                    Log.d(TAG, "delete :" + e);
                    Toast.makeText(context, "Unable to delete.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Removes index 1; a third path, if present, moves into slot 2.
        imageViewClose2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    arrayUriString.remove(1);
                    imageView2.setImageBitmap(null);
                    relativeShowImage2.setVisibility(View.GONE);
                    showImages();

                } catch (Exception e) {
                    Log.d(TAG, "delete :" + e);
                    Toast.makeText(context, "Unable to delete.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Removes index 2, the last possible entry, so no other paths move.
        imageViewClose3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    arrayUriString.remove(2);
                    imageView3.setImageBitmap(null);
                    relativeShowImage3.setVisibility(View.GONE);
                    showImages();

                } catch (Exception e) {
                    Log.d(TAG, "delete :" + e);
                    Toast.makeText(context, "Unable to delete.", Toast.LENGTH_SHORT).show();
                }
            }
        });


        buttonLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                methodSharelocation();
            }
        });

        submitReport = (Button) rootView.findViewById(R.id.submitReport);
        buttonUpload = (ImageButton) rootView.findViewById(R.id.buttonUpload);

        datePicker();
        buttonUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });

        // Checks run in order: empty email, then email pattern, then connectivity. The confirm
        // dialog appears only when all three pass, and every other field is optional.
        submitReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reportEditEmail.getText().length() == 0) {
                    reportEditEmail.setError("Please enter email.");
                } else if (!isValidEmail(reportEditEmail.getText())) {
                    reportEditEmail.setError("Please enter correct email.");
                } else if (DataManager.isConnectingToInternet(context)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Are you sure want to send email?");
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The recipient comes from a string resource; all other values are
                            // read from the fields when Yes is pressed.
                            String to = getResources().getString(R.string.race_email_to_new);
                            String subject = reportEditSubject.getText().toString();
                            String message = reportEditMessage.getText().toString();
                            String name = reportEditName.getText().toString();
                            String contact = reportEditContact.getText().toString();
                            String emails = reportEditEmail.getText().toString();
                            String dates = reportEditDateIncident.getText().toString();
                            String location = reportEditLocation.getText().toString();
                            // Once a location has been shared, its HTML block wins over whatever
                            // text is now in the location field, even if the user edited the field
                            // afterwards.
                            if (!final_message_location.equals("")) {
                                location = final_message_location;
                            }
                            // An empty subject is replaced so the request never carries a blank
                            // ref_subject.
                            if (subject.equals("")) {
                                subject = "Harbor Rights Forum";
                            }

                            // Values are joined as typed between <br> separators, so the message
                            // body is HTML.
                            String final_message = "NAME : " + name + "<br>CONTACT NO.: " + contact + "<br>EMAIL ADDRESS : " + emails + "<br>DATE OF INCIDENT : " + dates +
                                    "<br>SUBJECT : " + subject + "<br>MESSAGE : " + message + "<br>LOCATION : " + location + "<br>";
                            try {
                                // The three arguments arrive as params[0], params[1] and params[2]
                                // in doInBackground, where the upload runs off the main thread.
                                new emailCurrentLocationTaskRun().execute(to, subject, final_message);
                            } catch (Exception e) {
                                Log.d("reportFragment", "report mail error :" + e);
                                Toast.makeText(context, "Request failed try again: " + e, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // Cancelling does more than close the dialog: reset clears every field and all
                    // picked media.
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            reset();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    DataManager.alertDailog(context, "Network not available.");
                }
            }
        });
        return rootView;
    }

    /**
     * Returns the screen to its empty state, including the upload icon and the static location
     * text. myCalendar is left alone, and fields restored in onActivityCreated are not affected.
     */
    public void reset() {
        arrayUriString.clear();
        reportEditSubject.setText("");
        reportEditMessage.setText("");
        reportEditName.setText("");
        reportEditContact.setText("");
        reportEditEmail.setText("");
        reportEditDateIncident.setText("");
        reportEditLocation.setText("");
        buttonUpload.setImageResource(R.mipmap.upload);
        final_message_location = "";
        imageView1.setImageBitmap(null);
        imageView2.setImageBitmap(null);
        imageView3.setImageBitmap(null);
        layooutShowImage.setVisibility(View.GONE);
        relativeShowImage1.setVisibility(View.GONE);
        relativeShowImage2.setVisibility(View.GONE);
        relativeShowImage3.setVisibility(View.GONE);
    }

    /**
     * TextUtils.isEmpty returns true for null or empty input, so such input yields false before
     * the pattern is tried.
     */
    public final static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Handles only REQUEST_STORAGE from readStoragePermission. The break sits inside the granted
     * branch, so a denial or an empty result falls through to default and is passed to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showImages();
                    // Only pictures already picked are reported as uploaded.
                    if (!arrayUriString.isEmpty()) {
                        buttonUpload.setImageResource(R.mipmap.uploaded);
                        DataManager.alertDailog(context, "Picture Uploaded...");
                    }
                    break;
                }
            // Reached for other request codes, such as the 0 used in onActivityResult, and by
            // fall-through when storage is denied.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Returns true on versions below M, or when read or write storage is already held. A request
     * is sent only when neither is granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean readStoragePermission() {
        boolean status = false;
        int currentapiVersion = Build.VERSION.SDK_INT;
        Log.d("readStoragePermission", "readStoragePermission::" + currentapiVersion);
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous, so this call returns false at once. The result
                // arrives later in onRequestPermissionsResult under REQUEST_STORAGE.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_STORAGE);
            } else {
                Log.e("DB", "PERMISSION GRANTED");
                status = true;
            }
        } else {
            Log.e("DB", "PERMISSION GRANTED");
            status = true;
        }
        return status;
    }

    /**
     * Stores the shared listener and opens a picker on each tap of the date field. It must run
     * after reportEditDateIncident is bound.
     */
    public void datePicker() {
        date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The month from the picker is zero-based, matching Calendar.MONTH, so it is
                // stored without adjustment.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }
        };

        reportEditDateIncident.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(context, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * Writes the stored date to the field as month/day/two-digit year, the text that goes into the
     * report.
     */
    private void updateLabel() {
        String myFormat = "MM/dd/yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.UK);

        reportEditDateIncident.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * The result of readStoragePermission is not waited for, so the chooser opens even while a
     * storage request is pending. onActivityResult ignores the request code 200.
     */
    public void openGallery() {
        readStoragePermission();
        Intent openGalleryIntent = getPickImageChooserIntent();
        startActivityForResult(openGalleryIntent, 200);

    }

    /**
     * Creates one explicit copy of the GET_CONTENT intent for each activity that can handle it.
     * One copy becomes the chooser's main intent and the rest are extra choices.
     */
    public Intent getPickImageChooserIntent() {

        List<Intent> allIntents = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any type is asked for, and pickers that read EXTRA_MIME_TYPES offer only pictures and
        // videos.
        galleryIntent.setType("*/*");
        galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        // If no activity matches, allIntents stays empty and the get(size - 1) call below throws
        // IndexOutOfBoundsException.
        List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
        for (ResolveInfo res : listGallery) {
            Intent intent = new Intent(galleryIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            allIntents.add(intent);
        }
        // the main intent is the last in the list, unless the documents picker is found
        Intent mainIntent = allIntents.get(allIntents.size() - 1);
        mainIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        for (Intent intent : allIntents) {
            if (intent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                mainIntent = intent;
                break;
            }
        }
        // The main intent is removed so it is not listed a second time among
        // EXTRA_INITIAL_INTENTS.
        allIntents.remove(mainIntent);
        // Create a chooser from the main  intent
        Intent chooserIntent = Intent.createChooser(mainIntent, "Select source");
        // Add all other intents

        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));
        return chooserIntent;
    }

    /**
     * A single pick arrives through getData and a multiple pick through ClipData; getData is
     * checked first and wins when both are set. Each path is validated on its own, and a rejected
     * file shows a toast and is skipped without stopping the others.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onActivityResultMultiple(Intent data) {
        Uri selectedFileUri = data.getData();
        if (data.getData() != null) {
            selectedFilePath = FilePath.getPath(context, selectedFileUri);
            Log.i(TAG, "Selected File Path:" + selectedFilePath);
            if (selectedFilePath != null && !selectedFilePath.equals("")) {
                // Only the exact value "success" adds the path. A size message or "fail" is shown
                // as a toast, and an empty string, returned for no extension or an unknown type,
                // produces an empty toast.
                String message = validateFileSizeNType(selectedFilePath);
                if (message.equals("success")) {
                    arrayUriString.add(selectedFilePath);
                } else {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, "File not available.", Toast.LENGTH_LONG).show();
            }
        } else if (data.getClipData() != null) {
            ClipData mClipData = data.getClipData();
            for (int i = 0; i < mClipData.getItemCount(); i++) {
                ClipData.Item item = mClipData.getItemAt(i);
                Uri uri = item.getUri();

                // Assigned before validation because validateFileSizeNType reads the file size
                // from this field.
                selectedFilePath = FilePath.getPath(context, uri);
                Log.i(TAG, "Selected File Path:" + selectedFilePath);

                if (selectedFilePath != null && !selectedFilePath.equals("")) {
                    String message = validateFileSizeNType(selectedFilePath);
                    if (message.equals("success")) {
                        arrayUriString.add(selectedFilePath);
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "File not available.", Toast.LENGTH_SHORT).show();
                }
            }
            // The count logged here includes paths picked earlier, since the list is appended to,
            // not replaced.
            Log.v("LOG_TAG", "Selected Images" + arrayUriString.size());
        }
    }

    /**
     * Acts only on RESULT_OK and ignores requestCode. It first checks whether reading the result
     * needs a storage grant that is not yet held.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Uri imageUri = getPickImageResultUri(data);
            boolean requirePermissions = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED &&
                    isUriRequiresPermissions(imageUri)) {
                // In this branch the picks are added, but the three-item limit and showImages are
                // skipped. The request code 0 is not REQUEST_STORAGE, so the later result only
                // reaches the superclass.
                requirePermissions = true;
                onActivityResultMultiple(data);
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            }
            if (!requirePermissions) {
                onActivityResultMultiple(data);
                // The limit is checked after the new items are added. A selection that pushes the
                // list above three keeps only the first three entries.
                if (arrayUriString.size() <= 3) {
                    showImages();
                    buttonUpload.setImageResource(R.mipmap.uploaded);
                    DataManager.alertDailog(context, "Picture/Video Uploaded");
                } else {
                    // With two paths held and three new picks, the list holds five; subList(3,
                    // 5).clear() keeps the first three, so two of the new picks are dropped.
                    arrayUriString.subList(3, arrayUriString.size()).clear();
                    showImages();
                    buttonUpload.setImageResource(R.mipmap.uploaded);
                    DataManager.alertDailog(context, "You can send max 3 Images/Videos.");
                }
            }
        }
    }

    /**
     * Redraws the slots from the list. Each entry is decoded from its path and cut to a 100 by 100
     * thumbnail, and slot i+1 shows entry i.
     */
    public void showImages() {
        try {
            if (arrayUriString.size() > 0) {
                layooutShowImage.setVisibility(View.VISIBLE);
                // Slots past the list's end are hidden, so a removed picture leaves no thumbnail.
                relativeShowImage2.setVisibility(View.GONE);
                relativeShowImage3.setVisibility(View.GONE);
                for (int i = 0; i < arrayUriString.size(); i++) {
                    if (i == 0) {

                        relativeShowImage1.setVisibility(View.VISIBLE);
                        Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(arrayUriString.get(0)), 100, 100);
                        imageView1.setImageBitmap(ThumbImage);
                    }
                    if (i == 1) {
                        relativeShowImage2.setVisibility(View.VISIBLE);
                        Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(arrayUriString.get(1)), 100, 100);
                        imageView2.setImageBitmap(ThumbImage);
                    }
                    if (i == 2) {
                        relativeShowImage3.setVisibility(View.VISIBLE);
                        Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(arrayUriString.get(2)), 100, 100);
                        imageView3.setImageBitmap(ThumbImage);
                    }
                }
            } else {
                buttonUpload.setImageResource(R.mipmap.upload);
                layooutShowImage.setVisibility(View.GONE);
                relativeShowImage1.setVisibility(View.GONE);
                relativeShowImage2.setVisibility(View.GONE);
                relativeShowImage3.setVisibility(View.GONE);
            }
        } catch (OutOfMemoryError error) {
            // Any failure while drawing empties the whole attachment list, not just the entry that
            // failed. The slots are not hidden here.
            arrayUriString.clear();
            DataManager.alertDailog(context, "Out of memory error");
        } catch (Exception e) {
            arrayUriString.clear();
            DataManager.alertDailog(context, "Unable to upload image.");
        }
    }

    /**
     * Returns null when the external cache directory is unavailable; otherwise the result points
     * to a fixed file name there.
     */
    private Uri getCaptureImageOutputUri() {
        Uri outputFileUri = null;
        File getImage = context.getExternalCacheDir();
        if (getImage != null) {
            outputFileUri = Uri.fromFile(new File(getImage.getPath(), "pickImageResult.jpeg"));
        }
        return outputFileUri;
    }

    /**
     * Null data, or a result without getData such as a multiple pick delivered only through
     * ClipData, is treated as a camera result and returns the cache-file URI, which may be null.
     */
    public Uri getPickImageResultUri(Intent data) {
        boolean isCamera = true;
        if (data != null && data.getData() != null) {
            String action = data.getAction();
            isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        return isCamera ? getCaptureImageOutputUri() : data.getData();
    }

    /**
     * Probes the URI by opening and closing a stream. It returns true only when the open fails
     * with FileNotFoundException caused by ErrnoException; any other outcome returns false.
     */
    public boolean isUriRequiresPermissions(Uri uri) {
        try {
            ContentResolver resolver = context.getContentResolver();
            InputStream stream = resolver.openInputStream(uri);
            stream.close();
            return false;
        } catch (FileNotFoundException e) {
            if (e.getCause() instanceof ErrnoException) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Saves the seven text fields under fixed keys that onActivityCreated reads back.
     * arrayUriString is not written, so picked media are not restored into a new instance.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("reportFragment", "report onSaveInstanceState  ");
        try {
            String subject = reportEditSubject.getText().toString();
            String message = reportEditMessage.getText().toString();
            String name = reportEditName.getText().toString();
            String contact = reportEditContact.getText().toString();
            String emails = reportEditEmail.getText().toString();
            String dates = reportEditDateIncident.getText().toString();
            String location = reportEditLocation.getText().toString();

            outState.putString("subject", subject);
            outState.putString("message", message);
            outState.putString("name", name);
            outState.putString("contact", contact);
            outState.putString("emails", emails);
            outState.putString("dates", dates);
            outState.putString("location", location);

        } catch (Exception e) {
            Log.d("reportFragment", "report onSaveInstanceState  " + e);
        }
    }

    /**
     * On a first creation savedInstanceState is null, so the first getString throws, the exception
     * is logged, and the fields stay empty.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("reportFragment", "report onActivityCreated  ");
        try {
            reportEditSubject.setText(savedInstanceState.getString("subject"));
            reportEditMessage.setText(savedInstanceState.getString("message"));
            reportEditName.setText(savedInstanceState.getString("name"));
            reportEditContact.setText(savedInstanceState.getString("contact"));
            reportEditEmail.setText(savedInstanceState.getString("emails"));
            reportEditDateIncident.setText(savedInstanceState.getString("dates"));
            reportEditLocation.setText(savedInstanceState.getString("location"));
        } catch (Exception e) {
            Log.d("reportFragment", "report onActivityCreated  " + e);
        }
    }

    @Override
    public void onDestroyView() {
        // The superclass call runs before the tracker is stopped.
        super.onDestroyView();
        // The location updates stop with the screen.
        if (gps != null) {
            gps.stopUsingGPS();
            gps = null;
        }
    }

    /**
     * Asks for a network connection and an enabled provider before anything else. It then reads
     * one fix, reverse-geocodes it and builds both an HTML block and a map link. The branch for M
     * and later checks runtime permissions first; older versions go straight to the fix.
     */
    public void methodSharelocation() {
        if (DataManager.isConnectingToInternet(context)) {
            // One tracker serves the screen, so its listener keeps the fix current between presses.
            if (gps == null) {
                gps = new GPSTracker(context);
            }

            try {
                // When checkProvider fails, the tracker's settings alert is shown and no location
                // is read.
                if (gps.checkProvider()) {

                    int currentapiVersion = Build.VERSION.SDK_INT;
                    Log.d("readContactPermission", "readContactPermission::" + currentapiVersion);
                    if (currentapiVersion >= Build.VERSION_CODES.M) {
                        String[] location_permission = new String[3];
                        location_permission[0] = Manifest.permission.ACCESS_COARSE_LOCATION;
                        location_permission[1] = Manifest.permission.ACCESS_FINE_LOCATION;
                        location_permission[2] = Manifest.permission.GET_ACCOUNTS;
                        // checkPermission's "share_location" case requires coarse, fine and
                        // accounts together. If any is missing, a request is launched, false comes
                        // back, and nothing more happens until the user presses the button again.
                        boolean permission_granted = onRequestPermissionClick("request_permission", location_permission, "share_location");

                        if (permission_granted) {

                            // A missing fix shows DataManager.error_message once and then clears
                            // it, so an empty message shows nothing and the same message is not
                            // shown twice.
                            if (gps.getLocation() != null) {
                                longitude = gps.getLocation().getLongitude();
                                latitude = gps.getLocation().getLatitude();
                                Log.d("dffds", "robin lat long:" + latitude + "   " + longitude);
                                String email_from = DataManager.getDefaultEmail(context);

                                Geocoder geocoder;
                                List<Address> addresses;
                                geocoder = new Geocoder(context, Locale.getDefault());

                                addresses = geocoder.getFromLocation(latitude, longitude, 1); // Here 1 represent max location result to returned

                                String address = "";
                                // An empty address list makes get(0) throw, and that exception,
                                // like a geocoder failure, leads to the retry dialog in the catch
                                // below.
                                if (addresses.get(0).getAddressLine(0) == null) {
                                    address = "";
                                } else {
                                    address = addresses.get(0).getAddressLine(0);
                                }
                                String city = "";
                                if (addresses.get(0).getLocality() == null) {
                                    city = "";
                                } else {
                                    city = addresses.get(0).getLocality();
                                }

                                String state = "";
                                if (addresses.get(0).getAdminArea() == null) {
                                    state = "";
                                } else {
                                    state = addresses.get(0).getAdminArea();
                                }

                                String country = "";
                                if (addresses.get(0).getCountryName() == null) {
                                    country = "";
                                } else {
                                    country = addresses.get(0).getCountryName();
                                }

                                String postalCode = "";
                                if (addresses.get(0).getPostalCode() == null) {
                                    postalCode = "";
                                } else {
                                    postalCode = addresses.get(0).getPostalCode();
                                }

                                String knownName = "";
                                if (addresses.get(0).getFeatureName() == null) {
                                    knownName = "";
                                } else {
                                    knownName = addresses.get(0).getFeatureName();
                                }

                                // Each part of the address defaults to empty when the geocoder has
                                // no value, so a label is always sent even when its value is
                                // blank.
                                String current_address = "<b>Email from : " + email_from + "<br><b>Address : <b>" + address + "<br>City : <b>" + city + "<br>State : <b>" + state + "<br>Country : <b>" + country +
                                        "<br>Postal code : <b>" + postalCode + "<br>Known name : <b>" + knownName;

                                // Builds a static map image centred on the fix. For latitude 51.5
                                // and longitude -0.12 the query reads center=51.5,-0.12 at zoom 14
                                // and 600 by 300 pixels.
                                String link2 = "https://maps.googleapis.com/maps/api/staticmap?center=" + latitude + "," + longitude + "&zoom=14&size=600x300";
                                Log.d("location gps", "robins locatn gps:" + link2);
                                // Link target for the image; the query joins latitude and
                                // longitude with a plus sign.
                                String message_current_location = "http://maps.google.com/maps?&z=15&mrt=yp&t=k&q=" + latitude + "+" + longitude;
                                // The map image is wrapped in a link to the map page and uses the
                                // feature name as its alt text.
                                String link1 = "<br><br><a href=" + '"' + message_current_location + '"' + "><img alt=" + '"' + knownName + '"' + " src=" + '"' + link2 + '"' + " /></a>";
                                // This HTML block is shown in the location field here and is also
                                // what the send handler puts into the message.
                                final_message_location = current_address + "\n" + link1;
                                reportEditLocation.setText(final_message_location);
                                Log.d("cotent", "html:::" + final_message_location);
                                Toast.makeText(context, "Location successfully set.", Toast.LENGTH_SHORT).show();
                            } else {
                                if (!DataManager.error_message.equals("")){
                                    DataManager.alertDailog(context, DataManager.error_message);
                                    DataManager.error_message = "";
                                }
                            }
                        }
                    } else {
                        // Below M, permissions are granted at install time, so the fix is read
                        // without a runtime check.
                        if (gps.getLocation() != null) {
                            longitude = gps.getLocation().getLongitude();
                            latitude = gps.getLocation().getLatitude();
                            Log.d("dffds", "robin lat long:" + latitude + "   " + longitude);
                            String email_from = DataManager.getDefaultEmail(context);

                            Geocoder geocoder;
                            List<Address> addresses;
                            geocoder = new Geocoder(context, Locale.getDefault());

                            addresses = geocoder.getFromLocation(latitude, longitude, 1); // Here 1 represent max location result to returned

                            String address = "";
                            if (addresses.get(0).getAddressLine(0) == null) {
                                address = "";
                            } else {
                                address = addresses.get(0).getAddressLine(0);
                            }
                            String city = "";
                            if (addresses.get(0).getLocality() == null) {
                                city = "";
                            } else {
                                city = addresses.get(0).getLocality();
                            }

                            String state = "";
                            if (addresses.get(0).getAdminArea() == null) {
                                state = "";
                            } else {
                                state = addresses.get(0).getAdminArea();
                            }

                            String country = "";
                            if (addresses.get(0).getCountryName() == null) {
                                country = "";
                            } else {
                                country = addresses.get(0).getCountryName();
                            }

                            String postalCode = "";
                            if (addresses.get(0).getPostalCode() == null) {
                                postalCode = "";
                            } else {
                                postalCode = addresses.get(0).getPostalCode();
                            }

                            String knownName = "";
                            if (addresses.get(0).getFeatureName() == null) {
                                knownName = "";
                            } else {
                                knownName = addresses.get(0).getFeatureName();
                            }

                            String current_address = "<b>Email from : " + email_from + "<br><b>Address : <b>" + address + "<br>City : <b>" + city + "<br>State : <b>" + state + "<br>Country : <b>" + country +
                                    "<br>Postal code : <b>" + postalCode + "<br>Known name : <b>" + knownName;

                            // Plain-text version without tags, used only for the visible field on
                            // this path.
                            String current_address1 = "Email from : " + email_from + "  Address : " + address + " City : " + city + " State : " + state + " Country : " + country +
                                    " Postal code : " + postalCode + " Known name :  " + knownName;

                            String link2 = "https://maps.googleapis.com/maps/api/staticmap?center=" + latitude + "," + longitude + "&zoom=14&size=600x300";
                            Log.d("location gps", "robins locatn gps:" + link2);
                            String message_current_location = "http://maps.google.com/maps?&z=15&mrt=yp&t=k&q=" + latitude + "+" + longitude;
                            String link1 = "<br><br><a href=" + '"' + message_current_location + '"' + "><img alt=" + '"' + knownName + '"' + " src=" + '"' + link2 + '"' + " /></a>";
                            final_message_location = current_address + "\n" + link1;

                            Log.d("cotent", "html:::" + final_message_location);
                            // The field shows the plain text, but the report still carries the
                            // HTML block because final_message_location is now non-empty.
                            reportEditLocation.setText(current_address1);
                            Toast.makeText(context, "Location successfully set.", Toast.LENGTH_SHORT).show();
                        } else {
                            if (!DataManager.error_message.equals("")){
                                DataManager.alertDailog(context, DataManager.error_message);
                                DataManager.error_message = "";
                            }
                        }
                    }
                } else {
                    gps.showSettingsAlert();
                }
            } catch (Exception e) {
                // Pressing OK calls this method again, reusing the same tracker. The dialog cannot
                // be dismissed by touching outside it.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Error in sharing location,Retry...")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                methodSharelocation();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        } else {
            DataManager.alertDailog(context, "Network not available.");
        }
    }

    /**
     * Records permissionForName, then checks or requests. For an unknown permissionType, the
     * previous value of isPermissionGranted is returned unchanged.
     */
    public boolean onRequestPermissionClick(String permissionType, String[] permissions, String permissionForName) {
        permissionFor = permissionForName;
        switch (permissionType) {
            case "check_permission":
                // This branch passes permissionType, which matches no case in checkPermission, so
                // the default case answers false.
                if (checkPermission(context, permissionType)) {
                    Toast.makeText(context, "Permission already granted.", Toast.LENGTH_SHORT).show();
                } else Toast.makeText(context, "Please request permission.", Toast.LENGTH_SHORT).show();
                break;
            case "request_permission":
                if (!checkPermission(context, permissionFor)) {
                    isPermissionGranted = false;
                    requestPermission(permissions);
                } else {
                    isPermissionGranted = true;
                }
                break;
        }
        return isPermissionGranted;
    }

    /**
     * Each case maps a feature name to its set of permissions, and all of them must be granted for
     * true. Any other name returns false.
     */
    private boolean checkPermission(Context context, String permissionFor) {
        boolean status = true;
        int result;
        switch (permissionFor) {
            case "sos_sms":
                result = ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS);
                if (result == PackageManager.PERMISSION_GRANTED) {
                    status = true;
                } else {
                    status = false;
                }
                break;
            case "sos_call":
                int callPhone = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
                if (callPhone == PackageManager.PERMISSION_GRANTED) {
                    status = true;
                } else {
                    status = false;
                }
                break;
            case "report":
                result = ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS);
                if (result == PackageManager.PERMISSION_GRANTED) {
                    status = true;
                } else {
                    status = false;
                }
                break;
            case "emergency_contacts":
                int contacts = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
                int call = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
                if (contacts == PackageManager.PERMISSION_GRANTED && call == PackageManager.PERMISSION_GRANTED) {
                    status = true;
                } else {
                    status = false;
                }
                break;
            case "share_location":
                int coarseLocationResult = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
                int fineLocationResult = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
                int accountResult = ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS);
                if (coarseLocationResult == PackageManager.PERMISSION_GRANTED && fineLocationResult == PackageManager.PERMISSION_GRANTED && accountResult == PackageManager.PERMISSION_GRANTED) {
                    status = true;
                } else {
                    status = false;
                }
                break;
            default:
                status = false;
        }
        return status;
    }

    /**
     * Requests through the hosting activity with PERMISSION_REQUEST_CODE, so the result goes to
     * the activity's callback rather than to this fragment's onRequestPermissionsResult.
     */
    private void requestPermission(String[] permissions) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        Log.d("readContactPermission", "readContactPermission::" + currentapiVersion);
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(getActivity(), permissions, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Takes the recipient, subject and message as its three parameters, in that order. It shows
     * the shared progress dialog while doFileUpload runs.
     */
    public class emailCurrentLocationTaskRun extends AsyncTask<String, Object, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = MyCustomProgressDialog.ctor(context);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread and reads arrayUriString there, so that list should not
            // change until onPostExecute.
            return doFileUpload(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before the result is checked, so the dialog closes on both success and
            // failure.
            progressDialog.dismiss();
            Log.d(TAG, "Response:>>" + result);
            // Only the exact reply "success" clears the form and attachments. Any other reply,
            // including the "error:" text from doFileUpload, keeps them for another try.
            if (result.equals("success")) {
                reset();
                Toast.makeText(context, "Report successfully sent.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Unable to send report.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the report as a multipart POST and returns the response body text, or "error:"
     * followed by the exception if anything throws.
     */
    private String doFileUpload(String to, String subject, String message) {
        String responseFromServer = "";
        String fileavailable = "no";

        MultipartEntity reqEntity = new MultipartEntity();
        try {
            // With media present, all three file and flag fields first get the placeholder "no",
            // and slots that are filled then gain a second part under the same name, because
            // addPart appends parts.
            if (!arrayUriString.isEmpty()) {
                reqEntity.addPart("ref_uploadedfile1", new StringBody("no"));
                reqEntity.addPart("ref_uploadedfile2", new StringBody("no"));
                reqEntity.addPart("ref_uploadedfile3", new StringBody("no"));
                reqEntity.addPart("fileavl1", new StringBody("no"));
                reqEntity.addPart("fileavl2", new StringBody("no"));
                reqEntity.addPart("fileavl3", new StringBody("no"));
                // With two paths, ref_uploadedfile1 and ref_uploadedfile2 carry files and fileavl1
                // and fileavl2 become "yes"; slot 3 keeps only its placeholders.
                for (int i = 0; i < arrayUriString.size(); i++) {
                    File file = new File(arrayUriString.get(i));
                    FileBody bin = new FileBody(file);
                    reqEntity.addPart("ref_uploadedfile" + (i + 1), bin);
                    reqEntity.addPart("fileavl" + (i + 1), new StringBody("yes"));
                }
            } else {
                fileavailable = "no";
            }
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(urlString);
            // fileavailable is never changed from "no" here; the per-file flags fileavl1 to
            // fileavl3 carry which slots hold files.
            reqEntity.addPart("ref_fileavailability", new StringBody(fileavailable));
            reqEntity.addPart("ref_to", new StringBody(to));
            reqEntity.addPart("ref_subject", new StringBody(subject));
            reqEntity.addPart("ref_message", new StringBody(message));
            reqEntity.addPart("user", new StringBody("User"));

            httppost.setEntity(reqEntity);
            HttpResponse response = httpclient.execute(httppost);
            resEntity = response.getEntity();
            // The body is returned as text, and onPostExecute treats only the exact text "success"
            // as delivered.
            return EntityUtils.toString(resEntity);
        } catch (Exception e) {
            Log.e("Debug", "error: " + e.getMessage(), e);
            // Formatted as "error:" plus the exception, which never equals "success", so the form
            // is kept.
            responseFromServer = "error:" + e;
        }
        return responseFromServer;
    }

    /**
     * Looks up the MIME type from the text after the last dot and applies a limit by main type. It
     * returns "" when there is no dot or the type is unknown, and "fail" for a known type that is
     * neither image nor video.
     */
    public String validateFileSizeNType(String file_input_path) {
        String message = "";
        if (file_input_path.lastIndexOf('.') != -1) {
            String ext = file_input_path.substring(file_input_path.lastIndexOf('.') + 1);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String file_type = mime.getMimeTypeFromExtension(ext);
            if (file_type != null && !file_type.equals("")) {
                // Only the main type, before the slash, decides the size limit.
                String filetype1 = file_type.split("/")[0];

                if (filetype1.equals("image")) {
                    File file = new File(selectedFilePath);
                    double size = file.length();
                    // Bytes are converted to megabytes in binary units: 1572864 bytes divided by
                    // 1048576 gives 1.5, which exceeds the 1 MB image limit.
                    double totalSizeFile = size / (1024 * 1024);
                    if (totalSizeFile > 1) {
                        message = "Image size exceed , max image size is 1 MB .";
                    } else {
                        message = "success";
                    }
                } else if (filetype1.equals("video")) {
                    File file = new File(selectedFilePath);
                    double size = file.length();
                    double totalSizeFile = size / (1024 * 1024);
                    // Videos are allowed up to 2 MB in the same binary units, so exactly 2097152
                    // bytes still passes.
                    if (totalSizeFile > 2) {
                        message = "Image size exceed , max image size is 2 MB .";
                    } else {
                        message = "success";
                    }
                } else {
                    // A known type such as audio lands here, and the caller shows "fail" as a
                    // toast.
                    message = "fail";
                }
            }
        }
        return message;
    }
}
