package com.vs98.tsapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.DeviceManager;
import com.vs98.tsapp.util.AppUtils;
import com.vs98.tsapp.util.SettingsCache;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.Callable;

import camera.CameraServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against a camera stand-in started for each test on a free port.
 * All app tests draw natively, so that they share one sandbox: the native LAN library can be
 * loaded by one class loader only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    /** Cameras of stubs/cameras.properties. */
    protected static final String PTZ_CAMERA = "VS98PT00001ABCD";
    protected static final String PTZ_PASSWORD = "door2018";
    protected static final String PLAIN_CAMERA = "VS98FX00002EFGH";
    protected static final String PLAIN_PASSWORD = "garden77";
    protected static final String OFFLINE_CAMERA = "VS98OF00003IJKL";
    protected static final String FISHEYE_CAMERA = "VS98FE00004MNOP";
    protected static final String FISHEYE_PASSWORD = "hall2019";

    protected CameraServer server;

    @Before
    public void startCamera() throws Exception {
        // Port 0 lets the server take any free port, so parallel runs do not collide.
        server = CameraServer.start(0);
        Launcher.onLoopbackWifi();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected, active Wi-Fi network to the app.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** What the home screen does once the user grants the permissions it asks for. */
    protected void grantPermissions() {
        // Also creates the media directories, which the app does after a grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.PERMISSIONS);
        for (AppUtils.MediaType type : AppUtils.MediaType.values()) {
            AppUtils.createDirectory(AppUtils.getMediaDirectory(type));
        }
    }

    @After
    public void stopCamera() throws Exception {
        // Devices are released before the server stops. Statics are cleared last, so the next test
        // builds fresh singletons.
        DeviceManager.getInstance().releaseAll();
        server.stop();
        resetStatics();
    }

    /** The app keeps singletons in static fields, which outlive a test's application. */
    public static void resetStatics() throws Exception {
        for (Class<?> c : new Class<?>[]{DeviceManager.class, DBHelper.class, SettingsCache.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Clears only static fields holding the class's own instance or a DbUtils.
                // Constants and other statics stay.
                if (Modifier.isStatic(f.getModifiers()) && (f.getType() == c || f.getType() == DbUtils.class)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Adds a camera the way the add-device screen does: a stored row, then the device list. */
    protected DeviceManager.DeviceInfo addCamera(String uid, String user, String pass) throws Exception {
        DbUtils db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        // An existing row keeps its name and time. Only a new row gets the uid as its name.
        DevItem item = db.findFirst(Selector.from(DevItem.class).where("devID", "=", uid));
        if (item == null) {
            item = new DevItem();
            item.setDevID(uid);
            item.setDevName(uid);
            item.setTime(System.currentTimeMillis());
        }
        item.setUser(user);
        item.setPass(pass);
        // Giving a stored camera another password here makes the app log in again, which
        // closeThenRefuseLogin relies on.
        DeviceManager.getInstance().updateDevice(item);
        db.saveOrUpdate(item);
        return DeviceManager.getInstance().getDevice(uid);
    }

    /** Closes the screen, then the PTZ camera refuses the app's next login. */
    protected void closeThenRefuseLogin(ActivityController<?> screen) throws Exception {
        screen.pause().stop().destroy();
        ShadowToast.reset();
        addCamera(PTZ_CAMERA, "admin", "not-its-password");
        // A non-zero error code marks the refused login.
        waitFor(() -> DeviceManager.getInstance().getDevice(PTZ_CAMERA).getErrorCode() != 0);
        settle();
    }

    /** Lets the main looper and the background threads run until the condition holds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 10 ms looper time plus a 10 ms sleep: about 5 s of looper time, and at
        // least 5 s of wall time, before failing.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            // Real sleep lets background threads and the camera server make progress, which idling
            // the looper alone does not.
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Gives a reply that should not come the time to arrive. */
    protected void settle() throws Exception {
        // 30 rounds give 300 ms of looper time and at least 300 ms of real time.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    protected void waitForToast(int resId) throws Exception {
        String text = RuntimeEnvironment.getApplication().getString(resId);
        // Only the latest toast is compared, so an earlier match is missed if another toast
        // follows.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
