package com.mirovan.app.http;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Passes every JSON response to onSuccess without checking its code.
 */
public abstract class ResponseHandler4 extends JsonHttpResponseHandler{
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		// The callback runs first, so if it throws, neither the log nor the superclass call
		// happens.
		onSuccess(response.toString());
        Log.i("Tag2", response.toString());
		super.onSuccess(statusCode, headers, response);
	}
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		// Status and error body are dropped; callers see only the fixed message.
		onFailure("请求数据失败！");
		super.onFailure(statusCode, headers, throwable, errorResponse);
	}
	/**
	 * 成功回调,(其他错误码解析后仍会回调此函数，若只需要解析成功时，自行判断code)
	 * @param rawJsonResponse rawJsonResponse : json字符串
	 */
	public  abstract void onSuccess(String rawJsonResponse);

	/**
	 * 失败回调
	 * @param rawJsonData rawJsonData : 错误提示
	 */
	public abstract void onFailure(String rawJsonData);
}
