/*
 * Four-direction pan/tilt pad over a live view. A tap on a direction label reads that label's tag
 * as a number from 1 to 4 and maps it to a command type. The command is sent with the byte 0x28 to
 * the device looked up by devId at send time. A stop command then follows 500 ms later. setDevID
 * must be called before taps, or the lookup uses a null ID.
 */
package com.vs98.tsapp.others;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vs98.tsapp.R;
import com.vs98.tsapp.manager.DeviceManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 局部PTZ操作板
 */
public class FloatPztPanel extends RelativeLayout implements View.OnClickListener {

    private TextView topView;
    private TextView leftView;
    private TextView rightView;
    private TextView downView;
    private String devId;

    /**
     * Holds only the stop timer of the latest tap, so rapid taps produce one stop after the last
     * tap.
     */
    private Timer timer;

    public FloatPztPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloatPztPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Sends an all-zero command 500 ms after a direction tap, so each tap moves the camera briefly
     * and then stops. Each call cancels the previous tap's Timer, whose tap this one supersedes.
     */
    private void scheduleStop() {
        if (timer != null) {
            timer.cancel();
        }
        // A new Timer is needed each time, because a Timer that has been cancelled throws if asked
        // to schedule again.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DeviceManager.getInstance().sendPtz(DeviceManager.getInstance().getDevice(devId), 0, (byte) 0, 0);
            }
        }, 500);
    }

    /**
     * 方向指令由仅面板点击方向而定，于实际图像显示无关
     */
    private void sendDirection(int tag) {

        // Tags outside 1 to 4 leave type at 0; for example, tag 5 sends type 0 with the byte 0x28.
        int type = 0;
        switch (tag) {
            case 1:
                type = 0x5;
                break;
            case 2:
                type = 0x1;
                break;
            case 3:
                type = 0x3;
                break;
            case 4:
                type = 0x7;
                break;
        }
        DeviceManager.getInstance().sendPtz(DeviceManager.getInstance().getDevice(devId), type, (byte) 0x28, 0);

    }

    private void init(Context context) {
        View view = View.inflate(context, R.layout.float_pzt_panel, null);
        topView = (TextView) view.findViewById(R.id.ptzTop);
        leftView = (TextView) view.findViewById(R.id.ptzLeft);
        rightView = (TextView) view.findViewById(R.id.ptzRight);
        downView = (TextView) view.findViewById(R.id.ptzDown);

        topView.setOnClickListener(this);
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        downView.setOnClickListener(this);

        // Inflated with a null root, so the layout's root is added as the single child of this
        // RelativeLayout.
        addView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ptzTop:
            case R.id.ptzDown:
            case R.id.ptzRight:
            case R.id.ptzLeft:
                // Each direction view's tag must be a String holding an integer, otherwise the
                // cast or parseInt throws.
                int tag = Integer.parseInt((String) v.getTag());
                sendDirection(tag);
                // The stop is scheduled after the direction is sent, so every tap first moves and
                // then stops.
                scheduleStop();
        }
    }

    public void setDevID(String id) {
        this.devId = id;
    }
}
