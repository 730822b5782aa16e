/*
 * Drives the H5 home page's JS bridge end to end under Robolectric. Each test logs in by writing
 * the preferences directly, builds MainWebView, and hands ZWH5Frame.callHandler messages straight
 * to the WebChromeClient's onJsPrompt. Answers are read back from the last loaded URL of the form
 * javascript:ZWH5Frame.callback(5,...), where 5 is the callback id every call sends. A StubServer
 * on port 18080 is started before each test and stopped after it. Screens that the bridge opens
 * are built from the captured Intents, and their results are fed back through receiveResult.
 */
package com.cytarix.zwframeh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.ZbarScanActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.map.BaiduMapActivity;
import com.cytarix.pec.map.ModifyPointActivity;
import com.cytarix.pec.map.OfflineBaiduMapActivity;
import com.cytarix.pec.map.SetCenterPointActivity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.ui.DisplayCollectActivity;
import com.cytarix.pec.ui.FrontCameraActivity;
import com.cytarix.pec.ui.MultiCameraAct;
import com.cytarix.pec.ui.ShowPhotoView;
import com.cytarix.pec.ui.ShowPicture;
import com.cytarix.pec.ui.TaskCameraActivity;
import com.cytarix.pec.ui.WebViewActivity;
import com.cytarix.pec.util.JsInterface;
import com.cytarix.pec.util.SDCardUtils;
import com.cytarix.pec.webview.H5WebView;
import com.cytarix.pec.webview.MainWebView;
import com.cytarix.pec.webview.MobileReportWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * H5首页经JS桥（ZWH5Frame.callHandler，页面以prompt调用）调起的各模块：结果经回调返回页面
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgeModulesTest.JpegCamera.class)
public class BridgeModulesTest {

	/** 相机：拍照时把一张JPEG交给回调，像真机相机一样 */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * Robolectric injects the Camera instance being shadowed, so the picture callback receives
		 * the same object the app opened.
		 */
		@RealObject
		Camera real;

