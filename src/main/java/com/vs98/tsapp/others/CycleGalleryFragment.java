/*
 * Shows the saved devices as pages of a cycling ViewPager gallery. onCreate gets the database
 * helper, and onCreateView then reads every DevItem row, registers each one with the shared
 * DeviceManager, asks the manager for the matching DeviceInfo list and binds that list to a
 * VPAdapter. Item actions and page selections are both forwarded to the CycleGalleryListener.
 * setInitialPosition only takes effect if it is called before onCreateView, because the position
 * is applied there. The listener is checked for null at each event, so it can be set or changed at
 * any time. onDestroyView drops the pager and adapter, and onDestroy drops the item list.
 */
package com.vs98.tsapp.others;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.R;
import com.vs98.tsapp.adapter.DeviceActionListener;
import com.vs98.tsapp.adapter.VPAdapter;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class CycleGalleryFragment extends Fragment {
    private static final String TAG = CycleGalleryFragment.class.getSimpleName();
    /**
     * Receives item clicks and page selections; null means those events are dropped.
     */
    private CycleGalleryListener listener;
    private CycleGalleryViewPager viewPager;
    /**
     * Page shown first; read once in onCreateView, so later calls do not move the pager.
     */
    private int initialPosition;
    private DbUtils dbUtils;
    private DeviceManager manager = DeviceManager.getInstance();
    public List<DevItem> devItems = null;
    private VPAdapter adapter;
    /**
     * Indexed by page position in onPageSelected, so it must stay in the order handed to the
     * adapter.
     */
    public List<DeviceManager.DeviceInfo> galleryItems;

    public void setInitialPosition(int position) {
        this.initialPosition = position;
    }

    public void setListener(CycleGalleryListener listener) {
        this.listener = listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbUtils = DBHelper.getInstance(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewPager = (CycleGalleryViewPager) inflater.inflate(R.layout.fragment_cycle_gallery, container, false);
        try {
            // On DbException the gallery shows no devices.
            devItems = dbUtils.findAll(DevItem.class);
        } catch (DbException e) {
            e.printStackTrace();
            devItems = new ArrayList<>();
        }

        // Each row is registered with the manager before getDeviceInfos is asked for the matching
        // infos.
        for (DevItem item : devItems) {
            manager.addDevice(item);
        }
        galleryItems = manager.getDeviceInfos(devItems);
        adapter = new VPAdapter<>(galleryItems);
        adapter.setListener(new DeviceActionListener() {
            @Override
            public void onDeviceAction(int position, DeviceManager.DeviceInfo item) {
                if (listener != null) {
                    listener.onItemClick(position, item);
                }
            }
        });
        viewPager.setAdapter(adapter);
        viewPager.setNarrowFactor(0.7f);
        // The start page is set before recycle mode is switched on and before the page listener is
        // added.
        viewPager.setCurrentItem(initialPosition);
        viewPager.setRecycleMode(true);
        viewPager.addPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (listener != null) {

                    // The page position is used directly as an index into galleryItems.
                    listener.onPageSelected(position, galleryItems.get(position));

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return viewPager;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared after the view is gone; onPageSelected would fail on this null list if it ran
        // again.
        this.galleryItems = null;
        System.gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.viewPager = null;
        this.adapter = null;
    }
}
