/*
 * Lists devices found by a broadcast search on the local network, leaving out devices already
 * stored in the database, and opens the add screen for the one the user picks. When started with a
 * non-empty "find" list, it shows that list without searching. Otherwise, and on each swipe
 * refresh, initData starts NetUtils.lanSearchStart on a background thread. Search callbacks fill
 * foundDevices under its own lock and post message -2, whose handler copies the map into the
 * adapter on the main thread, and a last -2 at 5000 ms ends the wait. A QR scan offers a second
 * route to the add screen.
 */
package com.vs98.tsapp;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.adapter.SearchDevAdapter;
import com.vs98.tsapp.bean.SearchDevList;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.others.LoadingDialog;
import com.vs98.tsapp.util.AppUtils;
import com.vs98.tsapp.util.ColorDividerDecoration;
import com.vs98.tsapp.util.ViewInject;
import com.vs98.vscore.NetUtils;
import com.zxing.android.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InnerNetSearchActivity extends BaseAddActivity implements SwipeRefreshLayout.OnRefreshListener, SearchDevAdapter.SearchListener {

    @ViewInject(viewId = R.id.inner_net_search_Rec)
    RecyclerView recyclerView;

    @ViewInject(viewId = R.id.search_dev_swiperefresh)
    SwipeRefreshLayout refreshLayout;

    private RelativeLayout noDeviceView;

    private SearchDevAdapter adapter;

    /**
     * Read from the "WifiConf" extra; when true, a tapped device opens ConnectActivity instead of
     * ModifyDevActivity.
     */
    private boolean wifiConf;
    private Thread scanThread;
    private LoadingDialog scanDialog;
    /**
     * Keyed by device UID, so a device reported more than once appears once, with its latest
     * details. Access synchronizes on the map itself because the search thread writes to it and
     * the main thread reads it.
     */
    private Map<String, SearchDevList> foundDevices = new HashMap<>();
    /**
     * Stays null if the database read fails, in which case no device is filtered out as known.
     */
    private List<DevItem> knownDevices = null;
    private TextView scanText;


    private boolean isKnownDevice(String devID) {
        if (knownDevices == null)
            return false;
        for (DevItem devItem : knownDevices) {
            if (devItem.getDevID().equals(devID))
                return true;
        }
        return false;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // -2 closes the scan dialog, shows the empty view when nothing was found and hands
                // the adapter a fresh copy of the map's values, so the adapter never holds the
                // live collection.
                case -2:
                    scanDialog.dismissDialog();
                    synchronized (foundDevices) {
                        noDeviceView.setVisibility(foundDevices.isEmpty() ? View.VISIBLE : View.GONE);
                        List<SearchDevList> devList = new ArrayList<SearchDevList>();
                        devList.addAll(foundDevices.values());

                        adapter.setDevs(devList);
                        adapter.refreshList();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_inner_net_search;
    }

    @Override
    public void onTitleAction(int code) {
        // Only code 2 is handled; it finishes all activities.
        if (code == 2) {
            super.finishAllActivities();
        }
    }

    @Override
    public void onDevClick(View view, String id) {
        Intent intent = new Intent();
        // The tapped ID travels under key "0", which ConnectActivity reads to prefill its ID and
        // name fields.
        intent.putExtra("0", id);
        if (wifiConf) {
            intent.setClass(InnerNetSearchActivity.this,
                    ConnectActivity.class);
        } else {
            intent.setClass(InnerNetSearchActivity.this,
                    ModifyDevActivity.class);
        }
        startActivity(intent);
    }

    @Override
    public void initViews() {
        wifiConf = getIntent().getBooleanExtra("WifiConf", false);

        titleBar.setMiddleText(R.string.main_wifiSearch);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.search_dev_swiperefresh);
        noDeviceView = (RelativeLayout) findViewById(R.id.noSearchDevView);
        scanText = (TextView) findViewById(R.id.text_scan);
        scanText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InnerNetSearchActivity.this, CaptureActivity.class);
                startActivityForResult(intent, 4);
            }
        });

        refreshLayout.setOnRefreshListener(this);
        adapter = new SearchDevAdapter(this);
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.addItemDecoration(new ColorDividerDecoration(this, 3));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {

        List<SearchDevList> devList = getIntent().getParcelableArrayListExtra("find");
        if (devList != null && devList.size() > 0) {
            adapter.setDevs(devList);
            adapter.refreshList();
        } else {
            scanDialog = new LoadingDialog(this);
            scanDialog.showStringFor(R.string.scan_ing, 4000);
            // Clearing first means a repeated search starts from an empty result set.
            synchronized (foundDevices) {
                foundDevices.clear();
            }
            DbUtils db = DBHelper.getInstance(this);
            try {
                knownDevices = db.findAll(DevItem.class);
            } catch (DbException e) {
                e.printStackTrace();
            }

            scanThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    NetUtils.lanSearchStart(NetUtils.getBroadcastAddr(InnerNetSearchActivity.this), 4000, new NetUtils.CBScanEvent() {
                        @Override
                        public void onEvent(String devUID, String devNAME, int devType, String devIP, String message) {
                            synchronized (foundDevices) {
                                // Devices already stored, and any of type 3, are dropped; each
                                // accepted hit posts -2, so the list grows while the search runs.
                                if (!isKnownDevice(devUID) && devType != 3) {
                                    foundDevices.put(devUID, new SearchDevList(devUID, devNAME, devType, devIP, message));
                                    handler.sendEmptyMessage(-2);
                                }
                            }
                        }
                    });
                }
            });
            scanThread.start();

            // Posted 5000 ms after the search starts, so the dialog closes and the empty view
            // shows even when no device answered.
            handler.sendEmptyMessageDelayed(-2, 5000);


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4) {
            if (resultCode == RESULT_OK && data != null) {
                String codedContent = data.getStringExtra("codedContent");
                String[] pair = AppUtils.parseQRCode(codedContent);
                // A code is accepted only when it splits into exactly three parts with non-empty
                // first and third parts; the whole array then goes to ModifyDevActivity under key
                // "1".
                if (pair == null || pair.length != 3 || pair[0].isEmpty() || pair[2].isEmpty()) {
                    ToastUtils.showShortToast(R.string.scan_noUserCode);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(InnerNetSearchActivity.this, ModifyDevActivity.class);
                    intent.putExtra("1", pair);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        // Stops the search and drops pending messages, including the delayed -2, so no message
        // touches views after the screen is gone.
        NetUtils.lanSearchStop();
        handler.removeCallbacksAndMessages(null);
        if (scanDialog != null)
            scanDialog.dismissDialog();

        super.finishSelf();

        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // A new search starts only when no search thread is running; otherwise the refresh
        // indicator is just cleared.
        if (scanThread == null || !scanThread.isAlive()) {
            // A refresh always scans, also when the screen was opened with a found list.
            getIntent().removeExtra("find");
            initData();
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShortToast(R.string.refresh);
                    refreshLayout.setRefreshing(false);
                }
            }, 1000);
        } else
            refreshLayout.setRefreshing(false);
    }


    public void refresh(View v) {
        onRefresh();
    }
}
