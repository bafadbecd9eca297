/*
 * Activity for remote playback: the user picks a saved device and a day, the device's recordings
 * for that day are searched and drawn as coloured blocks on a scrollable time axis, and video
 * plays from the time under the screen centre. A device choice (from the popup or the "curdev"
 * extra) posts message 2, which calls searchRecordFile; RecordCallback collects events, turns them
 * into seconds-of-day segments and posts 1 to draw the blocks and start playing. progressRunnable
 * polls the player each second to move the axis, and releasing a drag seeks to the new position.
 * The tag on glVideoView holds the play state: 0 stopped, 1 playing, 2 paused. Views are changed
 * through PlaybackHandler messages.
 */
package com.vs98.tsapp;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.bizs.calendars.DPCManager;
import cn.aigestudio.datepicker.bizs.decors.DPDecor;
import cn.aigestudio.datepicker.bizs.themes.DPTManager;
import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.ScreenUtils;
import com.blankj.utilcode.utils.SizeUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.PlaySDK.GL2JNIViewGesture;
import com.vs98.tsapp.adapter.DevAdapter;
import com.vs98.tsapp.bean.TimeDistance;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.DeviceManager;
import com.vs98.tsapp.manager.tutk.CppStruct;
import com.vs98.tsapp.others.DatePickListener;
import com.vs98.tsapp.others.ObservableScrollView;
import com.vs98.tsapp.others.RemoteAVPlayer;
import com.vs98.tsapp.others.TimeView;
import com.vs98.tsapp.others.TsappGLViewType;
import com.vs98.tsapp.util.AppUtils;
import com.vs98.tsapp.util.ColorDividerDecoration;
import com.vs98.tsapp.util.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 远程回放界面
 */
