/*
 * Covers how NetUtils picks the server address and its asynchronous reachability probe. The
 * address test sets the static default in ConfigSync, then saves an address in the sync settings
 * preferences and expects the saved one to win. The probe test serves FLAG_NET_WORK at the probe
 * path from a JDK HttpServer, then probes a closed port. request() blocks on a latch until either
 * callback fires.
 */
package com.cytarix.pec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.framework.sync.config.StringResource;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetUtilsTest {

	/** 同步设置中保存的地址优先，没有保存时取默认地址 */
	@Test
	public void currentIpIsSavedAddressElseDefault() {
		Context context = RuntimeEnvironment.getApplication();
		// getIpDefault is a static field, so this value stays set for later tests in the same JVM.
		ConfigSync.getIpDefault = "127.0.0.1:18080";
		assertEquals("127.0.0.1:18080", NetUtils.getCurrentIP(context));

		// commit() writes synchronously, so the very next getCurrentIP call already sees the saved
		// address.
		context.getSharedPreferences(context.getPackageName() + ".syncCofig", Context.MODE_PRIVATE).edit()
				.putString(StringResource.settings_key_ws_address, "127.0.0.1:18081").commit();
		assertEquals("127.0.0.1:18081", NetUtils.getCurrentIP(context));
	}

	/** 网络测试：服务器返回 FLAG_NET_WORK 走 onFinish；连不上走 onError(true) */
	@Test
	public void netTestAnswersFlagOrError() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(NetUtils.getNetTestUrl(), new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = NetUtils.FLAG_NET_WORK.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		try {
			String ip = "127.0.0.1:" + server.getAddress().getPort();
			assertEquals(NetUtils.FLAG_NET_WORK, request("http://" + ip + NetUtils.getNetTestUrl()));
		} finally {
			server.stop(0);
		}

		// Binding to port 0 and closing at once gives a port with nothing listening, so the
		// connection is refused and onError(true) is expected.
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int port = closed.getLocalPort();
		closed.close();
		assertEquals("error:true", request("http://127.0.0.1:" + port + NetUtils.getNetTestUrl()));
	}

	private static String request(String url) throws InterruptedException {
		// The one-element array lets the callback store its answer from another thread. The latch
		// countdown and await make that write visible here, and the 20-second bound fails the test
		// instead of letting it hang.
		final String[] result = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		NetUtils.sendHttpRequest(url, new NetUtils.HttpCallbackListener() {
			@Override
			public void onFinish(String response) {
				result[0] = response;
				done.countDown();
			}

			@Override
			public void onError(boolean error) {
				result[0] = "error:" + error;
				done.countDown();
			}
		});
		assertTrue(done.await(20, TimeUnit.SECONDS));
		return result[0];
	}
}
