package com.vs98.tsapp.others;

import android.content.Context;
import android.graphics.Color;

import com.vs98.tsapp.R;

/**
 * The colours of the date picker: white, black text, and the app's colour for marked days.
 */
public class DatePickListener extends cn.aigestudio.datepicker.a.d.a {
    private final int mainColor;

    public DatePickListener(Context context) {
        mainColor = context.getResources().getColor(R.color.app_main_bg);
    }

    @Override
    public int a() {
        return Color.WHITE;
    }

    @Override
    public int b() {
        return Color.BLACK;
    }

    @Override
    public int c() {
        return mainColor;
    }
}
