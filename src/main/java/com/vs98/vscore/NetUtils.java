/*
 * Java side of the native vs98core library, covering device discovery on the local network and
 * sending Wi-Fi settings to devices over broadcast. A static initializer loads the library and
 * calls native_init once per class load. Each instance registers a weak reference to itself
 * through native_setup and is torn down through release or finalize. The static helper
 * getBroadcastAddr works out the address that the LAN calls are given.
 */
package com.vs98.vscore;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetUtils {
    private static final String TAG = NetUtils.class.getSimpleName();
    private long mJniData = 0L;

    public NetUtils() {
        Log.i(TAG, "Initialization()");
        // A WeakReference does not by itself keep this object from being garbage collected.
        native_setup(new WeakReference(this));
    }

    static {
        // A load failure is only logged, so the class still loads, and any later native call
        // throws UnsatisfiedLinkError.
        try {
            Log.i(TAG, "Start loadLibrary(libvs98core.so)");
            // Load library.
            System.loadLibrary("vs98core");
            native_init();
        } catch (Throwable tr) {
            Log.e(TAG, "The load problem: " + tr.getMessage());
        }
    }

    private static native void native_init();

    private native int native_setup(Object objRef);

    private native void native_release();

    private native void native_finalize();

    @Override
    protected void finalize() {
        Log.i(TAG, "finalize()");
        native_finalize();
    }

    public void release() {
        Log.i(TAG, "release()");
        native_release();
    }

    /**
     * Callback handed to lanSearchStart.
     */
    public interface CBScanEvent {
        void onEvent(String uid, String name, int type, String ip, String message);
    }

    // 局域网.
    public static native int lanSearchStart(String broadcastAddr, int timeoutMs, CBScanEvent scanEvent);

    public static native void lanSearchStop();

    public static native int lanSetWifiParam(String broadcastAddr, int timeoutMs, String wifiSsid, String wifiPassword);

    public static native void lanSetPortIndex(int portIndex);

    /**
     * @return 获取本地网络广播地址
     */
    public static String getBroadcastAddr(Context ctx) {
        String address = "255.255.255.255";
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);

        if (isWifiApEnabled(wifiManager)) {
            return "192.168.43.255";
        }

        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo == null) {
            return address;
        }

        int ip_address = dhcpInfo.ipAddress;
        int netmask = dhcpInfo.netmask;

        int broadcast = (netmask & ip_address) | ~netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }
        try {
            address = InetAddress.getByAddress(quads).getHostAddress();
        } catch (UnknownHostException ex) {
        }
        return address;
    }

    /**
     * The check is made by reflection on WifiManager, and a missing or failing method counts as
     * not enabled.
     */
    private static Boolean isWifiApEnabled(WifiManager wifiManager) {
        try {
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            return (Boolean) method.invoke(wifiManager);
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ignored) {
        }
        return false;
    }
}
