/*
 * Shows nearby Wi-Fi networks below 5000 MHz from the phone's own scans and opens SSIDActivity for
 * the one tapped, passing its SSID, BSSID and the innerConf flag. loadData creates the loading
 * dialog and registers a broadcast receiver. initListener starts scanning, and scanHandler then
 * rescans every three seconds. Each scan-results broadcast reloads the list, drops entries at 5000
 * MHz or above and refreshes the adapter. On API 23 and later a non-cancellable dialog asks the
 * user to turn on location while GPS or location is off.
 */
package com.vs98.tsapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.blankj.utilcode.utils.LocationUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.adapter.AdapterCallback;
import com.vs98.tsapp.adapter.WifiScanAdapter;
import com.vs98.tsapp.others.LoadingDialog;
import com.vs98.tsapp.util.ColorDividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class WifiListActivity extends TsclientBaseActivity {

    /**
     * Holds the latest filtered scan results and stays null until the first results broadcast.
     */
    private List<ScanResult> scanResults;
    private RecyclerView recyclerView;
    private WifiScanAdapter adapter;
    private WifiManager wifiManager;
    private Dialog hintDialog;
    private LoadingDialog loadingDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wifi_list;
    }

    @Override
    public void initView() {
        setMiddleText(R.string.dev_set_list_wifi_set);
    }

    @Override
    public void loadData() {
        // initListener uses this dialog and the WifiManager obtained in registerWifiReceiver, so
        // both must exist before it runs.
        loadingDialog = new LoadingDialog(this);
        recyclerView = (RecyclerView) findView(R.id.wifi_list_recycView);
        registerWifiReceiver();
    }

    @Override
    public void initListener() {
        // The scanning indicator is shown only when both GPS and location are enabled. These are
        // the same checks onResume uses to decide whether to show the hint dialog.
        if (LocationUtils.isGpsEnabled()) {
            if (LocationUtils.isLocationEnabled()) loadingDialog.showStringFor(R.string.scan_ing, 10000);
        }
        innerConf = getIntent().getBooleanExtra("innerConf", false);

        // Scans immediately; scanHandler repeats the scan starting one second later.
        scanWifi();
        adapter = new WifiScanAdapter(R.layout.wifi_list_item);
        adapter.setOnItemClickListener(new AdapterCallback.ItemClickListener() {
            @Override
            public void onItemClick(Object data, View view) {
                Intent intent = new Intent();
                intent.setClass(WifiListActivity.this, SSIDActivity.class);
                intent.putExtra("SSID", ((ScanResult) data).SSID);
                intent.putExtra("BSSID", ((ScanResult) data).BSSID);
                // The innerConf extra is added only when true; otherwise the intent carries no
                // such extra.
                if (innerConf) {
                    intent.putExtra("innerConf", innerConf);
                }
                startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ColorDividerDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        // The first periodic scan runs after 1 second. Each handled message schedules the next one
        // 3 seconds later until onDestroy removes it.
        scanHandler.sendEmptyMessageDelayed(1, 1000);

        hintDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.local_playback_list_hint)
                .setMessage(R.string.scan_wifi_hint)
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveButton(R.string.set_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button only opens the location settings. The dialog cannot
                        // be cancelled, so the user must choose this or leave the screen.
                        LocationUtils.openGpsSettings();
                    }
                }).create();
    }

    private Handler scanHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    scanWifi();
                    scanHandler.sendEmptyMessageDelayed(1, 3000);
                    break;
            }
        }
    };
    /**
     * Read from the launching intent in initListener and forwarded to SSIDActivity on item click.
     */
    private boolean innerConf;

    private void registerWifiReceiver() {
        // The receiver registered below stays active until onDestroy unregisters it.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        //注册broadcast Receiver 监听wifi状态改变的改变
        IntentFilter filter = new IntentFilter();
        //广播接收器的优先级，数字越高，优先级越高
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);//网络状态改变
        // onReceive handles only scan results and Wi-Fi on/off changes; the other actions arrive
        // and are ignored.
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//Wifi模块的状态改变，关闭/开启Wifi模块,包括：正在打开/关闭、已打开/已关闭
        registerReceiver(wifiReceiver, filter);
    }

    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {//扫描结果可用
                loadingDialog.dismissDialog();
                // Replaces scanResults with the current results from WifiManager, then filters
                // them in place before display.
                scanResults = wifiManager.getScanResults();
                filterScanResults();
                refreshList();
            } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {//Wifi模块状态改变，包括：正在打开/关闭、已打开/已关闭
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        Log.d("WifiListActivity", "Wi-Fi已启用");
                        // Once Wi-Fi reaches the enabled state, including after scanWifi turns it
                        // on, a new scan starts.
                        wifiManager.startScan();
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        Log.d("WifiListActivity", "Wifi已关闭");
                        break;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the periodic rescans and unregisters the receiver from loadData before the
        // activity goes away.
        scanHandler.removeMessages(1);
        unregisterReceiver(wifiReceiver);
        loadingDialog.dismissDialog();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On API 23 and later the hint is shown whenever GPS or location is disabled. The
        // isShowing check stops a second show when the activity resumes while the hint is
        // already up.
        if (Build.VERSION.SDK_INT >= 23 && (!LocationUtils.isGpsEnabled() || !LocationUtils.isLocationEnabled()) && !hintDialog.isShowing())
            hintDialog.show();
    }

    /*
    滤除频率在5000MHz及以上（5G频段）的WiFi。
    */
    public void filterScanResults() {
        if (scanResults != null) {
            Log.i("WifiListActivity", "onReceive: 扫描到的WIFI --> " + scanResults.toString());
            // Matches are collected first and removed afterwards, because removing from a list
            // during a for-each loop over it throws ConcurrentModificationException. For example,
            // 2412 MHz stays and 5180 MHz is removed.
            List<ScanResult> fiveGhz = new ArrayList<>();
            for (ScanResult result : scanResults) {
                if (result.frequency >= 5000)
                    fiveGhz.add(result);
            }
            scanResults.removeAll(fiveGhz);
        }
    }

    public void refreshList() {
        // After the toast, an empty list still reaches the adapter and clears rows from an earlier
        // scan.
        if (scanResults.size() == 0) {
            ToastUtils.showLongToast((R.string.no_wifi));
        }
        if (adapter != null) {
            adapter.setItems(scanResults);
            adapter.notifyDataSetChanged();
        }
    }

    public void scanWifi() {
        // Wi-Fi is switched on if needed before scanning; the enabled-state broadcast then starts
        // another scan.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        wifiManager.startScan();
    }

}
