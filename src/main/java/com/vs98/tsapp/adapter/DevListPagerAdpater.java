/*
 * PagerAdapter showing one rounded thumbnail per device. Each page is a new ImageView loaded
 * through ImageLoader from the device's saved image file when it exists, or from a fixed drawable
 * URI otherwise. The page view is itself the key object, so isViewFromObject is an identity check.
 */
package com.vs98.tsapp.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vs98.tsapp.manager.DeviceManager;
import com.vs98.tsapp.others.DisplayOptions;
import com.vs98.tsapp.others.MyAppLication;
import com.vs98.tsapp.util.AppUtils;
import com.vs98.tsapp.util.ImagePathUtils;

import java.util.List;

public class DevListPagerAdpater extends PagerAdapter {

    List<DeviceManager.DeviceInfo> devices;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ImageView view = new ImageView(container.getContext());
        String path = ImagePathUtils.getImagePath(container.getContext(), devices.get(position).getDevID(), "");
        String url = "drawable://2130837770";
        if(AppUtils.fileExists(path)) url = "file://" + path;

        ImageLoader.getInstance().displayImage(url, view, MyAppLication.roundedOptions, DisplayOptions.getFadeInListener());
        // Removes the page view that instantiateItem returned and the pager passed back as object.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(container.getContext());

        String path = ImagePathUtils.getImagePath(container.getContext(), devices.get(position).getDevID(), "");
        String url = "drawable://2130837770";
        if(AppUtils.fileExists(path)) url = "file://" + path;

        ImageLoader.getInstance().displayImage(url, view, MyAppLication.roundedOptions, DisplayOptions.getFadeInListener());

        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
