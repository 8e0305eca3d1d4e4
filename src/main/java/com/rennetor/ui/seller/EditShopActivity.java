/*
 * Lets the owner edit their own shop's logo, description and up to four discount rows. onCreate
 * binds the views and starts a shop-detail load; onSuccessful and onNetError tell the load and the
 * save apart by token, filling the form on load and closing with RESULT_OK after a successful
 * save. A newly picked logo goes from onActivityResult into headPath and is sent by save; until
 * one is picked, headPath is passed as null. Discount rows are indexed by type 0 to 3: rows 0 to 2
 * have two title fields and a description field, and row 3 has one title field and a description
 * field.
 */
package com.rennetor.ui.seller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.NetActivity;
import com.rennetor.entity.ShopBaseInfo;
import com.rennetor.entity.ShopDetailInfo;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.network.http.packet.ShopDetailParser;
import com.rennetor.utils.DensityUtil;
import com.rennetor.utils.FileUtil;
import com.rennetor.utils.StringUtil;
import com.rennetor.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 编辑自己的店铺: 头像, 描述, 优惠信息. 保存成功后 RESULT_OK 返回, 店铺页随之重新加载.
 * 优惠第 i 行 (checkBox{i+1}, editText{i+1}x) 即优惠 type i, title 由前两个输入框以 "-" 连接
 * (type 3 只有一个), 最后一个输入框是说明 desc, 见 ShopBaseInfo.parserDiscountTitle.
 */
public class EditShopActivity extends NetActivity implements View.OnClickListener {

    /**
     * These tokens go to the HTTP manager and to SelectPicActivity, and the result callbacks
     * branch on them, so the three values must stay distinct.
     */
    private static final int REQUEST_GET_SHOP_DETAIL = 1;
    private static final int REQUEST_UPDATE_SHOP = 2;
    private static final int REQUEST_SELECT_PIC = 3;

    /**
     * Row i of both tables is discount type i, and the last id in each row is always the
     * description field.
     */
    private static final int[] CHECK_BOX_IDS = {R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4};
    private static final int[][] EDIT_TEXT_IDS = {
            {R.id.editText11, R.id.editText12, R.id.editText13},
            {R.id.editText21, R.id.editText22, R.id.editText23},
            {R.id.editText31, R.id.editText32, R.id.editText33},
            {R.id.editText41, R.id.editText42}};

