/*
 * Process-wide setup and shared state for the app. Activity start/stop callbacks track whether any
 * activity is visible. When the last one stops, all device connections are released after a
 * 30-second delay, unless an activity starts again first, in which case the release is cancelled
 * and all devices are reconnected. Network changes also drive the DeviceManager: a disconnect
 * releases everything, and a reconnect while in the foreground releases and reconnects. A
 * background thread reads three settings flags and builds the image-loader configuration and four
 * DisplayImageOptions. Those static fields stay at their defaults or null until that thread has
 * run.
 */
package com.vs98.tsapp.others;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.vs98.tsapp.R;
import com.vs98.tsapp.manager.DeviceManager;
import com.vs98.tsapp.server.MyNetworkStateService;
import com.vs98.tsapp.server.NetworkBroadcastReceiverHelper;
import com.vs98.tsapp.util.ImagePathUtils;
import com.vs98.tsapp.util.SettingsCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAppLication extends Application {
    /**
     * Replaced by the real Application in onCreate; getAppContext relies on that replacement.
     */
    private static MyAppLication instance = new MyAppLication();
    private NetworkBroadcastReceiverHelper networkHelper;
    /**
     * True from the moment the last activity stops until the next activity start; read by the
     * network callback as well.
     */
    private boolean inBackground = false;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the Application, the main thread.
     */
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the delayed "release all connections" request; onActivityStarted
            // removes it by that same code.
            if (msg.what == 1) {
                DeviceManager.getInstance().releaseAll();
            }
        }
    };

    /**
     * Process-wide maps of device ID to firmware-upgrade flags, never cleared here.
     */
    public static Map<String, Boolean> updatingMap = new HashMap<>();
    public static Map<String, Boolean> updateOfflineMap = new HashMap<>();
    /**
     * Mutable flags shared across the app; the three below are filled in by the background thread
     * in initBackgroundSettings.
     */
    public static boolean mobileDataAccepted = false;
    public static boolean flowEnabled;
    public static boolean alarmEnabled;
    public static boolean alarmSoundEnabled;
    public static boolean appStarted = false;

    public static List<WeakReference<Activity>> activityRefs = new ArrayList<>();

    public static DisplayImageOptions roundedOptions;
    public static DisplayImageOptions plainOptions;
    public static DisplayImageOptions placeholderOptions;
    public static DisplayImageOptions failOptions;

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }


    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            // Counts activities that are started but not stopped; for example, A starts (1), B
            // starts (2), A stops (1), B stops (0), and the release is then scheduled.
            private int activityCount = 0;

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
                if (activityCount == 0) {
                    inBackground = true;
                    // 30 * 1000 = 30000 ms of grace before connections are dropped.
                    delayHandler.sendEmptyMessageDelayed(1, 30 * 1000);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Checked before the increment, so only the first start after going to the
                // background reconnects. If the app returns within 30 s, the pending release is
                // removed; connectAll(false) runs either way.
                if (activityCount == 0 && inBackground) {
                    delayHandler.removeMessages(1);
                    inBackground = false;
                    DeviceManager.getInstance().connectAll(false);
                }
                activityCount++;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }
        });
    }


    private void startNetworkMonitor() {
        startService(new Intent(this, MyNetworkStateService.class));
        networkHelper = new NetworkBroadcastReceiverHelper(this, new NetworkBroadcastReceiverHelper.OnNetworkStateChangedListener() {
            @Override
            public void onWiFiConnected() {
            }

            @Override
            public void onMobConnected() {
            }

            @Override
            public void onDisConnected() {
                DeviceManager.getInstance().releaseAll();
            }

            @Override
            public void onConnected() {
                // While in the background, the pending delayed release is left to handle the
                // devices instead of reconnecting.
                if (inBackground) {
                    return;
                }
                DeviceManager.getInstance().releaseAll();
                DeviceManager.getInstance().connectAll(true);
            }
        });
        networkHelper.register();
    }

    private void initBackgroundSettings() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs at background priority so settings and image-loader setup do not compete
                // with the main thread during startup.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                DeviceManager.getInstance();
                // Defaults when a key is unset: flow true, alarm true, alarm sound false.
                flowEnabled = ImagePathUtils.getBoolean(MyAppLication.this, "key_flow", true);
                alarmEnabled = ImagePathUtils.getBoolean(MyAppLication.this, "key_baojin", true);
                alarmSoundEnabled = ImagePathUtils.getBoolean(MyAppLication.this, "key_baojin_sound", false);
                // Memory cache is 10% of available memory and decodes up to 480x800. Disk cache is
                // 50 * 1024 * 1024 = 52,428,800 bytes, capped at 200 files.
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(MyAppLication.this)
                        .memoryCacheSizePercentage(10)
                        .memoryCacheExtraOptions(480, 800)
                        .diskCacheExtraOptions(480, 800, null)
                        .diskCacheSize(50 * 1024 * 1024)
                        .diskCacheFileCount(200)
                        .build();

                ImageLoader.getInstance().init(config);

                // Corner radius of 8 px; resetViewBeforeLoading clears the target view before each
                // load.
                roundedOptions = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .resetViewBeforeLoading(true)
                        .displayer(new RoundedBitmapDisplayer(8))
                        .build();

                plainOptions = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .resetViewBeforeLoading(true)
                        .build();


                // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory
                // at the cost of alpha.
                placeholderOptions = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.tulips)
                        .showImageOnFail(R.drawable.tulips)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();


                failOptions = new DisplayImageOptions.Builder()
                        .showImageOnFail(R.drawable.tulips)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
            }
        }).start();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, so that getAppContext works for anything started by the calls below.
        instance = this;
        // Set true on every process start and set false again in onTerminate.
        SettingsCache.getInstance(this).putBoolean("first_start_app", true);
        registerActivityCallbacks();
        startNetworkMonitor();
        initBackgroundSettings();

    }


    @Override
    public void onTerminate() {
        SettingsCache.getInstance(this).putBoolean("first_start_app", false);
        stopService(new Intent(this, MyNetworkStateService.class));
        super.onTerminate();
    }
}
