/*
 * Fakes the connection and the scan results through Robolectric and checks what WiFiAdmin reads
 * from them: getSSID keeps the double quotes WifiInfo puts around the name, and lookUpScanList is
 * true with -MyBeiJing- in the scan and false once it is gone. Statics are cleared first so
 * getInstance can't return an admin left over from an earlier test.
 */
package com.talvotro.mybeijingsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.talvotro.mybeijingsdk.SdkTestSupport;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WiFiAdminTest {

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.resetStatics();
	}

	@Test
	public void readsTheSsidAndLooksForThePortalsNetwork() {
		Context context = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home");
		shadowOf(wifi).setConnectionInfo(info);
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("Home", "00:00:00:00:00:01", "", 0, 2412),
				ShadowScanResult.newInstance("-MyBeiJing-", "00:00:00:00:00:02", "", 0, 2437)));

		WiFiAdmin admin = WiFiAdmin.getInstance(context);
		assertEquals("\"Home\"", admin.getSSID());
		assertTrue(admin.lookUpScanList());

		// The same admin sees the replaced list, so lookUpScanList reads the scan results on each
		// call rather than keeping the first ones.
		shadowOf(wifi).setScanResults(Collections.singletonList(
				ShadowScanResult.newInstance("Home", "00:00:00:00:00:01", "", 0, 2412)));
		assertFalse(admin.lookUpScanList());
	}
}
