/*
 * getPostUrl cuts a full URL down to scheme and host and appends the operation's path, REGISTER
 * giving /icity/reg/ and PASSWORD /icity/chgpass/. Parsing stores the host, the scheme under the
 * key http and the token in SpUtil, and a bare host passed later is rebuilt with the stored
 * scheme.
 */
package com.talvotro.mybeijingsdk.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlParseUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void newUrlIsParsedAndStored() {
		// The port 8443, the /login path and the query all disappear from the result.
		assertEquals("https://portal.test/icity/reg/", UrlParseUtils.getPostUrl(context,
				"https://portal.test:8443/login?token=abc", UrlParseUtils.REGISTER));
		assertEquals("abc", UrlParseUtils.getLocationParams(context, "https://portal.test/?token=abc"));
		assertEquals("portal.test", SpUtil.getString(context, "host", null));
		assertEquals("https", SpUtil.getString(context, "http", null));
		assertEquals("abc", SpUtil.getString(context, "token", null));
	}

	@Test
	public void storedHostKeepsItsScheme() {
		SpUtil.putString(context, "host", "portal.test");
		SpUtil.putString(context, "http", "https");
		assertEquals("https://portal.test/icity/chgpass/",
				UrlParseUtils.getPostUrl(context, "portal.test", UrlParseUtils.PASSWORD));
	}
}