		/**
		 * Only the jpeg callback is invoked, synchronously, with a 320x240 bitmap compressed at
		 * quality 90. The shutter and raw callbacks are ignored.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), real);
		}
	}

	/**
	 * Registers camera id 0 as back-facing and id 1 as front-facing, and turns on FEATURE_CAMERA.
	 * The camera tests call this before home().
	 */
	static void addCameras() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
	}

	/** 相机界面的预览面已建立 */
	static void surfaceReady(SurfaceView view) {
		// Robolectric does not create the preview surface by itself, so surfaceCreated is invoked
		// by hand on every registered callback before a capture button is pressed.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
	}

	@Before
	public void startServer() throws Exception {
		StubServer.start(18080);
	}

	@After
	public void stopServer() {
		// Stopping after each test frees the port so the next @Before can bind it again.
		StubServer.stop();
	}

	/** 按登录时写的设置登录（业务员S001 或 主管），打开H5首页 */
	static MainWebView home(boolean salesman) {
		// roleFlg true selects the salesman screens and false the supervisor ones. menuAndRole is
		// the exact JSON text that ZW_Frame_MUNU_ROLES later returns. setup() runs create, start
		// and resume, so the page and its bridge are ready on return.
		Context ctx = RuntimeEnvironment.getApplication();
		String emp = salesman ? "S001" : "M001";
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("LoginId", emp).putString("EmpCode", emp)
				.putString("PassWord", "123456").putString("DeptCode", "D001").putBoolean("LoginSuccess", true).commit();
		ctx.getSharedPreferences("menu", 0).edit().putBoolean("roleFlg", salesman).putString("branchNo", "D001")
				.putString("menuAndRole", "{\"menu\":{\"ret\":{\"status\":\"01\"}}}").commit();
		return Robolectric.buildActivity(MainWebView.class).setup().get();
	}

	static WebView web(Activity a) {
		// MainWebView, H5WebView, MobileReportWebView and WebViewActivity are all read through
		// this one view id.
		return (WebView) a.findViewById(R.id.wv);
	}

	/** 页面调用 ZWH5Frame.callHandler(module, data, function)，返回页面收到的回调参数（没有回调时为null） */
	static JSONObject call(Activity a, String module, String data) throws Exception {
		WebView wv = web(a);
		// Loading about:blank first clears the last loaded URL, so answer() returns null unless
		// this call itself produces a callback.
		wv.loadUrl("about:blank");
		// The receiver does nothing; only getStringResult is read afterwards.
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult r) {
			}
		});
		// The data text is spliced in raw, so it must be valid JSON. For example, module
		// ZW_Log_Save with data {"msg":"x"} gives args ["ZW_Log_Save",{"msg":"x"},5].
		String msg = "{\"method\":\"callHandler\",\"types\":[\"string\",\"object\",\"function\"],\"args\":[\"" + module
				+ "\"," + data + ",5]}";
		// The prompt must be handled and answered synchronously with code 200, even for an unknown
		// module. The callback itself arrives separately.
		assertTrue(shadowOf(wv).getWebChromeClient().onJsPrompt(wv, "http://127.0.0.1:18080/h5/", msg, "", result));
		assertEquals(200, new JSONObject(result.getStringResult()).getInt("code"));
		// Idling runs work the bridge posted to the main thread, such as loading the callback URL.
		// Answers produced on worker threads need await() instead.
		ShadowLooper.idleMainLooper();
		return answer(a);
	}

	/** 页面最近收到的回调参数 */
	static JSONObject answer(Activity a) throws Exception {
		// Removing the prefix and the final ')' leaves the JSON argument. Any other last URL,
		// including the about:blank set by call(), gives null.
		String url = shadowOf(web(a)).getLastLoadedUrl();
		String head = "javascript:ZWH5Frame.callback(5,";
		return url.startsWith(head) ? new JSONObject(url.substring(head.length(), url.length() - 1)) : null;
	}

	/** 等后台线程把回调交给页面 */
	static JSONObject await(Activity a) throws Exception {
		// Polls up to 100 times with a 100 ms sleep, about 10 seconds in all. It idles the looper
		// each round so that callbacks posted from worker threads get loaded, and returns null on
		// timeout.
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			JSONObject r = answer(a);
			if (r != null) {
				return r;
			}
			Thread.sleep(100);
		}
		return null;
	}

	static String started(Activity a) {
		// Pops the next started Intent, so each call consumes one; null means nothing new was
		// started.
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getShortClassName();
	}

	/** 相机写出的一张JPEG照片 */
	static void writeJpeg(String path) throws Exception {
		// Same image as the camera shadow, but written to a file the way a capture app writes to
		// EXTRA_OUTPUT.
		Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(path);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** 相机界面把照片写到EXTRA_OUTPUT指定的文件并以RESULT_OK返回 */
	static void shoot(Activity a, IntentForResult r) throws Exception {
		// Uses the output Uri the app put into its capture Intent, then delivers RESULT_OK with no
		// data Intent.
		Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeJpeg(out.getPath());
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
	}

	/** 服务器上这个地址的文件大小 */
	static int served(String path) throws Exception {
		// A missing upload fails at the 200 check; otherwise the body's byte count is returned.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
		assertEquals(200, c.getResponseCode());
		return c.getInputStream().readAllBytes().length;
	}

	static String code(String c) {
		// Minimal StartNativeModel payload in which only modelCode varies and modelName is fixed.
		return "{\"modelName\":\"m\",\"modelCode\":\"" + c + "\"}";
	}

	/** 各modelCode打开业务员或主管的界面；拜访内容的客户取自本地库 */
	@Test
	public void nativeModulesOpenTheirScreensByRole() throws Exception {
		// The first argument of each assertEquals labels a failure with the model code being
		// checked.
		MainWebView a = home(true);
		String[][] salesman = { { "0407", ".ui.MenuCheckStockActivity" }, { "0408", ".ui.NewAssetsCustActivity" },
				{ "0409", ".ui.DisplayCostsMenuActivity" }, { "0410", ".ui.MenuMeritTimelyActivity" },
				{ "0411", ".ui.MenuScoreSortActivity" }, { "0414", ".ui.MenuProductChooseActivity" },
				{ "0415", ".ui.MenuPlanAllotActivity" }, { "0417", ".ui.MenuReportFormActivity" },
				{ "0418", ".ui.MenuManagerVisitActivity" }, { "0419", ".ui.MenuVisitLocusActivity" },
				{ "0420", ".ui.AssetsTableActivity" } };
		for (String[] s : salesman) {
			call(a, "ZW_Frame_StartNativeModel", code(s[0]));
			assertEquals(s[0], "com.cytarix.pec" + s[1], started(a));
		}
		// 拜访内容：页面把客户写进本地库，再以custId打开
		call(a, "ZW_Frame_SQLITE", "{\"action\":\"insert\",\"actionName\":\"i\",\"tableName\":\"CUSTOMER\",\"tableData\":"
				+ "{\"CUST_ID\":\"C001\",\"CUST_NAME\":\"好又多便利店\",\"ACTIVE\":\"1\"}}");
		// Visit modules look the customer up locally, so both the CUSTOMER row and its
		// CUSTOMER_INFO_EXTENSIO row go in through the bridge first.
		call(a, "ZW_Frame_SQLITE", "{\"action\":\"insert\",\"actionName\":\"i\",\"tableName\":\"CUSTOMER_INFO_EXTENSIO\",\"tableData\":"
				+ "{\"CUST_ID\":\"C001\",\"ADDRESS\":\"南京东路100号\",\"ACTIVE\":\"1\"}}");
		String[][] visit = { { "0001", ".ui.AssetsCheckStockActivity" }, { "0002", ".ui.ApplicationDeliveryActivity" },
				{ "0003", ".ui.AssetRepairActivity" }, { "0004", ".ui.DisplayApplyListActivity" },
				{ "0005", ".ui.AssetVariationActivity01" } };
		for (String[] s : visit) {
			// Visit codes also carry custId and visitTaskId; without visitTaskId nothing opens, as
			// checked in dispatchBranchesAndFrameModules.
			call(a, "ZW_Frame_StartNativeModel", "{\"modelName\":\"m\",\"modelCode\":\"" + s[0] + "\",\"custId\":\"C001\",\"visitTaskId\":\"V1\"}");
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(s[0], "com.cytarix.pec" + s[1], next.getComponent().getShortClassName());
			SalePointEntity cust = null;
			// The test does not fix which extra key holds the customer, so every extra is scanned
			// for a SalePointEntity. If none is found, cust stays null and the next line fails.
			for (String key : next.getExtras().keySet()) {
				if (next.getExtras().get(key) instanceof SalePointEntity) {
					cust = (SalePointEntity) next.getExtras().get(key);
				}
			}
			assertEquals(s[0], "好又多便利店", cust.getCUST_NAME());
		}

		// 照片上传：先问是否上传
		call(a, "ZW_Frame_StartNativeModel", code("0413"));
		// Code 0413 only asks for confirmation; the dialog's message is checked and the dialog is
		// left unanswered.
		assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("是否要上传照片"));
		// 数据同步：与服务器同步后询问是否上传照片
		call(a, "ZW_Frame_StartNativeModel", code("0412"));
		// Sync talks to the stub server off the main thread. The loop therefore idles and polls
		// the latest dialog up to 300 times at 100 ms, about 30 seconds, until one with
		// textView_content appears.
		TextView result = null;
		for (int i = 0; i < 300 && result == null; i++) {
			ShadowLooper.idleMainLooper();
			Dialog d = ShadowDialog.getLatestDialog();
			result = d == null ? null : (TextView) d.findViewById(R.id.textView_content);
			Thread.sleep(100);
		}
		assertEquals("数据同步成功！是否要上传照片？", result.getText().toString());

		// A supervisor login (roleFlg false) maps the same codes to different screens.
		MainWebView m = home(false);
		String[][] supervisor = { { "0407", ".ui.MenuCheckStockActivity01" }, { "0408", ".ui.AssetsMenuActivity" },
				{ "0409", ".ui.DisplayCostsMenuActivity01" } };
		for (String[] s : supervisor) {
			call(m, "ZW_Frame_StartNativeModel", code(s[0]));
			assertEquals(s[0], "com.cytarix.pec" + s[1], started(m));
		}
	}

	/** 分支：业务员/主管的拜访轨迹参数、未知模块、senderData缺字段；H5子模块、横屏报表、返回 */
	@Test
	public void dispatchBranchesAndFrameModules() throws Exception {
		MainWebView a = home(true);
		// 未知模块：不打开界面，也不回调
		assertNull(call(a, "ZW_Frame_Unknown", "{}"));
		assertNull(started(a));
		// 缺少visitTaskId：不打开界面，首页照常
		assertNull(call(a, "ZW_Frame_StartNativeModel", "{\"modelName\":\"m\",\"modelCode\":\"0001\",\"custId\":\"C001\"}"));
		assertNull(started(a));
		// The failed dispatch must not close the home page.
		assertFalse(a.isFinishing());
		// 拜访轨迹：roleFlag为6时带上部门与日期，否则为空
		call(a, "ZW_Frame_StartNativeModel", "{\"modelName\":\"m\",\"modelCode\":\"0419\",\"roleFlag\":\"6\",\"deptCode\":\"D001\","
				+ "\"deptName\":\"华东营业所\",\"selectDate\":\"2024-01-05\"}");
		// With roleFlag 6 the department and date are passed through as extras.
		Intent locus = shadowOf(a).getNextStartedActivity();
		assertEquals("D001", locus.getStringExtra("deptCode"));
		assertEquals("2024-01-05", locus.getStringExtra("selectDate"));
		call(a, "ZW_Frame_StartNativeModel", "{\"modelName\":\"m\",\"modelCode\":\"0419\",\"roleFlag\":\"2\",\"deptCode\":\"D001\"}");
		// With any other roleFlag, here 2, deptCode is the empty string rather than absent, even
		// though the payload carries D001.
		assertEquals("", shadowOf(a).getNextStartedActivity().getStringExtra("deptCode"));

		// H5子模块：本应用服务器上的地址才加载
		String own = "http://127.0.0.1:18080/h5/#/visit/S001";
		// H5 submodules load only addresses on the app's own server. The same path on another host
		// leaves the new WebView with nothing loaded.
		call(a, "ZW_Frame_StartH5Model", "{\"modelName\":\"拜访\",\"modelCode\":\"0501\",\"urlStr\":\"" + own + "\"}");
		// The captured Intent is replayed into a real H5WebView build so that its own URL check
		// runs.
		Activity h5 = Robolectric.buildActivity(H5WebView.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals(own, shadowOf(web(h5)).getLastLoadedUrl());
		call(a, "ZW_Frame_StartH5Model", "{\"modelName\":\"x\",\"modelCode\":\"0502\",\"urlStr\":\"http://example.org:18080/h5/\"}");
		h5 = Robolectric.buildActivity(H5WebView.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertNull(shadowOf(web(h5)).getLastLoadedUrl());

		call(a, "ZW_Frame_LANDSCAPE", "{}");
		Activity report = Robolectric.buildActivity(MobileReportWebView.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		// The landscape report opens MobileReportWebView at the mobile-report path on the
		// configured server.
		assertEquals("http://127.0.0.1:18080/h5/#/mobile-report/1/", shadowOf(web(report)).getLastLoadedUrl());

		// 首页上的返回：询问是否退出；0103 回到原生界面
		call(a, "ZW_Frame_WebView", "{\"actionCode\":\"01\",\"actionName\":\"返回\",\"isMainPage\":true}");
		// Back on the main page only asks before quitting, so a dialog shows.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		call(report, "ZW_Frame_GOBACK_MAIN", "{}");
		// ZW_Frame_GOBACK_MAIN finishes the screen it is called on, here the report. Action 0103
		// then finishes the home page itself.
		assertTrue(report.isFinishing());
		call(a, "ZW_Frame_WebView", "{\"actionCode\":\"0103\",\"actionName\":\"返回\",\"isMainPage\":false}");
		assertTrue(a.isFinishing());
	}

	/** 拍照（系统相机、前置相机）、查看、保存、删除、移到待上传、上传到媒体服务器 */
	@Test
	public void cameraAndPhotos() throws Exception {
		addCameras();
		MainWebView a = home(true);
		// Relies on addCameras having registered cameras and FEATURE_CAMERA.
		assertEquals("支持", call(a, "ZW_Camera_Available", "{}").getString("msg"));

		// 系统相机：第一个系统应用的拍照界面，照片写到EXTRA_OUTPUT
		ResolveInfo camera = new ResolveInfo();
		// A ResolveInfo flagged FLAG_SYSTEM is registered for ACTION_IMAGE_CAPTURE, and the test
		// checks that the capture Intent was aimed at that package.
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.android.camera";
		camera.activityInfo.name = "com.android.camera.Camera";
		camera.activityInfo.applicationInfo = new ApplicationInfo();
		camera.activityInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		call(a, "ZW_Camera_TakePhoto", "{\"imageSize\":\"1\",\"compress\":\"0.5\",\"imageName\":\"\"}");
		IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
		// An empty imageName lets the app name the file. The name returned later starts with the
		// login id S001 followed by '|'.
		assertEquals("com.android.camera", shot.intent.getComponent().getPackageName());
		shoot(a, shot);
		JSONObject photo = answer(a);
		assertEquals("01", photo.getString("status"));
		String name = photo.getJSONObject("data").getString("imageName");
		assertTrue(name.startsWith("S001|"));
		assertTrue(photo.getJSONObject("data").getString("base64").startsWith("data:image/png;base64,"));
		String local = SDCardUtils.getLocalImgPath(a);
		// The photo is stored under the local image path with the returned name.
		assertTrue(new File(local + name).exists());

		// 前置相机：FrontCameraActivity拍照，照片写到调用方给的文件
		call(a, "ZW_Camera_TakePhotoFront", "{\"imageSize\":\"1\",\"compress\":\"0.5\",\"imageName\":\"\"}");
		// The front camera screen is built from the captured Intent. After the surface is ready,
		// its button takes a picture through JpegCamera, the screen finishes, and its result is
		// passed back by hand.
		IntentForResult front = shadowOf(a).getNextStartedActivityForResult();
		Activity cam = Robolectric.buildActivity(FrontCameraActivity.class, front.intent).setup().get();
		surfaceReady((SurfaceView) cam.findViewById(R.id.msurfaceview));
		cam.findViewById(R.id.mbutton).performClick();
		assertTrue(cam.isFinishing());
		shadowOf(a).receiveResult(front.intent, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
		ShadowLooper.idleMainLooper();
		assertEquals("01", answer(a).getString("status"));
		String frontName = answer(a).getJSONObject("data").getString("imageName");
		// Each capture gets its own name.
		assertFalse(frontName.equals(name));

		assertEquals("01", call(a, "ZW_Photo_ViewPhotos", "{\"imgName\":\"" + name + "\"}").getString("status"));
		// The base64 data URL is written as p.png under the local path, and Delete then removes
		// it.
		assertEquals("01", call(a, "ZW_Photo_SavePhotos", "{\"imageName\":\"p.png\",\"imgSrc\":\"data:image/png;base64,iVBORw0KGgo=\","
				+ "\"imageSize\":\"1\"}").getString("status"));
		assertTrue(new File(local + "p.png").exists());
		call(a, "ZW_Photo_Delete", "{\"imgNames\":[\"p.png\"]}");
		assertFalse(new File(local + "p.png").exists());
		// 不离开本地照片目录
		assertEquals("02", call(a, "ZW_Photo_SavePhotos", "{\"imageName\":\"../p.png\",\"imgSrc\":\"data:image/png;base64,iVBORw0KGgo=\","
				+ "\"imageSize\":\"1\"}").getString("status"));

		// 上传指定照片；保存的照片移到待上传目录，全部上传
		call(a, "ZW_Photo_Upload", "{\"imgNames\":[\"" + frontName + "\"]}");
		// Upload runs on a worker thread and reports through await(). By then the progress dialog
		// must be closed, and the stub server must hold the file under /media/ with '|' encoded as
		// %7C.
		assertEquals("上传图片成功", await(a).getString("msg"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(served("/media/" + frontName.replace("|", "%7C")) > 0);
		// Save moves the photo into the pending-upload directory, so it leaves the local path.
		// UploadAll then sends exactly that one (uploadCount 1), and a second UploadAll with
		// nothing pending returns 02.
		assertEquals("移动成功", call(a, "ZW_Photo_Save", "{\"imgNames\":[\"" + name + "\"]}").getString("msg"));
		assertFalse(new File(local + name).exists());
		call(a, "ZW_Photo_UploadAll", "{}");
		JSONObject all = await(a);
		assertEquals("01", all.getString("status"));
		assertEquals("1", all.getJSONObject("data").getString("uploadCount"));
		assertTrue(served("/media/" + name.replace("|", "%7C")) > 0);
		call(a, "ZW_Photo_UploadAll", "{}");
		assertEquals("02", await(a).getString("status"));
	}

	/** 本机的GPS位置 */
	static void gpsFix(double lat, double lng) {
		// Grants both location permissions, enables location and the GPS provider, then pushes one
		// fix with 10 m accuracy stamped now. Calling it again pushes a fresh fix to listeners
		// registered since the last call.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
	}

	/** 扫码：扫描界面（替身：手工输入）返回的内容交给页面 */
	@Test
	public void scanReturnsCodeToPage() throws Exception {
		MainWebView a = home(true);
		// Both scan modules return the scanned text in data.qrContent.
		for (String module : new String[] { "ZW_QRcode", "ZW_QRcode_AllInfo" }) {
			call(a, module, "{}");
			IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
			Activity scanner = Robolectric.buildActivity(ZbarScanActivity.class, scan.intent).setup().get();
			// The test relies on the scan form's child order: first the text field, then the
			// submit control.
			ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
			((EditText) form.getChildAt(0)).setText("6901234567892");
			form.getChildAt(1).performClick();
			// The scanner's result code and Intent are forwarded to the home page as its activity
			// result.
			shadowOf(a).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
			ShadowLooper.idleMainLooper();
			assertEquals("6901234567892", answer(a).getJSONObject("data").getString("qrContent"));
		}
	}

	/** 定位、距离、坐标范围、改坐标、附近客户地图、离线地图 */
	@Test
	public void locationAndMaps() throws Exception {
		MainWebView a = home(true);
		// Location is requested before any fix exists. The fix pushed next must reach the listener
		// that the module registered.
		call(a, "ZW_Map_NowLocation", "{}");
		// 定位开始后GPS给出位置
		gpsFix(31.2350, 121.4800);
		// Advancing three seconds of looper time runs whatever falls due in that window, including
		// the delivery to the page.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		JSONObject here = answer(a);
		// This module reports success as "0", not the "01" used elsewhere.
		assertEquals("0", here.getString("status"));
		assertEquals(31.2350, here.getJSONObject("data").getDouble("latitude"), 1e-6);

		// The points differ by 0.003° latitude (about 334 m) and 0.005° longitude (about 476 m at
		// 31.2°N). That is roughly 581 m in a straight line, inside the 500–650 window.
		double d = Double.parseDouble(call(a, "ZW_Map_Distance", "{\"coordinateA\":{\"latitude\":31.2350,\"longitude\":121.4800},"
				+ "\"coordinateB\":{\"latitude\":31.2380,\"longitude\":121.4750}}").getJSONObject("data").getString("distance"));
		assertTrue(String.valueOf(d), d > 500 && d < 650);
		JSONObject box = call(a, "ZW_Frame_MODIFY_Sales", "{\"longitude\":121.48,\"latitude\":31.235}").getJSONObject("data");
		// The returned box must enclose the given point's latitude.
		assertTrue(box.getDouble("minlat") < 31.235 && box.getDouble("maxlat") > 31.235);

		// 修改坐标：地图中心为当前位置，确定后坐标交给页面
		call(a, "ZW_Frame_MODIFY_POINT", "{}");
		// ModifyPointActivity centres on the current fix; confirm returns it with six decimals, so
		// 31.2350 becomes 31.235000.
		IntentForResult modify = shadowOf(a).getNextStartedActivityForResult();
		Activity pick = Robolectric.buildActivity(ModifyPointActivity.class, modify.intent).setup().get();
		gpsFix(31.2350, 121.4800);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		pick.findViewById(R.id.confirm).performClick();
		shadowOf(a).receiveResult(modify.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("31.235000", answer(a).getJSONObject("data").getString("latitude"));
		// 自定义中心点
		call(a, "ZW_Frame_Self_Point", "{\"longitude\":121.4750,\"latitude\":31.2380}");
		// Here the centre comes from the payload, so no GPS fix is pushed and 121.4750 comes back
		// as 121.475000.
		modify = shadowOf(a).getNextStartedActivityForResult();
		pick = Robolectric.buildActivity(SetCenterPointActivity.class, modify.intent).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		pick.findViewById(R.id.confirm).performClick();
		shadowOf(a).receiveResult(modify.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("121.475000", answer(a).getJSONObject("data").getString("longitude"));

		// 附近客户：客户列表取自本机服务器
		call(a, "ZW_Map_StartPage", "{\"mapZoomLevel\":15,\"distance\":1000,\"annotationAction\":\"visit\",\"menu\":{"
				+ "\"menu1\":{\"menuName\":\"拜访\",\"menuCode\":\"01\",\"menuUrl\":\"/#/visit\"},"
				+ "\"menu2\":{\"menuName\":\"导航\",\"menuCode\":\"02\",\"menuUrl\":\"/#/nav\"}}}");
		// The map screen fetches nearby customers from the stub server once it has a fix. The loop
		// advances one second of looper time and sleeps 100 ms, up to 50 times, until the adapter
		// fills with the three customers the stub yields for this request.
		Activity map = Robolectric.buildActivity(BaiduMapActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		gpsFix(31.2350, 121.4800);
		ListView list = (ListView) map.findViewById(R.id.custListView);
		for (int i = 0; i < 50 && list.getAdapter().getCount() == 0; i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Thread.sleep(100);
		}
		assertEquals(3, list.getAdapter().getCount());
		map.findViewById(R.id.title_bar_right).performClick();
		// The title bar's right button reveals the customer list layout.
		assertEquals(View.VISIBLE, map.findViewById(R.id.listLayout).getVisibility());
		map.findViewById(R.id.downloadMapImgBtn).performClick();
		Intent offline = shadowOf(map).getNextStartedActivity();
		Activity off = Robolectric.buildActivity(OfflineBaiduMapActivity.class, offline).setup().get();
		// 离线地图的每个按钮调用它的方法：搜索城市、开始、暂停、删除下载（确认）、退出（确认）
		((EditText) off.findViewById(R.id.searchCityName)).setText("上海");
		// A search for the typed city gives the not-found toast, and pause and delete both act on
		// city id 0.
		off.findViewById(R.id.searchCityBtn).performClick();
		assertEquals("没有搜索到目标城市，请核实后重新输入！", ShadowToast.getTextOfLatestToast());
		off.findViewById(R.id.startLoadMap).performClick();
		assertEquals("正在下载", ((TextView) off.findViewById(R.id.startLoadMap)).getText().toString());
		off.findViewById(R.id.stopLoadMap).performClick();
		assertEquals("暂停下载离线地图. cityid: 0", ShadowToast.getTextOfLatestToast());
		off.findViewById(R.id.removeLoadMap).performClick();
		// Delete and exit each ask first; the dialog's button_select confirms the action.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_select).performClick();
		assertEquals("删除离线地图. cityid: 0", ShadowToast.getTextOfLatestToast());
		off.findViewById(R.id.cancelOfflineMap).performClick();
		TextView exit = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.button_select);
		assertEquals("确定", exit.getText().toString());
		exit.performClick();
		assertTrue(off.isFinishing());
	}

	static String sql(String action, String rest) {
		// actionName simply repeats the action, and rest is spliced in raw. For example,
		// sql("delete", "\"tableName\":\"T\"") gives
		// {"action":"delete","actionName":"delete","tableName":"T"}.
		return "{\"action\":\"" + action + "\",\"actionName\":\"" + action + "\"," + rest + "}";
	}

	/** 页面读写本地库、取菜单权限、存支付品项与日志；拜访完成前的资产与陈列费用验证 */
	@Test
	public void dataModulesAndVisitCheck() throws Exception {
		MainWebView a = home(true);
		// Insert, then update through primaryKey, then select with the listed fields must show the
		// updated name.
		assertEquals("01", call(a, "ZW_Frame_SQLITE", sql("insert", "\"tableName\":\"CUSTOMER\",\"tableData\":"
				+ "{\"CUST_ID\":\"C001\",\"CUST_NAME\":\"好又多\",\"ACTIVE\":\"1\"}")).getString("status"));
		assertEquals("01", call(a, "ZW_Frame_SQLITE", sql("update", "\"tableName\":\"CUSTOMER\",\"tableData\":"
				+ "{\"CUST_NAME\":\"好又多便利店\"},\"primaryKey\":{\"CUST_ID\":\"C001\"}")).getString("status"));
		JSONObject rows = call(a, "ZW_Frame_SQLITE", sql("select", "\"sql\":\"select CUST_ID,CUST_NAME from CUSTOMER\","
				+ "\"fields\":[\"CUST_ID\",\"CUST_NAME\"]"));
		assertEquals("好又多便利店", rows.getJSONObject("data").getJSONArray("result").getJSONObject(0).getString("CUST_NAME"));
		// An insert into an unknown table fails with 02 and no exception.
		assertEquals("02", call(a, "ZW_Frame_SQLITE", sql("insert", "\"tableName\":\"NO_SUCH_TABLE\",\"tableData\":{\"A\":\"1\"}"))
				.getString("status"));
		// The table action runs DDL. A delete succeeds once, and repeating it matches no row, so
		// it reports 02.
		assertEquals("01", call(a, "ZW_Frame_SQLITE", sql("table", "\"sql\":\"create table H5_NOTE(ID text)\"")).getString("status"));
		call(a, "ZW_Frame_SQLITE", sql("insert", "\"tableName\":\"H5_NOTE\",\"tableData\":{\"ID\":\"1\"}"));
		assertEquals("01", call(a, "ZW_Frame_SQLITE", sql("delete", "\"tableName\":\"H5_NOTE\",\"primaryKey\":{\"ID\":\"1\"}"))
				.getString("status"));
		assertEquals("02", call(a, "ZW_Frame_SQLITE", sql("delete", "\"tableName\":\"H5_NOTE\",\"primaryKey\":{\"ID\":\"1\"}"))
				.getString("status"));

		// Returns the menuAndRole text that home() stored, unchanged.
		assertEquals("{\"menu\":{\"ret\":{\"status\":\"01\"}}}",
				call(a, "ZW_Frame_MUNU_ROLES", "{}").getJSONObject("data").getString("menuAndRole"));
		assertEquals("0", call(a, "ZW_Log_Save", "{\"msg\":\"页面日志\"}").getString("status"));

		// 客户C001的资产ZC0001本月未盘点：不能完成拜访
		assertEquals("有资产需要盘点！", call(a, "ZW_Frame_VISIT_CUST_CHECK", "{\"custId\":\"C001\"}").getString("msg"));
		assertEquals("有资产需要盘点！", call(a, "ZW_Frame_VISIT_CUST_CHECK_ASSET", "{\"custId\":\"C001\"}").getString("msg"));
		// 今天在本地盘点过后，再验陈列费用：协议MP001、MP003尚未采集，不能完成；采集后验证通过
		String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		call(a, "ZW_Frame_SQLITE", sql("insert", "\"tableName\":\"ASSETS_INVENTORY\",\"tableData\":"
				+ "{\"ASSETS_CODE\":\"ZC0001\",\"CREATE_DT\":\"" + now + "\"}"));
		assertEquals("验证通过！", call(a, "ZW_Frame_VISIT_CUST_CHECK_ASSET", "{\"custId\":\"C001\"}").getString("msg"));
		call(a, "ZW_Frame_VISIT_CUST_CHECK", "{\"custId\":\"C001\"}");
		assertEquals("有陈列费用数据,停止操作！", answer(a).getString("msg"));
		// 只采集了后一条（MP003）：仍有待采集的协议，不能完成
		for (String mp : new String[] { "MP003", "MP001" }) {
			// COLLECTION rows in the stub persist across iterations. After MP003 alone, MP001 is
			// still uncollected; once MP001 is added as well, the check passes.
			Map<String, String> done = new HashMap<String, String>();
			done.put("MPID", mp);
			StubServer.table("COLLECTION").add(done);
			call(a, "ZW_Frame_VISIT_CUST_CHECK", "{\"custId\":\"C001\"}");
			assertEquals("MP001".equals(mp) ? "验证通过！" : "有陈列费用数据,停止操作！", answer(a).getString("msg"));
		}

		// 支付品项页保存后关闭
		call(a, "ZW_Product_Save", "{\"msg\":\"[{\\\"productId\\\":\\\"P001\\\"}]\"}");
		// The msg field is itself JSON text, escaped twice in Java, and is stored verbatim under
		// payProduct; the page then closes.
		assertEquals("[{\"productId\":\"P001\"}]", a.getSharedPreferences("Product", 0).getString("payProduct", ""));
		assertTrue(a.isFinishing());
	}

	/** 分享到微信（选择对话框、替身报告未安装微信）；打印小票（未连打印机先连蓝牙） */
	@Test
	public void shareAndPrint() throws Exception {
		MainWebView a = home(true);
		// shareType 02 shares text; choosing the first menu item closes the choice dialog.
		call(a, "ZW_Frame_SHARE_TO_WEIXIN", "{\"shareType\":\"02\",\"text\":\"今日拜访完成\"}");
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		assertEquals("分享给微信好友", ((TextView) share.findViewById(R.id.share_menu1)).getText().toString());
		share.findViewById(R.id.share_menu1).performClick();
		assertFalse(share.isShowing());
		// 图片分享：照片不在时告诉页面；照片在时检查微信
		call(a, "ZW_Frame_SHARE_TO_WEIXIN", "{\"shareType\":\"01\",\"imgName\":\"none.jpg\",\"custName\":\"好又多便利店\"}");
		// For an image share with a missing file, the page gets status 02. With the file present,
		// the missing-app toast appears instead.
		ShadowDialog.getLatestDialog().findViewById(R.id.share_menu2).performClick();
		assertEquals("02", answer(a).getString("status"));
		writeJpeg(SDCardUtils.getLocalImgPath(a) + "shop.jpg");
		call(a, "ZW_Frame_SHARE_TO_WEIXIN", "{\"shareType\":\"01\",\"imgName\":\"shop.jpg\",\"custName\":\"好又多便利店\"}");
		ShadowDialog.getLatestDialog().findViewById(R.id.share_menu1).performClick();
		assertEquals("请安装最新版微信！", ShadowToast.getTextOfLatestToast());

		call(a, "ZW_FRAME_PRINT_SDK_MENU", "{\"title\":[\"品项\",\"数量\"],\"content\":[{\"data\":[\"冰红茶\",\"2\"]}]}");
		// The title and each content data array become rows: [[品项, 数量], [冰红茶, 2]] in the
		// serializable tabledata extra.
		Intent menu = shadowOf(a).getNextStartedActivity();
		assertEquals("com.cytarix.bluetooth.BluetoothMenuActivity", menu.getComponent().getClassName());
		assertEquals("[[品项, 数量], [冰红茶, 2]]", String.valueOf(menu.getSerializableExtra("tabledata")));

		String receipt = "{\"title\":\"销售小票\",\"titleFontSize\":\"1\",\"titleFontLocation\":\"middle\",\"isTitleWeight\":true,"
				+ "\"custInfoContent\":{\"marginLeft\":\"1\",\"itemSpacing\":\"2\",\"content\":[{\"data\":[\"客户\",\"好又多便利店\"]}]},"
				+ "\"productConent\":{\"marginLeft\":\"1\",\"itemSpacing\":\"2\",\"content\":[{\"data\":[\"冰红茶\",\"2\",\"6.00\"]}]},"
				+ "\"payforInfoContent\":{\"marginLeft\":\"1\",\"itemSpacing\":\"2\",\"content\":[{\"data\":[\"合计\",\"6.00\"]}]}}";
		call(a, "ZW_Frame_PRINT_SDK", receipt);
		// With no printer connected, a toast appears and the Bluetooth screen is opened for a
		// result.
		assertEquals("请先连接蓝牙", ShadowToast.getTextOfLatestToast());
		IntentForResult bt = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.cytarix.bluetooth.BluetoothActivity", bt.intent.getComponent().getClassName());
		// 连上打印机后打印
		shadowOf(a).receiveResult(bt.intent, Activity.RESULT_OK, null);
		// Returning RESULT_OK with no data Intent must leave the home page open.
		assertFalse(a.isFinishing());
	}

	/** 陈列费用网页里的“采集”（JsInterface.collection）打开陈列采集界面 */
	@Test
	public void displayPageCollectionOpensCollect() throws Exception {
		// Called only to write the login preferences; the returned activity is not used.
		home(true);
		Activity page = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("title", "申请")
				.putExtra("url", "http://127.0.0.1:18080/OnDemand/display/choiceMarketingAction.action?txtEmpCode=S001")).setup().get();
		// getJavascriptInterface returns the object registered under the name JsInterface. Calling
		// collection directly does what the page's script call would.
		Object js = shadowOf(web(page)).getJavascriptInterface("JsInterface");
		((JsInterface) js).collection("MP001", "MK001", "C001");
		// The Intent is read from the application's shadow, not from the page activity.
		Intent collect = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DisplayCollectActivity.class.getName(), collect.getComponent().getClassName());
	}

	/** 连拍：MultiCameraAct拍两张，确定后照片交给页面；指标拍照存为picture.jpg；查看照片的界面 */
	@Test
	public void multiCameraAndPhotoScreens() throws Exception {
		addCameras();
		MainWebView a = home(true);
		// MultiCameraAct is opened with a plain startActivity, not for a result.
		call(a, "ZW_Camera_TakePhoto_MULTI", "{}");
		Activity multi = Robolectric.buildActivity(MultiCameraAct.class, shadowOf(a).getNextStartedActivity())
				.setup().get();
		surfaceReady((SurfaceView) multi.findViewById(R.id.view_camera));
		for (int i = 1; i <= 2; i++) {
			Thread.sleep(1100); // 防连点：两次点击间隔1秒以上
			multi.findViewById(R.id.btn_takephoto).performClick();
			assertEquals("拍摄了第" + i + "张照片", ShadowToast.getTextOfLatestToast());
		}
		// A third wait keeps the confirm click past the same one-second guard.
		Thread.sleep(1100);
		// Confirm finishes the screen and sends both photos to the home page as a JSON array held
		// in a string field.
		multi.findViewById(R.id.textv_txt_right).performClick();
		assertTrue(multi.isFinishing());
		ShadowLooper.idleMainLooper();
		JSONObject photos = answer(a);
		assertEquals("01", photos.getString("status"));
		JSONArray list = new JSONArray(photos.getJSONObject("data").getString("photos"));
		assertEquals(2, list.length());
		String first = list.getJSONObject(0).getString("imageName");
		// Multi-shot photos are kept in the temp image path under their returned names.
		assertTrue(new File(SDCardUtils.getImageTempPath(a, first)).exists());

		// 指标拍照：照片是文件picture.jpg（不是目录），拍照界面以camera_done返回
		Activity task = Robolectric.buildActivity(TaskCameraActivity.class).setup().get();
		// The screen is built with no Intent. Its capture must write picture.jpg as a file and
		// finish with result code camera_done.
		surfaceReady((SurfaceView) task.findViewById(R.id.msurfaceview));
		task.findViewById(R.id.mbutton).performClick();
		assertEquals(TaskCameraActivity.camera_done, shadowOf(task).getResultCode());
		assertTrue(new File(SDCardUtils.getImageParentPath(a, "picture.jpg")).isFile());

		// 查看照片
		Activity show = Robolectric.buildActivity(ShowPicture.class, new Intent().putExtra("photoName", first)
				.putExtra("photoType", "店头照").putExtra("CUST_NAME", "好又多便利店")).setup().get();
		// A single name gives a one-page pager; comma-separated names give one page each, so two
		// names show 1/2.
		assertEquals("1/1", ((TextView) show.findViewById(R.id.curr_page)).getText().toString());
		// 两张照片：一页的放大按钮只放大这一页
		Activity two = Robolectric.buildActivity(ShowPicture.class, new Intent().putExtra("photoName", first + ","
				+ list.getJSONObject(1).getString("imageName")).putExtra("photoType", "店头照")).setup().get();
		assertEquals("1/2", ((TextView) two.findViewById(R.id.curr_page)).getText().toString());
		// The pager is the first child of show_container, and each page holds its own iv_show_pic
		// and zoomControls1.
		ViewGroup pager = (ViewGroup) ((ViewGroup) two.findViewById(R.id.show_container)).getChildAt(0);
		ImageView page1 = (ImageView) pager.getChildAt(0).findViewById(R.id.iv_show_pic);
		ImageView page2 = (ImageView) pager.getChildAt(1).findViewById(R.id.iv_show_pic);
		int width1 = ((BitmapDrawable) page1.getDrawable()).getBitmap().getWidth();
		int width2 = ((BitmapDrawable) page2.getDrawable()).getBitmap().getWidth();
		// The zoom-in button is found by its framework id. One click scales only this page's
		// bitmap width by 5/4, so 320 becomes 400, while the other page keeps its width.
		pager.getChildAt(0).findViewById(R.id.zoomControls1).findViewById(Resources.getSystem().getIdentifier("zoomIn", "id", "android")).performClick();
		assertEquals(width1 * 5 / 4, ((BitmapDrawable) page1.getDrawable()).getBitmap().getWidth());
		assertEquals(width2, ((BitmapDrawable) page2.getDrawable()).getBitmap().getWidth());
		Activity view = Robolectric.buildActivity(ShowPhotoView.class, new Intent().putExtra("photoPath", first)
				.putExtra("POS", 0)).setup().get();
		// Confirming the delete returns DELETEPOS equal to the POS passed in, here 0, and removes
		// the file from the temp path.
		view.findViewById(R.id.textv_txt_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertEquals(0, shadowOf(view).getResultIntent().getIntExtra("DELETEPOS", -1));
		assertFalse(new File(SDCardUtils.getImageTempPath(a, first)).exists());
	}
}
