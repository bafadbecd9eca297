/*
 * Pager of full-size image previews shown inside a PopupWindow. Each page is a black-backed
 * TouchImageView given the bean's type and path and the decoded bitmap of that file, and tapping
 * any page closes the popup. setActivity must be called before the pager creates pages, since
 * instantiateItem reads the window's display through it.
 */
package com.vs98.tsapp.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.vs98.tsapp.bean.ImageBean;
import com.vs98.tsapp.widget.TouchImageView;

import java.util.List;

/**
 * 图片预览适配器类
 */
public class SlidPageAdapter extends PagerAdapter {

    ViewGroup container;
    Activity activity;
    List<ImageBean> images;
    PopupWindow popup;

    public SlidPageAdapter(List<ImageBean> images, PopupWindow popup) {
        this.images = images;
        this.popup = popup;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((TouchImageView) object);
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        TouchImageView iv = new TouchImageView(container.getContext());
        iv.setBackgroundColor(Color.BLACK);
        iv.setFromActivity(activity);
        iv.setPicType(images.get(position).type);
        iv.setPicPath(images.get(position).str_imagePath);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Decodes at full resolution; the result is null when the file is missing or is not a
        // decodable image, which leaves the page empty.
        Bitmap bmp = BitmapFactory.decodeFile(images.get(position).str_imagePath);
        iv.setImageBitmap(bmp);

        // Square images, such as 1080×1080, start at zoom 0.5 with 0.5 also as the minimum; any
        // other shape keeps the zoom TouchImageView starts with.
        if (bmp != null && bmp.getWidth() == bmp.getHeight()) {
            iv.setZoom(0.5f);
            iv.setMinZoom(0.5f);
        }
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
        container.addView(iv);
        return iv;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
