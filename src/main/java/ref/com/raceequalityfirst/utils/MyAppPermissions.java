package ref.com.raceequalityfirst.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

/**
 * Extends Activity, so requestPermissions and the dialog need this to be a live, started activity
 * instance.
 */
public class MyAppPermissions extends Activity {
    Context context;
    String permissionFor = "";
    boolean isPermissionGranted = false;
    private static final int PERMISSION_REQUEST_CODE = 200;

    /**
     * Checks and toasts against the given context.
     */
    public boolean onRequestPermissionClick(Context context, String permissionType, String[] permissionStringArray, String permissionFor) {

        Context con = context;
        String perString;

        switch (permissionType) {

            // Any other permissionType does nothing and returns the current flag.
            case "check_permission":
                if (checkPermission(con)) {
                    perString = "Permission already granted.";
                } else {
                    perString = "Please request permission.";
                }
                Toast.makeText(con, perString, Toast.LENGTH_SHORT).show();
                break;
            case "request_permission":
                // The check always tests location and camera, whatever permissionStringArray
                // holds.
                if (!checkPermission(con)) {
                    requestPermission(permissionStringArray);
                } else {
                    Toast.makeText(con, "Permission already granted.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // Never set to true in this class, so the result is false unless a subclass or other
        // caller changes it.
        return isPermissionGranted;
    }


    /**
     * True only when both fine location and camera are granted; one alone counts as not granted.
     */
    private boolean checkPermission(Context con) {

        String permission0 = "android.permission.ACCESS_FINE_LOCATION";
        String permission1 = "android.permission.CAMERA";

        int res0 = ContextCompat.checkSelfPermission(con, permission0);
        int res1 = ContextCompat.checkSelfPermission(con, permission1);

        return res0 == PackageManager.PERMISSION_GRANTED && res1 == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission(String[] permissionString) {
        // The result comes to onRequestPermissionsResult with code 200, which is not overridden
        // here.
        ActivityCompat.requestPermissions(this, permissionString, PERMISSION_REQUEST_CODE);
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

}
