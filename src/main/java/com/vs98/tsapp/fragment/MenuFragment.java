/*
 * Drives the side menu. After the base load cycle finds the menu views and shows the app version,
 * a tap on most items reports to the host listener and opens an activity half a second later from
 * a worker thread. selectedIndex marks which menu view is shown as selected; it is saved under the
 * key curr and restored in onCreate. updateSelection repaints the marks after the first load and
 * after every tap. The listener comes from newInstance or setListener.
 */
package com.vs98.tsapp.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vs98.tsapp.BaseActivity;
import com.vs98.tsapp.LocalMediaActivity;
import com.vs98.tsapp.MessageCenterActivity;
import com.vs98.tsapp.R;
import com.vs98.tsapp.RemotePlayBackActivity;
import com.vs98.tsapp.SettingActivity;
import com.vs98.tsapp.VideoFileActivity;

import java.util.ArrayList;

public class MenuFragment extends BaseFragment implements View.OnClickListener {


    /**
     * A view's position in this list is the index compared with selectedIndex in updateSelection.
     */
    private ArrayList<View> menuItems;
    /**
     * onClick only ever sets this to 0, for the first item; otherwise it keeps its restored or
     * default value.
     */
    private int selectedIndex;
    private OnMenuSelectedListener listener;
    private ImageView headerIcon;
    private TextView versionText;

    public interface OnMenuSelectedListener {
        void onMenuItemSelected(int position, boolean isBtnItem);
    }

    /**
     * The listener is stored in a field, not in the arguments, so a fragment the system recreates
     * has no listener until setListener is called.
     */
    public static MenuFragment newInstance(OnMenuSelectedListener listener) {
        MenuFragment fragment = new MenuFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_menu;
    }

    @Override
    protected void onPreLoad() {
    }

    @Override
    protected void onBackgroundLoad() {
        versionText = (TextView) rootView.findViewById(R.id.soft_version_code);
        PackageInfo packageInfo = null;
        try {
            // Flag 0 requests only the basic package info; its versionName is shown after the
            // version label.
            packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        versionText.setText(getString(R.string.version_code)+"  "+packageInfo.versionName);

        menuItems = new ArrayList<>();

        headerIcon = (ImageView) rootView.findViewById(R.id.icon_header);
        headerIcon.setVisibility(View.GONE);


        // The add order sets the indices: item_user is 0, so tapping it selects position 0, and
        // the remaining views follow in this order.
        menuItems.add(rootView.findViewById(R.id.item_user));
        menuItems.add(rootView.findViewById(R.id.item_one));
        menuItems.add(rootView.findViewById(R.id.item_remotePlay));
        menuItems.add(rootView.findViewById(R.id.item_category));
        menuItems.add(rootView.findViewById(R.id.three));
        menuItems.add(rootView.findViewById(R.id.four));
        menuItems.add(rootView.findViewById(R.id.five));
        menuItems.add(rootView.findViewById(R.id.six));
        menuItems.add(rootView.findViewById(R.id.seven));
        menuItems.add(rootView.findViewById(R.id.eight));

        // findViewById returns null for ids missing from the layout, so only the views that were
        // found get the click listener.
        for (View menuItem : menuItems) {
            if (menuItem != null) {
                menuItem.setOnClickListener(this);
            }
        }
    }

    @Override
    protected void onPostLoad() {
        updateSelection();
    }

    @Override
    public void onClick(View v) {
        // Item 0 is matched by reference and the rest by view id. The checks are separate ifs, not
        // an else-if chain, and updateSelection runs after all of them.
        if (menuItems.get(0) == v) {
            selectedIndex = 0;
            if (listener != null) {
                listener.onMenuItemSelected(selectedIndex, true);
            }
        }
        // The listener gets the current selectedIndex, not the tapped item's position, with
        // isBtnItem set to true.
        if (v.getId() == R.id.item_one) {
            listener.onMenuItemSelected(selectedIndex, true);
            // The 500 ms wait runs on a new thread, so the click handler returns at once and the
            // activity opens after the delay.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    BaseActivity.startActivityWithAnim(activity, VideoFileActivity.class);
                }
            }).start();
        }

        if (v.getId() == R.id.item_remotePlay) {
            listener.onMenuItemSelected(selectedIndex, true);
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    BaseActivity.startActivityWithAnim(activity, RemotePlayBackActivity.class);
                }
            }).start();
        }

        if (v.getId() == R.id.item_category) {
            listener.onMenuItemSelected(selectedIndex, true);
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    BaseActivity.startActivityWithAnim(activity, LocalMediaActivity.class);
                }
            }).start();
        }

        if (v.getId() == R.id.four) {
            listener.onMenuItemSelected(selectedIndex, true);
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    BaseActivity.startActivityWithAnim(activity, SettingActivity.class);
                }
            }).start();
        }



		// The message center follows the same pattern: notify the listener, then open the activity
		// after 500 ms.
		if (v.getId() == R.id.eight){
            listener.onMenuItemSelected(selectedIndex, true);
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    BaseActivity.startActivityWithAnim(activity, MessageCenterActivity.class);
                }
            }).start();

        }

        // Item seven calls BaseActivity.finishAll and does not notify the listener.
        if (v.getId() == R.id.seven){
            BaseActivity.finishAll();
        }

        // This runs after every tap, so the selected marks follow selectedIndex.
        updateSelection();
    }

    private void updateSelection() {
        for (int i = 0; i < menuItems.size(); i++) {
            menuItems.get(i).setSelected(i == selectedIndex);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Reads back the value onSaveInstanceState stored under curr; on a fresh start
            // selectedIndex stays 0.
            selectedIndex = savedInstanceState.getInt("curr");

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("curr", selectedIndex);
        super.onSaveInstanceState(outState);
    }

    public void setListener(OnMenuSelectedListener listener) {

        this.listener = listener;
    }


}
