/*
 * Keeps one process-wide request client and one manager handle. initSDK must run first: it stores
 * the credentials and creates the client once.
 */
package com.talvotro.mybeijingsdk.engine;

import android.content.Context;
import android.text.TextUtils;

import com.talvotro.mybeijingsdk.api.IRequestClient;
import com.talvotro.mybeijingsdk.impl.XRequestClient;
import com.talvotro.mybeijingsdk.utils.SpUtil;

public class MBJGlobalManager {

	private static IRequestClient client;
	private static MBJGlobalManager manager;


	public static void initSDK(Context context, String appId, String appKey) {
		SpUtil.putString(context, "appId", appId);
		SpUtil.putString(context, "appKey", appKey);
		
		if (client == null) {
			client = new XRequestClient(context, appId, appKey);
		}
	}

	public static final MBJGlobalManager getManager(Context context) {
		
		// Stays null until both appId and appKey are non-empty in storage; once created, the
		// manager is never rebuilt.
		if (manager == null) {
			if (!TextUtils.isEmpty(SpUtil.getString(context, "appId", null))
					&& !TextUtils.isEmpty(SpUtil.getString(context, "appKey",
							null))) {
				manager = new MBJGlobalManager();
			}
		}
		return manager;
	}

	public IRequestClient getRequestClient() {
		return client;
	}
}
