/*
 * Turns a server URL into the endpoint for one request type and pulls the session token from its
 * query string, saving scheme, host and token through SpUtil for later requests.
 */
package com.talvotro.mybeijingsdk.utils;

import android.content.Context;
import android.net.Uri;

public class UrlParseUtils {
	
	 /**
	  * Request type codes that choose the path appended in getPostUrl.
	  */
	 public static final int REGISTER    = 0x01;	
	 public static final int LOGIN 		 = 0x02;
	 public static final int PASSWORD 	 = 0x03;
	 public static final int MESSAGE 	 = 0x04;
	 public static final int LOGOUT 	 = 0x05;
	 public static final int FINDPWD  	 = 0x06;
	 public static final int GETINFO 	 = 0x07;
	 public static final int LOGINSUCCES = 0x08;
	 
		public static String getPostUrl(Context context ,String newURL ,int type ){
			String host = SpUtil.getString(context, "host", "1");
			String scheme = null;
			if(host.equalsIgnoreCase(newURL)){
				scheme = SpUtil.getString(context, "http", "http");
			}else{
				Uri uri = Uri.parse(newURL);
				scheme = uri.getScheme();
				host = uri.getHost();
				SpUtil.putString(context, "http", scheme);
				SpUtil.putString(context, "host", host);
			}
			StringBuilder locationHostUrl = new StringBuilder(scheme).append("://").append(host).append("/");
			switch (type) {
			case REGISTER :
				locationHostUrl.append("icity/reg/");
				break;
			case LOGIN:
				locationHostUrl.append("icity/sylogin/");
				break;
			case PASSWORD:
				locationHostUrl.append("icity/chgpass/");
				break;
			case MESSAGE:
				locationHostUrl.append("icity/sendsms/");
				break;
			case LOGOUT:
				locationHostUrl.append("icity/sylogout/");
				break;
			case FINDPWD:
				locationHostUrl.append("icity/fgtpass/");
				break;
			case GETINFO:
				locationHostUrl.append("icity/getinfo/");
				break;
			case LOGINSUCCES:
				locationHostUrl.append("icity/suclogin/");
				break;
				
			// An unknown type returns only the root URL with its trailing slash.
			default:
				break;
			}
			return locationHostUrl.toString();
		}

		// ***** 获取token ******
		public static String getLocationParams(Context context , String newURL) {
			// A null URL returns null without touching storage; a URL without a token parameter
			// stores null.
			String token = null;
			if(newURL !=null){
				Uri uri = Uri.parse(newURL);
				token = uri.getQueryParameter("token");
				SpUtil.putString(context, "token", token);
			}
			return token;
		}
}
