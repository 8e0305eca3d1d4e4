/*
 * Reads four wallet totals from a response's data object into the public fields score,
 * checkingScore, tradeTotalCount and checkingTradeCount.
 */
package com.rennetor.network.http.packet;

import org.json.JSONObject;

public class WalletSummayParser extends JsonParser {

    public int score;// 积分
    public double checkingScore;// 待审核积分
    public int tradeTotalCount;// 总分享数
    public int checkingTradeCount;// 待审核分享数

    /**
     * When data is missing or not an object, the fields keep their prior values, which are 0 on a
     * new instance; missing keys inside data read as 0.
     */
    @Override
    public void parser(JSONObject result) throws Exception {
        if (result != null) {
            if (result.has("data")) {
                if(result.has("data")){
                    JSONObject obj = result.optJSONObject("data");
                    if(obj != null){
                        score = obj.optInt("score", 0);
                        checkingScore = obj.optDouble("unaudit_score", 0);
                        tradeTotalCount = obj.optInt("trade_count");
                        checkingTradeCount = obj.optInt("trade_unaudit_count");
                    }
                }                
            }
        }
    }
}
