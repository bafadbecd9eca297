/*
 * Shows the SSIDs a device reports and lets the user send one of them back to that device with a
 * password. initListener takes the device id from the "AP_devID" extra and queues command 832.
 * DeviceManager then delivers messages to onDataReceived, which appends each new SSID from message
 * 833 to the list the adapter displays. Tapping an entry opens a password dialog whose confirm
 * button passes the SSID and password to setWifiConfig, which sends command 834 to the same device
 * id. onDataReceived relies on loadData having already created the list and the adapter.
 */
package com.vs98.tsapp;

import android.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.adapter.AdapterCallback;
import com.vs98.tsapp.adapter.ListItemAdapter;
import com.vs98.tsapp.manager.DeviceManager;
import com.vs98.tsapp.manager.tutk.CppStruct;

import java.util.ArrayList;
import java.util.List;

public class APdevListActivity extends TsclientBaseActivity implements DeviceManager.ConfigCallback {

    private RecyclerView ssidList;
    private ListItemAdapter wifiAdapter;
    private List<String> ssidNames;
    private DeviceManager deviceManager = DeviceManager.getInstance();
    /**
     * Set from the intent in initListener and used as the target of both commands; it stays null
     * when the extra is missing.
     */
    private String devId;

    private void setWifiConfig(String ssid,String pwd){
        CppStruct.SMsgAVIoctrlSetWifiReq setWifiReq = new CppStruct.SMsgAVIoctrlSetWifiReq();
        setWifiReq.setSsid(ssid);
        setWifiReq.setPassword(pwd);
        // The success toast depends on the boolean from sendCommand; a false return shows nothing.
        if(deviceManager.sendCommand(devId, 834, CppStruct.toBuffer(setWifiReq)))
            ToastUtils.showLongToast(R.string.set_ok);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_apdev_list;
    }

    public void showWifiInputDialog(String ssid){
        AlertDialog.Builder builder  = new AlertDialog.Builder(this);
        final View v = LayoutInflater.from(this).inflate(R.layout.input_ssid_pwd, null, false);
        final EditText ssidEt = (EditText) v.findViewById(R.id.ap_wifi_ssid);
        final EditText pwdEt = (EditText) v.findViewById(R.id.ap_user_wifi_pwd);
        final TextView optCancel = (TextView) v.findViewById(R.id.optCancel);
        final TextView optSure = (TextView) v.findViewById(R.id.optSure);
        ssidEt.setText(ssid);
        builder.setView(v);
        final AlertDialog dialog = builder.show();
        optCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog.isShowing())
                    dialog.dismiss();
            }
        });
        optSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or all-whitespace password, e.g. "   " trimmed to "", shows a toast and
                // leaves the dialog open; otherwise the SSID the dialog was opened with is sent
                // and the dialog closes.
                String pwd = pwdEt.getText().toString().trim();
                if(pwd==null || pwd.isEmpty()){
                    ToastUtils.showLongToast(R.string.no_null);
                    return;
                }
                setWifiConfig(ssid,pwd);
                if(dialog.isShowing())
                    dialog.dismiss();
            }
        });
    }

    @Override
    public void onDataReceived(String devId, int msgId, byte[] data) {
        switch (msgId){
            case 833:
                CppStruct.SWifiAp wifiAp = CppStruct.fromBuffer(data,CppStruct.SWifiAp.class);
                // A reply that fails to parse, or that repeats an SSID already listed, leaves the
                // list unchanged; other message ids are ignored.
                if(wifiAp != null && !ssidNames.contains(wifiAp.getSsid()))
                    ssidNames.add(wifiAp.getSsid());
                wifiAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void initView() {
        super.setMiddleText(R.string.connect_dev);
    }

    @Override
    public void loadData() {
        ssidList = (RecyclerView) findViewById(R.id.ap_ssid_rec);
        deviceManager.setConfigCallback(this);
        ssidNames = new ArrayList<>();
        // The list starts with this one fixed entry before any device reply arrives.
        ssidNames.add("tp_wifi_18");

        wifiAdapter = new ListItemAdapter(R.layout.wifi_list_item);
        wifiAdapter.setOnItemClickListener(new AdapterCallback.ItemClickListener() {
            @Override
            public void onItemClick(Object o, View v) {
                showWifiInputDialog(o.toString());
            }
        });
        // The adapter is given the same list instance that onDataReceived appends to, so
        // notifyDataSetChanged picks up new SSIDs.
        wifiAdapter.setItems(ssidNames);
        ssidList.setAdapter(wifiAdapter);
        ssidList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initListener() {
        // With no usable id, nothing is requested from the device.
        devId = getIntent().getStringExtra("AP_devID");
        if (devId!=null && !devId.isEmpty())
            deviceManager.sendCommandQueued(devId,832,null);
    }
}
