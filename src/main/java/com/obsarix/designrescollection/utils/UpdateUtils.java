/*
 * Asks the user, in a two-button dialog on the given activity, whether to fetch the newer build
 * that an AppInfo describes, such as the one getAppUpdateInfo answers.
 */
package com.obsarix.designrescollection.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.obsarix.designrescollection.entity.AppInfo;

/**
 * 版本更新提示
 */
public class UpdateUtils {

    /**
     * Shows the new version's text. "立即更新" opens its download address in the browser.
     */
    public static void showUpdateConfirmDialog(final Activity activity, final AppInfo appInfo) {
        // The negative button has a null listener, so 以后再说 only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(appInfo.getDescription())
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_VIEW hands the address to whichever app handles it. If no app
                        // does, startActivity throws ActivityNotFoundException.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appInfo.getDownloadUrl()));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