    private long shopId;
    private ImageView headImageView;
    private EditText descEditText;
    /**
     * Both arrays are filled in onCreate, and each editTexts row gets the length of its id row, so
     * fields.length - 1 is always the description field.
     */
    private final CheckBox[] checkBoxes = new CheckBox[4];
    private final EditText[][] editTexts = new EditText[4][];
    /** 新选的头像 (已压缩), 未选时为 null, 不上传 */
    private String headPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_edit);
        TextView saveTv = new TextView(this);
        saveTv.setPadding(0, DensityUtil.dip2px(5), DensityUtil.dip2px(10), DensityUtil.dip2px(5));
        saveTv.setText("保存");
        saveTv.setTextColor(getResources().getColor(R.color.color_50d2c2));
        saveTv.setOnClickListener(this);
        setTitleView("编辑店铺", saveTv);

        // The shop edited here is always the logged-in user's own shop.
        shopId = GApp.instance().getUserInfo().shopId;
        headImageView = (ImageView) findViewById(R.id.headImageView);
        findViewById(R.id.headImgLayout).setOnClickListener(this);
        descEditText = (EditText) findViewById(R.id.descEditText);
        for (int i = 0; i < 4; i++) {
            checkBoxes[i] = (CheckBox) findViewById(CHECK_BOX_IDS[i]);
            editTexts[i] = new EditText[EDIT_TEXT_IDS[i].length];
            for (int j = 0; j < EDIT_TEXT_IDS[i].length; j++) {
                editTexts[i][j] = (EditText) findViewById(EDIT_TEXT_IDS[i][j]);
            }
        }
        getShopData();
    }

    private void getShopData() {
        // The form stays hidden behind the loading layout until onSuccessful or onNetError answers
        // this request.
        showLoadingLayout();
        GApp.instance().getWtHttpManager().getShopDetail(this, shopId, false, REQUEST_GET_SHOP_DETAIL);
    }

    private void setShopData(ShopDetailInfo info) {
        ImageLoader.getInstance().displayImage(info.getShopLogoUrl(), headImageView,
                GApp.instance().getCircleDisplayImageOptions(0, 0, 0));
        descEditText.setText(info.desc);
        // With no discount list, only the logo and description are filled, and every checkbox
        // keeps its layout default.
        if (info.discountStrList == null) {
            return;
        }
        for (ShopBaseInfo.DiscountStrObj discount : info.discountStrList) {
            int type = discount.type;
            // A type outside 0..3 has no row, so it is skipped instead of indexing past the
            // arrays.
            if (type < 0 || type > 3) {
                continue;
            }
            checkBoxes[type].setChecked(true);
            EditText[] fields = editTexts[type];
            if (type == 3) {
                fields[0].setText(discount.title);
            } else {
                // This reverses the join in save. For example, "100-20" fills 100 and 20, "10-5-2"
                // fills 10 and 5 and drops the rest, and a title with no dash fills the first
                // field and clears the second.
                String[] parts = discount.title.split("-");
                fields[0].setText(parts.length > 0 ? parts[0] : "");
                fields[1].setText(parts.length > 1 ? parts[1] : "");
            }
            fields[fields.length - 1].setText(discount.desc);
        }
    }

    private void save() {
        JSONArray discountJson = new JSONArray();
        try {
            // Only checked rows are sent, so unchecking a row drops that discount on save,
            // whatever text it still holds.
            for (int i = 0; i < 4; i++) {
                if (!checkBoxes[i].isChecked()) {
                    continue;
                }
                EditText[] fields = editTexts[i];
                // Example: fields "100" and "20" give the title "100-20", and two empty fields
                // give "-". Type 3 sends its single title field unchanged.
                String title = i == 3 ? text(fields[0]) : text(fields[0]) + "-" + text(fields[1]);
                JSONObject obj = new JSONObject();
                obj.put("type", i);
                obj.put("title", title);
                obj.put("desc", text(fields[fields.length - 1]));
                discountJson.put(obj);
            }
        } catch (JSONException e) {
            // On a JSONException, the discounts already added are still sent below.
            e.printStackTrace();
        }
        showProgressDialog("保存中...");
        // The description is sent trimmed. The reply arrives in onSuccessful with the token
        // REQUEST_UPDATE_SHOP.
        GApp.instance().getWtHttpManager().updateShopDetail(this, shopId, headPath, text(descEditText),
                discountJson, REQUEST_UPDATE_SHOP);
    }

    /**
     * Trimming means whitespace-only input is sent as an empty string.
     */
    private static String text(EditText et) {
        return et.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        // The only other view using this listener is the save text in the title bar, so any other
        // click saves.
        if (v.getId() == R.id.headImgLayout) {
            SelectPicActivity.startSelectPicActivity(this, REQUEST_SELECT_PIC);
        } else {
            save();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or missing data leaves headPath and the shown logo unchanged.
        if (requestCode == REQUEST_SELECT_PIC && resultCode == RESULT_OK && data != null) {
            ArrayList<String> pics = data.getStringArrayListExtra("list");
            if (pics != null && pics.size() > 0) {
                // 只取第一张
                headPath = FileUtil.getComp(pics.get(0), 640);
                ImageLoader.getInstance().displayImage("file://" + headPath, headImageView,
                        GApp.instance().getCircleDisplayImageOptions(0, 0, 0));
            }
        }
    }

    @Override
    public void onSuccessful(ResultData resultData, int id, int token) {
        if (token == REQUEST_GET_SHOP_DETAIL) {
            // A null result, a failed result, or a parse without shopDetailInfo shows the error
            // layout, and its retry goes through onRetryClick.
            ShopDetailParser p = resultData == null ? null : (ShopDetailParser) resultData.inflater();
            if (resultData != null && resultData.isSuccess() && p != null && p.shopDetailInfo != null) {
                showContentLayout();
                setShopData(p.shopDetailInfo);
            } else {
                showErrorLayout();
            }
        } else if (token == REQUEST_UPDATE_SHOP) {
            dismissDialog();
            // On failure the edits stay in place, and the toast shows the server's messageDes, or
            // a generic failure text when that is empty.
            if (resultData != null && resultData.isSuccess()) {
                ToastUtil.showShort("保存成功");
                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtil.showShort(resultData == null || StringUtil.isEmptyString(resultData.messageDes)
                        ? "保存失败" : resultData.messageDes);
            }
        }
    }

    @Override
    public void onNetError(int errorCode, String errorMsg, int id, int token) {
        // Any token other than the load is the save, so a network error there only closes the
        // progress dialog and keeps the form.
        if (token == REQUEST_GET_SHOP_DETAIL) {
            showErrorLayout();
        } else {
            dismissDialog();
            ToastUtil.showShort("保存失败");
        }
    }

    @Override
    public void onRetryClick() {
        // Retrying repeats the whole load, which overwrites the form with the server's values.
        getShopData();
    }
}
