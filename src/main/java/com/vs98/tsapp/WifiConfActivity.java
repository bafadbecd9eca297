/*
 * Lists the Wi-Fi access points a device reports and sends the chosen network with a password back
 * to it. Request 832 asks for the list, and the 833 reply is parsed from little-endian bytes,
 * sorted strongest first and shown in the RecyclerView. A pull to refresh repeats the request.
 * Submitting a password sends request 834, shows a loading dialog and starts a countdown in
 * timerHandler that returns to MainActivity with the back stack cleared.
 */
package com.vs98.tsapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.io.DataReader;
import com.vs98.io.ReaderFactory;
import com.vs98.tsapp.adapter.WifiListAdapter;
import com.vs98.tsapp.manager.tutk.CppStruct;
import com.vs98.tsapp.others.LoadingDialog;
import com.vs98.tsapp.util.ColorDividerDecoration;

import java.io.ByteArrayInputStream;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class WifiConfActivity extends BaseSettingActivity
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView wifiList;
    private TextView leftTitle;
    private ArrayList<CppStruct.SWifiAp> wifiApList;
    private WifiListAdapter wifiAdapter;
    /**
     * Decremented by each COUNTDOWN message and not reset anywhere in this class.
     */
    private int countdown = 10;
    /**
     * Created on the first password submit; COUNTDOWN messages rewrite its text.
     */
    private LoadingDialog loadingDialog;

    /**
     * 定时器Handler,
     * 1: 倒计时结束后回到主页，否则一秒后继续倒计时
     * 3: 更新倒计时提示
     */
    private Handler timerHandler = new Handler() {
        public static final int TIMER = 1;
        public static final int COUNTDOWN = 3;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // COUNTDOWN and TIMER alternate. COUNTDOWN decrements the counter and shows it, then
            // TIMER either waits one second for the next COUNTDOWN or, once the value is below
            // zero, opens MainActivity. Starting from 10, the dialog shows 9, 8 … 0, -1, and the
            // switch happens about ten seconds after the first message.
            switch (msg.what) {
                case TIMER:
                    if (countdown < 0) {
                        Intent intent = new Intent();
                        intent.setClass(WifiConfActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //关闭其它Activity
                        startActivity(intent);
                    } else {
                        timerHandler.sendEmptyMessageDelayed(COUNTDOWN, 1000);
                    }
                    break;
                case COUNTDOWN:
                    // Pre-decrement, so the text shows the value after this step.
                    loadingDialog.setMessage(String.format(getString(R.string.wait_wifi_conf_set), --countdown));
                    timerHandler.sendEmptyMessage(TIMER);
                    break;
            }
        }
    };

    @Override
    void setupViews() {
        ((TextView) findViewById(R.id.tv_title1)).setText(R.string.set_wifiList);
        findViewById(R.id.iv_right_title).setVisibility(View.INVISIBLE);
        leftTitle = (TextView) findViewById(R.id.tv_left_title);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.wifi_swipe);
        // The refresh spinner moves from 100 to 200 pixels below the top, scaling as it appears.
        swipeRefresh.setProgressViewOffset(true, 100, 200);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(android.R.color.black,
                android.R.color.holo_red_light, android.R.color.darker_gray);
        wifiList = (RecyclerView) findViewById(R.id.wifi_confi_list_rec);
        leftTitle.setOnClickListener(this);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
        // setCompoundDrawables uses the drawable's own bounds, so they are set here to a quarter
        // of its natural size; a 96×96 drawable is drawn at 24×24.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 4, drawable.getIntrinsicHeight() / 4);
        leftTitle.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    void setLayout() {
        setContentView(R.layout.activity_wifi_conf_list);
    }

    @Override
    public void initSettings() {
        // Registers this activity with the device manager before request 832 goes out; the list
        // comes back as type 833 in onDataReceived.
        deviceManager.setConfigCallback(this);
        super.sendRequest(832, null);
        wifiAdapter = new WifiListAdapter(this);
        wifiAdapter.setOnItemClickListener(new WifiListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, final CppStruct.SWifiAp wifi) {
                //点击后弹出WiFi密码输入框
                AlertDialog.Builder builder = new AlertDialog.Builder(WifiConfActivity.this, R.style.dialog);
                View root = LayoutInflater.from(WifiConfActivity.this).inflate(R.layout.wifi_conf_dialog_item, null, false);
                Button submit = (Button) root.findViewById(R.id.submitWifi);
                final EditText ssidEdit = (EditText) root.findViewById(R.id.edt_wifi_conf_ssid);
                final EditText pwdEdit = (EditText) root.findViewById(R.id.edite_wifi_conf_pwd);
                builder.setView(root);
                final AlertDialog dialog = builder.create();
                // Only the display field is prefilled. The request below takes the SSID bytes from
                // the access point, not from this field.
                ssidEdit.setText(wifi.getSsid());
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the password is validated. It is trimmed first, so an entry of only
                        // spaces is rejected like an empty one.
                        String pwd = pwdEdit.getText().toString().trim();
                        if ("".equals(pwd) || pwd == null) {
                            ToastUtils.showShortToast(R.string.no_null);
                        } else {
                            CppStruct.SMsgAVIoctrlSetWifiReq req = new CppStruct.SMsgAVIoctrlSetWifiReq();
                            req.enctype = wifi.enctype;
                            req.mode = wifi.mode;
                            // Copies the access point's whole SSID buffer, so req.ssid must be at
                            // least wifi.ssid.length long or arraycopy throws.
                            System.arraycopy(wifi.ssid, 0, req.ssid, 0, wifi.ssid.length);
                            req.setPassword(pwd);
                            // The message is queued on the main looper, so it is handled after
                            // this click returns, by which time loadingDialog has been created
                            // below.
                            Message message = timerHandler.obtainMessage();
                            message.what = 3;
                            timerHandler.sendMessage(message);
                            sendSettingCommand(834, CppStruct.toBuffer(req));
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (loadingDialog == null) loadingDialog = new LoadingDialog(WifiConfActivity.this);
                            // Shown for 10 seconds with 0 in the text; the queued COUNTDOWN
                            // message replaces it with the real remaining seconds right away.
                            loadingDialog.showTextFor(String.format(WifiConfActivity.this.getString(R.string.wait_wifi_conf_set), 0), 10000);
                        }
                    }
                });
                dialog.show();
            }
        });
        wifiList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        wifiList.addItemDecoration(new ColorDividerDecoration(WifiConfActivity.this, 3));
        wifiList.setAdapter(wifiAdapter);
    }

    @Override
    protected void loadSettings() {

    }

    @Override
    public void onDataReceived(String devId, int type, byte[] data) {
        switch (type) {
            case 833:
                if (data != null) {
                    // The reply is a SMsgAVIoctrlListWifiApResp header whose number field gives
                    // how many SWifiAp records follow in the same little-endian stream.
                    DataReader reader = ReaderFactory.create(new ByteArrayInputStream(data, 0, data.length), ByteOrder.LITTLE_ENDIAN);
                    CppStruct.SMsgAVIoctrlListWifiApResp resp = CppStruct.readObj(reader, CppStruct.SMsgAVIoctrlListWifiApResp.class);
                    if (null == wifiApList) {
                        wifiApList = new ArrayList<>();
                    }
                    // The same list instance is reused and cleared, so each reply replaces the
                    // previous entries instead of adding to them.
                    wifiApList.clear();
                    for (int i = 0; i < resp.number; i++) {
                        CppStruct.SWifiAp ap = CppStruct.readObj(reader, CppStruct.SWifiAp.class);
                        // Reading stops at the first record that fails to parse or has an empty
                        // SSID, so later records are ignored even if number counts them.
                        if (ap == null)
                            break;
                        if (ap.getSsid().isEmpty()) {
                            break;
                        }
                        wifiApList.add(ap);
                    }
                    Collections.sort(wifiApList, new SignalComparator());
                    for (int i = 0; i < wifiApList.size(); i++) {
                        Log.e("WifiConfActivity", "onCfgMsg: " + wifiApList.get(i).getSsid());
                    }
                    // The adapter holds the same list object that later replies clear and refill.
                    // notifyDataSetChanged then redraws every row.
                    wifiAdapter.setWifiList(wifiApList);
                    wifiAdapter.notifyDataSetChanged();
                }
                break;
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The left title acts as a back button.
            case R.id.tv_left_title:
                onBackPressed();
                break;
        }
    }

    /**
     * 实现WiFi信号强度的比较
     */
    class SignalComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            // Elements must be SWifiAp, as in wifiApList. For signals 40 and 70, compare(ap40,
            // ap70) is positive, so ap70 sorts first.
            CppStruct.SWifiAp wifi1 = (CppStruct.SWifiAp) o1;
            CppStruct.SWifiAp wifi2 = (CppStruct.SWifiAp) o2;
            // Strongest first; equal signals compare as equal.
            return Integer.compare(wifi2.signal, wifi1.signal);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending TIMER and COUNTDOWN messages so the countdown cannot open MainActivity
        // after this activity is destroyed.
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Repeats request 832. The spinner stops after a fixed 2 seconds whether or not the 833
        // reply has arrived.
        super.sendRequest(832, null);
        swipeRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShortToast(R.string.refresh);
                swipeRefresh.setRefreshing(false);
            }
        }, 2 * 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
