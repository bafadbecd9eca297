/*
 * Collects a Wi-Fi SSID and password, keeps each pair in the local database keyed by SSID, and
 * then either sends the pair to a device on the LAN or passes it to ShareActivity for a QR code.
 * initListener reads the "SSID" and "innerConf" extras and prefills the fields from any stored
 * row, and the history popup lets the user pick a stored pair instead. When innerConf is set,
 * onClick starts a background call that writes setupResult while messageHandler runs a one-second
 * countdown on the main thread. setupResult is read only when that countdown ends, to show a
 * failure toast or open AddMethodActivity.
 */
package com.vs98.tsapp;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.blankj.utilcode.utils.SizeUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.adapter.AdapterCallback;
import com.vs98.tsapp.adapter.HistoryItemAdapter;
import com.vs98.tsapp.bean.WlanAccountBean;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.others.LoadingDialog;
import com.vs98.tsapp.others.OptionEditText;
import com.vs98.tsapp.util.ColorDividerDecoration;
import com.vs98.vscore.NetUtils;

import java.util.ArrayList;
import java.util.List;

public class SSIDActivity extends TsclientBaseActivity implements View.OnClickListener,
        OptionEditText.OptionClickListener {
    String ssid;
    EditText pwdEdit;
    String pwd;
    OptionEditText ssidEdit;
    Button nextButton;
    Button jumpButton;
    List<String> ssidList = new ArrayList<>();
    PopupWindow historyPopup;
    RecyclerView historyList;
    HistoryItemAdapter historyAdapter;
    private LoadingDialog progressHelper;
    private boolean innerConf;
    /**
     * Holds -1 from the start of each attempt until the background call in onClick assigns its
     * return value; any value of 0 or more is taken as success.
     */
    private int setupResult = -1;
    /**
     * Decremented before each message is shown, so the dialog text counts down from 14; each
     * attempt starts it again at 15.
     */
    private int countdown = 15;
    /**
     * Messages 1 and 3 alternate. Message 1 checks the counter and schedules message 3 a second
     * later, and message 3 decrements the counter, shows it and posts message 1 again. Starting
     * from 15, the values 15 down to 0 each cause a one-second delay, so message 2 arrives after
     * about 16 seconds, when countdown has reached -1.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Count down once per second until the timeout, then evaluate the result
                    if (countdown < 0) {
                        messageHandler.sendEmptyMessage(2);
                    } else {
                        messageHandler.sendEmptyMessageDelayed(3, 1000);
                    }
                    break;
                case 2:
                    progressHelper.dismissDialog();
                    // setupResult is read here whether or not the background thread has returned;
                    // if it has not, the field still holds the -1 set in onClick and the attempt
                    // counts as failed.
                    if (setupResult < 0) {
                        ToastUtils.showShortToast(R.string.configSSID_setFail);
                    } else {
                        if (setupResult >= 0) {
                            startActivity(new Intent(SSIDActivity.this, AddMethodActivity.class));
                        }
                    }
                    break;
                case 3:
                    progressHelper.setMessage(String.format(
                            getString(R.string.configSSID_netCheckOut),
                            --countdown));
                    messageHandler.sendEmptyMessage(1);
                    break;
            }
        }
    };

    /**
     * Rebuilds ssidList from every stored account, in the order loadAllWifiAccounts returns them.
     */
    private void refreshSsidList() {
        ssidList.clear();
        for (WlanAccountBean bean : loadAllWifiAccounts()) {
            ssidList.add(bean.getSsid());
        }

    }

    /**
     * Prefills the password for the SSID received by initListener, then writes that SSID into its
     * field whether or not a stored account was found.
     */
    private void fillSavedPassword() {
        WlanAccountBean account = findWlanAccount(ssid);
        if (account != null) {
            pwdEdit.setText(account.getPwd());
        }
        ssidEdit.setText(ssid);
    }

    /**
     * The popup starts with the accounts stored at creation; onOptionClick reloads them
     * before each show so newly saved entries appear.
     */
    private void initHistoryPopup() {
        View v = LayoutInflater.from(this).inflate(R.layout.wifi_history_list, null);
        // The popup is 200 by 80 dp and is anchored below ssidEdit each time onOptionClick shows
        // it.
        historyPopup = new PopupWindow(v, SizeUtils.dp2px(200), SizeUtils.dp2px(80));
        historyPopup.setOutsideTouchable(false);
        historyPopup.setBackgroundDrawable(new ColorDrawable());
        historyList = (RecyclerView) v.findViewById(R.id.history_list);
        historyList.setLayoutManager(new LinearLayoutManager(this));
        historyAdapter = new HistoryItemAdapter(R.layout.wifi_history_list_item);
        historyAdapter.setItems(loadAllWifiAccounts());
        historyAdapter.setOnItemClickListener(new AdapterCallback.ItemClickListener() {
            @Override
            public void onItemClick(Object o, View view) {
                // Picking a history entry fills both fields from that stored account and closes
                // the popup.
                WlanAccountBean account = (WlanAccountBean)o;
                ssidEdit.setText(account.getSsid());
                pwdEdit.setText(account.getPwd());
                historyPopup.dismiss();
            }
        });
        historyList.addItemDecoration(new ColorDividerDecoration(this, 1));
        historyList.setAdapter(historyAdapter);
    }

    @Override
    public void onOptionClick(View v) {
        if (historyPopup != null) {
            if (!historyPopup.isShowing()) {
                historyAdapter.setItems(loadAllWifiAccounts());
                historyPopup.showAsDropDown(ssidEdit);
            } else {
                historyPopup.dismiss();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ssid;
    }

    /**
     * Returns the first stored account whose ssid column equals the argument. An empty SSID
     * returns null without a query, and the argument must not be null because isEmpty is called on
     * it. On DbException the bean created beforehand is returned, so a caller testing for null
     * sees an unfilled account rather than none.
     */
    public WlanAccountBean findWlanAccount(String ssid) {
        if (ssid.isEmpty()) {
            return null;
        }
        DbUtils db = DBHelper.getInstance(this);

        WlanAccountBean account = new WlanAccountBean();
        try {
            account = db.findFirst(Selector
                    .from(WlanAccountBean.class)
                    .where("ssid", "=", ssid));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return account;
    }

    @Override
    public void initView() {

        pwdEdit = (EditText) findView(R.id.edit_user_wifi_pwd);
        ssidEdit = (OptionEditText)findView(R.id.edit_wifi_ssid);
        nextButton = (Button) findView(R.id.wifi_perzi_next);
        nextButton.setOnClickListener(this);
        jumpButton = (Button) findView(R.id.wifi_perzi_jump);
        jumpButton.setOnClickListener(this);

        ssidEdit.setOptionClickListener(this);
    }

    @Override
    public void loadData() {
        super.setMiddleText(R.string.Wifi_perzhi);
        jumpButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        progressHelper = new LoadingDialog(this);

        SpannableString hint = new SpannableString(getResources().getString(R.string.set_inputPass));
        // The true flag makes 12 a dip size. The span covers the whole hint, so only the hint text
        // shrinks and typed text keeps the field's own size.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(12, true);
        hint.setSpan(sizeSpan, 0, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pwdEdit.setHint(hint);
        initHistoryPopup();
    }

    @Override
    public void initListener() {
        ssid=this.getIntent().getStringExtra("SSID");
        innerConf=this.getIntent().getBooleanExtra("innerConf",false);
        fillSavedPassword();
    }

    /**
     * Stores the current ssid and pwd fields. Reusing the row found for the same SSID makes
     * saveOrUpdate update that row rather than add a second entry for the network. A DbException
     * is only logged.
     */
    public void saveWifiAccount() {
        DbUtils db = DBHelper.getInstance(SSIDActivity.this);
        WlanAccountBean account = findWlanAccount(ssid);
        if (account == null) {
            account = new WlanAccountBean();
        }
        account.setSsid(ssid);
        account.setPwd(pwd);
        try {
            db.saveOrUpdate(account);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whatever findAll yields; the empty list is returned only when the query throws.
     */
    public List<WlanAccountBean> loadAllWifiAccounts() {
        DbUtils db = DBHelper.getInstance(this);
        List<WlanAccountBean> accounts = new ArrayList<>();
        try {
            accounts = db.findAll(WlanAccountBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return accounts;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a successful return for request 1, reloads the stored pair for the SSID now in the
        // field. With no stored row, the fields stay as typed.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String ssid = ssidEdit.getText().toString().trim();
            WlanAccountBean account = findWlanAccount(ssid);
            if (account != null) {
                pwdEdit.setText(account.getPwd());
                ssidEdit.setText(account.getSsid());
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wifi_perzi_next:
                // Both fields are trimmed and required. The pair is saved before either path runs,
                // so it stays in the history even when device setup fails.
                pwd = pwdEdit.getText().toString().trim();
                ssid = ssidEdit.getText().toString().trim();
                if (ssid.isEmpty() || pwd.isEmpty()) {
                    ToastUtils.showShortToast(R.string.no_null);
                    return;
                }
                saveWifiAccount();
                refreshSsidList();
                if (innerConf) {
                    progressHelper.showTextFor(String.format(
                            getString(R.string.configSSID_netCheckOut),
                            0),
                            25000);
                    // Both are reset before the first message, so a result or count left from an
                    // earlier attempt cannot decide this one.
                    setupResult = -1;
                    countdown = 15;
                    messageHandler.sendEmptyMessage(1);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The LAN call runs on its own thread. Its return value becomes
                            // setupResult, which message 2 reads when the countdown ends.
                            setupResult = NetUtils.lanSetWifiParam(NetUtils.getBroadcastAddr(SSIDActivity.this), 3000, ssid, pwd);
                        }
                    }).start();
                } else {
                    // ShareActivity reads these two extras and encodes them as "ssid:passwd:7:" in
                    // a QR code.
                    Intent intent = new Intent();
                    intent.putExtra("share_ssid", ssid);
                    intent.putExtra("share_passwd", pwd);
                    intent.setClass(SSIDActivity.this, ShareActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.wifi_perzi_jump:
                startActivity(new Intent(SSIDActivity.this, InnerNetSearchActivity.class));
                overridePendingTransition(R.anim.ac_st_in, R.anim.ac_st_out);
                break;
            case R.id.tsclient_left_img:
                SSIDActivity.this.finish();
                break;
            case R.id.tsclient_right_img:
                super.finishAll();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // A countdown still running would otherwise open the next screen after leaving.
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
