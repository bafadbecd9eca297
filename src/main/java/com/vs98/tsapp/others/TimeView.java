package com.vs98.tsapp.others;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The 24-hour ruler of remote playback: hour marks and labels from 00:00 to 24:00, with a margin
 * of getSpace() pixels at each end. Positions on it convert to seconds of the day and back.
 */
public class TimeView extends View {
    private static final int HOUR_DP = 120;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TimeView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(11 * density);
    }

    private float pixelsPerSecond() {
        return HOUR_DP * density / 3600f;
    }

    public int getSpace() {
        return (int) (10 * density);
    }

    public int getTimeViewWidth() {
        return secondsToPixels(24 * 3600, false) + 2 * getSpace();
    }

    /** The second of the day at a distance from the ruler's left end. */
    public long pixelsToSeconds(int x) {
        return Math.max(0, Math.round((x - getSpace()) / pixelsPerSecond()));
    }

    /** The pixels of a time of day (position) or of a duration; both scale alike. */
    public int secondsToPixels(long seconds, boolean position) {
        return Math.round(seconds * pixelsPerSecond());
    }

    /** Gaps between recordings shorter than this many seconds, two pixels, are not drawn. */
    public long getMinSpan() {
        return (long) Math.ceil(2 / pixelsPerSecond());
    }

    public static String formatHours(int seconds) {
        return String.format("%02d", seconds / 3600);
    }

    public static String formatMinutes(int seconds) {
        return String.format("%02d", seconds / 60 % 60);
    }

    public static String formatSeconds(int seconds) {
        return String.format("%02d", seconds % 60);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int hour = 0; hour <= 24; hour++) {
            float x = getSpace() + secondsToPixels(hour * 3600L, true);
            canvas.drawLine(x, 0, x, getHeight() / 3f, paint);
            canvas.drawText(formatHours(hour * 3600) + ":00", x + 2 * density, getHeight() / 3f + paint.getTextSize(), paint);
        }
    }
}
