/*
 * Activity that runs only the base class's creation step and sets no layout.
 */
package com.rennetor.ui.activity;

import android.os.Bundle;

import com.rennetor.base.BaseActivity;

public class OutCallbackActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
