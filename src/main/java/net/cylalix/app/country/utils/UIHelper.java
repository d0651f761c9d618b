/*
 * Keeps at most one progress dialog app-wide in a static field. Showing a new dialog first
 * dismisses the previous one, and dismissdialog clears the field.
 */
package net.cylalix.app.country.utils;

import android.app.ProgressDialog;
import android.content.Context;

/** 全局的一个进度对话框 */
public class UIHelper {
    private static ProgressDialog dialog;

    public static void showDialog(Context context, String message) {
        // Dismissing first keeps a second call from leaving the earlier dialog on screen with
        // nothing referencing it.
        dismissdialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.show();
    }

    public static void dismissdialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
