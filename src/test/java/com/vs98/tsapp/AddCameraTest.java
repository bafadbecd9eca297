/*
 * Drives the add-camera screens in Robolectric against the camera server of AppTestBase. Each flow
 * is checked by its toasts and by where it lands: the stored DevItem row, the DeviceManager entry,
 * or the values the server's camera records. QR flows run end to end: the test encodes a real
 * code, runs the scanner screen on it and feeds the scanner's result back. Shared codes are read
 * back with ZXing. The Wi-Fi setup test idles the main looper through the screen's countdowns.
 */
package com.vs98.tsapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lidroid.xutils.db.sqlite.Selector;
import com.vs98.tsapp.bean.SearchDevList;
import com.vs98.tsapp.bean.WlanAccountBean;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.DeviceManager;
import com.vs98.tsapp.util.QrCodeEncoder;
import com.zxing.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Adding a camera: by QR code, by LAN search, and by setting up its Wi-Fi. */
public class AddCameraTest extends AppTestBase {

    /** Runs the scanner on a QR image of the text and hands its result back to the screen. */
    private void scan(Activity screen, String text) {
        // The code is written to a fixed file in the app cache, and its path is put in the
        // scanner.image system property before the scanner screen is built.
        String image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png").getPath();
        QrCodeEncoder.saveQrCode(text, 300, 300, null, image, 2);
        System.setProperty("scanner.image", image);
        // The scanner is built from the very intent the screen asked a result for. Its result code
        // and intent are then handed back as if it had finished, so the calling screen's
        // onActivityResult handles them.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
        shadowOf(screen).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    private static String decode(Bitmap image) throws Exception {
        // Pixels are read row by row with a stride of the width, the layout RGBLuminanceSource
        // takes; QRCodeReader throws if it finds no code.
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Checks that the next started screen is the expected class, then builds that screen from
        // the same intent so its extras reach it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void aScannedCodeAddsTheCameraToTheHomeListAndOtherCodesAreRefused() throws Exception {
        AddMethodActivity method = Robolectric.buildActivity(AddMethodActivity.class).setup().get();
        method.btnScanQROption(null);
        // Text that is not a p2p code is refused.
        scan(method, "hello");
        assertEquals(method.getString(R.string.scan_noUserCode), ShadowToast.getTextOfLatestToast());

        // The home screen opens only after its permissions are granted and its media folders
        // exist.
        grantPermissions();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.iv_right_titleadd).performClick();
        // The add button opens a popup menu, and its scanning entry starts the scanner for a
        // result.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_scanning).performClick();
        scan(home.get(), "p2p://admin:" + PTZ_PASSWORD + "@" + PTZ_CAMERA);
        // The scanned code fills the form's ID field with the camera ID that follows the '@'.
        ModifyDevActivity form = next(home.get(), ModifyDevActivity.class);
        assertEquals(PTZ_CAMERA, ((EditText) form.findViewById(R.id.edt_ID)).getText().toString());
        form.findViewById(R.id.iv_confirm).performClick();
        assertEquals(form.getString(R.string.add_addSuccess), ShadowToast.getTextOfLatestToast());
        // The password from the code is stored with the row.
        DevItem stored = DBHelper.getInstance(form).findFirst(Selector.from(DevItem.class).where("devID", "=", PTZ_CAMERA));
        assertEquals(PTZ_PASSWORD, stored.getPass());
        // Pausing and resuming the home screen makes it list the newly stored camera; the wait
        // needs one row that also reads online.
        home.pause().resume();
        ListView list = (ListView) home.get().findViewById(R.id.listview);
        waitFor(() -> list.getChildCount() == 1 && ((TextView) list.getChildAt(0).findViewById(R.id.device_state))
                .getText().toString().equals(home.get().getString(R.string.main_online)));

        // Scanning the same code again, now that the camera is stored, gets the wifi_contain toast
        // instead of a second row.
        method.btnScanQROption(null);
        scan(method, "p2p://admin:" + PTZ_PASSWORD + "@" + PTZ_CAMERA);
        next(method, ModifyDevActivity.class).findViewById(R.id.iv_confirm).performClick();
        assertEquals(method.getString(R.string.wifi_contain), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStoredCameraIsRenamedAndSharedAsACode() throws Exception {
        // With the camera already stored, confirming the form reports add_changSuccess rather than
        // add_addSuccess.
        addCamera(PTZ_CAMERA, "admin", PTZ_PASSWORD);
        ModifyDevActivity form = Robolectric.buildActivity(ModifyDevActivity.class,
                new Intent().putExtra("devID", PTZ_CAMERA)).setup().get();
        ((EditText) form.findViewById(R.id.equipment_name)).setText("Porch");
        form.findViewById(R.id.iv_confirm).performClick();
        assertEquals(form.getString(R.string.add_changSuccess), ShadowToast.getTextOfLatestToast());
        // The new name must reach both the database row and the DeviceManager entry.
        assertEquals("Porch", DBHelper.getInstance(form).<DevItem>findFirst(
                Selector.from(DevItem.class).where("devID", "=", PTZ_CAMERA)).getDevName());
        assertEquals("Porch", DeviceManager.getInstance().getDevice(PTZ_CAMERA).getDevName());

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("devID", PTZ_CAMERA)).setup().get();
        ImageView code = share.findViewById(R.id.share_QR);
        waitFor(() -> code.getDrawable() != null);
        // The share code is the same p2p text a scan adds from: user admin, the password, then the
        // ID.
        assertEquals("p2p://admin:" + PTZ_PASSWORD + "@" + PTZ_CAMERA, decode(((BitmapDrawable) code.getDrawable()).getBitmap()));
    }

    @Test
    public void theLanSearchOffersTheCamerasNotYetStored() throws Exception {
        // With two cameras stored first, the search must list exactly one row, PLAIN_CAMERA.
        addCamera(PTZ_CAMERA, "admin", PTZ_PASSWORD);
        addCamera(FISHEYE_CAMERA, "admin", FISHEYE_PASSWORD);
        InnerNetSearchActivity search = Robolectric.buildActivity(InnerNetSearchActivity.class).setup().get();
        RecyclerView found = search.findViewById(R.id.inner_net_search_Rec);
        waitFor(() -> found.getAdapter().getItemCount() == 1 && found.getChildCount() == 1);
        assertEquals(PLAIN_CAMERA, ((TextView) found.getChildAt(0).findViewById(R.id.search_dev_id)).getText().toString());
        found.getChildAt(0).performClick();
        ModifyDevActivity form = next(search, ModifyDevActivity.class);
        assertEquals(PLAIN_CAMERA, ((EditText) form.findViewById(R.id.edt_ID)).getText().toString());
        ((EditText) form.findViewById(R.id.edite_password)).setText("");
        // An emptied password is refused with no_null before anything is added.
        form.findViewById(R.id.iv_confirm).performClick();
        assertEquals(form.getString(R.string.no_null), ShadowToast.getTextOfLatestToast());

        // Opened with the home screen's list, the screen searches again on a refresh.
        ArrayList<SearchDevList> offered = new ArrayList<>();
        offered.add(new SearchDevList("VS98XX09999ZZZZ", "Gone", 1, "127.0.0.1", ""));
        // The passed list holds one entry, for an ID the server does not know.
        InnerNetSearchActivity again = Robolectric.buildActivity(InnerNetSearchActivity.class,
                new Intent().putParcelableArrayListExtra("find", offered)).setup().get();
        RecyclerView rows = again.findViewById(R.id.inner_net_search_Rec);
        again.onRefresh();
        // After the refresh only PLAIN_CAMERA remains: the passed entry is gone, and the two
        // stored cameras are still left out.
        waitFor(() -> rows.getChildCount() == 1 && PLAIN_CAMERA.equals(
                ((TextView) rows.getChildAt(0).findViewById(R.id.search_dev_id)).getText().toString()));
    }

    @Test
    public void wifiSetupOnTheLanSendsTheNetworkToTheCamera() throws Exception {
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Location is switched on and two scan results are set before the screens open.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Of HomeNet at 2412 MHz and Fast5G at 5180 MHz, the list must show one row, and that row
        // opens the form with HomeNet.
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(network("HomeNet", 2412), network("Fast5G", 5180))));
        AddCameraOptionActivity options = Robolectric.buildActivity(AddCameraOptionActivity.class).setup().get();
        options.IntranetAction(null);
        WifiListActivity list = next(options, WifiListActivity.class);
        // Announces the scan results that were set; the list is checked only after this.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        RecyclerView networks = list.findViewById(R.id.wifi_list_recycView);
        waitFor(() -> networks.getAdapter().getItemCount() == 1 && networks.getChildCount() == 1);
        networks.getChildAt(0).performClick();

