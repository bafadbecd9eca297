package com.vs98.tsapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.R;
import com.vs98.tsapp.manager.NetHelper;

import org.json.JSONObject;

import java.io.File;

public class AppUtils {
    private static final String TAG = "AppUtils";

    /** Snapshots, recordings, and the first frame of each recording. */
    public enum MediaType {
        VS98_MEDIA_PICTURE, VS98_MEDIA_VIDEO, VS98_MEDIA_VIDEO_PIC
    }

    /** The folder of a media type on external storage, ending with a separator. */
    public static String getMediaDirectory(MediaType type) {
        String name = type == MediaType.VS98_MEDIA_PICTURE ? "picture" : type == MediaType.VS98_MEDIA_VIDEO ? "video" : "videopic";
        return Environment.getExternalStorageDirectory().getPath() + File.separator + "tsapp"
                + File.separator + name + File.separator;
    }

    public static boolean createDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).isFile();
    }

    /**
     * Reads a device QR code "p2p://user:password@deviceId" as {user, password, deviceId}; null
     * when the text has another form.
     */
    public static String[] parseQRCode(String text) {
        if (text == null || !text.startsWith("p2p://") || !text.contains("@")) {
            return null;
        }
        String login = text.substring(6, text.lastIndexOf('@'));
        int colon = login.indexOf(':');
        return new String[]{colon < 0 ? login : login.substring(0, colon), colon < 0 ? "" : login.substring(colon + 1),
                text.substring(text.lastIndexOf('@') + 1)};
    }

    /**
     * Asks the update server for the newest version of the app and tells the user whether there
     * is a newer one; done is run afterwards on the main thread when given.
     */
    public static void checkUpdate(final Activity activity, final Runnable done) {
        final int current;
        try {
            current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        final String url = "http://update.example:8080/api/v1/updatecheck?model=" + activity.getPackageName() + "&curver=" + current;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String newest = new JSONObject(NetHelper.fetchText(url, "UTF-8")).getString("ver");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Long.parseLong(newest) > current) {
                                new AlertDialog.Builder(activity).setTitle(R.string.local_playback_list_hint)
                                        .setMessage(activity.getString(R.string.app_update_available, newest))
                                        .setPositiveButton(R.string.set_sure, null).show();
                            } else {
                                ToastUtils.showShortToast(R.string.app_update_none);
                            }
                            if (done != null) {
                                done.run();
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.w(TAG, "update check failed", e);
                }
            }
        }).start();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** The network in use now; null when there is none. */
    public static NetworkInfo activeNetwork(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
