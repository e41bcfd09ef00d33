/*
 * Checks whether a set of runtime permissions is granted and, when asked, requests the missing
 * ones, reporting through short toasts. onRequestPermissionClick picks the action from a string
 * type and records the outcome in isPermissionGranted, which is also its return value. The request
 * itself is made through this object acting as an Activity.
 */
package ref.com.raceequalityfirst.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

public class MyAppPermissions extends Activity {
    Context context;
    String permissionFor = "";
    boolean isPermissionGranted = false;
    /**
     * Passed with every request so that the system's answer can be matched to it.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    /**
     * Checks and toasts against the given context.
     */
    public boolean onRequestPermissionClick(Context context, String permissionType, String[] permissionStringArray, String permissionFor) {

        String perString;

        // A type other than the two cases leaves isPermissionGranted at its value from the
        // previous call and shows nothing; a null type throws NullPointerException from the
        // switch.
        switch (permissionType) {

            case "check_permission":
                isPermissionGranted = checkPermission(context, permissionStringArray);
                if (isPermissionGranted) {
                    perString = "Permission already granted.";
                } else {
                    perString = "Please request permission.";
                }
                Toast.makeText(context, perString, Toast.LENGTH_SHORT).show();
                break;
            case "request_permission":
                isPermissionGranted = checkPermission(context, permissionStringArray);
                if (!isPermissionGranted) {
                    // Uses this object, not the context argument, as the requesting Activity, so
                    // it only works when this instance is a live Activity.
                    requestPermission(permissionStringArray);
                } else {
                    Toast.makeText(context, "Permission already granted.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // True when every given permission was granted at this check; a request made here is
        // answered later, so it returns false until the next call.
        return isPermissionGranted;
    }


    /**
     * True only when every given permission is granted; one missing counts as not granted.
     */
    private boolean checkPermission(Context con, String[] permissions) {

        // An empty array skips the loop and counts as granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(con, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestPermission(String[] permissionString) {
        ActivityCompat.requestPermissions(this, permissionString, PERMISSION_REQUEST_CODE);
    }

    /**
     * OK runs the given listener; Cancel only dismisses the dialog, which is built on this
     * Activity.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

}
