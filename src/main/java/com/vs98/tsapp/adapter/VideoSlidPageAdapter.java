/*
 * Pager that plays one local video file per page through AVPlaySDK. instantiateItem creates a
 * player for the page's file, starts playback into a GL2JNIView and stores the handle on its
 * renderer; destroyItem frees that handle when the pager drops the page. activity and player must
 * be non-null before the first page is created.
 */
package com.vs98.tsapp.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.PlaySDK.GL2JNIView;
import com.vs98.tsapp.bean.VideoImageBean;

import java.util.List;

/**
 * 自定义适配器类
 */
public class VideoSlidPageAdapter extends PagerAdapter {

    Activity activity;

    List<VideoImageBean> videos;
    AVPlaySDK player;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page made by instantiateItem: its player is stopped and freed with it.
        LinearLayout page = (LinearLayout) object;
        final GL2JNIView glView = (GL2JNIView) page.getChildAt(0);
        player.PlayerDestroyJ(glView.renderer.playerHandle);
        // Zeroing the handle means the renderer no longer refers to the player that was just
        // destroyed.
        glView.renderer.playerHandle = 0L;
        container.removeView(page);
    }

    @Override
    public int getCount() {
        return videos == null ? 0 : videos.size();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LinearLayout page = new LinearLayout(activity);
        final GL2JNIView glView = new GL2JNIView(activity);
        // Fixed height of 500 pixels at full width.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500);
        glView.setLayoutParams(layoutParams);

        Long playerHandle = player.PlayerCreate();
        player.PlayerOpenFile(playerHandle, videos.get(position).video_path);

        Log.e("video_file_path", videos.get(position).video_path);

        // The callback receives the video's width and height and passes them to the renderer, so
        // drawing matches the video's dimensions.
        player.PlayerPlayJ(playerHandle, new AVPlaySDK.CBOnBitmap() {
            @Override
            public void onData(int width, int height) {

                glView.renderer.setVideoSize(width, height);
            }
        });
        // The handle is stored on the renderer so destroyItem can recover it from the page's first
        // child.
        glView.renderer.playerHandle = playerHandle;

        page.addView(glView);

        container.addView(page);
        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
