package com.talvotro.mybeijingsdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.talvotro.mybeijingsdk.SdkTestSupport;
import com.talvotro.mybeijingsdk.SdkTestSupport.Answer;
import com.talvotro.mybeijingsdk.api.IRequestClient;
import com.talvotro.mybeijingsdk.api.IRequestClient.ErrorCodeType;
import com.talvotro.mybeijingsdk.engine.MBJGlobalManager;
import com.talvotro.mybeijingsdk.utils.SpUtil;

import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.PortalStub;

@RunWith(RobolectricTestRunner.class)
public class XRequestClientTest {

	private static final String PHONE = "13800000001";
	private static HttpServer portal;
	private Context context;

	@BeforeClass
	public static void startPortal() throws Exception {
		// Set before any request, so ConnectedUtils.connectedURL probes the local server instead
		// of its default address.
		System.setProperty("mybeijing.url", "http://127.0.0.1/");
		portal = PortalStub.start();
	}

	@AfterClass
	public static void stopPortal() {
		portal.stop(0);
	}

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.resetStatics();
		context = RuntimeEnvironment.getApplication();
	}

	/** Calls the client as an app does and returns the portal's answer. */
	private JSONObject call(Consumer<Answer> request) throws Exception {
		// initSDK runs on every call because setUp cleared the statics; the checks below require
		// appid, appkey and username to be posted with every op and the portal to have answered
		// code 1.
		MBJGlobalManager.initSDK(context, "app", "key");
		Answer answer = new Answer();
		request.accept(answer);
		String json = answer.await().json;
		// A null json here means the 10-second wait ran out or the client reported failure; the
		// message names the error type, which is null when nothing arrived at all.
		assertNotNull("no answer: " + answer.error, json);
		JSONObject result = new JSONObject(json);
		assertEquals(1, result.getInt("code"));
		assertEquals("app", result.getString("appid"));
		assertEquals("key", result.getString("appkey"));
		assertEquals(PHONE, result.getString("username"));
		return result;
	}

	private IRequestClient client() {
		return MBJGlobalManager.getManager(context).getRequestClient();
	}

	@Test
	public void fetchVerifyCode() throws Exception {
		assertEquals("sendsms", call(a -> client().fetchVerifyCode(PHONE, a)).getString("op"));
	}

	@Test
	public void signin() throws Exception {
		JSONObject result = call(a -> client().signin(PHONE, "1234", "张三", "secret", a));
		assertEquals("reg", result.getString("op"));
		assertEquals("1234", result.getString("smscode"));
		assertEquals("张三", result.getString("info"));
		assertEquals("secret", result.getString("password"));
	}

	@Test
	public void login() throws Exception {
		assertEquals("sylogin", call(a -> client().login(PHONE, a)).getString("op"));
	}

	@Test
	public void loginSuccess() throws Exception {
		assertEquals("suclogin", call(a -> client().loginSuccess(PHONE, a)).getString("op"));
	}

	@Test
	public void getInfo() throws Exception {
		assertEquals("getinfo", call(a -> client().getInfo(PHONE, a)).getString("op"));
	}

	@Test
	public void findPwd() throws Exception {
		JSONObject result = call(a -> client().findPwd(PHONE, "1234", "newsecret", a));
		assertEquals("fgtpass", result.getString("op"));
		assertEquals("1234", result.getString("smscode"));
		assertEquals("newsecret", result.getString("newpassword"));
	}

	@Test
	public void logout() throws Exception {
		assertEquals("sylogout", call(a -> client().logout(PHONE, a)).getString("op"));
	}

	@Test
	public void firstCallStoresHostAndTokenAndLaterCallsReuseThem() throws Exception {
		call(a -> client().login(PHONE, a));
		String token = SpUtil.getString(context, "token", null);
		assertEquals("127.0.0.1", SpUtil.getString(context, "host", null));
		assertNotNull(token);

		// Each probe of PortalStub issues a fresh token, so an unchanged token shows that this
		// call reused the stored one without probing again.
		call(a -> client().getInfo(PHONE, a));
		assertEquals(token, SpUtil.getString(context, "token", null));
	}

	@Test
	public void unknownTokenFindsTheRedirectAgainAndDeliversTheRetriedAnswer() throws Exception {
		call(a -> client().login(PHONE, a));
		String token = SpUtil.getString(context, "token", null);
		portal.stop(0);
		portal = PortalStub.start(); // forgets the tokens that it issued

		// getInfo first gets code -1 for the old token; this passes only if the client probes
		// again, stores the new token and delivers the retried answer in place of the failure.
		assertEquals("getinfo", call(a -> client().getInfo(PHONE, a)).getString("op"));
		assertNotEquals(token, SpUtil.getString(context, "token", null));
	}

	@Test
	public void twoRequestsAtOnceEachReachTheirOwnListener() throws Exception {
		MBJGlobalManager.initSDK(context, "app", "key");
		Answer login = new Answer(), info = new Answer();
		// Both requests are in flight before either answer is awaited, so a mix-up of listeners
		// would swap the op values.
		client().login(PHONE, login);
		client().getInfo(PHONE, info);
		assertEquals("sylogin", new JSONObject(login.await().json).getString("op"));
		assertEquals("getinfo", new JSONObject(info.await().json).getString("op"));
	}

	@Test
	public void everyPortalAnswerReachesTheListener() throws Exception {
		// a portal answering each request with the next line: a Location to redirect to, else a body
		Queue<String> script = new ArrayDeque<>(List.of("http://127.0.0.1/", "http://127.0.0.1/?token=t",
				"{\"code\":0}", "{\"code\":2}", "busy", "{\"code\":-1}", "no redirect"));
		// The scripted server binds the same address and port, so the running portal has to stop
		// first, and it is restarted in finally for the tests that follow.
		portal.stop(0);
		HttpServer scripted = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		scripted.createContext("/", exchange -> {
			String next = script.remove();
			boolean redirect = next.startsWith("http");
			if (redirect) exchange.getResponseHeaders().set("Location", next);
			// The length is a char count, which matches the byte count only because every script
			// line is ASCII.
			exchange.sendResponseHeaders(redirect ? 302 : 200, next.length());
			exchange.getResponseBody().write(next.getBytes());
			exchange.close();
		});
		scripted.start();
		try {
			// Seven script lines serve four logins: the first takes three (two probes, then a
			// POST), the second and third one POST each, and the fourth a POST plus a probe that
			// gets no redirect.
			MBJGlobalManager.initSDK(context, "app", "key");
			assertEquals("{\"code\":0}", answerToLogin().json); // the first redirect has no token
			// A body with code 2 arrives as ErrorCodeCorrectUrl; the next one, busy, is not JSON
			// and arrives as ErrorCodeDefault.
			assertEquals(ErrorCodeType.ErrorCodeCorrectUrl, answerToLogin().error);
			assertEquals(ErrorCodeType.ErrorCodeDefault, answerToLogin().error);
			assertEquals(ErrorCodeType.ErrorCodeDefault, answerToLogin().error); // -1, and no portal found again
		} finally {
			scripted.stop(0);
			portal = PortalStub.start();
		}
	}

	private Answer answerToLogin() throws InterruptedException {
		Answer answer = new Answer();
		client().login(PHONE, answer);
		return answer.await();
	}

	@Test
	public void noPortalGivesErrorCodeDefault() throws Exception {
		// An address expected to have no listener, so the probe fails and login reports
		// ErrorCodeDefault; the finally restores the address the other tests rely on.
		System.setProperty("mybeijing.url", "http://127.0.0.1:9/");
		try {
			MBJGlobalManager.initSDK(context, "app", "key");
			assertEquals(ErrorCodeType.ErrorCodeDefault, answerToLogin().error);
		} finally {
			System.setProperty("mybeijing.url", "http://127.0.0.1/");
		}
	}

	@Test
	public void clientWithoutAppIdAndAppKeyReportsErrorCodeAuth() {
		Answer answer = new Answer();
		// Built directly with null appid and appkey and without initSDK; the error is checked
		// without await, so ErrorCodeAuth must reach the listener before login returns.
		new XRequestClient(context, null, null).login(PHONE, answer);
		assertEquals(ErrorCodeType.ErrorCodeAuth, answer.error);
	}
}
