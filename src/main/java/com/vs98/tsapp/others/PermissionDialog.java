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

    /** msgRes is the title; msg2Res the explanation, or 0 for none. */
    public Dialog build(final Activity activity, int msgRes, int msg2Res) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(msgRes)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.set_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                });
        if (msg2Res != 0) {
            builder.setMessage(msg2Res);
        }
        return builder.create();
    }
}
