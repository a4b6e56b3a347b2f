/*
 * Checks that getManager gives null until initSDK has run, and that the manager then hands out an
 * XRequestClient; clearing the statics in setUp keeps the first assertion true when another test
 * has already initialised the SDK.
 */
package com.talvotro.mybeijingsdk.engine;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talvotro.mybeijingsdk.SdkTestSupport;
import com.talvotro.mybeijingsdk.impl.XRequestClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MBJGlobalManagerTest {

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.resetStatics();
	}

	@Test
	public void initSdkThenGetTheClient() {
		Context context = RuntimeEnvironment.getApplication();
		assertNull(MBJGlobalManager.getManager(context));

		MBJGlobalManager.initSDK(context, "app", "key");

		assertTrue(MBJGlobalManager.getManager(context).getRequestClient() instanceof XRequestClient);
	}
}
