package ref.com.raceequalityfirst.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Builds the spinner shown while a page loads or a message is sent; the user can't cancel it.
 */
public class MyCustomProgressDialog {

    public static ProgressDialog ctor(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }
}
