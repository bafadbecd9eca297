package com.vs98.tsapp.others;

import android.content.Context;
import android.graphics.Color;

import com.vs98.tsapp.R;

import cn.aigestudio.datepicker.bizs.themes.DPTheme;

/**
 * The colours of the date picker: white, black text, and the app's colour for marked days.
 */
public class DatePickListener extends DPTheme {
    private final int mainColor;

    public DatePickListener(Context context) {
        // Read once here; the marked-day colour does not follow later resource changes.
        mainColor = context.getResources().getColor(R.color.app_main_bg);
    }

    @Override
    public int colorBG() {
        return Color.WHITE;
    }

    @Override
    public int colorG() {
        return Color.BLACK;
    }

    @Override
    public int colorBGCircle() {
        return mainColor;
    }
}
