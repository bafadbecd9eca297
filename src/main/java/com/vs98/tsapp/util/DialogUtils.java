package com.vs98.tsapp.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {

    /** Shows a dialog built from string resources; a null listener just closes it. */
    public static AlertDialog showResDialog(Context context, int titleRes, int msgRes,
                                            int positiveRes, DialogInterface.OnClickListener positive,
                                            int negativeRes, DialogInterface.OnClickListener negative,
                                            DialogInterface.OnCancelListener cancel) {
        return new AlertDialog.Builder(context).setTitle(titleRes).setMessage(msgRes)
                .setPositiveButton(positiveRes, positive).setNegativeButton(negativeRes, negative)
                .setOnCancelListener(cancel).show();
    }
}
