/*
 * Finds where the network sends a plain HTTP request: connectedURL gives the probe address, and
 * connectedNewURL fetches it without following redirects, so a portal's Location header comes back
 * as sent.
 */
package com.talvotro.mybeijingsdk.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectedUtils {

	/** 探测地址，可用系统属性 mybeijing.url 指定 */
	public static String connectedURL() {
		return System.getProperty("mybeijing.url",
				"http://connectivitycheck.gstatic.com/generate_204");
	}

	/** 打开探测地址，不跟随重定向，返回重定向地址；无重定向或无连接时返回null */
	public static String connectedNewURL(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setInstanceFollowRedirects(false);
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			int code = conn.getResponseCode();
			// Any status outside 300 to 399, such as the usual 204, ends in null, just as a
			// connection failure does.
			if (code >= 300 && code < 400) {
				return conn.getHeaderField("Location");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
}
