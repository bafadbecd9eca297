/*
 * Shows the saved devices as a pull-to-refresh list. Tapping an item opens that device's live view
 * or shows why it can't be opened. The first load reads every DevItem from DBHelper, turns them
 * into DeviceInfo objects through DeviceManager and hands them to DeviceListAdapter. While the
 * fragment is resumed, it watches network broadcasts to show or hide the no-network view. It also
 * listens to DeviceManager connection events to reload the list and, in MyAppLication's
 * updatingMap and updateOfflineMap, to track whether an upgrading device dropped offline and came
 * back.
 */
package com.vs98.tsapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tutk.IOTC.IOTCAPIs;
import com.vs98.tsapp.MainYuvShowUI;
import com.vs98.tsapp.R;
import com.vs98.tsapp.adapter.DeviceListAdapter;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.DeviceManager;
import com.vs98.tsapp.others.MyAppLication;
import com.vs98.tsapp.server.NetworkBroadcastReceiverHelper;
import com.vs98.tsapp.util.AppUtils;
import com.vs98.tsapp.util.FormatUtils;
import com.vs98.vscore.NetUtils;

import java.util.ArrayList;
import java.util.List;

public class OneFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, DeviceListAdapter.DeviceListener, DeviceManager.ConnectionListener {

    private static final String TAG = OneFragment.class.getSimpleName();
    public List<DeviceManager.DeviceInfo> devices;
    public DeviceListAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private ListView listView;
    /**
     * The first visible row, saved each time scrolling stops and reapplied in onResume after the
     * adapter is set again.
     */
    private int scrollPosition;

    private View networkView; //没网

    private NetworkBroadcastReceiverHelper networkHelper;//广播接收器辅助类


    public static OneFragment newInstance() {

        return new OneFragment();
    }

    /**
     * A new helper is created on each call. onPause unregisters it and nulls the field, so a
     * resume and pause pair keeps one registration at a time.
     */
    private void registerNetworkReceiver() {

        networkHelper = new NetworkBroadcastReceiverHelper(getActivity(), new NetworkBroadcastReceiverHelper.OnNetworkStateChangedListener() {
            @Override
            public void onConnected() {
                onNetConnected();
            }

            @Override
            public void onDisConnected() {
                onNetDisconnected();
            }

            // Only the overall connected and disconnected states matter here; the mobile and Wi-Fi
            // callbacks are left empty.
            @Override
            public void onMobConnected() {

            }

            @Override
            public void onWiFiConnected() {

            }
        });
        networkHelper.register();
    }

    private void onNetDisconnected() {

        Log.i(TAG, "onNetDisConnected: ");
        ToastUtils.showShortToast(R.string.remote_playback_net_error);
        networkView.setVisibility(View.VISIBLE);
    }

    private void onNetConnected() {

        Log.i(TAG, "onNetConnected: ");
        networkView.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment1;
    }

    @Override
    public void onItemAction(View view, DeviceManager.DeviceInfo info, int position) {

        if (info != null) {
            String devID = info.getDevID();
            //设备正在升级
            if (MyAppLication.updatingMap.get(devID) != null) {
                boolean update = MyAppLication.updatingMap.get(info.getDevID());

                if (update) {
                    ToastUtils.showShortToast(R.string.gu_update_ing);
                    return;
                }

                if (MyAppLication.updateOfflineMap.get(devID) != null) {
                    boolean offlineWhileUpdating = MyAppLication.updateOfflineMap.get(devID);
                    if (offlineWhileUpdating) {
                        ToastUtils.showShortToast(R.string.gu_update_ing);
                        return;
                    }
                }
            }

            // A connected device opens MainYuvShowUI with its devID and its list position as
            // extras.
            if (info.isConnected()) {

                // A weak password is pointed out, and the device still opens either way.
                if (!FormatUtils.isValidPassword(info.getPass())) {
                    Toast.makeText(getContext(), R.string.main_passWeak, Toast.LENGTH_LONG).show();
                }
                Intent yuvShow = new Intent();
                yuvShow.setClass(getContext(), MainYuvShowUI.class);
                yuvShow.putExtra("devID", info.getDevID());
                yuvShow.putExtra("pos", position);
                getContext().startActivity(yuvShow);

            } else {

                // Known IOTC error codes each map to their own message. Any other code falls back
                // to not-online, except a device that is online but not authorized, which gets
                // main_noUse.
                switch (info.getErrorCode()) {
                    case IOTCAPIs.IOTC_ER_DEVICE_EXCEED_MAX_SESSION:  //连接数达到上限
                        ToastUtils.showShortToast(R.string.main_moreConnect);
                        break;
                    case IOTCAPIs.IOTC_ER_DEVICE_OFFLINE: //设备不在线
                        ToastUtils.showShortToast(R.string.not_online);
                        break;
                    case IOTCAPIs.IOTC_ER_FAIL_CONNECT: //P2P错误
                        ToastUtils.showShortToast(R.string.main_infoError);
                        break;
                    case IOTCAPIs.IOTC_ER_UNKNOWN_DEVICE: //设备不存在
                        ToastUtils.showShortToast(R.string.main_no_exist);
                        break;
                    default:

                        if (info.isOnline()) {//在线 没用
                            if (!info.isAuthorized()) {
                                ToastUtils.showShortToast(R.string.main_noUse);
                                break;
                            }
                        }

                        ToastUtils.showShortToast(R.string.not_online);
                }

            }
        }
    }

