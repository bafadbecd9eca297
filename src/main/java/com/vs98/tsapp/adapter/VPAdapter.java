/*
 * Pager of device cards, each filled from gallery_item with the device name, an online or offline
 * label and dot, and a snapshot image. The snapshot is decoded from the device's saved file at
 * reduced size, and a bundled drawable is used when no file exists. Tapping the image reports the
 * page position and device to DeviceActionListener.
 */
package com.vs98.tsapp.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.vs98.tsapp.R;
import com.vs98.tsapp.manager.DeviceManager.DeviceInfo;
import com.vs98.tsapp.others.RoundCornerImageView;
import com.vs98.tsapp.util.AppUtils;
import com.vs98.tsapp.util.ImagePathUtils;

import java.util.List;

public class VPAdapter<T extends DeviceInfo> extends PagerAdapter {

    /**
     * Must be non-null, because getCount reads its size without a check.
     */
    private List<T> items;
    /**
     * Shared by all pages and overwritten on each instantiateItem, so it holds only the last
     * decoded snapshot.
     */
    private Bitmap bitmap;
    private DeviceActionListener listener;

    public VPAdapter(List<T> items) {
        this.items = items;
    }

    public void setListener(DeviceActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes half the pager's width, so two device cards show side by side.
        return 0.5f;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View newView = LayoutInflater.from(container.getContext()).inflate(R.layout.gallery_item, container, false);
        RoundCornerImageView imageview = (RoundCornerImageView) newView.findViewById(R.id.imageview);
        CheckBox onlineDot = (CheckBox) newView.findViewById(R.id.gallery_isOnline_point);
        TextView stateText = (TextView) newView.findViewById(R.id.gallery_tv_min);
        TextView nameText = (TextView) newView.findViewById(R.id.gallery_dev_name);
        final DeviceInfo device = items.get(position);
        boolean isOnline = device.isOnline();
        // Online shows the label in pure green with the dot checked; offline shows it in black
        // with the dot unchecked.
        if (isOnline) {
            stateText.setTextColor(Color.rgb(0, 255, 0));
            stateText.setText(R.string.main_online);
            onlineDot.setChecked(true);
        } else {
            stateText.setTextColor(Color.rgb(0, 0, 0));
            stateText.setText(R.string.main_offline);
            onlineDot.setChecked(false);
        }
        nameText.setText(device.getDevName());

        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onDeviceAction(position, device);
            }
        });

        String path = ImagePathUtils.getImagePath(container.getContext(), device.getDevID(), "");
        if (AppUtils.fileExists(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 halves both sides, so a 1280×720 file decodes to 640×360, a
            // quarter of the pixels; RGB_565 then stores each pixel in two bytes instead of four.
            options.inSampleSize = 2;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeFile(path, options);

            // A square snapshot is fitted whole inside the view; other shapes, or a failed decode,
            // fill the view by cropping.
            if (bitmap != null && bitmap.getWidth() == bitmap.getHeight()) {
                imageview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            imageview.setImageBitmap(bitmap);
        } else {
            imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // With no snapshot, the drawable is set as background, and the image itself stays
            // empty.
            imageview.setBackgroundResource(R.drawable.tulips);
        }

        container.addView(newView);
        return newView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
