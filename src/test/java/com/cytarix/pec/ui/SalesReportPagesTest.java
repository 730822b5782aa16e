/*
 * Checks that the merit, ranking, report and visit-track modules, opened through the bridge as
 * M001, load the expected stub-server URL into their web_show WebView, and that the page really
 * exists. shownPage reads the last URL the WebView shadow recorded, fetches it, and asserts HTTP
 * 200 and an <html> body. It returns the URL so the test can compare it exactly or by its
 * parameters.
 */
package com.cytarix.pec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.util.DateTimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import stubserver.StubServer;

/** J6–J9：桥启动的报表、排名、轨迹页面，在各自的 WebView 里打开服务端替身的页面 */
@RunWith(RobolectricTestRunner.class)
public class SalesReportPagesTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start(StubServer.DEFAULT_PORT);
		SalesJobs.login("M001", false);
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

	private static String shownPage(android.app.Activity a) throws Exception {
		// The WebView shadow only records the URL, so the page is fetched with HttpURLConnection
		// to prove the server answers it.
		String url = shadowOf((WebView) a.findViewById(R.id.web_show)).getLastLoadedUrl();
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(url, 200, c.getResponseCode());
		InputStream in = c.getInputStream();
		// The \A delimiter makes Scanner return the whole body as a single token.
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(body, body.contains("<html>"));
		return url;
	}

	@Test
	public void reportPagesOpenWithTheirParameters() throws Exception {
		// The merit and report URLs must end with exactly the day string from getDayBeforeNow(0).
		String today = DateTimeUtils.getDayBeforeNow(0);
		Intent i = SalesJobs.startModule("{\"modelName\":\"绩效及时\",\"modelCode\":\"0410\"}");
		assertEquals("http://127.0.0.1:18080/OnDemand/planAllot/planAlloBustAction.action?empCode=M001&nowDate=" + today,
				shownPage(SalesJobs.open(MenuMeritTimelyActivity.class, i)));

		i = SalesJobs.startModule("{\"modelName\":\"分数排名\",\"modelCode\":\"0411\"}");
		assertEquals("http://127.0.0.1:18080/OnDemand/kpirank/kpirank.jsp?userID=M001",
				shownPage(SalesJobs.open(MenuScoreSortActivity.class, i)));

		i = SalesJobs.startModule("{\"modelName\":\"报表\",\"modelCode\":\"0417\"}");
		assertEquals("http://127.0.0.1:18080/OnDemand/planAllot/planAlloHeadtAction.action?deptCode=D001&nowDate=" + today,
				shownPage(SalesJobs.open(MenuReportFormActivity.class, i)));

		// 服务器上业务员 S001 两天的拜访任务：轨迹页面只列所选那天的
		for (String day : new String[] { "20240506", "20240507" }) {
			java.util.Map<String, String> task = new java.util.HashMap<String, String>();
			// Task ids are VT followed by the day, so the page text can be searched for each day's
			// task.
			task.put("VISIT_TASK_ID", "VT" + day);
			task.put("EMP_CODE", "S001");
			task.put("PLAN_S_DT", day + "090000");
			StubServer.upsert("VISIT_TASK", task);
		}
		// The extra sender fields reach the track activity and appear in the URL as userRole,
		// deptCode and sDate. Only the prefix and the contained parameters are checked, so the
		// order of the later parameters is not fixed.
		i = SalesJobs.startModule("{\"modelName\":\"拜访轨迹\",\"modelCode\":\"0419\",\"roleFlag\":\"6\",\"deptCode\":\"D001\","
				+ "\"deptName\":\"华东营业所\",\"selectDate\":\"2024-05-06\"}");
		String url = shownPage(SalesJobs.open(MenuVisitLocusActivity.class, i));
		assertTrue(url, url.startsWith("http://127.0.0.1:18080/OnDemand/visittrack/visittrackmain.jsp?userRole=6&userID=M001"));
		assertTrue(url, url.contains("deptCode=D001") && url.contains("sDate=2024-05-06"));
		String page = com.cytarix.pec.util.NetUtils.httpGet(url);
		assertTrue(page, page.contains("VT20240506") && !page.contains("VT20240507"));
	}
}
