/*
 * Shows the goods favorites screen with its title, and logs the analytics event "collection_0"
 * when created. Its network callbacks and retry do nothing.
 */
package com.rennetor.ui.favorite;

import android.os.Bundle;

import com.rennetor.R;
import com.rennetor.base.NetActivity;
import com.rennetor.network.http.packet.ResultData;
import com.umeng.analytics.MobclickAgent;

public class FavoriteGoodsActivity extends NetActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_goods);
        MobclickAgent.onEvent(this, "collection_0");
        setTitleView("商品收藏", null);
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {

    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {

    }

    @Override
    public void onRetryClick() {

    }
}
