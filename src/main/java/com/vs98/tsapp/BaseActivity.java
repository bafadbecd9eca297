/*
 * Base for activities that build their screen through setLayout and setupViews and are tracked in
 * a shared static list. onCreate applies the theme stored under "theme" in the "cons" preferences,
 * defaulting to R.style.DialogTheme, and then calls setLayout and setupViews in that order. It
 * then adds the activity to activityStack, and onDestroy removes it. finishAll finishes each
 * listed activity that is not already finishing and then ends the process with System.exit(0).
 */
package com.vs98.tsapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import com.vs98.tsapp.util.DensityUtil;

import java.util.ArrayList;

public abstract class BaseActivity extends Activity{
    public static ArrayList<Activity> activityStack;
    static {
        activityStack = new ArrayList<>();
    }
    abstract void setupViews();

    abstract void setLayout();

    /** 动画结束当前activity*/
    public void finishWithAnim(){
        finish();
        overridePendingTransition(R.anim.ac_de_in,R.anim.ac_de_out);
    }

    public static void startActivityWithAnim(Activity start , Class<? extends Activity> target){
        Intent intent = new Intent(start,target);
        start.startActivity(intent);
        start.overridePendingTransition(R.anim.ac_st_in,R.anim.ac_st_out);
    }

    @Override
    public void onBackPressed() {
        finishWithAnim();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("cons", MODE_PRIVATE);
        int theme = prefs.getInt("theme",R.style.DialogTheme);
        // setTheme must come before setLayout so the inflated views use the stored theme.
        setTheme(theme);
        DensityUtil.setStatusBarColor(this,R.color.app_main_bg);
        setLayout();
        setupViews();
        activityStack.add(this);
    }
    public static void finishAll(){
        for(Activity ac : activityStack){
            if(ac!=null && !ac.isFinishing())
                ac.finish();
        }
        System.exit(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityStack.remove(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
