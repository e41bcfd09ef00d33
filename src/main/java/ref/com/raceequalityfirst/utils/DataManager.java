package ref.com.raceequalityfirst.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

import java.util.ArrayList;

import ref.com.raceequalityfirst.contact.Contact;

/**
 * State and helpers shared by the screens: the last error text, the contacts picked in
 * ContactsPickerActivity, a message dialog, the network check and the phone's email account.
 */
public class DataManager {
    public static String error_message = "";
    public static ArrayList<Contact> selectedContacts;

    public static void alertDailog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The first account on the phone whose name is an email address, or "" when there is none.
     */
    public static String getDefaultEmail(Context context) {
        for (Account account : AccountManager.get(context).getAccounts()) {
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                return account.name;
            }
        }
        return "";
    }
}