    @Override
    public void onDeviceStatusChanged(String devID, String udid, int code) {

    }

    @Override
    public void onDeviceOnlineChanged(String devID, boolean online) {
        // Sets the adapter on the list again and reloads it so the row shows the new online state.
        if (adapter != null) {
            listView.setAdapter(adapter);
            adapter.reload();
        }
        // Upgrade bookkeeping: going offline while updatingMap is true records updateOfflineMap =
        // true. Coming back online clears both flags, but only if updateOfflineMap already has an
        // entry. For example, updating true, then offline, then online ends with both false, so
        // onItemAction lets the device open again; a device that never dropped stays marked as
        // updating.
        if (MyAppLication.updatingMap.get(devID) != null) {
            boolean isUpdating = MyAppLication.updatingMap.get(devID);
            if (isUpdating && !online) {
                MyAppLication.updateOfflineMap.put(devID, true);
            } else if (isUpdating && online) {
                if (MyAppLication.updateOfflineMap.get(devID) != null) {
                    MyAppLication.updateOfflineMap.put(devID, false);
                    MyAppLication.updatingMap.put(devID, false);
                }
            }
        }
    }

    @Override
    protected void onPreLoad() {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_ly);
        // The spinner's start and end offsets are 100 and 200; the first argument scales it as it
        // appears.
        swipeRefresh.setProgressViewOffset(true, 100, 200);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(android.R.color.black, android.R.color.holo_red_light, android.R.color.darker_gray//渐变变化
        );

        listView = (ListView) rootView.findViewById(R.id.listview);

        // The scroll position is saved only when scrolling settles, which avoids updating it for
        // every scroll frame.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    //记录当前第一个可见位置
                    scrollPosition = listView.getFirstVisiblePosition();
                }
            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }

        });
        networkView = rootView.findViewById(R.id.include_home_fragment_network); //无网络

        // The list starts empty, so if the database read throws, the adapter still gets an empty
        // list.
        devices = new ArrayList<>();
        try {
            devices = DeviceManager.getInstance().getDeviceInfos(DBHelper.getInstance(getContext()).findAll(DevItem.class));

        } catch (DbException e) {
            e.printStackTrace();
        }


        // The adapter is built here but is attached to the list only in onResume and
        // onDeviceOnlineChanged.
        adapter = new DeviceListAdapter(activity);//初始化设备列表
        adapter.setDevs(devices);
        adapter.setListener(OneFragment.this);

        if (!AppUtils.isNetworkConnected(activity)) {
            ToastUtils.showShortToast(R.string.net);
        }
    }

    @Override
    protected void onBackgroundLoad() {

    }

    @Override
    protected void onPostLoad() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        // Removes the connection listener that onResume added.
        DeviceManager.getInstance().removeConnectionListener(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The LAN search is stopped on every pause, together with the network receiver.
        NetUtils.lanSearchStop();
        //取消广播接收
        if (networkHelper != null) {
            networkHelper.unregister();
            networkHelper = null;
        }
    }

    @Override
    public void onRefresh() {
        // The list reloads at once, but the spinner and the refresh toast are cleared after a
        // fixed 2000 ms rather than by a completion callback.
        adapter.reload();
        adapter.notifyDataSetChanged();
        swipeRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShortToast(R.string.refresh);
                swipeRefresh.setRefreshing(false);

            }
        }, 2000);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets the no-network view from the current state, which covers any change made while the
        // receiver was unregistered.
        networkView.setVisibility(NetworkUtils.isConnected() ? View.GONE : View.VISIBLE);
        //接收广播
        registerNetworkReceiver();

        // appStarted is cleared here, so the image memory and disk caches are wiped only on the
        // first resume after it is set.
        if (MyAppLication.appStarted) {//启动app
            ImageLoader.getInstance().clearMemoryCache();//清除内存
            ImageLoader.getInstance().clearDiskCache(); //清除本地缓存
            MyAppLication.appStarted = false;
        }


        //重新检查是否连接网络
        if (!NetworkUtils.isConnected()) {
            onNetDisconnected();
        }


        // Sets the adapter on the list again and reloads it each time the fragment resumes.
        if (adapter != null) {
            listView.setAdapter(adapter);
            adapter.reload();
        }

        // Registered on every resume (once) and kept while paused, so an upgrade's offline and
        // online events still reach it; onDestroy removes it.
        DeviceManager.getInstance().addConnectionListener(this);
        // Restores the row saved by the scroll listener after the adapter has been set again.
        if (listView != null) {
            listView.setSelection(scrollPosition);//恢复滚动位置
        }


    }
}
