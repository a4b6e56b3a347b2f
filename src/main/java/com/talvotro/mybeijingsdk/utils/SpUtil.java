/*
 * Keeps all of the SDK's strings in one private SharedPreferences file named by NAME; putString
 * uses commit, which writes before returning, so a getString straight afterwards reads the new
 * value.
 */
package com.talvotro.mybeijingsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {

	private static final String NAME = "mybeijingsdk";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** 保存字符串，value为null时删除该键 */
	public static void putString(Context context, String key, String value) {
		getSp(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return getSp(context).getString(key, defValue);
	}
}
