/*
 * Shows the soft keyboard for a view after a delay by posting a task to the view that first gives
 * the view focus and then asks the input method manager to show input for it.
 */
package net.cylalix.app.country.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtil {

    /** Focuses the view and shows the soft keyboard for it after the delay (ms). */
    public static void showInputMethod(final Context context, final View view, long delay) {
        // Posting through the view runs the task on the view's UI thread once the delay has
        // passed.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, delay);
    }
}
