/*
 * Camera control panel with eight preset buttons and six hold-to-move buttons for aperture, zoom
 * and focus. A preset tap sends 0x23 with the preset number taken from the button's String tag; a
 * long press sends 0x21 and shows a toast. Each hold button gets an Integer tag (12 to 17) in
 * init, which is used as the command. Pressing one sends the command at once and starts a Timer
 * that repeats it every 500 ms, and lifting or cancelling the touch sends an all-zero command and
 * stops the timer. Every command goes through the PtzCommandListener; with none set, nothing is
 * sent and no timer starts. setDevType changes the layout for lower device types.
 */
package com.vs98.tsapp.others;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.blankj.utilcode.utils.SizeUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.R;
import com.vs98.tsapp.widget.PtzGestureController;

import java.util.Timer;
import java.util.TimerTask;

/**
 * PTZView类
 */
public class PTZview extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    /**
     * Preset tags come from the layout as Strings holding the preset number.
     */
    Button preset1Button;
    Button preset2Button;
    Button preset3Button;
    Button preset4Button;
    Button preset5Button;
    Button preset6Button;
    Button preset7Button;
    Button preset8Button;
    LinearLayout zoomSection;
    RelativeLayout parentSection;
    LinearLayout focusSection;
    /**
     * Captured in init, so setDevType can restore the layout's own parameters after replacing
     * them.
     */
    ViewGroup.LayoutParams zoomLayoutParams;
    ViewGroup.LayoutParams parentLayoutParams;
    Button apertureReduButton;
    Button apertureAddButton;
    Button zoomReduButton;
    Button zoomAddButton;
    Button focusReduButton;
    Button focusAddButton;
    private PtzGestureController.PtzCommandListener controlListener;
    /**
     * Only one repeat timer is kept; startRepeat cancels any previous one before creating a new
     * one.
     */
    private Timer repeatTimer;
    /**
     * Written on the UI thread in onTouch and read on the timer thread each time the timer fires.
     */
    private int currentCommand;
    int devType;

    public PTZview(Context context) {
        super(context);
        init(context);
    }

    public PTZview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PTZview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    //停止重复发送
    private void stopRepeat() {
        if (repeatTimer != null) {
            repeatTimer.cancel();
            repeatTimer = null;
        }
    }

    //按住时每500ms重复发送当前指令
    private void startRepeat() {
        stopRepeat();
        repeatTimer = new Timer();
        repeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (controlListener != null) {
                    // The first run has zero delay, so a hold of 1.2 s sends at 0 ms (direct),
                    // about 0 ms (timer), 500 ms and 1000 ms, then the stop.
                    controlListener.sendCommand(currentCommand, 0x28, 0);
                }
            }
        }, 0, 500);


    }

    /*
     * 初始化ptz
     */
    public void init(Context context) {
        View view = View.inflate(context, R.layout.activity_ptz, null);
        // Fills this LinearLayout in both directions.
        ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        this.addView(view);

        preset1Button = (Button) view.findViewById(R.id.preset1);
        preset2Button = (Button) view.findViewById(R.id.preset2);
        preset3Button = (Button) view.findViewById(R.id.preset3);
        preset4Button = (Button) view.findViewById(R.id.preset4);
        preset5Button = (Button) view.findViewById(R.id.preset5);
        preset6Button = (Button) view.findViewById(R.id.preset6);
        preset7Button = (Button) view.findViewById(R.id.preset7);
        preset8Button = (Button) view.findViewById(R.id.preset8);
        focusSection = (LinearLayout) view.findViewById(R.id.focusing_section);
        zoomSection = (LinearLayout) view.findViewById(R.id.zoom_section);
        parentSection = (RelativeLayout) view.findViewById(R.id.parent_section);
        zoomLayoutParams = zoomSection.getLayoutParams();
        parentLayoutParams = parentSection.getLayoutParams();

        apertureReduButton = (Button) view.findViewById(R.id.aperture_redu);
        apertureAddButton = (Button) view.findViewById(R.id.aperture_add);
        zoomReduButton = (Button) view.findViewById(R.id.zoom_redu);
        zoomAddButton = (Button) view.findViewById(R.id.zoom_add);
        focusReduButton = (Button) view.findViewById(R.id.focus_redu);
        focusAddButton = (Button) view.findViewById(R.id.focus_add);

        preset1Button.setOnClickListener(this);
        preset2Button.setOnClickListener(this);
        preset3Button.setOnClickListener(this);
        preset4Button.setOnClickListener(this);
        preset5Button.setOnClickListener(this);
        preset6Button.setOnClickListener(this);
        preset7Button.setOnClickListener(this);
        preset8Button.setOnClickListener(this);

        preset1Button.setOnLongClickListener(this);
        preset2Button.setOnLongClickListener(this);
        preset3Button.setOnLongClickListener(this);
        preset4Button.setOnLongClickListener(this);
        preset5Button.setOnLongClickListener(this);
        preset6Button.setOnLongClickListener(this);
        preset7Button.setOnLongClickListener(this);
        preset8Button.setOnLongClickListener(this);


        // The Integer tags set here are the command codes that onTouch unboxes.
        apertureReduButton.setOnTouchListener(this);
        apertureReduButton.setTag(13);
        apertureAddButton.setOnTouchListener(this);
        apertureAddButton.setTag(12);
        zoomReduButton.setOnTouchListener(this);
        zoomReduButton.setTag(15);
        zoomAddButton.setOnTouchListener(this);
        zoomAddButton.setTag(14);
        focusReduButton.setOnTouchListener(this);
        focusReduButton.setTag(17);
        focusAddButton.setOnTouchListener(this);
        focusAddButton.setTag(16);
    }

    public void setControlListener(PtzGestureController.PtzCommandListener listener) {
        this.controlListener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.preset1:
            case R.id.preset2:
            case R.id.preset3:
            case R.id.preset4:
            case R.id.preset5:
            case R.id.preset6:
            case R.id.preset7:
            case R.id.preset8:
                Log.e("PTZview","onClickonClick: ");
                int preset = Integer.parseInt((String) view.getTag());
                if (controlListener != null) {
                    // 0x23 with the preset number, for example 3 for a button tagged "3".
                    controlListener.sendCommand(0x23, preset, 0);
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.preset1:
            case R.id.preset2:
            case R.id.preset3:
            case R.id.preset4:
            case R.id.preset5:
            case R.id.preset6:
            case R.id.preset7:
            case R.id.preset8:
                int preset = Integer.parseInt((String) view.getTag());
                if (controlListener != null) {
                    controlListener.sendCommand(0x21, preset, 0);
                    // The toast appears only if a listener was there to send the command.
                    ToastUtils.showShortToast(R.string.set_ok);
                }
                break;
        }
        // Returning true consumes the long press, so onClick does not also fire and send 0x23
        // after a 0x21.
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        final int action = motionEvent.getAction();
        // Unboxes an Integer tag; only the six hold buttons carry one.
        currentCommand = (int) view.getTag();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.e("PTZview","onTouch: ACTION_DOWN");
                if (controlListener != null) {

                    controlListener.sendCommand(currentCommand, 0x28, 0);
                    // The timer starts only when a listener exists, so the stop branch below
                    // always has a timer to cancel when one was started.
                    startRepeat();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.e("PTZview","onTouch: ACTION_UP");
                if (controlListener != null) {
                    // An all-zero command stops the movement on release, and when a parent
                    // cancels the gesture or the view is removed during it.
                    controlListener.sendCommand(0, 0, 0);
                    stopRepeat();
                }
                break;

        }
        // Returning true keeps this button receiving the rest of the gesture, including the UP or
        // CANCEL that stops it.
        return true;
    }


    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Consumes every touch that reaches the panel itself, so it does not pass through to views
        // behind it.
        return true;
    }

    /*
     * 设置是否显示聚焦调整栏
     */
    public void setDevType(int devType) {
        this.devType = devType;
        // Below type 3, the parent section wraps its content with 20 dp margins and 5 dp padding,
        // and zoom and focus keep the visibility the layout gave them. From type 3 up, both
        // sections are shown and the saved parameters are restored.
        if (devType < 3) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(SizeUtils.dp2px(20.0F), SizeUtils.dp2px(20.0F),
                    SizeUtils.dp2px(20.0F), SizeUtils.dp2px(20.0F));
            parentSection.setLayoutParams(lp);
            parentSection.setPadding(SizeUtils.dp2px(5.0F), SizeUtils.dp2px(5.0F),
                    SizeUtils.dp2px(5.0F), SizeUtils.dp2px(5.0F));
        } else {
            zoomSection.setVisibility(VISIBLE);
            focusSection.setVisibility(VISIBLE);
            parentSection.setLayoutParams(parentLayoutParams);
        }
        // postInvalidate can be called from any thread, not only the UI thread.
        this.postInvalidate();
    }
}
