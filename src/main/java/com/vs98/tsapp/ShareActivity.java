package com.vs98.tsapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vs98.tsapp.manager.DeviceManager;
import com.vs98.tsapp.util.QrCodeEncoder;

import java.io.File;

public class ShareActivity extends TsclientBaseActivity implements View.OnClickListener {

    Button addQrButton;
    TextView infoView;
    ImageView qrView;
    StringBuilder contentBuilder;
    String filePath;

    /**
     * Uses the app's external files directory when storage is mounted and that directory is
     * available, and falls back to internal app storage otherwise.
     */
    private String getSaveDir(Context context) {
        String directory;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir;
            dir = context.getExternalFilesDir(null);
            if (dir != null) {
                directory = dir.getAbsolutePath();
            } else {
                directory = context.getFilesDir().getAbsolutePath();
            }
        } else {
            directory = context.getFilesDir().getAbsolutePath();
        }
        return directory;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    public void initView() {
        boolean isWifiShare = getIntent().getStringExtra("share_ssid") != null;

        contentBuilder = new StringBuilder();
        addQrButton = (Button) findView(R.id.add_btn_qr);
        addQrButton.setOnClickListener(this);
        infoView = (TextView) findView(R.id.share_info);
        qrView = (ImageView) findView(R.id.share_QR);
        addQrButton.setOnClickListener(this);

        super.getRightImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing happens only in device mode and only once the JPEG exists, so a tap
                // before the background encoding has written it, or after encoding failed, does
                // nothing. In Wi-Fi mode the image closes all screens instead.
                if (getIntent().getStringExtra("share_ssid") == null) {
                    File file = new File(filePath);
                    if (file.exists()) {

                        Intent intent = new Intent();
                        Uri uri = Uri.fromFile(file);
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.setType("image/*");
                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_to)));
                    }
                } else {
                    ShareActivity.super.finishAll();
                }
            }
        });

        if (isWifiShare) {
            super.setMiddleText(R.string.qr_con);
            infoView.setText(getResources().getString(R.string.codeConfig_alert));
            contentBuilder.append(getIntent().getStringExtra("share_ssid"))
                    .append(":")
                    .append(getIntent().getStringExtra("share_passwd"))
                    .append(":7:");
        } else {
            super.setMiddleText(R.string.share);
            super.setRightImage(R.drawable.share);
            infoView.setText(getResources().getString(R.string.share_qr));
            addQrButton.setVisibility(View.GONE);
            DeviceManager.DeviceInfo device= DeviceManager.getInstance().getDevice(getIntent().getStringExtra("devID"));
            // The "devID" extra must name a device that DeviceManager knows, because the user,
            // password and ID are read from it directly.
            contentBuilder.append("p2p://").append(device.getUser()).append(":").append(device.getPass())
                    .append("@").append(device.getDevID());
        }

        // The millisecond timestamp gives each visit its own file name.
        filePath = getSaveDir(this) + File.separator + "qr_" + System.currentTimeMillis() + ".jpg";

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only a successful save updates qrView; on failure the image stays empty and
                // nothing is reported.
                if (QrCodeEncoder.saveQrCode(contentBuilder.toString(), 720,
                        720, null, filePath, 8)) {
                    ShareActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            qrView.setImageBitmap(BitmapFactory.decodeFile(filePath));
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void loadData() {
    }

    @Override
    public void initListener() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_btn_qr:
                startActivity(new Intent(ShareActivity.this, AddMethodActivity.class));
                break;
        }
    }
}
