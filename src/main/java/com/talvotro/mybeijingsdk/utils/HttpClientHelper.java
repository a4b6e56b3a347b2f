/*
 * Sends a parameter map as one UTF-8 form-encoded POST and returns the reply body as text, with
 * 5-second connect and read timeouts.
 */
package com.talvotro.mybeijingsdk.utils;

import com.talvotro.mybeijingsdk.api.IRequestClient.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpClientHelper {

	/** 以表单形式(UTF-8)提交参数，返回应答内容；请求失败时返回null */
	public static String doPostSubmit(String url, Map<String, Object> params,
			RequestListener listener) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// Pairs are joined in the map's iteration order; values go through String.valueOf, so
			// a null value is sent as the text null, and URLEncoder turns a space into a plus:
			// {a=1, b=x y} gives a=1&b=x+y.
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Only 200 counts: any other status returns null without reading the body, the same
			// result as an IOException, so a caller can't tell the two apart.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the server declares.
			return result.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
