/*
 * Hosts MessageFragment in the tab container once a logged-in user is found; without one it opens
 * the login screen and finishes. startActivity opens it for a result, passing its resultCode
 * argument as the request code.
 */
package com.rennetor.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.entity.MUserInfo;
import com.rennetor.ui.activity.LoginActivity;

public class MessageActivity extends BaseActivity {
	private MUserInfo userInfo;
	private View vs;
	private FrameLayout frament_container;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		userInfo = GApp.instance().getUserInfo();
		if (userInfo == null) { LoginActivity.startLoginActivity(this); finish(); return; } // MessageFragment needs a user
		initView();
		
	}
	
	private void initView(){
		frament_container = (FrameLayout)findViewById(R.id.tab_frament_container);
		// Adds the fragment only when the container is empty, so an activity recreated with its
		// fragments restored does not gain a second copy.
		if (getSupportFragmentManager().findFragmentById(R.id.tab_frament_container) == null) {
			MessageFragment messageFragment = new MessageFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.tab_frament_container, messageFragment).commit();
		}
	}
	
	public static void startActivity(final Activity activity, final int resultCode) {
		Intent intent = new Intent(activity, MessageActivity.class);
		// The resultCode argument is used as the request code for the returned result.
		activity.startActivityForResult(intent, resultCode);
	}

	
}
