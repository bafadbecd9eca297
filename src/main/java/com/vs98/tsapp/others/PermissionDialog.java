/*
 * Builds, through one shared instance, an alert about a refused permission whose confirm button
 * opens this app's details page in system settings, where the permission can be granted.
 */
package com.vs98.tsapp.others;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.vs98.tsapp.R;

/**
 * Explains a permission the user denied, and offers the app's settings page to grant it.
 */
public class PermissionDialog {
    private static PermissionDialog instance;

    public static synchronized PermissionDialog getInstance() {
        if (instance == null) {
            instance = new PermissionDialog();
        }
        return instance;
    }

    /** messageRes is the explanation, or 0 for none. */
    public Dialog build(final Activity activity, int titleRes, int messageRes) {
        // The negative button has no listener, so it only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(titleRes)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.set_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package: URI built from the app's own package name picks this app's
                        // entry in system settings.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                });
        if (messageRes != 0) {
            builder.setMessage(messageRes);
        }
        // The dialog is created but not shown; the caller must call show().
        return builder.create();
    }
}
