/*
 * Turns loopj JSON callbacks into two string callbacks: a JSON object whose code is 200 goes to
 * onSuccess(String), any other code goes to onFailure as that code's text, and transport failures
 * go to onFailure with a fixed message. Each override still calls its superclass method
 * afterwards.
 */
package com.mirovan.app.http;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseHandler extends JsonHttpResponseHandler {
    /**
     * Holds the last code read and stays 0 until a reply carrying code arrives.
     */
    protected int returnCodes = 0;

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        Log.e("Tag2", response.toString());
        // A reply with no code key reaches neither abstract callback; a non-numeric code throws
        // JSONException and is reported as a failure, while code 401 yields onFailure("401").
        if (response.has("code")) {
            try {
                returnCodes = response.getInt("code");
                if (returnCodes == 200) {
                    onSuccess(response.toString());
                } else {
                    onFailure(response.getInt("code")+"");
                }
            } catch (JSONException e1) {
                onFailure("请求数据异常！");
                e1.printStackTrace();
            }

        }
        super.onSuccess(statusCode, headers, response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        onFailure("请求数据失败！");
        super.onFailure(statusCode, headers, throwable, errorResponse);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure("请求数据失败！");
        super.onFailure(statusCode, headers, responseString, throwable);
    }

    /**
     * 成功回调,仅在code为200时回调
     * @param rawJsonResponse rawJsonResponse : json字符串
     */
    public  abstract void onSuccess(String rawJsonResponse);

    /**
     * 失败回调
     * @param rawJsonData rawJsonData : 错误码或错误提示
     */
    public abstract void onFailure(String rawJsonData);
}
