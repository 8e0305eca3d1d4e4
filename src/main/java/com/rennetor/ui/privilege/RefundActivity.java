/*
 * Shows a refund confirmation screen for a coupon and a tip text that startRefundActivity passes
 * in the intent. Submitting sets the coupon's status to 4, opens the coupon detail screen with it,
 * and closes this screen with RESULT_OK. The title back button and the system back also close it
 * with RESULT_OK.
 */
package com.rennetor.ui.privilege;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.entity.CouponInfo;
import com.rennetor.ui.my.CouponDetailActivity;

public class RefundActivity extends BaseActivity implements OnClickListener {

	CouponInfo info = null;
	String tip = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_refound_success);
		info = (CouponInfo) getIntent().getSerializableExtra("coupon");
		tip = getIntent().getStringExtra("tip");
		findViewById(R.id.tv_submit_order).setOnClickListener(this);
		((TextView)findViewById(R.id.titleTextView)).setText("申请退款");
		findViewById(R.id.backBtn).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_tip)).setText(tip);
	}
	
	/**
	 * The context is cast to Activity, so callers must pass an Activity. The given code comes back
	 * to that activity's onActivityResult.
	 */
	public static void startRefundActivity(Context activity, CouponInfo info,String tip,int code){
		Intent intent = new Intent(activity,RefundActivity.class);
		intent.putExtra("coupon", info);
		intent.putExtra("tip", tip);
		((Activity)activity).startActivityForResult(intent, code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit_order:
			// The status is set on the object read from the intent before it is handed to the
			// detail screen.
			info.couponStatus = 4;
			CouponDetailActivity.startActvity(RefundActivity.this, info,22);
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case R.id.backBtn:
			onBackPressed();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// Without this, leaving by back would report the default RESULT_CANCELED to the caller.
		setResult(Activity.RESULT_OK);
		finish();
	}
}