public class RemotePlayBackActivity extends TsclientBaseActivity implements View.OnClickListener,
        DeviceManager.ConnectionListener,DeviceManager.PlayListener,ObservableScrollView.ScrollViewListener {

    private final static String TAG = RemotePlayBackActivity.class.getSimpleName();

    /**
     * Every delayed or cross-thread step (search, draw, progress, drag end, popup retry) goes
     * through this handler's numbered messages.
     */
    private PlaybackHandler handler;
    /**
     * Raw search results, appended by RecordCallback.onFetch; the callback holds this same list
     * object, so it is only cleared in place.
     */
    private List<CppStruct.SAvEvent> avEvents;
    /**
     * Day segments in seconds since the start of the searched day, in the order the search
     * returned them; shared with RecordCallback by reference like avEvents.
     */
    private List<TimeDistance> timeDistances;
    private RecordCallback recordCallback;    // 录像搜索回调

    /**
     * Selected position in milliseconds since the start of the searched day, taken from the axis
     * scroll or from a segment start.
     */
    private long currentMillis;
    private boolean touching;               // 用户是否在触摸时间轴的标记
    /**
     * Compared with the current scroll X every 100 ms after a touch ends; an unchanged value means
     * the fling has stopped.
     */
    private int lastScrollX;              // 滑动视图上一个X坐标数值，初始值为0
    /**
     * Index of the segment played after drawing; resetPlayback(false) sets it back to 0 before
     * each search.
     */
    private int selectedIndex = 0;        // 选中的时间片的索引号
    /**
     * Set when the connection reports state 1; only then may progressRunnable treat PlayerIsOver
     * as the end of playback.
     */
    private boolean playerReady;            // 媒体播放器初始化完成标记
    /**
     * Makes the device popup open automatically on the first resume only.
     */
    private boolean firstResume = true;
    /**
     * Searched day; month is 1-based here, so it is shifted by one whenever it goes to or comes
     * from Calendar.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Seconds for midnight of the searched day plus the fixed 8-hour offset; subtracted from
     * player times and event times to get seconds of the day.
     */
    private long baseTime;
    private DatePicker datePicker;

    // 界面控件
    private ImageView playButton;          // 播放按钮
    private CheckBox voiceCheckBox;          // 声音开启/关闭切换开关
    private TextView addDevView;
    private TextView curTimeView;
    private TextView curDateView;             // 当前所选择日期
    private LinearLayout coverLayout;            // 时间轴和录像文件块视图
    private LinearLayout funBar;                 // 功能按钮栏
    private TsappGLViewType glViewType;              // GL视图类型切换控件
    private RelativeLayout glViewContainer;// GL视图容器
    private TimeView timeView;                    // 时间轴
    private RelativeLayout timeViewWrapper;      // 视频时间轴容器
    private Runnable progressRunnable;            // 视频播放进度对应的时间轴同步更新进度
    private ObservableScrollView horizontalScrollView;
    private RemoteAVPlayer playController;
    /**
     * Saved device currently chosen; null until one is picked or passed in through the intent.
     */
    private DevItem curDevItem;
    /**
     * Replaced by a new window on each showPlaybackPopup call; onKeyDown checks it to decide
     * whether Back closes the popup or the screen.
     */
    private PopupWindow popupWindow;
    private DeviceManager.DeviceInfo curDevice;// 当前设备句柄
    @Override
    public int getLayoutId() {
        return R.layout.activity_video_playback;
    }
    /**
     * -1 when the current handle has no GL type; otherwise the handle's type, passed to the
     * renderer and the type control.
     */
    private int glType = -1;
    private GL2JNIViewGesture glVideoView;
    /**
     * Bottom-right placement shared by the GL type control, built in loadData before initGLView
     * first uses it.
     */
    private RelativeLayout.LayoutParams buttonLayoutParams;
    /**
     * Holds both the axis view and the block layout, which share width and margins so blocks line
     * up with the axis.
     */
    private RelativeLayout timeContainer;

    @Override
    public void onConnectionState(final int state) {
        if(state == 1){

            playerReady = true;

        }else{

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShortToast(R.string.remote_playback_net_error);
                    resetPlayback(true);
                }
            });

        }
    }

    /**
     * Starts a new remote stream at the given time of the searched day. Pending progress polls are
     * removed first so only one polling loop runs. Without a network nothing starts; on failure
     * the video view is hidden. On success the view is marked playing (tag 1) and polling starts
     * at once.
     */
    public void playAt(CppStruct.STimeDay day) {  //点击时间回调过来的

        handler.removeCallbacks(progressRunnable);

        if (curDevItem != null && glVideoView != null) {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showShortToast(R.string.no_network);
                return;
            }
            playController.setVolume(voiceCheckBox.isChecked());
            if (!playController.startPlay(curDevItem, day, this)){
                Log.i(TAG, "请求视频失败");
                glVideoView.setVisibility(View.GONE);
            }else {
                // The clip mode comes from the handle's GL type plus one, or 0 when the handle has
                // none.
                AVPlaySDK.getInstance().PlayerClipVideo(playController.getPlayerHandle(),curDevice.hasGlType() ? curDevice.getGlType() + 1 : 0,0,0);
                glVideoView.setVisibility(View.VISIBLE);
                glVideoView.setTag(1);
                playButton.setImageResource(R.drawable.pause);//开始播放
                handler.postDelayed(progressRunnable, 0L);
                Log.i(TAG, "请求视频成功，请等待...");
                addDevView.setVisibility(View.GONE);
            }
        } else {
            Log.i(TAG, "attachData: receiveBean or glview is empty!");
        }

    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

        if (x > timeView.getSpace() && x < timeView.getTimeViewWidth() - timeView.getSpace()) {
            currentMillis = timeView.pixelsToSeconds(x) * 1000;
            curTimeView.setText(formatTime(currentMillis));
        } else {
            curTimeView.setText("00:00:00");
        }
    }

    @Override// 设备状态信息
    public void onDeviceStatusChanged(String userId, String info, int status) {

        if (curDevItem != null && curDevItem.getDevID().equals(userId))
            handler.sendEmptyMessage(7);
    }

    @Override
    public void onDeviceOnlineChanged(String userId, boolean state) {

    }

    /**
     * Static and holding the activity only weakly, so queued messages do not keep a finished
     * activity alive; messages run on the looper of the thread that builds it.
     */
    private static class PlaybackHandler extends Handler {

        private WeakReference<RemotePlayBackActivity> weakReference;

        public PlaybackHandler(RemotePlayBackActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the activity is collected, messages are dropped silently.
            RemotePlayBackActivity activity = weakReference.get();
            if (activity != null) {
                activity.dispatchMessage(msg);
            }
        }
    }

    @Override
    public void initView() {

        // Every other method posts to this handler, so it must exist before the first message is
        // sent.
        handler = new PlaybackHandler(this);

        super.setMiddleText(R.string.main_remotePlay);
        super.setRightImage(R.drawable.add_dev_m);
        super.getRightImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlaybackPopup(getMiddleText());//顶部右上角+显示
            }
        });
    }

    @Override
    public void loadData() {

        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The add-device prompt is hidden while a stream plays and shown again by resetPlayback.
        addDevView = (TextView) findView(R.id.add_play_back_dev);
        addDevView.setOnClickListener(this);

        findView(R.id.remote_to_capture).setOnClickListener(this);

        playButton = (ImageView) findView(R.id.remote_to_play);
        voiceCheckBox = (CheckBox) findView(R.id.remote_play_voice);

        playButton.setOnClickListener(this);
        voiceCheckBox.setOnClickListener(this);

        initButtonParams();

        timeContainer = (RelativeLayout) findView(R.id.timeViewCont);
        horizontalScrollView = (ObservableScrollView) findView(R.id.horizontalScrollView);
        curTimeView = (TextView) findView(R.id.curTime);
        curDateView = (TextView) findView(R.id.curDate);

        curDateView.setOnClickListener(this);

        funBar = (LinearLayout) findView(R.id.remote_play_fun_bar);
        timeViewWrapper = (RelativeLayout) findView(R.id.timeViewcontainer);

        glVideoView = (GL2JNIViewGesture) findViewById(R.id.glVideo1);
        // Tag 0 marks the player as stopped; the play button reads this tag.
        glVideoView.setTag(0);
        glViewContainer = (RelativeLayout) findView(R.id.openGlView);// 获取gl容器

        coverLayout = new LinearLayout(this);
        // The axis view is created before setFullscreen, which reads its width for the layout
        // parameters.
        timeView = new TimeView(this);

        // 设置全屏
        setFullscreen(ScreenUtils.isLandscape());

        // The axis is added first and setupCoverLayout adds the block layout after it, so the
        // blocks are drawn over the axis.
        timeContainer.addView(timeView);


        horizontalScrollView.setScrollViewListener(this);
        setupCoverLayout();
    }

    @Override
    public void initListener() {
        // These two lists are handed to RecordCallback below and must keep their identity for the
        // whole activity's life.
        avEvents = new ArrayList<>();
        timeDistances = new ArrayList<>();

        DeviceManager.getInstance().addConnectionListener(this);

        // The player draws into glVideoView, so loadData must have found that view before this
        // runs.
        playController = new RemoteAVPlayer(glVideoView, this);

        // 设置默认日期为当前时间
        Calendar calendar = Calendar.getInstance();
        setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

        // 录像搜索结果回调
        recordCallback = new RecordCallback(this, avEvents, timeDistances);

        // Polls the player every 1000 ms. The player time minus baseTime gives seconds of the day,
        // sent as arg2 of message 3. For example a reported time of baseTime + 3725 gives 3725,
        // shown as 01:02:05. A non-positive time is only logged and polling goes on.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // End of playback is checked only once the connection is ready; then polling stops
                // and message 5 resets the screen but keeps the blocks.
                if (playerReady && AVPlaySDK.getInstance().PlayerIsOver(playController.getPlayerHandle()) == 1) {
                    handler.removeCallbacks(progressRunnable);
                    handler.sendEmptyMessage(5);
                } else {
                    int playTime = AVPlaySDK.getInstance().PlayerGetCurrentTime(playController.getPlayerHandle());
                    if (playTime > 0) {
                        playTime -= baseTime;
                        Message message = handler.obtainMessage();
                        message.what = 3;
                        message.arg2 = playTime;
                        handler.sendMessage(message);
                    } else {
                        Log.i(TAG, "run: PlayerGetCurrentTime is incorrect");
                    }
                    handler.postDelayed(this, 1000);
                }

            }
        };

        // 时间轴滚动触摸处理
        horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down sets touching so progress updates stop moving the axis under the finger; up
                // starts the 100 ms check in message 4. Returning false lets the scroll view still
                // scroll and fling.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touching = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        handler.sendMessageDelayed(handler.obtainMessage(4, v), 100);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Runs every numbered message on the handler thread: 1 draw blocks, 2 search, 3 progress, 4
     * drag end, 5 end of playback, 6 popup retry, 7 device status change, 8 no records.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1:
                drawRecordCovers();
                break;
            case 2:
                searchRecordFile(curDevItem);
                break;
            case 3:
                int position = msg.arg2;
                byte hour = hourOf(position);
                byte minute = minuteOf(position);
                byte second = secondOf(position);

                // Progress neither scrolls the axis nor overwrites the time label while the user
                // is dragging.
                if (!touching) {
                    horizontalScrollView.scrollTo(timeView.secondsToPixels(position, true) + timeView.getSpace(), 0);
                }

                if (!touching) {
                    showTime(hour, minute, second);
                }
                break;
            case 4:
                HorizontalScrollView scrollView = (HorizontalScrollView) msg.obj;
                // Rechecks every 100 ms until two checks read the same scroll X. Then a position
                // outside all segments stops playback, and a position in a gap jumps ahead. For
                // example, with segments [3600,7200) and [9000,10800) and a stop at 8000 s, index
                // 1 is found and playback seeks to 9000 s.
                if (lastScrollX == scrollView.getScrollX()) {
                    touching = false;
                    int index = findTimeDistanceIndex(currentMillis);
                    if (index == -1) {
                        resetPlayback(true);
                    } else {
                        if (timeDistances.get(index).startTime * 1000L > currentMillis) {
                            // 当前开始时间没有画面，跳转至下一段开始时间播放
                            currentMillis = timeDistances.get(index).startTime * 1000L;
                        }
                        seekTo(currentMillis);
                        // After the seek a paused stream is resumed; a playing or stopped one is
                        // left as is.
                        resumePlayback();
                    }
                } else {
                    handler.sendMessageDelayed(handler.obtainMessage(4, scrollView), 100);
                    lastScrollX = scrollView.getScrollX();
                }
                break;
            case 5: // try to play over, restore default state.
                resetPlayback(true);
                break;
            case 6:
                showPlaybackPopup(getMiddleText());//顶部右上角+显示
                break;
            case 7:
                ToastUtils.showShortToast(R.string.remote_playback_net_error);
                resetPlayback(true);
                break;
            case 8:
                ToastUtils.showShortToast(R.string.remote_playback_no_video_record);
                break;
        }
    }

    // 显示视频回放popupWindow
    private void showPlaybackPopup(View parent) {
        // A new popup is built on every call; the date shown in it starts as the current date
        // label.
        final View view = getLayoutInflater().inflate(R.layout.activity_remote_play_back, null);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        final TextView endTimeView = (TextView) view.findViewById(R.id.endTime);
        RelativeLayout timeLayout = (RelativeLayout) view.findViewById(R.id.Rel_endTime);

        endTimeView.setText(curDateView.getText().toString());
        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup's date picker only edits the popup's text (updateCurrent false); a
                // search runs once a device is clicked.
                showDatePicker(endTimeView, false);
            }
        });

        RecyclerView devList = (RecyclerView) view.findViewById(R.id.dev_list);

        // showAtLocation can throw while the window is not yet attached; any earlier retry is
        // removed so only one retry message is queued.
        if (!popupWindow.isShowing()) {
            try {
                popupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
            } catch (Exception e) {
                // 窗口尚未就绪时稍后重试
                handler.removeMessages(6);
                handler.sendEmptyMessageDelayed(6, 100);
                return;
            }
        }
        view.findViewById(R.id.pop_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) popupWindow.dismiss();
            }
        });

        // If reading the stored devices fails, devs stays null and is passed to the adapter as it
        // is.
        List<DevItem> devs = null;
        DbUtils dbUtils = DBHelper.getInstance(this);

        try {
            devs = dbUtils.findAll(DevItem.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        DevAdapter devAdapter = new DevAdapter(devs, new DevAdapter.DevListener() {
            @Override
            public void onDevClick(DevItem item) {
                // The popup text has the form year-month-day, from setDate or the picker, and is
                // split on '-' into the day fields.
                String date = endTimeView.getText().toString().trim();
                String[] time = date.split("-");
                year = Integer.parseInt(time[0]);
                month = Integer.parseInt(time[1]);
                day = Integer.parseInt(time[2]);
                curDateView.setText(endTimeView.getText().toString());

                curDevItem = item;
                // The old handle is released before a device handle is made for the new device;
                // message 2 then runs the search.
                DeviceManager.getInstance().releaseHandle(curDevice);
                curDevice = DeviceManager.getInstance().createDeviceHandle(curDevItem);
                handler.sendEmptyMessage(2);
                popupWindow.dismiss();
            }
        });

        devList.setLayoutManager(new LinearLayoutManager(this));
        devList.addItemDecoration(new ColorDividerDecoration(this, LinearLayoutManager.VERTICAL));
        devList.setAdapter(devAdapter);

        // These run when the popup is built before any device is chosen, so a popup dismissed
        // without a choice keeps the searched day. The click handler above then overwrites them
        // with the picked date.
        if (curDevItem == null) {
            Calendar instance = Calendar.getInstance();
            year = instance.get(Calendar.YEAR);
            month = instance.get(Calendar.MONTH) + 1;
            day = instance.get(Calendar.DAY_OF_MONTH);
        }
    }

    /**
     * Expects text of the form year-month-day. Month and day are re-read as numbers, so "05"
     * becomes "5", and that string marks the one day drawn with a red circle. The picker opens on
     * that year and month. When updateCurrent is true a picked day also sets the day fields and
     * posts 2 for a new search; in every case the picked text is written back and the dialog
     * closes.
     */
    private void showDatePicker(final TextView textView, final boolean updateCurrent) {
        if (textView == null) return;

        String date = textView.getText().toString();
        String[] str = date.split("-");
        str[1] = "" + Integer.valueOf(str[1]);
        str[2] = "" + Integer.valueOf(str[2]);

        String dateStr = str[0] + "-" + str[1] + "-" + str[2];

        final List<String> list = new ArrayList<>();
        list.add(dateStr);

        DPTManager.getInstance().initCalendar(new DatePickListener(this));
        DPCManager.getInstance().setDecorBG(list);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Integer.valueOf(str[0]), Integer.valueOf(str[1]) - 1, Integer.valueOf(str[2]));
        datePicker = new DatePicker(this);
        datePicker.setFestivalDisplay(false);
        datePicker.setTodayDisplay(false);
        datePicker.setDPDecor(new DPDecor() {
            @Override
            public void drawDecorBG(Canvas canvas, Rect rect, Paint paint) {
                paint.setColor(Color.RED);
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2.0F, paint);
            }
        });
        datePicker.setDate(Integer.parseInt(str[0]), Integer.parseInt(str[1]));
        datePicker.setMode(DPMode.SINGLE);
        datePicker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
            @Override
            public void onDatePicked(String data) {
                if (updateCurrent) {
                    String[] time = data.split("-");
                    year = Integer.parseInt(time[0]);
                    month = Integer.parseInt(time[1]);
                    day = Integer.parseInt(time[2]);
                    handler.sendEmptyMessage(2);
                }
                textView.setText(data);
                alertDialog.dismiss();
            }
        });
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialog.getWindow().setContentView(datePicker, layoutParams);
        alertDialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Moves an open stream to millis. Without a play handle it starts a fresh stream through
     * seekToCurrent, which reads currentMillis instead of millis. For example millis 3,725,000
     * gives 3725 s, so hour 1, minute 2, second 5.
     */
    private void seekTo(long millis) {
        if (playController.getPlayHandle() == null) {    // 播放句柄失效，重新生成句柄，同时更新播放位置
            seekToCurrent();
            return;
        }

        CppStruct.STimeDay sTimeDay = new CppStruct.STimeDay();
        int seconds = (int) (millis / 1000);
        sTimeDay.year = (short) year;
        sTimeDay.month = (byte) month;
        sTimeDay.day = (byte) day;
        sTimeDay.hour = hourOf(seconds);
        sTimeDay.minute = minuteOf(seconds);
        sTimeDay.second = secondOf(seconds);

        int x = timeView.secondsToPixels(seconds, true);

        // 更新时间滚动条的显示位置
        horizontalScrollView.scrollTo(x + timeView.getSpace(), 0);
        Log.i(TAG, "下一段或者本段seek的时间: " + formatDay(sTimeDay));

        // The remote seek gets both the time struct and its timestamp with the same 8-hour offset
        // used for baseTime.
        if (DeviceManager.getInstance().seekRemoteTime(playController.getPlayHandle(), sTimeDay,
                toTimestamp(sTimeDay.year, sTimeDay.month, sTimeDay.day,
                        sTimeDay.hour, sTimeDay.minute, sTimeDay.second, 8 * 60 * 60))) {

            // On success the local buffer is cleared and polling resumes after 3 s instead of at
            // once.
            AVPlaySDK.getInstance().PlayerClearBuffer(playController.getPlayerHandle());
            handler.removeCallbacks(progressRunnable);
            handler.postDelayed(progressRunnable, 3000);

        } else {
            Log.i(TAG, "seekRemotTime: fail");
        }
    }

    /**
     * Runs on message 2. initGLView reads the device handle's GL type before that handle is
     * released and replaced by a search handle below. resetPlayback(false) empties the lists that
     * RecordCallback fills, so old results never mix with the new day.
     */
    private void searchRecordFile(DevItem curDevItem) {
        initGLView();
        // 每次搜索前，必须重置播放对象和播放视图
        resetPlayback(false);

        // 搜索的录像文件以一天为单位，时间值元素从年、月、日、时、分、秒组成。设置一天的第一秒开始
        CppStruct.STimeDay searchTimeDay = new CppStruct.STimeDay();
        searchTimeDay.year = (short) year;
        searchTimeDay.month = (byte) month;
        searchTimeDay.day = (byte) day;

        // Midnight of the searched day; everything later is measured in seconds from this value.
        baseTime = toTimestamp(searchTimeDay.year, searchTimeDay.month, searchTimeDay.day, 0, 0, 0, 8 * 60 * 60);

        Log.i(TAG, "searchFile: " + searchTimeDay.year + "-" + searchTimeDay.month + "-" + searchTimeDay.day);

        // 先关闭上次的搜索句柄
        DeviceManager.getInstance().releaseHandle(curDevice);
        // After this, curDevice is the search handle; playAt and initGLView later read its GL
        // type.
        curDevice = DeviceManager.getInstance().createSearchHandle(curDevItem);

        if (!DeviceManager.getInstance().searchRecords(curDevice, searchTimeDay, recordCallback)) {
            ToastUtils.showShortToast(R.string.reomte_playback_retry_search_record_file);
        }
    }

    /**
     * 设置全屏显示
     *
     * @param isFullscreen 是否全屏显示
     */
    private void setFullscreen(boolean isFullscreen) {
        // In fullscreen the GL container fills the screen. Otherwise it is fixed at 280 dp below a
        // 50 dp top margin.
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Axis margins of half the screen width on both sides put the axis's zero point at the
        // screen centre when scrolled to 0.
        RelativeLayout.LayoutParams timeViewLayoutParams = new RelativeLayout.LayoutParams(timeView.getTimeViewWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        if (isFullscreen) {
            super.getTitleBar().setVisibility(View.GONE);
            funBar.setVisibility(View.GONE);
            layoutParams.setMargins(0, 0, 0, 0);
            timeViewWrapper.setVisibility(View.GONE);
        } else {
            super.getTitleBar().setVisibility(View.VISIBLE);
            funBar.setVisibility(View.VISIBLE);
            layoutParams.setMargins(0, SizeUtils.dp2px(50.0F), 0, 0);
            height = SizeUtils.dp2px(280.0F);
            timeViewWrapper.setVisibility(View.VISIBLE);
        }

        timeViewLayoutParams.setMargins(metrics.widthPixels / 2, 0, metrics.widthPixels / 2, 0);
        timeView.setLayoutParams(timeViewLayoutParams);// 更新视图

        layoutParams.height = height;
        glViewContainer.setLayoutParams(layoutParams);// 更新视图
    }

    // 查找时间所在的时间片索引，处于两段之间时返回下一段
    private int findTimeDistanceIndex(long millis) {
        // Returns -1 for an empty list, a non-positive time, a time before the first start or
        // after the last end. Inside [start, end) the segment's index is returned; in a gap, the
        // next one. A time equal to the last segment's end passes the range check but matches no
        // branch, so it also gives -1.
        if (timeDistances == null || timeDistances.size() == 0 || millis <= 0) return -1;
        long currentSecond = millis / 1000;
        if (currentSecond < timeDistances.get(0).startTime || currentSecond > timeDistances.get(timeDistances.size() - 1).endTime)
            return -1;

        for (int i = 0; i < timeDistances.size(); ++i) {
            if (currentSecond >= timeDistances.get(i).startTime && currentSecond < timeDistances.get(i).endTime) {
                return i;
            } else if (i != timeDistances.size() - 1 && currentSecond >= timeDistances.get(i).endTime && currentSecond < timeDistances.get(i + 1).startTime) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * Used only for log output.
     */
    private String formatDay(CppStruct.STimeDay day) {
        if (day == null) {
            return "Null";
        } else {
            return String.format("%d-%02d-%02d %02d:%02d:%02d", day.year, day.month, day.day, day.hour, day.minute, day.second);
        }
    }

    // 切换窗口全屏标志
    private void setFullscreenFlag(boolean on) {
        // Toggles only the window's fullscreen flag; the layout is changed separately in
        // setFullscreen.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (on) {
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getWindow().setAttributes(lp);
    }

    private void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        // Month is expected 1-based here; the label uses the same form that the popup and date
        // picker split back into numbers.
        curDateView.setText(String.format("%d-%02d-%02d", year, month, day));
    }

    // 获取小时
    private byte hourOf(long second) {
        // Seconds of a day stay below 86400, so hour stays at most 23 and fits a byte; 3725 s
        // gives 1.
        return (byte) (second / 3600);
    }

    // 获取分钟
    private byte minuteOf(long second) {
        // 3725 s gives 3725 % 3600 = 125, then 125 / 60 = 2.
        return (byte) (second % 3600 / 60);
    }

    // 获取秒
    private byte secondOf(long second) {
        // 3725 s gives 3725 % 60 = 5.
        return (byte) (second % 60);
    }

    //init Button Params
    private void initButtonParams() {
        // Used by initGLView when it first adds the GL type control to the video container.
        buttonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.setMargins(0, 0, DensityUtil.dp2px(this, 10.0F), 0);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }

    /**
     * The only caller passes a non-negative index from findTimeDistanceIndex. The segment becomes
     * selected and a new stream starts at its start, not at the exact scrolled time.
     */
    private void seekToDistance(int index) {
        if (selectedIndex == timeDistances.size() - 1) {
            selectedIndex = 0;
        }
        if (index < 0) {
            index = selectedIndex++;
        }
        selectedIndex = index;
        if (timeDistances.isEmpty()) {
            return;
        }
        // startTime is in seconds of the day; currentMillis holds milliseconds.
        currentMillis = timeDistances.get(selectedIndex).startTime * 1000;
        seekToCurrent();
    }

    // 格式化当前滚动条时间值
    private String formatTime(long millis) {
        // A negative time gives an empty string; 3,725,000 ms gives "01:02:05".
        String result = "";
        long totalSeconds = millis / 1000;
        if (totalSeconds >= 0) {
            byte hour = hourOf(totalSeconds);
            byte minute = minuteOf(totalSeconds);
            byte second = secondOf(totalSeconds);
            result = String.format("%02d:%02d:%02d", hour, minute, second);
        }
        return result;
    }

    /**
     * Runs on message 1. The block layout lays out children one after another, so each block's
     * left margin is its absolute start in pixels minus the pixel end of the previous block. Gaps
     * shorter than the axis's minimum span are closed so the block starts where the previous one
     * ended. A block overlapping the previous one loses the overlap from its width. After drawing,
     * playback starts from the selected segment's start.
     */
    private void drawRecordCovers() {
        long itemEndTime = 0;               // 坐标系里从开始零点到上一录像文件结束时刻之间的时间差
        long lastEndMargin = 0;        // 坐标系里从开始零点到上一录像文件结束时刻的总实际像素

        coverLayout.removeAllViews();

        for (int i = 0; i < timeDistances.size(); ++i) {
            TimeDistance distance = timeDistances.get(i);

            long currentStartTime = distance.startTime;
            // 距离太短的时间片段，补齐
            if (currentStartTime - itemEndTime < timeView.getMinSpan()) {
                currentStartTime = itemEndTime;
            }

            timeView.secondsToPixels(currentStartTime - itemEndTime, true);

            // 计算当前录像块在视图里的起始位置到开始零点的总实际像素值
            int marginLeft = timeView.secondsToPixels(currentStartTime, true) + timeView.getSpace();

            // coverLayout添加录像文件块视图
            View view = new View(this);
            // 计算当前录像块长度时间
            long timeLength = distance.endTime - currentStartTime;
            // 计算当前录像块显示宽度
            int viewWidth = timeView.secondsToPixels(timeLength, false);

            // 保存当前录像块结束时刻时间点
            itemEndTime = distance.endTime;

            // 计算当前录像块左边距时需要考虑上一个录像块的结束时间到上一个零点的总实际像素值
            marginLeft -= lastEndMargin;

            Log.i(TAG, String.format("DrawRecordCoverView: index:%d, last:%d, margin:%d, abs pos:%d", i, lastEndMargin, marginLeft, marginLeft + lastEndMargin));
            if (marginLeft < 0) {
                viewWidth += marginLeft;
                marginLeft = 0;
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(viewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(marginLeft, 0, 0, 0);
            view.setLayoutParams(layoutParams);

            // Segments whose event value is non-zero get the alarm colour; the rest get the normal
            // colour.
            if (distance.isAlarm) {
                view.setBackgroundColor(ContextCompat.getColor(this, R.color.alert_remote_playback));
            } else {
                view.setBackgroundColor(ContextCompat.getColor(this, R.color.normal_remote_playback));
            }

            coverLayout.addView(view);
            // 保存当前录像块实际结束时刻0点的总像素位置
            lastEndMargin += marginLeft + viewWidth;
            Log.i(TAG, String.format("DrawRecordCoverView: margin:%d, 录像长度:%dsec,画面长度:%d, bt:%d, ed:%d", marginLeft, timeLength, viewWidth, distance.startTime, distance.endTime));
        }

        if (!timeDistances.isEmpty()) {
            // selectedIndex is 0 after each search, so this is normally the first segment's start.
            currentMillis = timeDistances.get(selectedIndex).startTime * 1000;
        }

        seekToCurrent();
    }

    @TargetApi(17)
    private void setupCoverLayout() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // 初始化RelativeLayout布局参数，宽度由录像总时间长度计算得出
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(timeView.getTimeViewWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
        // 左右外边距设置为屏幕宽度的1/2，是为了时间轴视图的第一个零点对齐屏幕中央
        params.setMargins(metrics.widthPixels / 2, 0, metrics.widthPixels / 2, 0);
        params.addRule(RelativeLayout.LEFT_OF);
        coverLayout.setLayoutParams(params);
        timeContainer.addView(coverLayout);
    }

    private void onPlayButtonClick() {
        // Stopped (tag 0): a time inside a segment or in a gap restarts from that segment's start;
        // any other time goes to seekTo, which starts a fresh stream when there is no handle.
        // Playing (tag 1): pauses both the remote stream and the local player. Any other tag:
        // resumes.
        if ((Integer) glVideoView.getTag() == 0) {
            if (findTimeDistanceIndex(currentMillis) != -1) {
                seekToDistance(findTimeDistanceIndex(currentMillis));
            } else {
                seekTo(currentMillis);
            }
        } else if (((Integer) glVideoView.getTag()) == 1) {
            // The button changes to paused only when the remote pause succeeds; a failed local
            // state change is only logged.
            if (DeviceManager.getInstance().pausePlayback(playController.getPlayHandle(), true)) {
                if (AVPlaySDK.getInstance().PlayerSetPlayState(playController.getPlayerHandle(), 2) < 0) {
                    Log.i(TAG, "PlayerSetPlayState fail !");
                }
                updatePlayButton(false);
            }
        } else {
            resumePlayback();
        }
    }

    private void resumePlayback() {
        //judge pause state for resume video play
        if (((Integer) glVideoView.getTag()) == 2) {
            if (DeviceManager.getInstance().pausePlayback(playController.getPlayHandle(), false)) {
                if (AVPlaySDK.getInstance().PlayerSetPlayState(playController.getPlayerHandle(), 1) < 0) {
                    Log.i(TAG, "PlayerSetPlayState fail !");
                }
                updatePlayButton(true);
            }
        }
    }

    private void seekToCurrent() {
        // Builds the time from the day fields and currentMillis, moves the axis there, then opens
        // a new stream with playAt.
        int second = (int) (currentMillis / 1000);

        CppStruct.STimeDay sTimeDay = new CppStruct.STimeDay();
        sTimeDay.year = (short) year;
        sTimeDay.month = (byte) month;
        sTimeDay.day = (byte) day;
        sTimeDay.hour = hourOf(second);
        sTimeDay.minute = minuteOf(second);
        sTimeDay.second = secondOf(second);

        int x = timeView.secondsToPixels(second, true);

        // 更新时间滚动条的显示位置
        horizontalScrollView.scrollTo(x + timeView.getSpace(), 0);

        Log.i(TAG, "第一段开始的时间: " + formatDay(sTimeDay));

        playAt(sTimeDay);//seak到此
    }

    private void showTime(int hour, int minute, int second) {
        if (curTimeView != null) {
            curTimeView.setText(String.format("%02d:%02d:%02d", hour, minute, second));
        }
    }

    private void updatePlayButton(boolean isPlaying) {
        // Keeps the tag and icon in step: tag 1 with the pause icon, tag 2 with the play icon.
        if (isPlaying) {
            glVideoView.setTag(1);
            playButton.setImageResource(R.drawable.pause);
        } else {
            glVideoView.setTag(2);
            playButton.setImageResource(R.drawable.play);
        }
    }

    /**
     * false is used before a new search and also drops the day's events, segments, selection and
     * blocks. true stops playback but keeps the blocks, so the user can pick another time.
     */
    private void resetPlayback(boolean needClearCover) {
        if (!needClearCover) {
            // Cleared in place, because RecordCallback holds these same list objects.
            avEvents.clear();
            timeDistances.clear();
            selectedIndex = 0;
            coverLayout.removeAllViews();
        }
        // The progress poll keeps running after a reset; with playerReady false it no longer
        // checks for the end of playback.
        playController.stopPlay();
        glVideoView.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.play);
        addDevView.setVisibility(View.VISIBLE);
        glVideoView.setTag(0);
        playController.setVolume(false);
        voiceCheckBox.setChecked(false);
        playerReady = false;
    }

    /**
     * Builds the timestamp in the device's default time zone, in seconds, then adds offsetSeconds.
     * Because baseTime uses the same offset, differences from it give plain seconds of the day.
     */
    public static long toTimestamp(int year, int month, int date, int hourOfDay, int minute, int second, int offsetSeconds) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(year, month - 1, date, hourOfDay, minute, second);
        return calendar.getTimeInMillis() / 1000 + offsetSeconds;
    }

    /**
     * Same as the other overload but reads the fields from the struct; its month is 1-based, hence
     * the minus one. RecordCallback uses it with the same 8-hour offset, so a recording at
     * 01:00:00 of the searched day gives 3600 after subtracting baseTime.
     */
    public static long toTimestamp(CppStruct.STimeDay day, int offsetSeconds) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(day.year, day.month - 1, day.day, day.hour, day.minute, day.second);
        return calendar.getTimeInMillis() / 1000 + offsetSeconds;
    }

    /**
     * Lets RecordCallback post messages 1 and 8 through the activity it holds weakly.
     */
    public PlaybackHandler getHandler() {
        return handler;
    }

    /**
     * 根据当前设备初始化GL视图类型
     */
    public void initGLView() {

        if (curDevice != null && curDevice.hasGlType()) {
            glType = curDevice.getGlType();
        } else {
            glType = -1;
        }

        // The renderer is set up with glType, or -1 when the current handle has none.
        glVideoView.renderer.setGLType(glType);// 初始化opengl
        Log.i(TAG, "glViewTypeInit: " + glType);

        // 初始化
        if (glViewType == null) {
            glViewType = new TsappGLViewType(this);
            glViewContainer.addView(glViewType, buttonLayoutParams);
        }
        glViewType.setUiGLView(glVideoView);// 设置gl view
        glViewType.setGLType(glType);
        glViewType.refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tsclient_right_img:   // 顶部栏添加设备，右边显示添加图像
            case R.id.add_play_back_dev:
                showPlaybackPopup(super.getTitleBar());
                break;
            case R.id.remote_to_capture:   // 抓拍功能
                playController.capturePicture(AppUtils.getMediaDirectory(AppUtils.MediaType.VS98_MEDIA_PICTURE));
                break;
            case R.id.remote_to_play:   // 播放/暂停
                onPlayButtonClick();
                break;
            case R.id.remote_play_voice:   // 声音开启/关闭
                // If sound cannot be turned on, the box is unticked again so it matches the
                // player.
                if (voiceCheckBox.isChecked()) {
                    if (!playController.setVolume(true)) {
                        voiceCheckBox.setChecked(false);
                    }
                } else {
                    playController.setVolume(false);
                }
                break;
            case R.id.curDate:   //日期时间点击
                showDatePicker(curDateView, true);
                break;
            case R.id.tsclient_left_img:
                // Polling is removed before finishing so no progress message arrives after the
                // player stops.
                playController.stopPlay();
                handler.removeCallbacks(progressRunnable);
                finish();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setFullscreen(ScreenUtils.isLandscape());
        setFullscreenFlag(ScreenUtils.isLandscape());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the listener added in initListener and drops every queued callback and message so
        // none runs after destroy.
        playController.stopPlay();
        DeviceManager.getInstance().removeConnectionListener(this);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the popup when it is showing, and otherwise stops playback and leaves. Other
        // keys, such as volume, are handled as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupWindow == null || !popupWindow.isShowing()) {
                playController.stopPlay();
                finish();
            } else {
                popupWindow.dismiss();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause releases the handle; onResume makes a new one only when the intent carries a
        // device.
        DeviceManager.getInstance().releaseHandle(curDevice);
    }

    @Override
    protected void onResume() {
        // Unless the intent asks for playback of the current device, the device popup opens 50 ms
        // after the first resume; if the window is not ready, message 6 retries it.
        if (firstResume && !getIntent().getBooleanExtra("currentDevPlayback", false)) {
            handler.sendEmptyMessageDelayed(6, 50);//顶部右上角+显示
            firstResume = false;
        }
        // A device passed in the intent is searched again on every resume, always for today's
        // date.
        curDevItem = (DevItem) getIntent().getSerializableExtra("curdev");
        if (curDevItem != null) {
            DeviceManager.getInstance().releaseHandle(curDevice);
            curDevice = DeviceManager.getInstance().createDeviceHandle(curDevItem);
            Calendar instance = Calendar.getInstance();
            year = instance.get(Calendar.YEAR);
            month = instance.get(Calendar.MONTH) + 1;
            day = instance.get(Calendar.DAY_OF_MONTH);
            handler.sendEmptyMessage(2);
        }
        super.onResume();
    }

    /**
     * Fills the activity's two shared lists; inner, so it reads baseTime and formatDay from the
     * activity. onFetch gathers batches, onEnd converts them and posts the next step.
     */
    private class RecordCallback implements DeviceManager.RecordListener {

        private WeakReference<RemotePlayBackActivity> weakReference;

        private List<CppStruct.SAvEvent> events;
        private List<TimeDistance> distances;

        public RecordCallback(RemotePlayBackActivity activity, List<CppStruct.SAvEvent> events, List<TimeDistance> distances) {
            weakReference = new WeakReference<>(activity);
            this.events = events;
            this.distances = distances;
        }

        @Override
        public void onEnd() {

            // An empty result posts 8 and leaves the segments as they are.
            if (events.size() == 0) {
                RemotePlayBackActivity activity = weakReference.get();
                if (activity != null && activity.getHandler() != null) {
                    activity.getHandler().sendEmptyMessage(8);
                }
            } else {
                // Segments are rebuilt from all gathered events, each turned into seconds of the
                // searched day by subtracting baseTime.
                distances.clear();
                for (int i = 0; i < events.size(); i++) {
                    TimeDistance distance = new TimeDistance();

                    Log.i(TAG, "onEnd: " + i + "开始时间 --> " + formatDay(events.get(i).stBeginTime));
                    Log.i(TAG, "onEnd: " + i + "结束时间 --> " + formatDay(events.get(i).stEndTime));
                    Log.i(TAG, "onEnd: ---------------------------------------");

                    distance.startTime = toTimestamp(events.get(i).stBeginTime, 8 * 60 * 60) - baseTime;
                    distance.endTime = toTimestamp(events.get(i).stEndTime, 8 * 60 * 60) - baseTime;

                    // Any non-zero event value marks the segment as an alarm, drawn in the alarm
                    // colour.
                    distance.isAlarm = events.get(i).event != 0;
                    distances.add(distance);
                }

                RemotePlayBackActivity activity = weakReference.get();
                if (activity != null && activity.getHandler() != null) {
                    activity.getHandler().sendEmptyMessage(1);
                }
            }
        }

        @Override
        public void onFetch(ArrayList<CppStruct.SAvEvent> list) {
            Log.i(TAG, "onFetch: " + list.size());
            // A batch is appended unless every one of its events is already in the list, as judged
            // by the events' equals; otherwise the whole batch is added.
            if (!events.containsAll(list)) {
                events.addAll(list);
            }
        }
    }
}
