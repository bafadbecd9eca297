/*
 * Shows one local image file in a GL2JNIViewGesture view, using the render type from the launch
 * intent, and binds a TsappGLViewType button to the same view. The view is a square as wide as the
 * screen in portrait and fills the screen in landscape, where the title bar shrinks to nothing.
 * The path is saved to preferences on pause and decoded again on restart.
 */
package com.vs98.tsapp;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.blankj.utilcode.utils.SizeUtils;
import com.vs98.PlaySDK.GL2JNIViewGesture;
import com.vs98.tsapp.others.TsappGLViewType;

public class MediaPreActivity extends BaseAddActivity {
    private GL2JNIViewGesture glView;
    private TsappGLViewType viewTypeButton;

    private int viewType;
    private String filePath;

    private SharedPreferences prefs;

    @Override
    public int getLayoutId() {
        return R.layout.activity_media_pre;
    }

    @Override
    public void onTitleAction(int event) {
        // Title-bar event 2 finishes all activities through the base class.
        if (event == 2) {
            super.finishAllActivities();
        }
    }

    @Override
    public void initViews() {
        glView = (GL2JNIViewGesture) findViewById(R.id.media_GLView);
        viewTypeButton = (TsappGLViewType) findViewById(R.id.Glview_type_btn);

        // The launching intent must carry extras holding "path" and "type".
        Bundle extras = getIntent().getExtras();
        filePath = extras.getString("path");
        viewType = extras.getInt("type");

        loadMedia();
    }

    @Override
    public void initData() {
        titleBar.setMiddleText(R.string.main_localMedia);
    }

    public void loadMedia() {
        // The renderer type is set before the bitmap, and the button is bound to glView before
        // setGLType and refresh so it shows that type.
        glView.renderer.setGLType(viewType);
        Bitmap bitmap= BitmapFactory.decodeFile(filePath);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen width is used for both sides; a 1080-pixel-wide screen gives a 1080 by 1080 view.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dm.widthPixels,
                dm.widthPixels);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        glView.setLayoutParams(params);
        viewTypeButton.setUiGLView(glView);
        viewTypeButton.setGLType(viewType);
        viewTypeButton.refresh();
        glView.renderer.setBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = getResources().getConfiguration().orientation;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            glView.setLayoutParams(params);
            titleBar.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dm.widthPixels,
                    dm.widthPixels);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            glView.setLayoutParams(params);
            titleBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50.0F)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The renderer is released before the base class cleanup runs.
        glView.renderer.release();
        super.finishSelf();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        glView.onPause();

        // Saved so onRestart can decode the same file again.
        prefs = getSharedPreferences("bitmap_path", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("path", filePath);
        editor.commit();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SharedPreferences prefs = getSharedPreferences("bitmap_path", MODE_PRIVATE);
        String path = prefs.getString("path", "");
        // An empty or missing saved path leaves the current bitmap in place.
        if (!path.equals("")) {
            Bitmap bitmap= BitmapFactory.decodeFile(path);
            glView.renderer.setBitmap(bitmap);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        glView.onResume();
    }
}
