/*
 * Rows are DeviceManager's DeviceInfo entries, either set directly or read again by reload, which
 * passes the database rows through getDeviceInfos so each row shares the manager's live connection
 * state. getView reuses convertView and rebinds every text, image and click listener, so a
 * recycled row keeps nothing from its previous camera. The content area reports to the
 * DeviceListener, while edit and share start ModifyDevActivity or ShareActivity with the camera's
 * ID as the "devID" extra.
 */
package com.vs98.tsapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.ModifyDevActivity;
import com.vs98.tsapp.R;
import com.vs98.tsapp.ShareActivity;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.DeviceManager;
import com.vs98.tsapp.util.AppUtils;
import com.vs98.tsapp.util.ImagePathUtils;

import java.util.List;

/**
 * The home list of cameras: each row shows the latest snapshot, the name and whether the camera
 * is online. A tap opens the camera; a swipe reveals editing and sharing it.
 */
public class DeviceListAdapter extends BaseAdapter {

    public interface DeviceListener {
        void onItemAction(View view, DeviceManager.DeviceInfo info, int position);
    }

    private final Activity activity;
    private List<DeviceManager.DeviceInfo> devs;
    private DeviceListener listener;

    public DeviceListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setDevs(List<DeviceManager.DeviceInfo> devs) {
        this.devs = devs;
    }

    public void setListener(DeviceListener listener) {
        this.listener = listener;
    }

    /** Reads the stored cameras again and shows their state as it is now. */
    public void reload() {
        try {
            // getDeviceInfos also registers or refreshes each row with DeviceManager; on a
            // DbException devs keeps its previous list and the list is still redrawn.
            devs = DeviceManager.getInstance().getDeviceInfos(DBHelper.getInstance(activity).findAll(DevItem.class));
        } catch (DbException e) {
            Log.e("DeviceListAdapter", "reading the stored devices failed", e);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devs == null ? 0 : devs.size();
    }

    @Override
    public Object getItem(int position) {
        // Assumes a position below getCount.
        return devs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.device_list_item, parent, false);
        final DeviceManager.DeviceInfo info = devs.get(position);
        ((TextView) row.findViewById(R.id.device_name)).setText(info.getDevName());
        ((TextView) row.findViewById(R.id.device_state)).setText(info.isConnected() ? R.string.main_online : R.string.main_offline);
        ImageView snapshot = (ImageView) row.findViewById(R.id.device_snapshot);
        // The snapshot file is decoded on every getView; when it does not exist the row shows a
        // bundled placeholder drawable.
        String path = ImagePathUtils.getImagePath(activity, info.getDevID(), "");
        if (AppUtils.fileExists(path)) {
            snapshot.setImageBitmap(BitmapFactory.decodeFile(path));
        } else {
            snapshot.setImageResource(R.drawable.tulips);
        }
        // A new listener per bind captures this row's info and position, replacing the one left
        // from the row's previous use.
        row.findViewById(R.id.device_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemAction(v, info, position);
                }
            }
        });
        row.findViewById(R.id.device_edit).setOnClickListener(open(ModifyDevActivity.class, info));
        row.findViewById(R.id.device_share).setOnClickListener(open(ShareActivity.class, info));
        return row;
    }

    /**
     * Builds a listener that opens the given screen for this camera, passing its ID as "devID".
     */
    private View.OnClickListener open(final Class<? extends Activity> screen, final DeviceManager.DeviceInfo info) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, screen).putExtra("devID", info.getDevID()));
            }
        };
    }
}
