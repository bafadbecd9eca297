/*
 * Base for add-device screens that inflate getLayoutId, overlay a shared TsappTitle bar and keep a
 * weak reference to themselves in MyAppLication.activityRefs. onCreate runs in a fixed order:
 * status bar color, content view, view injection, Utils.init, registration, title bar, then
 * initViews and initData. Because of that order, subclasses can use injected views and the title
 * bar in both hooks. finishAllActivities finishes each activity still reachable through the list
 * and then clears it, while finishSelf finishes this one and drops its own entry.
 */
package com.vs98.tsapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.blankj.utilcode.utils.Utils;
import com.vs98.tsapp.others.MyAppLication;
import com.vs98.tsapp.others.TsappTitle;
import com.vs98.tsapp.util.DensityUtil;
import com.vs98.tsapp.util.ViewInjector;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public abstract class BaseAddActivity extends Activity implements View.OnClickListener, TsappTitle.TitleListener {

    public View titleView;
    public TsappTitle titleBar;

    public abstract int getLayoutId();
    public abstract void initViews();
    public abstract void initData();
    public void finishAllActivities(){
        // A reference whose activity has been collected returns null and is skipped.
        for(WeakReference<Activity> ref : MyAppLication.activityRefs){
            Activity ac = ref.get();
            if(ac!=null){
                ac.finish();
                overridePendingTransition(R.anim.ac_de_in, R.anim.ac_de_out);
            }
        }
        MyAppLication.activityRefs.clear();
    }

    public void finishSelf(){
        finish();
        // The list holds WeakReference wrappers, so the one that refers to this activity goes.
        for (Iterator<WeakReference<Activity>> it = MyAppLication.activityRefs.iterator(); it.hasNext(); ) {
            if (it.next().get() == this)
                it.remove();
        }
    }

    private void initTitleBar() {
        titleView = View.inflate(this, R.layout.tsapp_title, null);
        RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        titleBar = (TsappTitle) titleView.findViewById(R.id.tsapp_title);
        addContentView(titleView, pl);
        // Injection runs again after the title view is added, so fields that point into the title
        // bar can be found.
        ViewInjector.injectViews(this);
        titleBar.setListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityUtil.setStatusBarColor(this,R.color.app_main_bg);
        setContentView(getLayoutId());
        ViewInjector.injectViews(this);
        Utils.init(this);
        MyAppLication.activityRefs.add(new WeakReference<Activity>(this));
        initTitleBar();
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