        SSIDActivity ssid = next(list, SSIDActivity.class);
        assertEquals("HomeNet", ((EditText) ssid.findViewById(R.id.edit_wifi_ssid)).getText().toString());
        ((EditText) ssid.findViewById(R.id.edit_user_wifi_pwd)).setText("home-secret");
        ssid.findViewById(R.id.wifi_perzi_next).performClick();
        // The network goes to more than one camera on the LAN: PLAIN_CAMERA gets the password and
        // PTZ_CAMERA the SSID.
        waitFor(() -> "home-secret".equals(server.camera(PLAIN_CAMERA).wifiPassword));
        assertEquals("HomeNet", server.camera(PTZ_CAMERA).wifiSsid);
        // Idling 17 seconds runs out the screen's countdown. A success then opens
        // AddMethodActivity and keeps the password under the SSID.
        ShadowLooper.idleMainLooper(17, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(AddMethodActivity.class.getName(), shadowOf(ssid).getNextStartedActivity().getComponent().getClassName());
        assertEquals("home-secret", DBHelper.getInstance(ssid).<WlanAccountBean>findFirst(
                Selector.from(WlanAccountBean.class).where("ssid", "=", "HomeNet")).getPwd());

        // A second try, with a new password, that no camera answers fails after its own countdown.
        String[] online = {PTZ_CAMERA, PLAIN_CAMERA, FISHEYE_CAMERA};
        for (String uid : online) {
            // Long.MAX_VALUE keeps each camera offline until it is set back to 0 below.
            server.camera(uid).offlineUntil = Long.MAX_VALUE;
        }
        EditText password = ssid.findViewById(R.id.edit_user_wifi_pwd);
        password.setText("new-secret");
        ssid.findViewById(R.id.wifi_perzi_next).performClick();
        // The password field keeps what was typed after the send.
        assertEquals("new-secret", password.getText().toString());
        ShadowLooper.idleMainLooper(17, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(ssid.getString(R.string.configSSID_setFail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ssid).getNextStartedActivity());

        // Leaving during the countdown of a try that worked opens nothing afterwards.
        for (String uid : online) {
            server.camera(uid).offlineUntil = 0;
        }
        // This is a fresh screen with innerConf set. No password is typed, so the new-secret the
        // camera must receive comes from what the app kept of the earlier try.
        ActivityController<SSIDActivity> left = Robolectric.buildActivity(SSIDActivity.class,
                new Intent().putExtra("SSID", "HomeNet").putExtra("innerConf", true)).setup();
        left.get().findViewById(R.id.wifi_perzi_next).performClick();
        waitFor(() -> "new-secret".equals(server.camera(PLAIN_CAMERA).wifiPassword));
        left.pause().stop().destroy();
        ShadowLooper.idleMainLooper(17, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void wifiSetupByCodeShowsTheNetworkAsAQrCode() throws Exception {
        SSIDActivity ssid = Robolectric.buildActivity(SSIDActivity.class, new Intent().putExtra("SSID", "HomeNet")).setup().get();
        ((EditText) ssid.findViewById(R.id.edit_user_wifi_pwd)).setText("home-secret");
        ssid.findViewById(R.id.wifi_perzi_next).performClick();
        ShareActivity share = next(ssid, ShareActivity.class);
        ImageView code = share.findViewById(R.id.share_QR);
        waitFor(() -> code.getDrawable() != null);
        assertEquals("HomeNet:home-secret:7:", decode(((BitmapDrawable) code.getDrawable()).getBitmap()));
    }

    @Test
    public void aCameraOnItsOwnHotspotTakesTheNetworkItSees() throws Exception {
        // The camera ID travels in the extra named 0.
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class, new Intent().putExtra("0", PLAIN_CAMERA)).setup().get();
        ((EditText) connect.findViewById(R.id.edite_user_name)).setText("admin");
        ((EditText) connect.findViewById(R.id.edite_password)).setText(PLAIN_PASSWORD);
        // The right title button logs in. The test waits for the connection, then idles two
        // seconds before expecting the network list screen.
        connect.getRightImage().performClick();
        waitFor(() -> DeviceManager.getInstance().getDevice(PLAIN_CAMERA).isConnected());
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        APdevListActivity list = next(connect, APdevListActivity.class);
        RecyclerView networks = list.findViewById(R.id.ap_ssid_rec);
        // The camera reports two networks. The second row, given a password, must become the
        // camera's Wi-Fi.
        waitFor(() -> networks.getAdapter().getItemCount() == 2 && networks.getChildCount() == 2);
        networks.getChildAt(1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ap_user_wifi_pwd)).setText("home-secret");
        dialog.findViewById(R.id.optSure).performClick();
        waitFor(() -> "HomeNet".equals(server.camera(PLAIN_CAMERA).wifiSsid));
        assertEquals("home-secret", server.camera(PLAIN_CAMERA).wifiPassword);
    }

    private static ScanResult network(String ssid, int frequency) {
        // Only SSID and frequency differ between results; BSSID and signal level are fixed.
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "00:11:22:33:44:55";
        result.frequency = frequency;
        result.level = -50;
        return result;
    }
}
