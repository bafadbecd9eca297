/*
 * Base activity that fixes the order of setup. onCreate initialises the utility library, sets the
 * status bar colour, inflates the subclass layout and adds a shared title bar. It then calls
 * initView, loadData and initListener in that order. Because the title bar is built before
 * initView, subclasses can call setMiddleText or setRightImage there. Each created activity is
 * also registered weakly in a shared list so that finishAll can close them together.
 */
package com.vs98.tsapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.Utils;
import com.vs98.tsapp.util.DensityUtil;
import com.vs98.tsapp.others.MyAppLication;

import java.lang.ref.WeakReference;

public abstract class TsclientBaseActivity extends Activity {

    private View titleBar;
    private ImageView leftImage;
    private ImageView rightImage;
    private TextView middleText;

    private void initTitleBar() {
        MyAppLication.activityRefs.add(new WeakReference<Activity>(this));
        titleBar = View.inflate(this, R.layout.tsclient_title, null);
        leftImage = (ImageView) titleBar.findViewById(R.id.tsclient_left_img);
        rightImage = (ImageView) titleBar.findViewById(R.id.tsclient_right_img);
        middleText = (TextView) titleBar.findViewById(R.id.tsclient_middle_text);
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishAll();
            }
        });
        // addContentView layers the title bar over the content set from getLayoutId instead of
        // placing it inside that layout.
        addContentView(titleBar, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public void setRightImage(int id) {
        rightImage.setImageResource(id);
    }

    public abstract void loadData();

    public void setMiddleText(int id) {
        middleText.setText(getResources().getString(id));
    }

    /**
     * Unchecked cast: the caller's target type decides T, and a mismatch surfaces as a
     * ClassCastException at the call site.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int resId) {
        return (T) findViewById(resId);
    }

    public abstract void initListener();


    public ImageView getRightImage() {
        return rightImage;
    }

    public TextView getMiddleText() {
        return middleText;
    }

    public View getTitleBar() {
        return titleBar;
    }

    /**
     * Finishes every registered activity that is still alive and applies the exit transition
     * through this activity for each one. It then empties the list so finished activities are not
     * visited again.
     */
    public void finishAll() {
        for (WeakReference<Activity> ref : MyAppLication.activityRefs) {
            Activity activity = ref.get();
            if (activity != null) {
                activity.finish();
                overridePendingTransition(R.anim.ac_de_in, R.anim.ac_de_out);
            }
        }
        MyAppLication.activityRefs.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.init(this);
        DensityUtil.setStatusBarColor(this, R.color.app_main_bg);
        setContentView(getLayoutId());
        initTitleBar();
        initView();
        loadData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
