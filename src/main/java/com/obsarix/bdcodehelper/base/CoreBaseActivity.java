package com.obsarix.bdcodehelper.base;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

/**
 * Base screen of the helper library: an AppCompatActivity with a shared progress dialog. It sets
 * no content view and injects no views; subclasses do that themselves.
 */
public class CoreBaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    /**
     * Shows the progress dialog; a second call while it shows does nothing.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("加载中...");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Hides the progress dialog; does nothing when it is not showing.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }
}
