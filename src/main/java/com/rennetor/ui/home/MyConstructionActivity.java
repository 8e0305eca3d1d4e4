/*
 * Fetches a list of question-and-answer rules from the server and shows them in a pull-to-refresh
 * list, switching among loading, empty, error and content panels. init wires the views, sets a
 * refresh listener that calls httpGetRule, shows the loading panel and starts a refresh. The reply
 * comes back through onSuccessful or onNetError, which stop the refresh indicator and choose a
 * panel. Parsed rules replace the shared data list that RuleAdapter reads, and
 * notifyDataSetChanged must follow any change to it. The retry button repeats the same
 * loading-then-refresh sequence.
 */
package com.rennetor.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennetor.GApp;
import com.rennetor.R;
import com.rennetor.base.BaseActivity;
import com.rennetor.entity.RuleInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.ui.view.pulltorefresh.IPullToRefresh;
import com.rennetor.ui.view.pulltorefresh.PullToRefreshListView;
import com.rennetor.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyConstructionActivity extends BaseActivity implements UICallBack,View.OnClickListener{

    PullToRefreshListView lv;
    private View loadingLayout;
    private View nodataView;
    private View errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_reule);
        init();
    }
    /**
     * Static entry point, so callers need only a Context to open this screen.
     */
    public static void startActivity(Context c) {
        Intent it = new Intent(c,MyConstructionActivity.class);
        c.startActivity(it);
        return;}

    private void init(){
        findViewById(R.id.backBtn).setOnClickListener(this);
        ((TextView)findViewById(R.id.titleTextView)).setText("服务说明");
        findViewById(R.id.scan).setVisibility(View.GONE);
        lv = (PullToRefreshListView)findViewById(R.id.rule_lv);
        adapter = new RuleAdapter();
        lv.setAdapter(adapter);
        // Only a pull to refresh does work; onLoadMore is empty, so the list never pages.
        lv.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {
            @Override
            public void onRefresh() {
                httpGetRule();
            }

            @Override
            public void onLoadMore() {

            }
        });
        loadingLayout = findViewById(R.id.loadingLayout);
        nodataView = findViewById(R.id.noDataLayout);
        errorView = findViewById(R.id.errorLayout);
        errorView.findViewById(R.id.retryBtn).setOnClickListener(this);
        // The loading panel stays up until onSuccessful or onNetError picks another panel.
        showLoadingLayout();
        lv.startRefreshing();
    }

    /**
     * The last argument is the token that comes back to the callbacks; it must match case 22 in
     * onSuccessful or the reply is ignored.
     */
    private void httpGetRule(){
        //c_shiyi_rules
        GApp.instance().getWtHttpManager().getBeautifulInstuct(this,"c_shiyi_rules", 22);
    }


    /**
     * data is the adapter's only backing list, so RuleAdapter reads whatever onSuccessful last put
     * here.
     */
    RuleAdapter adapter= null;
    ArrayList<RuleInfo> data = new ArrayList<RuleInfo>();
    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        // Only token 22, the rules request, is handled; replies with any other token fall through
        // unchanged.
        switch (token){
            case 22:
                if (lv!=null) lv.stopRefresh();
                if(resultData!=null&&resultData.isSuccess()){
                    // The content panel is shown before parsing, so a JSONException afterwards
                    // replaces it with the error panel.
                    showContentLayout();
                    JSONObject jsoObject = null;
                    try {
                        jsoObject = new JSONObject(resultData.getDataStr());
                        if (jsoObject!=null){
                            jsoObject= jsoObject.optJSONObject("data");
                            // If "data" is missing or has no "rules" key, no panel changes, so the
                            // content panel stays up with the previous list.
                            if(jsoObject!=null&&jsoObject.has("rules")){
                                JSONArray array = jsoObject.getJSONArray("rules");
                                if(array!=null&&array.length()>0){
                                    ArrayList<RuleInfo> rinfos = new ArrayList<RuleInfo>();
                                    for (int i=0;i<array.length();i++){
                                        // Entries that are not JSON objects are skipped, and
                                        // optString yields an empty string for a missing question
                                        // or answer.
                                        JSONObject json = array.optJSONObject(i);
                                        if(json!=null){
                                            RuleInfo rule = new RuleInfo();
                                            rule.question = json.optString("question");
                                            rule.answerStr = json.optString("answer");
                                            rinfos.add(rule);
                                        }
                                    }
                                    // If every entry was skipped, for example rules [1,2], rinfos
                                    // is empty and the old rows remain on screen.
                                    if(rinfos!=null&&rinfos.size()>0){
                                        data.clear();
                                        data.addAll(rinfos);
                                        adapter.notifyDataSetChanged();
                                    }
                                }else{
                                    // An empty or null rules array shows the no-data panel but
                                    // does not clear data.
                                    showNoDataLayout();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        showErrorLayout();
                        e.printStackTrace();
                    }
                }else{
                    showErrorLayout();
                }
                break;
            default:
                break;
        }
    }

    private void showLoadingLayout(){
        loadingLayout.setVisibility(View.VISIBLE);
        nodataView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        lv.setVisibility(View.GONE);
    }

    private void showNoDataLayout(){
        loadingLayout.setVisibility(View.GONE);
        nodataView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        lv.setVisibility(View.GONE);
    }

    private void showContentLayout(){
        loadingLayout.setVisibility(View.GONE);
        nodataView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        lv.setVisibility(View.VISIBLE);
    }
    private void showErrorLayout(){
        loadingLayout.setVisibility(View.GONE);
        nodataView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        lv.setVisibility(View.GONE);
        errorView.setOnClickListener(this);
    }
    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
        // Panels are switched only once init has set lv, but the toast is shown in every case.
        if(lv!=null) {
            lv.stopRefresh();
            showErrorLayout();
        }
        ToastUtil.showShort("网络故障！");
    }

    /**
     * Row view holder stored in each row's tag, so recycled rows skip repeated findViewById calls.
     */
    public class TempRule {
        TextView answerTv;
        TextView questTv;
    }
    public class RuleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not tied to a rule and change when data
            // is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TempRule temp = null;
            // A recycled view without a tag is treated as new and inflated again, so temp is never
            // null below.
            if(convertView==null||convertView.getTag()==null) {
                convertView = LayoutInflater.from(MyConstructionActivity.this).inflate(R.layout.item_rule, null);
                temp = new TempRule();
                temp.answerTv=(TextView)convertView.findViewById(R.id.tv_answer);
                temp.questTv = (TextView)convertView.findViewById(R.id.tv_question);
                convertView.setTag(temp);
            }else{
                temp = (TempRule)convertView.getTag();
            }
            // The row reads data at call time, so it must run after data and the adapter
            // notification are in step.
            temp.answerTv.setText(data.get(position).answerStr);
            temp.questTv.setText(data.get(position).question);
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backBtn:
                onBackPressed();
                break;
            // Retry repeats init's startup steps: loading panel first, then a new refresh.
            case R.id.retryBtn:
                showLoadingLayout();
                lv.startRefreshing();
                break;
            default:
                break;
        }
    }
}
