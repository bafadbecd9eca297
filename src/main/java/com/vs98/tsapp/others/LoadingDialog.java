/*
 * Wraps one non-cancelable AlertDialog that uses a progress layout with a status text, shows it
 * for a given time, and then hides it. Every show path goes through showDialog, which posts a
 * delayed message 1 to the handler, and the handler dismisses the dialog when that message
 * arrives. The text methods show the dialog first and then set the status text. The constructor
 * builds the dialog, and later calls reuse it.
 */
package com.vs98.tsapp.others;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vs98.tsapp.R;

/**
 * Popup dialog
 *
 */
public class LoadingDialog {

    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;
    private Context context;
    private TextView stateText;


    public LoadingDialog(Context context) {
        this.context = context;
        Looper.getMainLooper();
        // Build the progress dialog
        dialogBuilder = new AlertDialog.Builder(context, R.style.dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With no parent, the attachToRoot flag has no effect, and the view is attached through
        // setView.
        View view = inflater.inflate(R.layout.rogressbar_layout, null, true);
        stateText = (TextView) view.findViewById(R.id.stateInfo);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(view);
        dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Dismiss dialog if it is showing
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Display dialog and dismiss it after durationMs milliseconds
     */
    public void showDialog(int durationMs) {
        if (dialog == null) {
            dialog = dialogBuilder.show();
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // A hide still queued from an earlier show is dropped, so only this show's delay counts.
        handler.removeMessages(1);
        // Example: showDialog(2000) followed one second later by showDialog(5000) removes the
        // first hide, so the dialog stays up five seconds after the second call.
        handler.sendEmptyMessageDelayed(1, durationMs);
    }

    public void showStringFor(int resId, int durationMs){
        showDialog(durationMs);
        stateText.setText(context.getResources().getString(resId));
    }

    public void setMessage(CharSequence sequence) {
        stateText.setText(sequence);
    }

    public void showTextFor(CharSequence sequence, int durationMs){
        showDialog(durationMs);
        stateText.setText(sequence);
    }
    public void showShortMessage(int resId){
        // A fixed two-second display.
        showDialog(2000);
        stateText.setText(context.getResources().getString(resId));
    }
    public void showTip(int resId) {
        showShortMessage(resId);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1: {
                    // Message 1 is the timed hide, and other codes are ignored.
                    if (dialog.isShowing()) {
                        dismissDialog();
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };
}
