/*
 * Implements the account requests by building a parameter map, adding the app credentials and a
 * session token, POSTing it on a background thread, and handing the outcome to the listener
 * through a Handler. Each public method fills its map, records its listener in a shared field, and
 * calls postRequest with a UrlParseUtils type constant. postRequest reuses a stored host and token
 * when present; otherwise it asks ConnectedUtils for a new URL and extracts both from it.
 * getJsonString then posts the map and checks the reply's code. Every result travels back as a
 * Message whose obj is the caller's listener.
 */
package com.talvotro.mybeijingsdk.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.talvotro.mybeijingsdk.api.IRequestClient;
import com.talvotro.mybeijingsdk.utils.ConnectedUtils;
import com.talvotro.mybeijingsdk.utils.HttpClientHelper;
import com.talvotro.mybeijingsdk.utils.SpUtil;
import com.talvotro.mybeijingsdk.utils.UrlParseUtils;
import com.talvotro.mybeijingsdk.utils.WiFiAdmin;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XRequestClient implements IRequestClient {

	/**
	 * Seeded by the constructor and reloaded from storage by addAppParams whenever either one is
	 * empty or no token is held yet.
	 */
	private String appId, appKey;
	private Context context;
	/**
	 * Replaced on every public call; addAppParams reports auth failures to it and getJsonString
	 * passes it to HttpClientHelper.
	 */
	private RequestListener listener;
	/**
	 * Message code for a handled reply; the handler treats 0x02 as a failure.
	 */
	private static int POSTREQUEST = 0x01;
	/**
	 * Session token, taken from a fresh URL or from storage; it is shared across calls and written
	 * from worker threads.
	 */
	private String token;
	/**
	 * The quoted form matches how WifiInfo.getSSID returns a named network.
	 */
	private static String SSID = "\"-MyBeiJing-\"";
	private static String OTHER_SSID = "-MyBeiJing-";
	

	public XRequestClient(Context context, String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
		this.context = context;
		Log.e("result", "XRequestClient");
	}

	@Override
	public void login(String phoneNumber, RequestListener listener) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The listener is stored before addAppParams so that an auth failure reaches this caller.
		this.listener = listener;
		addAppParams(params);
		params.put("username", phoneNumber);
		postRequest(UrlParseUtils.LOGIN, params, listener);
	}

	@Override
	public void signin(String phoneNumber, String smscode, String info,
			String password, RequestListener listener) {
		this.listener = listener;
		Map<String, Object> params = new HashMap<String, Object>();
		addAppParams(params);
		params.put("username", phoneNumber);
		params.put("smscode", smscode);
		params.put("info", info);
		params.put("password", password);
		postRequest(UrlParseUtils.REGISTER, params, listener);
	}

	@Override
	public void fetchVerifyCode(String phoneNumber, RequestListener listener) {

		this.listener = listener;
		Map<String, Object> params = new HashMap<String, Object>();
		addAppParams(params);
		params.put("username", phoneNumber);
		postRequest(UrlParseUtils.MESSAGE, params, listener);
	}

	@Override
	public void logout(String phoneNumber, RequestListener listener) {
		Map<String, Object> params = new HashMap<String, Object>();
		this.listener = listener;
		addAppParams(params);
		params.put("username", phoneNumber);
		postRequest(UrlParseUtils.LOGOUT, params, listener);
	}

	@Override
	public void findPwd(String userName, String smscode, String newPwd,
			RequestListener listener) {
		Map<String, Object> params = new HashMap<String, Object>();
		this.listener = listener;
		addAppParams(params);
		params.put("username", userName);
		params.put("smscode", smscode);
		params.put("newpassword", newPwd);
		postRequest(UrlParseUtils.FINDPWD, params, listener);
	}

	@Override
	public void getInfo(String userName, RequestListener listener) {
		Map<String, Object> params = new HashMap<String, Object>();
		this.listener = listener;
		addAppParams(params);
		params.put("username", userName);
		postRequest(UrlParseUtils.GETINFO, params, listener);

	}

	@Override
	public void loginSuccess(String userName, RequestListener listener) {
		Map<String, Object> params = new HashMap<String, Object>();
		this.listener = listener;
		addAppParams(params);
		params.put("username", userName);
		postRequest(UrlParseUtils.LOGINSUCCES, params, listener);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the client, so
	 * callbacks run there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			RequestListener listener = (RequestListener) msg.obj;
			if (msg.what == POSTREQUEST) {
				String jsonString = msg.getData().getString("json");
				// A POSTREQUEST message without a json entry becomes ErrorCodeCorrectUrl.
				// getJsonString sends these for codes other than 1, 0 and -1, and when a retry
				// after -1 returns null.
				if (jsonString != null) {
					listener.onRequestSucceed(jsonString);
				} else {
					listener.onRequestFailed(ErrorCodeType.ErrorCodeCorrectUrl);
				}
			} else if (msg.what == 0x02) {
				listener.onRequestFailed(ErrorCodeType.ErrorCodeDefault);
			}
			super.handleMessage(msg);
		};
	};

	/***
	 * 请求登录、注册、忘记密码、获取验证码、登录成功、获取用户数据、退出登入等
	 * post请求，结果以json形式返回
	 * 
	 */
	private void postRequest(final int type, final Map<String, Object> params,
			RequestListener listener) {
		String ssid = WiFiAdmin.getInstance(context).getSSID().trim();
		boolean flag = ssid.equals(SSID);
		Log.e("postRequest",
				"flag::" + flag + "SSID====" + ssid + "ssid:"
						+ WiFiAdmin.getInstance(context).getSSID());

		new Thread(new Runnable() {
			@Override
			public void run() {
				String location_URL;
				// The listener taken here is the method parameter, not the field, so each reply
				// reaches the listener passed to that request.
				Message msg = handler.obtainMessage(0, listener);
				String host = SpUtil.getString(context, "host", null);// 第一次获取到host为null
				if (TextUtils.isEmpty(host)) {
					String newURL = ConnectedUtils.connectedNewURL(ConnectedUtils
							.connectedURL());
					if (newURL != null) {
						location_URL = UrlParseUtils.getPostUrl(context, newURL,
								type);
						token = UrlParseUtils.getLocationParams(context, newURL);
						// Retries once with a fresh URL if the first had no token parameter; if
						// that retry gets no URL, location_URL keeps the first result and the
						// token stays null.
						if (token == null) {
							newURL = ConnectedUtils
									.connectedNewURL(ConnectedUtils
											.connectedURL());
							if (newURL != null) {
								location_URL = UrlParseUtils.getPostUrl(context,
										newURL, type);
								token = UrlParseUtils.getLocationParams(context,
										newURL);
							}
						}
						if (token != null) {
							params.put("token", token);
							getJsonString(location_URL, params, msg, type);
						} else {
							msg.what = 0x02;
							handler.sendMessage(msg);
						}
					} else {
						msg.what = 0x02;
						handler.sendMessage(msg);
					}
				} else {
					// A stored host skips URL discovery, and the stored token is put into the map
					// even when it is null.
					location_URL = UrlParseUtils.getPostUrl(context, host, type);
					token = SpUtil.getString(context, "token", null);
					params.put("token", token);
					getJsonString(location_URL, params, msg, type);
				}
			}
		}).start();
	}

	/**
	 * Runs on the worker thread and sends msg exactly once on every branch, so each request gets
	 * exactly one callback.
	 */
	private void getJsonString(String location_URL,
			Map<String, Object> params, Message msg, int type) {
		String jsonString = HttpClientHelper.doPostSubmit(location_URL, params,
				listener);
		if (jsonString != null) {
			try {
				JSONObject json = new JSONObject(jsonString);
				// A missing or non-integer code throws JSONException, which ends as
				// ErrorCodeDefault.
				String code = String.valueOf(json.getInt("code"));
				// Codes 1 and 0 both pass the raw JSON to onRequestSucceed, so the listener must
				// read code itself.
				if (code.equals("1") || code.equals("0")) {
					msg.what = POSTREQUEST;
					msg.getData().putString("json", jsonString);
					handler.sendMessage(msg);
				} else if (code.equals("-1")) {
					SpUtil.putString(context, "host", null);
					SpUtil.putString(context, "token", null);
					String newURL = ConnectedUtils.connectedNewURL(ConnectedUtils
							.connectedURL());
					if (newURL != null) {
						location_URL = UrlParseUtils.getPostUrl(context, newURL,
								type);
						token = UrlParseUtils.getLocationParams(context, newURL);
						if (token != null) {
							params.put("token", token);
						}
						jsonString = HttpClientHelper.doPostSubmit(
								location_URL, params, listener);
						msg.what = POSTREQUEST;
						msg.getData().putString("json", jsonString);
						handler.sendMessage(msg);
					} else {
						msg.what = 0x02;
						handler.sendMessage(msg);
					}
				} else {
					msg.what = POSTREQUEST;
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				msg.what = 0x02;
				handler.sendMessage(msg);
			}
		} else {
			msg.what = 0x02;
			handler.sendMessage(msg);
		}
	}

	/**
	 * addAppParams(添加appid与appkey参数)
	 * 
	 * @param params
	 */
	private void addAppParams(Map<String, Object> params) {
		// When any of the three values is empty, both credentials are reread from storage; if they
		// are still empty, ErrorCodeAuth goes to the listener field and the map gets no appid or
		// appkey.
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)
				|| TextUtils.isEmpty(token)) {
			appId = SpUtil.getString(context, "appId", null);
			appKey = SpUtil.getString(context, "appKey", null);
			if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
				listener.onRequestFailed(ErrorCodeType.ErrorCodeAuth);
			} else {
				params.put("appid", appId);
				params.put("appkey", appKey);
			}
		} else {
			params.put("appid", appId);
			params.put("appkey", appKey);
		}
	}
}
