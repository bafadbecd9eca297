/*
 * Runs the app's main screen: a title bar, a left drawer whose MenuFragment reports choices back
 * through onMenuItemSelected, and a container where switchFragment hides and shows tagged
 * fragments. On creation and on each Wi-Fi connect it starts a LAN device search on a background
 * thread. Devices not already in the database collect in foundDevices, and a message posted 4000
 * ms after the start shows one shared dialog offering to add them. The same dialog also shows push
 * messages, from the launch intent or from NotificationUtils callbacks, and foundNewDevices tells
 * its buttons which case is on screen. Permissions and media directories are checked in onCreate
 * and again on resumes.
 */
package com.vs98.tsapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.utils.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.bean.SearchDevList;
import com.vs98.tsapp.bean.custom_content;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.fragment.MenuFragment;
import com.vs98.tsapp.fragment.OneFragment;
import com.vs98.tsapp.manager.PushRegistrar;
import com.vs98.tsapp.others.ToastManager;
import com.vs98.tsapp.server.NetworkBroadcastReceiverHelper;
import com.vs98.tsapp.server.NotificationUtils;
import com.vs98.tsapp.util.AppUtils;
import com.vs98.tsapp.util.DensityUtil;
import com.vs98.tsapp.util.PermissionUtils;
import com.vs98.tsapp.widget.PullRightLayout;
import com.vs98.vscore.NetUtils;
import com.zxing.android.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends ActionBarActivity implements View.OnClickListener, MenuFragment.OnMenuSelectedListener, NotificationUtils.PushMsgCB {
    /**
     * Requested together with request code 0. onRequestPermissionsResult prepares media
     * directories and push registration only when PermissionUtils.verifyPermissions accepts the
     * grant results for this array.
     */
    public static String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.READ_PHONE_STATE};

    /**
     * Static so any activity can open a screen with the ac_st_in / ac_st_out transition;
     * overridePendingTransition has to follow startActivity to apply to that launch.
     */
    public static void startActivityWithAnim(Activity activity, Class<? extends Activity> cls) {
        Intent intent = new Intent(activity, cls);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.ac_st_in, R.anim.ac_st_out);
    }

    /**
     * Tag of the fragment now shown; switchFragment hides it before showing the next one. onCreate
     * switches back to it when it is set, otherwise to tagfragment_one.
     */
    protected String currentFragmentTag;

    private LinearLayout leftTitleLayout;
    private TextView titleText;
    private LinearLayout rightAddLayout;
    private View rightTitleView;
    private DrawerLayout drawerLayout;
    private PopupWindow popupWindow;
    /**
     * Time of the last back press that only showed the exit toast; a second press within 2000 ms
     * of it exits.
     */
    private long lastBackPressTime;

    /**
     * One dialog shared by the device-found prompt and push alerts; its title, message and
     * yes-button text are rewritten before each showing.
     */
    private Dialog alertDialog;
    /**
     * True while the dialog holds found devices and false while it holds a push message; the yes
     * and no buttons branch on it.
     */
    private boolean foundNewDevices;
    private TextView alertTitleText;
    private TextView alertMsgText;
    private TextView yesButton;
    private TextView noButton;
    /**
     * Set when the user declines the found-devices prompt. While it is set, Wi-Fi connect events
     * no longer start a new search.
     */
    private boolean searchCancelled;
    private NetworkBroadcastReceiverHelper networkHelper;

    private Thread scanThread;
    /**
     * Filled from the scan thread's callback and read on the main thread once the 4000 ms message
     * fires; both sides lock the list.
     */
    private List<SearchDevList> foundDevices = new ArrayList<>();//扫描线程已发现的设备，用于UI的显示;
    /**
     * Devices already saved in the database, reloaded at each search start; containsDevice filters
     * scan results against this list.
     */
    private List<DevItem> knownDevices;

    /**
     * True until the end of onCreate; onResume runs its permission check only once it is false.
     */
    private boolean firstLaunch = true;
    /**
     * Set when the permission request comes back with a denial; later checks then show a hint
     * toast instead of asking again.
     */
    private boolean permissionDenied;
    /**
     * Assigned only in onRequestPermissionsResult, from the result of ensureMediaDirectories.
     */
    private boolean mediaDirsReady;

    /**
     * Saved device matching the last push message's uid, or null when none matched or the lookup
     * failed. The yes button opens MainYuvShowUI only when it is non-null.
     */
    private DevItem alertDevItem = null;

    /**
     * Fragments registered through addFragment, keyed by tag; switchFragment adds one to the
     * container the first time its tag is shown.
     */
    private HashMap<String, Fragment> fragments;

    /**
     * Created in the activity's constructor on the main thread, so message 3 is handled there and
     * may touch the dialog views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 3 arrives 4000 ms after startLanSearch, the same time the scan is given;
                // with an empty list nothing is shown. Found devices stop the search and turn the
                // dialog into the add-devices prompt, which is shown only if it is not already on
                // screen.
                case 3: {
                    if (foundDevices.size() > 0) {
                        foundNewDevices = true;
                        NetUtils.lanSearchStop();
                        alertTitleText.setText(R.string.local_playback_list_hint);
                        alertMsgText.setText(R.string.main_searchNewDevice);
                        yesButton.setText(R.string.main_addNow);
                        if (alertDialog != null && !alertDialog.isShowing()) {
                            alertDialog.show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Builds a new popup on each call, with three entries that open AddCameraOptionActivity,
     * InnerNetSearchActivity or CaptureActivity, and drops it below v. CaptureActivity is started
     * with request code 0, which onActivityResult handles.
     */
    private void showPopupMenu(View v) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View anchorView = inflater.inflate(R.layout.popupwind_add, null);

        popupWindow = new PopupWindow(anchorView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Setting a background lets the outside-touch setting take effect, so a touch outside the
        // popup dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        RelativeLayout wifiSetupItem = (RelativeLayout) anchorView.findViewById(R.id.key);
        RelativeLayout lanSearchItem = (RelativeLayout) anchorView.findViewById(R.id.Charactron);
        RelativeLayout qrScanItem = (RelativeLayout) anchorView.findViewById(R.id.menu_scanning);

        wifiSetupItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityWithAnim(MainActivity.this, AddCameraOptionActivity.class);
                popupWindow.dismiss();
            }
        });

        lanSearchItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityWithAnim(MainActivity.this, InnerNetSearchActivity.class);
                popupWindow.dismiss();
            }
        });

        qrScanItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
                startActivityForResult(intent, 0);
                popupWindow.dismiss();
            }
        });

        int[] location_top = new int[2];
        v.getLocationOnScreen(location_top);

        popupWindow.showAsDropDown(v);
    }

    /**
     * Looks up the saved device whose devID equals the message uid and shows the shared dialog in
     * push mode. When no device matches, the dialog still opens but keeps its earlier title and
     * message text.
     */
    private void showPushAlert(custom_content customContent) {
        if (customContent == null) {
            return;
        }
        // Skipped when the dialog is already up, so a push arriving during a device-found prompt
        // does not replace it.
        if (alertDialog != null && !alertDialog.isShowing()) {
            // Push mode makes the yes button open the device view instead of the search screen.
            foundNewDevices = false;
            yesButton.setText(R.string.checkout);
            DbUtils dbUtils = DBHelper.getInstance(this);
            try {
                String id = customContent == null ? "0" : customContent.getUid();
                alertDevItem = dbUtils.findFirst(Selector.from(DevItem.class).where("devID", "=", id));
            } catch (DbException e) {
                // A database error is treated the same as no match.
                alertDevItem = null;
            }
            if (alertDevItem != null) {
                alertMsgText.setText(getResources().getString(R.string.msg_center_happen));
                alertTitleText.setText(alertDevItem.getDevName());
            }
            alertDialog.show();
        }
    }

    /**
     * startLanSearch loads knownDevices before the scan thread starts; with none loaded, no device
     * counts as known.
     */
    private boolean containsDevice(String id) {
        if (knownDevices == null) {
            return false;
        }
        for (DevItem item : knownDevices) {
            // Exact, case-sensitive match of the stored devID against the scanned uid.
            if (item.getDevID().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called in onResume and undone in onPause, so Wi-Fi connect events restart the search between
     * those two calls unless the user has declined the prompt.
     */
    private void registerNetworkReceiver() {
        networkHelper = new NetworkBroadcastReceiverHelper(this, new NetworkBroadcastReceiverHelper.OnNetworkStateChangedListener() {
            @Override
            public void onConnected() {

            }

            @Override
            public void onDisConnected() {

            }

            @Override
            public void onWiFiConnected() {
                if (!searchCancelled) {
                    startLanSearch();
                }
            }

            @Override
            public void onMobConnected() {

            }
        });
        networkHelper.register();
    }

    /**
     * Creates the directory for each AppUtils.MediaType in turn and stops at the first failure; it
     * returns true only when every call reported success.
     */
    private boolean ensureMediaDirectories() {
        for (AppUtils.MediaType type : AppUtils.MediaType.values()) {
            if (!AppUtils.createDirectory(AppUtils.getMediaDirectory(type))) {
                return false;
            }
        }
        return true;
    }

    /**
     * drawerLayout is looked up last, but the left-button listener reads it only on a click, and
     * by then it is set.
     */
    private void initTitleBar() {
        rightTitleView = findViewById(R.id.tv_right_title);
        titleText = (TextView) findViewById(R.id.tv_title1);

        leftTitleLayout = (LinearLayout) findViewById(R.id.iv_left_title);
        leftTitleLayout.setVisibility(View.VISIBLE);
        rightAddLayout = (LinearLayout) findViewById(R.id.iv_right_titleadd);
        rightAddLayout.setVisibility(View.VISIBLE);
        rightAddLayout.setOnClickListener(this);

        findViewById(R.id.iv_right_title).setVisibility(View.GONE);
        findViewById(R.id.tv_left_title).setVisibility(View.GONE);

        leftTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        drawerLayout = (DrawerLayout) findViewById(R.id.dl_left);
    }

    /**
     * Builds the shared dialog once. It must run before showPushAlert or message 3 use the text
     * views. Both buttons dismiss the dialog first and then act according to foundNewDevices.
     */
    private void initAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.msg_dialog_item, null);
        builder.setView(dialogView);
        alertDialog = builder.create();
        alertMsgText = (TextView) dialogView.findViewById(R.id.msg_alert);
        alertTitleText = (TextView) dialogView.findViewById(R.id.msgTitle);

        noButton = (TextView) dialogView.findViewById(R.id.no);
        yesButton = (TextView) dialogView.findViewById(R.id.yes);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                if (foundNewDevices) {
                    // Declining found devices stops later automatic searches; declining a push
                    // alert changes nothing.
                    searchCancelled = true;
                }
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                if (foundNewDevices) {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, InnerNetSearchActivity.class);
                    // Copied under the lock so the scan thread cannot change the list while it is
                    // written into the intent.
                    synchronized (foundDevices) {
                        intent.putParcelableArrayListExtra("find", new ArrayList<>(foundDevices));
                    }
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, MainYuvShowUI.class);
                    if (alertDevItem != null) {
                        Bundle b = new Bundle();
                        b.putSerializable("alert_msg_dev", alertDevItem);
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Restarts the search from scratch. It stops any running NetUtils search, drops a pending
     * message 3, interrupts the old thread and clears the earlier results, so a result message
     * from a previous run cannot show stale devices.
     */
    private void startLanSearch() {
        NetUtils.lanSearchStop();
        handler.removeMessages(3);
        if (scanThread != null) {
            scanThread.interrupt();
            scanThread = null;
        }
        synchronized (foundDevices) {
            foundDevices.clear();
        }

        try {
            // On a database error knownDevices keeps its earlier value, which is null on the first
            // search.
            knownDevices = DBHelper.getInstance(MainActivity.this).findAll(DevItem.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Queued before the scan thread starts, so the dialog check runs 4000 ms from here however
        // long lanSearchStart blocks.
        Message msg = handler.obtainMessage();
        msg.what = 3;
        handler.sendMessageDelayed(msg, 4000);

        scanThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The callback runs off the main thread, so it only adds to the locked list and
                // leaves all UI work to message 3.
                NetUtils.lanSearchStart(
                        NetUtils.getBroadcastAddr(MainActivity.this),
                        4000,
                        new NetUtils.CBScanEvent() {
                            @Override
                            public void onEvent(String strUid, String strDevName,
                                                int nDevType, String strIp,
                                                String msg) {
                                // Skips devices already saved and any of type 3. There is no
                                // duplicate check, so a uid reported twice is added twice.
                                if (!containsDevice(strUid) && nDevType != 3) {
                                    synchronized (foundDevices) {
                                        foundDevices.add(new SearchDevList(strUid, strDevName, nDevType, strIp, msg));
                                    }
                                }
                            }
                        });
            }
        });
        scanThread.start();
    }

    /**
     * Index 0 restores the home title bar. Index 2 only swaps the title-bar buttons without
     * switching fragments. Other indexes switch to their tag, and switchFragment returns early for
     * a tag that neither the fragment manager nor the fragments map holds.
     */
    @Override
    public void onMenuItemSelected(int menuIndex, boolean persistenceSelected) {
        if (persistenceSelected) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
        switch (menuIndex) {
            case 0:
                switchFragment("tagfragment_one");
                leftTitleLayout.setVisibility(View.VISIBLE);
                rightAddLayout.setVisibility(View.VISIBLE);
                rightTitleView.setVisibility(View.GONE);
                findViewById(R.id.iv_right_title).setVisibility(View.GONE);
                findViewById(R.id.tv_left_title).setVisibility(View.GONE);
                break;
            case 1:
                switchFragment("tagfragment_two");
                break;
            case 2:
                rightTitleView.setVisibility(View.VISIBLE);
                rightAddLayout.setVisibility(View.GONE);
                break;
            case 3:
                switchFragment("tagfragment_four");
                break;
            case 4:
                switchFragment("tagfragment_five");
                break;
            case 5:
                switchFragment("tagfragment_six");
                break;
            case 6:
                switchFragment("tagfragment_seven");
                break;
            default:
                break;
        }

        // Closes every drawer whatever persistenceSelected was.
        drawerLayout.closeDrawers();
    }

    /**
     * Fragments are hidden and shown rather than replaced, so each tagged fragment keeps its
     * state; a tag never registered through addFragment leaves the current fragment shown.
     */
    protected void switchFragment(String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null && fragments.get(tag) == null) {
            return;
        }

        if (!TextUtils.isEmpty(currentFragmentTag)) {
            Fragment oldFragment = fragmentManager
                    .findFragmentByTag(currentFragmentTag);
            if (oldFragment != null) {
                transaction.hide(oldFragment);
            }
        }

        // On a tag's first visit the registered instance is added under that tag; later visits
        // find it through the fragment manager and only show it.
        if (fragment == null) {
            transaction.add(R.id.container, fragments.get(tag), tag);
        } else {
            transaction.show(fragment);
        }

        currentFragmentTag = tag;
        // Allows the switch even after the activity state has been saved, though the change can
        // then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    protected void addFragment(String tag, Fragment fragment) {
        fragments.put(tag, fragment);
    }

    /**
     * Puts a new MenuFragment, with this activity as listener, into the menu container unless a
     * fragment tagged "menu" already exists; that one is only given this activity as listener.
     */
    public void showMenuFragment() {
        Fragment menuFragment = getSupportFragmentManager().findFragmentByTag("menu");
        if (menuFragment == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.menu_container, MenuFragment.newInstance(this)).addToBackStack(null).commitAllowingStateLoss();
        } else {
            ((MenuFragment) menuFragment).setListener(this);
        }
    }

    /**
     * Handles only the QR scanner result (request code 0). The scanned text must parse into
     * exactly three parts with the first and third non-empty, and the whole array then goes to
     * ModifyDevActivity under key "1". A parse giving two parts, for example, only shows the
     * scan_noUserCode toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String result = data.getStringExtra("codedContent");
                String[] parseStr = AppUtils.parseQRCode(result);
                if (parseStr == null || parseStr.length != 3 || parseStr[0].isEmpty() || parseStr[2].isEmpty()) {
                    ToastUtils.showShortToast(R.string.scan_noUserCode);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, ModifyDevActivity.class);
                    intent.putExtra("1", parseStr);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Closes any open PullRightLayout rows before handling the click.
        PullRightLayout.closeAll();
        switch (v.getId()) {
            case R.id.iv_right_titleadd:
                showPopupMenu(rightAddLayout);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView to apply.
        setTheme(R.style.MyTheme);
        super.onCreate(savedInstanceState);
        DensityUtil.setStatusBarColor(this, R.color.app_main_bg);
        setContentView(R.layout.activity_main);

        // On first start, missing permissions lead to a request, or to a hint toast after an
        // earlier denial. When all are already granted, media directories and push registration
        // are set up here, because no permission callback will arrive.
        if (firstLaunch) {
            if (!PermissionUtils.hasPermissions(this, PERMISSIONS)) {
                if (permissionDenied) {
                    ToastManager.getInstance().setText(this, R.string.allow_sd_hint, Toast.LENGTH_SHORT).show();
                } else {
                    ActivityCompat.requestPermissions(this, PERMISSIONS, 0);
                }
            } else {
                if (!mediaDirsReady) {
                    ensureMediaDirectories();
                    PushRegistrar.getInstance().register(this);
                }
            }
        }
        initTitleBar();
        showMenuFragment();

        // Created after showMenuFragment but before the first switchFragment, which reads it.
        fragments = new HashMap<String, Fragment>();
        addFragment("tagfragment_one", OneFragment.newInstance());

        if (!TextUtils.isEmpty(currentFragmentTag)) {
            switchFragment(currentFragmentTag);
        } else {
            switchFragment("tagfragment_one");
        }

        // Any exception from the update check is swallowed so it cannot stop startup.
        try {
            AppUtils.checkUpdate(this, null);
        } catch (Exception e) {
        }

        // The dialog must exist before showPushAlert, which does nothing while alertDialog is
        // null.
        initAlertDialog();
        // Shows the push message this activity was launched with, if any; a missing extra gives
        // null and returns at once.
        showPushAlert((custom_content)getIntent().getParcelableExtra("pushMsg"));

        // From here on, onResume runs its own permission check.
        firstLaunch = false;
        if (!searchCancelled) {
            startLanSearch();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open left drawer. Otherwise two presses within 2000 ms finish the
        // activity and end the process with System.exit(0). Presses at t=0 and t=1500 ms exit; at
        // t=0 and t=2500 ms the second press only shows the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && drawerLayout.isDrawerOpen(Gravity.LEFT)){
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtils.showShortToast(R.string.again_according_to_the_exit);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // The search's pending result would otherwise show the dialog on a destroyed window.
        handler.removeCallbacksAndMessages(null);
        // Also stops any LAN search still running in NetUtils.
        NetUtils.lanSearchStop();
        super.onDestroy();
    }

    /**
     * Unregisters the receiver made in onResume; the field is nulled because each onResume creates
     * a new helper.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ToastUtils.cancelToast();

        if (networkHelper != null) {
            networkHelper.unregister();
            networkHelper = null;
        }
    }

    /**
     * Request code 0 is the permission request from onCreate and onResume. An empty grantResults,
     * as when the request is interrupted, changes nothing. Any denial sets permissionDenied so
     * later checks only show a hint.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0) {
                    if (!PermissionUtils.verifyPermissions(grantResults)) {
                        permissionDenied = true;
                    } else if (!mediaDirsReady) {
                        mediaDirsReady = ensureMediaDirectories();
                        PushRegistrar.getInstance().register(this);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The drawer is closed whenever the user comes back to this screen.
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    protected void onResume() {
        // Takes the push callback back on each resume, since other screens such as
        // MessageCenterActivity also set it.
        registerNetworkReceiver();
        NotificationUtils.getInstance().setPushMsgCB(this);

        // onCreate has already cleared firstLaunch, so this runs on every resume, the first
        // included. A missing permission gives a hint after an earlier denial and a new request
        // otherwise.
        if (!firstLaunch) {
            if (!PermissionUtils.hasPermissions(this, PERMISSIONS)) {
                if (permissionDenied) {
                    ToastManager.getInstance().setText(this, R.string.permission_hint, Toast.LENGTH_SHORT).show();
                } else {
                    ActivityCompat.requestPermissions(this, PERMISSIONS, 0);
                }
            } else if (!mediaDirsReady) {
                ensureMediaDirectories();
                ToastManager.getInstance().cancel();
            }
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void pushMsg(custom_content content) {
        // Shows the alert only if the dialog is not already on screen.
        showPushAlert(content);
    }
}
