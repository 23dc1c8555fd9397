package com.dalnorix.kork.pay;

import com.dalnorix.kork.entity.N60A26TLPay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the payment data that the Allinpay assistant takes from the order the server signed
 * (N60A26). Nothing is signed here: the server's signMsg goes on as it came.
 */
public class PaaCreator {

    private PaaCreator() {
    }

    public static JSONObject randomPaa(N60A26TLPay.Response response) {
        JSONObject paa = new JSONObject();
        try {
            paa.put("inputCharset", response.inputCharset);
            paa.put("receiveUrl", response.receiveUrl);
            paa.put("version", response.version);
            paa.put("language", response.language);
            paa.put("signType", response.signType);
            paa.put("merchantId", response.merchantId);
            paa.put("orderNo", response.orderNo);
            paa.put("orderAmount", response.orderAmount);
            paa.put("orderCurrency", response.orderCurrency);
            paa.put("orderDatetime", response.orderDatetime);
            paa.put("productName", response.productName);
            paa.put("payType", response.payType);
            paa.put("tradeNature", response.tradeNature);
            paa.put("signMsg", response.signMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paa;
    }
}
