/*
 * Shows a sample receipt photo scaled to the screen width, with a checkbox that saves whether the
 * sample should appear again, and a button that opens the camera screen for the given shop. The
 * saved flag is the "pref.need.show.scan.example.view" preference that ScanStartUpActivity reads
 * to decide whether to route through this screen.
 */
package com.rennetor.ui.scan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennetor.Global;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.data.pref.UserPrefManager;

public class ScanRecieptExample extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for TakePicActivity, matched in onActivityResult.
     */
    private static final int KEY_SCAN_TAKEPIC = 0X000C;

    /**
     * Shop id from the launch intent, passed on unchanged to TakePicActivity; 0 when absent.
     */
    private long shopId = 0L;
    private CheckBox checkBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_example);

        shopId = getIntent().getLongExtra("shopId", 0L);
        init();
    }

    private void init() {

        findViewById(R.id.backBtn).setOnClickListener(this);
        View iv = findViewById(R.id.iv_example_bg);

        // The bitmap is decoded only to read its size, then recycled at once.
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.icon_scan_example);
        int bgh = b.getHeight();
        int bgw = b.getWidth();
        b.recycle();
        // Height and width ratio that keeps the sample's aspect: a 500x1000 image on a 1080 px
        // screen gives ratio 2.0 and a height of 2160 px.
        float ratio = (float) bgh / bgw;
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        llp.width = Global.screenWidth;
        llp.height = (int) (Global.screenWidth * ratio);
        iv.setLayoutParams(llp);

        findViewById(R.id.start_takepic_bt).setOnClickListener(this);

        checkBox = (CheckBox) findViewById(R.id.checkBox);
        findViewById(R.id.titleTextView).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.titleTextView)).setText("拍小票");
        // Checked before the listener is attached, so this initial state writes no preference.
        checkBox.setChecked(true);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
                // Unchecking stores false, so ScanStartUpActivity goes straight to the camera next
                // time.
                UserPrefManager.setPrefBoolean("pref.need.show.scan.example.view", isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.backBtn:
                finish();
                break;
            case R.id.start_takepic_bt:
                // Opens the camera screen with this activity as the caller, then closes the sample
                // screen.
                TakePicActivity.startTakePic(this, shopId, KEY_SCAN_TAKEPIC);
                finish();
                break;
        }
    }

    public static void startActivity(final Context c, long shopId) {
        Intent it = new Intent(c, ScanRecieptExample.class);
        it.putExtra("shopId", shopId);

        c.startActivity(it);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes a successful capture on as RESULT_OK and closes.
        if (requestCode == KEY_SCAN_TAKEPIC && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
