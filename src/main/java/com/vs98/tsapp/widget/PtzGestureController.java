/*
 * Turns one-finger scroll gestures on a view into pan/tilt direction commands for a listener and
 * keeps repeating the current command while the finger stays down. Touch events go first to
 * handleTouch, which sends a stop command and resets state on release or cancel, and then to a
 * GestureDetector whose onScroll callback picks a direction from the scroll vector's angle. A new
 * direction is sent at once and then repeated every 500 ms by a Timer. gestureState and
 * currentDirection are shared between the main thread and that Timer thread.
 */
package com.vs98.tsapp.widget;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Turns scroll gestures on a view into repeated PTZ direction commands.
 */
public class PtzGestureController implements GestureDetector.OnGestureListener, View.OnTouchListener {

    /**
     * Receives every command; while it is null, handleTouch and onScroll do nothing.
     */
    private PtzCommandListener controlListener;

    public interface PtzCommandListener {
        public void sendCommand(int command, int param, int channel);
    }

    private GestureDetector gestureDetector;
    private Timer timer;
    /**
     * 0 means no gesture, 2 means a direction scroll is active (set in onScroll), and 1 is treated
     * as a zoom gesture that blocks scrolling and is ended by handleTouch.
     */
    private int gestureState = 0;
    /**
     * Last direction sent, so onScroll can skip repeats; reset to 0 on release.
     */
    private int currentDirection;

    private boolean enabled;

    /**
     * Long-clickable keeps the view receiving the rest of the touch stream, and registering as its
     * touch listener routes every event through onTouch.
     */
    public PtzGestureController(View view) {
        view.setLongClickable(true);
        view.setOnTouchListener(this);
        gestureDetector = new GestureDetector(view.getContext(), this);
    }

    /**
     * Stops any earlier timer first, so at most one Timer repeats a command. The task starts with
     * no delay and then runs every 500 ms, each time resending whatever currentDirection holds at
     * that moment.
     */
    private void startSending() {
        stopSending();
        final Timer current = new Timer();
        timer = current;
        current.schedule(new TimerTask() {
            @Override
            public void run() {
                if (controlListener != null) {
                    // Runs on the Timer thread; once the gesture state is cleared the timer
                    // cancels itself, leaving the field to the main thread.
                    if (gestureState != 0) {
                        controlListener.sendCommand(currentDirection, 40, -1);
                    } else {
                        // Cancels this task's own Timer rather than the field, so a newer timer
                        // started in the meantime is left running.
                        current.cancel();
                    }
                }
            }
        }, 0, 500);
    }

    private void stopSending() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    // 计算滑动距离向量的角度（度）.
    public float calculateAngle(float dX, float dY) {
        double div = Math.sqrt(dX * dX + dY * dY);
        if (dY >= 0) {
            if (dX >= 0) {
                return 270 + Math.round((float) Math.asin(dY / div) / Math.PI * 180);
            } else {
                return Math.round((float) Math.asin(Math.abs(dX) / div) / Math.PI * 180);
            }
        } else {
            if (dX >= 0) {
                return 180 + Math.round((float) Math.asin(dX / div) / Math.PI * 180);
            } else {
                return 90 + Math.round((float) Math.asin(Math.abs(dY) / div) / Math.PI * 180);
            }
        }
    }

    public void setControlListener(PtzCommandListener listener) {
        controlListener = listener;
    }

    public void setControlEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns false without touching any state when no listener is set or control is disabled;
     * otherwise returns true for every event.
     */
    public boolean handleTouch(MotionEvent event) {
        if (controlListener == null || !enabled) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (gestureState == 2) {
                Log.i("PTZControl", "onTouchEvent[方向结束]");
                // Command (0, 0, 0) is sent when a direction or zoom gesture ends, before the
                // state is cleared.
                controlListener.sendCommand(0, 0, 0);
            } else if (gestureState == 1) {
                controlListener.sendCommand(0, 0, 0);
                Log.i("PTZControl", "onTouchEvent[缩放结束]");
            }
            currentDirection = 0;
            gestureState = 0;
            // Once gestureState is 0, a timer tick would also cancel itself; stopping here ends
            // the repeats right away.
            stopSending();
        }
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Called first so a release resets state even when the detector ignores the event; its
        // result is discarded.
        handleTouch(event);
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        Log.i("PTZControl", "onDown");
        // Each new touch clears the state, so a still-running timer cancels itself on its next
        // tick.
        gestureState = 0;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
        Log.i("PTZControl", "onShowPress");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        Log.i("PTZControl", "onSingleTapUp");
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (controlListener == null || !enabled) {
            return false;
        }

        // Only single-finger scrolls steer; multi-touch is left alone.
        if (e1.getPointerCount() != 1 || e2.getPointerCount() != 1) {
            return false;
        }

        if (gestureState == 1) {
            return false;
        }

        // Set gesture state.
        gestureState = 2;

        // Find direction by angle.
        int direction;

        // 处理事件.
        float angle = calculateAngle(distanceX, distanceY);

        // Moves smaller than 10 px in total are consumed without choosing a direction, but the
        // state is already set to 2.
        if (Math.abs(distanceX) + Math.abs(distanceY) < 10) {
            return true;
        }

        // Maps angle bands to commands: near 0/360 (up) gives 5, 45–135 (right) gives 3, 135–225
        // (down) gives 1, and 225–315 (left) gives 7.
        if (angle <= 45 || angle >= 315) {
            direction = 5;
        } else if (angle < 135) {
            direction = 3;
        } else if (angle < 225) {
            direction = 1;
        } else if (angle < 315) {
            direction = 7;
        } else {
            direction = 0;
        }

        // Same direction as before: the running timer keeps repeating it.
        if (currentDirection == direction) { // 未改变方向时，不发出命令.
            return false;
        }

        controlListener.sendCommand(direction, 40, -1);
        currentDirection = direction;

        // The timer's first run is immediate, so a new direction is sent once here and again
        // straight away by the timer.
        startSending();
        Log.i("PTZControl", "SendCmd, " + direction);

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
