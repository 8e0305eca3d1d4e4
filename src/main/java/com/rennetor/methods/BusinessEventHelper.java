/*
 * Records business events in local storage and uploads them in batches. saveEventInfo writes one
 * event on a new background thread. reportData reads the stored list, encodes trigger and page
 * events as pipe-joined strings and sends them in one JSON object, with the last event's id as the
 * request token. On success, onSuccessful uses that token to delete the stored rows; onNetError
 * deletes nothing.
 */
package com.rennetor.methods;

import com.rennetor.GApp;
import com.rennetor.data.BusinessEventDB;
import com.rennetor.entity.BusinessEventInfo;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessEventHelper implements UICallBack {

    public static BusinessEventHelper instance;

    public static BusinessEventHelper getInstance() {
        if (instance == null) {
            instance = new BusinessEventHelper();
        }
        return instance;
    }

    /**
     * 事件记录
     */
    public void saveEventInfo(final BusinessEventInfo eventInfo) {
        new Thread() {
            @Override
            public void run() {
                BusinessEventDB.saveEventInfo(eventInfo);
            }
        }.start();
    }

    /**
     * 上传数据
     */
    public void reportData() {
        try {
            ArrayList<BusinessEventInfo> eventList = BusinessEventDB.getEventList();
            if (eventList != null && eventList.size() > 0) {
                JSONArray triggerEventList = new JSONArray();
                JSONArray pageEventList = new JSONArray();
                for (BusinessEventInfo item : eventList) {
                    if (item.getType() == BusinessEventInfo.TRIGGER_EVENT) {
                        // A trigger entry has three fields, version|name|startTime.
                        triggerEventList.put(item.getVersion() + "|" + item.getEventName() + "|" + item.startTime);
                    } else if (item.getType() == BusinessEventInfo.PAGE_EVENT) {
                        // A page entry adds endTime and durationTime, giving five fields. Items of
                        // any other type are not uploaded.
                        pageEventList.put(item.getVersion() + "|" + item.getEventName() + "|" + item.startTime + "|" + item.endTime + "|" + item.durationTime);
                    }
                }
                JSONObject eventJsonObj = new JSONObject();
                eventJsonObj.put("trigger_event", triggerEventList);
                eventJsonObj.put("page_event", pageEventList);
                // The last element's id marks how far this upload reaches. It travels as the
                // request token, so the success callback can delete exactly the rows that were
                // sent.
                long lastId = eventList.get(eventList.size() - 1).id;
                String eventJsonStr = eventJsonObj.toString();
                if (!StringUtil.isEmptyString(eventJsonStr)) {
                    GApp.instance().getWtHttpManager().reportData(this, eventJsonStr, (int) lastId);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccessful(ResultData resultData, int taskId, int token) {
        // The token here is the id that reportData passed as the third argument to reportData on
        // the HTTP manager.
        BusinessEventDB.deleteListByLastId(token);
    }

    @Override
    public void onNetError(int responseCode, String errorDesc, int taskId, int token) {

    }
}
