/*
 * resetStatics nulls three static fields by reflection, so each test starts with no manager,
 * client or WiFiAdmin. The field names are matched as strings, so renaming one of those fields
 * makes it throw NoSuchFieldException. Answer keeps only the latest success or failure it was
 * given.
 */
package com.talvotro.mybeijingsdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talvotro.mybeijingsdk.api.IRequestClient.ErrorCodeType;
import com.talvotro.mybeijingsdk.api.IRequestClient.RequestListener;
import com.talvotro.mybeijingsdk.engine.MBJGlobalManager;
import com.talvotro.mybeijingsdk.utils.WiFiAdmin;

import java.lang.reflect.Field;

/** The SDK's statics outlive a test in Robolectric's sandbox: tests clear them, and wait for answers. */
public class SdkTestSupport {

	public static void resetStatics() throws ReflectiveOperationException {
		clear(MBJGlobalManager.class, "client");
		clear(MBJGlobalManager.class, "manager");
		clear(WiFiAdmin.class, "wiFiAdmin");
	}

	private static void clear(Class<?> type, String name) throws ReflectiveOperationException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// The null receiver is accepted because each of these fields is static.
		field.set(null, null);
	}

	/** Records what a listener receives. */
	public static class Answer implements RequestListener {
		public String json;
		public ErrorCodeType error;

		@Override
		public void onRequestSucceed(String result) {
			json = result;
		}

		@Override
		public void onRequestFailed(ErrorCodeType type) {
			error = type;
		}

		/** Runs the main looper until the answer arrives. */
		public Answer await() throws InterruptedException {
			// Gives up after 400 rounds of 25 ms, about 10 seconds, and returns anyway, so callers
			// must check json and error themselves.
			for (int i = 0; i < 400 && json == null && error == null; i++) {
				Thread.sleep(25);
				shadowOf(Looper.getMainLooper()).idle();
			}
			return this;
		}
	}
}
