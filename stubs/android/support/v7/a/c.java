/*
 * Wraps a framework AlertDialog, so the tests can find it through ShadowAlertDialog.
 */
package android.support.v7.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the support library's alert dialog (not served here): hands on to the framework's
 * AlertDialog.
 */
public class c {
    private final AlertDialog dialog;

    c(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    //  the dialog's builder
    public static class a {
        private final AlertDialog.Builder builder;

        public a(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        //  sets the message
        public a b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        //  sets the positive button
        public a a(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        //  creates the dialog
        public c b() {
            return new c(builder.create());
        }
    }
}
