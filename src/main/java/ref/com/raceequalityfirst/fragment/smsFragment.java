/*
 * Collects a name and a message and, after a confirmation dialog, sends them as one SMS text to
 * the number held in the race_sms_new string resource. The click handler validates the form and
 * builds the text into the sms field, the dialog's yes button hands it to sendingSMS, and
 * sendingSMS shows the progressDialog and sends each part with a pending broadcast of
 * ACTION_SMS_SENT. The receiver registered by smsReceiveStatus in onCreateView catches those
 * broadcasts, clears the form, dismisses the progressDialog and shows the outcome in
 * sms_report_msg. Each view creation registers one receiver, and onDestroyView removes it.
 */
package ref.com.raceequalityfirst.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import ref.com.raceequalityfirst.R;
import ref.com.raceequalityfirst.utils.MyCustomProgressDialog;

public class smsFragment extends Fragment {

    public static final String ARG_PLANET_NUMBER = "planet_number";
    
    Context context;

    String TAG = "PlusCanvasApiCategory";
    
    Button submitReport;
    EditText smsEditName,smsEditMessage;
    /**
     * Text built by the click handler and read later by the dialog's yes button, so it always
     * holds the last validated form.
     */
    String sms;

    /**
     * Created by sendingSMS and dismissed by the status receiver, which relies on a send having
     * set it first.
     */
    ProgressDialog progressDialog;
    TextView sms_report_msg;
    /**
     * Kept so onDestroyView can unregister the same instance that smsReceiveStatus registered.
     */
    BroadcastReceiver smsStatusReceiver;


    public smsFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sms_layout, container, false);

        // The hosting activity is the context for dialogs, toasts, the pending intent and the
        // receiver registration.
        context = getActivity();

        submitReport = (Button)rootView.findViewById(R.id.submitReport);
        smsEditName = (EditText)rootView.findViewById(R.id.smsEditName);
        smsEditMessage = (EditText)rootView.findViewById(R.id.smsEditMessage);
        sms_report_msg = (TextView)rootView.findViewById(R.id.sms_report_msg);


        // Registered before any send so the sent broadcast for the first message already has a
        // listener.
        smsReceiveStatus();

        submitReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When both fields are empty, both are flagged; otherwise the else-if chain flags
                // only the one empty field. Sending happens only when both have text, and a field
                // holding only spaces has a length above zero and passes.
                if (smsEditName.getText().length()==0 && smsEditMessage.getText().length()==0) {
                    smsEditName.setError("Please enter name.");
                    smsEditMessage.setError("Please enter message.");
                }
                else if (smsEditName.getText().length()==0) {
                    smsEditName.setError("Please enter name.");
                }
                else if (smsEditMessage.getText().length()==0) {
                    smsEditMessage.setError("Please enter message.");
                }

                else {

                    String name = smsEditName.getText().toString();
                    String message = smsEditMessage.getText().toString();

                    // For name "Ann" and message "Hi" the text is "Name : Ann\nMessage : \nHi"; it
                    // is stored in the field so the dialog listener below can read it.
                    sms = "Name : " + name + "\nMessage : \n" + message;
  
                    try {
                        // The destination number comes from resources, so it is fixed per build
                        // and never typed by the user.
                        String smsNumber = getResources().getString(R.string.race_sms_new);

                        // An empty resource value skips the dialog and only shows a toast; nothing
                        // is sent.
                        if (!smsNumber.equals("")) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(context);

                            builder.setTitle("Are you sure want to send sms ?");

                            // Yes sends the text held in the sms field at that moment; the form
                            // stays filled until the status receiver clears it.
                            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    sendingSMS(sms);

                                }
                            });
                            // Cancel discards the form without sending anything.
                            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    smsEditName.setText("");
                                    smsEditMessage.setText("");
                                    dialog.dismiss();

                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }

                        else {
                            Toast.makeText(context, "Contact no. not valid..", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {

                        // Any exception while reading the number or building the dialog clears the
                        // form and shows a failure toast; the button listeners run later, outside
                        // this try.
                        reset();

                        Log.d("smsFragment", "smsFragment error " + ex);
                        Toast.makeText(context, "SMS sending failed, please try again.", Toast.LENGTH_LONG).show();
                        ex.printStackTrace();
                    }
                }
            }
        });


        return rootView;
    }

    public void reset()
    {
        smsEditName.setText("");
        smsEditMessage.setText("");
    }
    
    
    /**
     * The same action string is set on the pending intent in sendingSMS and on the receiver's
     * filter, so changing one without the other stops status reports.
     */
    public static final String ACTION_SMS_SENT = "com.techblogon.android.apis.os.SMS_SENT_ACTION";


    public void sendingSMS(String strSMSBody)
    {

        // The spinner stays up until the status receiver dismisses it.
        progressDialog = MyCustomProgressDialog.ctor(context);

        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        progressDialog.show();

        SmsManager smsManager = SmsManager.getDefault();
        // divideMessage splits text longer than one SMS into parts. Each part goes to the same
        // number with the same sent broadcast and no delivery report, so the receiver runs once
        // per part and the last result to arrive stays on screen.
        List<String> messages = smsManager.divideMessage(strSMSBody);
        for (String message : messages) {
            // The number is read from resources again here, matching the one checked before the
            // dialog.
            smsManager.sendTextMessage(getResources().getString(R.string.race_sms_new), null, message,
                PendingIntent.getBroadcast(context, 0,
                        new Intent(ACTION_SMS_SENT), 0), null);
        }

    }
    

    
    /**
     * Registers on the activity rather than the view, so onDestroyView must unregister it; a
     * second call without that would leave two receivers reporting each result.
     */
    public void smsReceiveStatus() {

        context.registerReceiver(smsStatusReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                // Result codes not listed below leave msgStatus null and error true, so the label
                // shows no text, in red.
                String msgStatus = null;
                boolean error = true;
                // getResultCode returns the code the SMS layer set when it fired the pending
                // broadcast.
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        msgStatus  = "Message sent successfully!";
                        error = false;
                        break;
                    // Every listed failure code shows the same message; only success turns the
                    // label green.
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        msgStatus = "SMS not delivered.";
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        msgStatus = "SMS not delivered.";
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        msgStatus = "SMS not delivered.";
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        msgStatus = "SMS not delivered.";
                        break;
                }

                // The form is cleared on every result, failed or not, so a failed message has to
                // be typed again.
                reset();

                // Dismissing an already dismissed dialog has no effect, so later parts of a split
                // message pass through here without change.
                progressDialog.dismiss();

                sms_report_msg.setVisibility(View.VISIBLE);

                sms_report_msg.setText(msgStatus);

                // Success uses the green colour resource, and every other outcome uses plain red.
                sms_report_msg.setTextColor(error?Color.RED:getResources().getColor(R.color.green));

            }
        }, new IntentFilter(ACTION_SMS_SENT));
   }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A replaced screen stops listening, so only the screen that sent takes the status.
        context.unregisterReceiver(smsStatusReceiver);
    }


}
