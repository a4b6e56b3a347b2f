/*
 * Declares the asynchronous account operations a client offers, each taking its request inputs
 * plus a RequestListener that later receives either the raw response text or an ErrorCodeType.
 * Every method returns void, so results arrive only through the listener.
 */
package com.talvotro.mybeijingsdk.api;

/**
 * Accounts are keyed by phone number or user name, passed as the username form field by
 * XRequestClient.
 */
public interface IRequestClient {

	/**
	 * 登录
	 * 
	 * @param phoneNumber
	 *            用户手机号
	 * @param listener
	 *            返回监听
	 */
	public void login(String phoneNumber, final RequestListener listener);

	/**
	 * 注册
	 * 
	 * @param phoneNumber
	 *            手机号
	 * @param smscode
	 *            验证码
	 * @param info
	 *            用户信息
	 * @param password
	 *            用户密码
	 * @param listener
	 *            结果返回监听
	 */
	public void signin(String phoneNumber, String smscode, String info,
			String password, final RequestListener listener);

	/**
	 * 获取验证码
	 * 
	 * @param phoneNumber
	 *            用户手机号
	 * @param listener
	 *            返回监听
	 */
	public void fetchVerifyCode(String phoneNumber, RequestListener listener);

	/**
	 * 登出
	 * 
	 * @param phoneNumber
	 *            手机号
	 * @param listener
	 *            监听
	 */
	public void logout(String phoneNumber, RequestListener listener);

	/**
	 * 找回密码
	 * 
	 * @param userName
	 *            用户名
	 * @param smscode
	 *            验证码
	 * @param newPwd
	 *            新密码
	 * @param listener
	 *            监听
	 */
	public void findPwd(String userName, String smscode, String newPwd,
			RequestListener listener);

	/**
	 * 获取用户信息
	 * 
	 * @param userName
	 *            用户名
	 * @param listener
	 *            监听
	 */
	public void getInfo(String userName, RequestListener listener);

	/**
	 * 登录成功
	 */
	public void loginSuccess(String userName, RequestListener listener);

	/**
	 * 接口返回监听
	 * 
	 */
	public interface RequestListener {
		/**
		 * 请求成功
		 * 
		 * @param result
		 *            返回的结果
		 */
		public void onRequestSucceed(String result);

		/**
		 * 请求失败
		 * 
		 * @param type
		 *            错误码
		 */
		public void onRequestFailed(ErrorCodeType type);
	}

	/**
	 * 错误码
	 * 
	 */
	public enum ErrorCodeType {
		/**
		 * XRequestClient raises this when appId or appKey is still empty after being reread from
		 * storage.
		 */
		ErrorCodeAuth, // appId,appKey
		ErrorCodeSSID, // Wi-fi验证失败
		/**
		 * XRequestClient reports this when a reply was handled but no JSON text was attached for
		 * the listener.
		 */
		ErrorCodeCorrectUrl, // 正确的接口错误返回
		/**
		 * XRequestClient uses this for a null reply, a reply whose code cannot be parsed, or a
		 * request that could not get a new URL or token.
		 */
		ErrorCodeDefault // 默认错误
	}

}
