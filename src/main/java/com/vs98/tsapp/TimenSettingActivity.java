/*
 * Lets the user pick a GMT offset from a fixed list, then sends the device the current GMT time
 * together with that offset. loadSettings sends code 928. A 929 reply carries the device's current
 * zone, and the list scrolls to the matching row. The right title button builds a time request
 * from the clock and the adapter's selected offset and sends it as code 2070. A 2071 reply shows
 * success and leaves the screen after a delay.
 */
package com.vs98.tsapp;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.adapter.TimeZoneAdapter;
import com.vs98.tsapp.manager.tutk.CppStruct;

import java.util.Calendar;
import java.util.TimeZone;

public class TimenSettingActivity extends BaseSettingActivity implements View.OnClickListener {


    private TextView leftTitle;
    private TimeZoneAdapter timeZoneAdapter;
    private ListView timeList;

    @Override
    void setupViews() {
        // Each row pairs an offset value with its label string. Rows are sorted from -720 up to
        // 720 and include in-between steps such as -210 and 390. The adapter maps between these
        // offsets and row positions.
        int[][] data = new int[][]{
                {-720, R.string.f12}, {-660, R.string.f11}, {-600, R.string.f10},
                {-540, R.string.f9}, {-480, R.string.f8}, {-420, R.string.f7},
                {-360, R.string.f6}, {-300, R.string.f5}, {-240, R.string.f4},
                {-210, R.string.f33}, {-180, R.string.f3}, {-150, R.string.f23},
                {-120, R.string.f2}, {-60, R.string.f1}, {0, R.string.f0},
                {60, R.string.z1}, {120, R.string.z2}, {180, R.string.z3},
                {210, R.string.z33}, {240, R.string.z4}, {270, R.string.z43},
                {300, R.string.z5}, {360, R.string.z6}, {390, R.string.z63},
                {420, R.string.z7}, {480, R.string.z8}, {540, R.string.z9},
                {600, R.string.z10}, {660, R.string.z11}, {720, R.string.z12}};
        ((TextView) findViewById(R.id.tv_title1)).setText(R.string.timeZoneSet_choice);
        leftTitle = (TextView) findViewById(R.id.tv_left_title);
        leftTitle.setOnClickListener(this);
        findViewById(R.id.iv_right_title).setOnClickListener(this);
        timeZoneAdapter = new TimeZoneAdapter(this, data);
        timeList = (ListView) findViewById(R.id.lv_time);
        final ImageView confirmImageView = (ImageView) findViewById(R.id.iv_confirm);
        confirmImageView.setBackgroundResource(0);
        confirmImageView.setBackgroundResource(R.drawable.navigation_bar_icons_confirm);
        timeList.setAdapter(timeZoneAdapter);
        final Drawable drawable = getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 4, drawable.getIntrinsicHeight() / 4);
        leftTitle.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void onDataReceived(String devId, int msgType, byte[] msgBuf) {
        switch (msgType) {
            case 929:
                CppStruct.SMsgAVIoctrlTimeZone timeResp = CppStruct.fromBuffer(msgBuf, CppStruct.SMsgAVIoctrlTimeZone.class);
                // indexOfOffset turns the device's nTimeZone into a list position for
                // setSelection. Invalidating the data set then forces the rows to be rebuilt.
                timeList.setSelection(timeZoneAdapter.indexOfOffset(timeResp.nTimeZone));
                this.timeZoneAdapter.notifyDataSetInvalidated();
                break;
            case 2071:
                ToastUtils.showShortToast(R.string.set_ok);
                goBackDelayed();
                break;
            default:
                Log.e("TimenSettingActivity", "onCfgMsg: 未知配置码 " + msgType);
        }
    }

    @Override
    void setLayout() {
        setContentView(R.layout.activity_time_zone);
    }

    @Override
    protected void loadSettings() {
        sendRequest(928, null);
    }


    protected CppStruct.SMsgAVIoctrlSetDeviceTimeReq buildRequest() {
        Calendar calendar = Calendar.getInstance();
        // Fields are read in GMT, so the device receives GMT wall time and the chosen offset as
        // separate values.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        CppStruct.SMsgAVIoctrlSetDeviceTimeReq timeSettingMessage = new CppStruct.SMsgAVIoctrlSetDeviceTimeReq();
        timeSettingMessage.nIsSupportSync = 1;
        timeSettingMessage.year = (short) calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so March reads as 2 and is sent as 3.
        timeSettingMessage.month = (byte) (calendar.get(Calendar.MONTH) + 1);
        timeSettingMessage.day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        timeSettingMessage.hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        timeSettingMessage.minute = (byte) calendar.get(Calendar.MINUTE);
        timeSettingMessage.second = (byte) calendar.get(Calendar.SECOND);
        // Whichever row the adapter holds as selected at click time supplies the offset.
        timeSettingMessage.nGMTOffset = this.timeZoneAdapter.selectedOffset();
        Log.i("TimenSettingActivity", "onSubmit: " + String.format("%d-%d-%d %d:%d:%d, tz:%d", timeSettingMessage.year, timeSettingMessage.month, timeSettingMessage.day, timeSettingMessage.hour, timeSettingMessage.minute, timeSettingMessage.second, timeSettingMessage.nGMTOffset));
        return timeSettingMessage;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_title:
                onBackPressed();
                break;

            case R.id.iv_right_title:
                sendSettingCommand(2070, CppStruct.toBuffer(buildRequest()));
                break;
        }
    }
}
