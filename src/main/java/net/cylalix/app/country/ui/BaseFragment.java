/*
 * Fragment base that owns one lazily created LoadingDialog. The dialog is shown with a message
 * only while the fragment has an activity, is not detached and is marked user-visible, and it is
 * dismissed only if it is showing.
 */
package net.cylalix.app.country.ui;

import android.support.v4.app.Fragment;

import net.cylalix.app.country.R;
import net.cylalix.app.country.widget.LoadingDialog;

public class BaseFragment extends Fragment{

    private LoadingDialog dialog;

    protected void showDialog(String message) {
        if(getActivity() != null && !isDetached() && getUserVisibleHint()) {
            if(dialog == null){
                dialog = new LoadingDialog(getActivity(),  R.style.Loading);
            }
            dialog.setMessage(message);
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }


    protected void showDialog() {
        showDialog("正在加载");
    }



    protected void dismissdialog() {
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }
}
