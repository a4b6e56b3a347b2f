/*
 * The SDK's one short example: an app's part, run in Robolectric (the Android host; its Wi-Fi is the
 * device's stand-in). Start the portal stand-in first, then see the README for the command.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.talvotro.mybeijingsdk.api.IRequestClient;
import com.talvotro.mybeijingsdk.api.IRequestClient.ErrorCodeType;
import com.talvotro.mybeijingsdk.api.IRequestClient.RequestListener;
import com.talvotro.mybeijingsdk.engine.MBJGlobalManager;
import com.talvotro.mybeijingsdk.utils.WiFiAdmin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Runs every IRequestClient call once against whatever answers at the probe address, with the
 * Wi-Fi state faked through Robolectric shadows. Each result is printed instead of asserted, so a
 * failed call shows up as a printed error type, not a test failure.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

	@Test
	public void run() throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		// Both inputs come from system properties. The first comma-separated SSID becomes the
		// connected network, so by default the device is on, and sees, only -MyBeiJing-.
		String phone = System.getProperty("phone", "13800000001");
		String[] ssids = System.getProperty("scan", "-MyBeiJing-").split(",");

		// the device: connected to the first SSID, seeing all of them in a scan
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssids[0]);
		shadowOf(wifi).setConnectionInfo(info);
		List<ScanResult> scan = new ArrayList<>();
		for (String ssid : ssids) {
			// Only the SSID differs between entries; the BSSID, the empty capabilities, level -50
			// and frequency 2412 are the same for every one.
			scan.add(ShadowScanResult.newInstance(ssid, "00:00:00:00:00:00", "", -50, 2412));
		}
		shadowOf(wifi).setScanResults(scan);

		// initSDK has to come first: before it, getManager returns null, as MBJGlobalManagerTest
		// checks, and the next line would throw.
		MBJGlobalManager.initSDK(context, "demo-app", "demo-key");
		IRequestClient client = MBJGlobalManager.getManager(context).getRequestClient();
		// Each call blocks until its listener fires or about 10 seconds pass, so the calls reach
		// the portal strictly in this order.
		call("fetchVerifyCode", l -> client.fetchVerifyCode(phone, l));
		call("signin", l -> client.signin(phone, "1234", "demo user", "secret", l));
		call("login", l -> client.login(phone, l));
		call("loginSuccess", l -> client.loginSuccess(phone, l));
		call("getInfo", l -> client.getInfo(phone, l));
		call("findPwd", l -> client.findPwd(phone, "1234", "newsecret", l));
		call("logout", l -> client.logout(phone, l));

		WiFiAdmin admin = WiFiAdmin.getInstance(context);
		System.out.println("getSSID: " + admin.getSSID());
		System.out.println("getWifiInfo: " + admin.getWifiInfo());
		List<String> seen = new ArrayList<>();
		for (ScanResult result : admin.getWifiList()) {
			seen.add(result.SSID);
		}
		System.out.println("getWifiList: " + seen);
		System.out.println("lookUpScanList: " + admin.lookUpScanList());
	}

	/** Makes one call and prints what its listener receives once the main looper runs. */
	private static void call(String name, Consumer<RequestListener> request) throws InterruptedException {
		// A one-element array, because the anonymous listener can only capture effectively final
		// locals but still has to set the flag.
		boolean[] done = { false };
		request.accept(new RequestListener() {
			@Override
			public void onRequestSucceed(String result) {
				System.out.println(name + ": " + result);
				done[0] = true;
			}

			@Override
			public void onRequestFailed(ErrorCodeType type) {
				System.out.println(name + " failed: " + type);
				done[0] = true;
			}
		});
		// At most 400 rounds of 25 ms, about 10 seconds; idling the main looper runs the callbacks
		// posted to it. On timeout nothing is printed for this call, and the next one starts.
		for (int i = 0; i < 400 && !done[0]; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
