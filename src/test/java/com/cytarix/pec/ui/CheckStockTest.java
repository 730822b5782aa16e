package com.cytarix.pec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ListView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.SDCardUtils;
import com.cytarix.pec.webview.MainWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/**
 * 门店盘点（0407）：登录、同步后由H5页面经桥启动盘点模块
 */
@RunWith(RobolectricTestRunner.class)
public class CheckStockTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		StubServer.start(StubServer.DEFAULT_PORT);
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

	/** 后台给业务员排一条今天的盘点任务 */
	private static void planTask(String id, String custId, String invCustCode) {
		Map<String, String> t = new LinkedHashMap<String, String>();
		t.put("VISIT_TASK_ID", id);
		t.put("VISIT_TASK_CODE", "1");
		t.put("CUST_ID", custId);
		t.put("EMP_CODE", "S001");
		t.put("STATUS", "0");
		t.put("PLAN_S_DT", DateTimeUtils.GenerateBeginDate());
		t.put("PLAN_E_DT", DateTimeUtils.getFinalTime(0));
		t.put("VISIT_CUST_TYPE_ID", "01");
		t.put("ACTIVE", "1");
		t.put("COMPANY_CODE", "001");
		t.put("DEPT_CODE", "D001");
		t.put("ROLE_LEVEL", "5");
		t.put("FILLER1", invCustCode);
		StubServer.upsert("VISIT_TASK", t);
	}

	private static void idle(long ms) throws InterruptedException {
		for (long i = 0; i < ms; i += 20) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 登录界面输入账号密码登录，同步完成后返回启动主页的 Intent */
	private Intent login(String user) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.etUserName)).setText(user);
		((EditText) login.findViewById(R.id.etPassWord)).setText("123456");
		login.findViewById(R.id.btn_ok).performClick();
		Intent next = null;
		for (int i = 0; i < 400 && (next == null || next.getComponent() == null); i++) {
			idle(50);
			next = shadowOf(login).getNextStartedActivity();
			if (next != null) System.out.println("STARTED " + next);
		}
		System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertNotNull("登录未完成", next);
		assertEquals(MainWebView.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** 页面经 prompt 调 ZWH5Frame.callHandler 启动原生模块，返回被启动的界面 Intent */
	private static Intent startModel(MainWebView main, String modelCode) throws Exception {
		WebView wv = (WebView) main.findViewById(R.id.wv);
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult r) {
			}
		});
		shadowOf(wv).getWebChromeClient().onJsPrompt(wv, "http://127.0.0.1/", "{\"method\":\"callHandler\","
				+ "\"types\":[\"string\",\"object\",\"function\"],\"args\":[\"ZW_Frame_StartNativeModel\","
				+ "{\"modelName\":\"门店盘点\",\"modelCode\":\"" + modelCode + "\"},1]}", "", result);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void salesmanChecksStock() throws Exception {
		planTask("VT001", "C001", "1000001");
		MainWebView main = Robolectric.buildActivity(MainWebView.class, login("S001")).setup().get();
		Intent module = startModel(main, "0407");
		assertEquals(MenuCheckStockActivity.class.getName(), module.getComponent().getClassName());
		MenuCheckStockActivity menu = Robolectric.buildActivity(MenuCheckStockActivity.class, module).setup().get();
		idle(100);
		ListView tasks = list(menu, 0);
		assertEquals(1, tasks.getAdapter().getCount());
		click(tasks, 0);
		fix(31.2351, 121.4801);
		Intent step1 = shadowOf(menu).getNextStartedActivity();
		CheckStockProductActivity product = Robolectric.buildActivity(CheckStockProductActivity.class, step1).setup().get();
		ListView products = (ListView) product.findViewById(R.id.lv_product);
		assertEquals(2, products.getAdapter().getCount());
		// 未录入数量就保存
		product.findViewById(R.id.title_bar_right).performClick();
		idle(20);
		assertEquals("无数据产生！", ShadowToast.getTextOfLatestToast());
		// 第一个产品的正常品用数字键盘录入 5+3
		type(products.getAdapter().getView(0, null, products).findViewById(R.id.product_zcp_count), R.id.button5,
				R.id.button_add, R.id.button3);
		// 第二个产品进明细：正常品 12，本月即期品 4
		products.getAdapter().getView(1, null, products).findViewById(R.id.detail_btn).performClick();
		Intent detail = shadowOf(product).getNextStartedActivity();
		CheckStockDataActivity data = Robolectric.buildActivity(CheckStockDataActivity.class, detail).setup().get();
		type(data.findViewById(R.id.et_zcp_count), R.id.button1, R.id.button2);
		ListView months = (ListView) data.findViewById(R.id.lv_product_month);
		type(months.getAdapter().getView(0, null, months).findViewById(R.id.product_jqp_count), R.id.button4);
		data.findViewById(R.id.nextBtn).performClick();
		idle(20);
		assertTrue(data.isFinishing());
		shadowOf(product).receiveResult(detail, shadowOf(data).getResultCode(), shadowOf(data).getResultIntent());
		idle(20);
		product.findViewById(R.id.nextBtn).performClick();
		idle(20);
		Intent step2 = shadowOf(product).getNextStartedActivity();
		assertEquals(TakePictureActitity.class.getName(), step2.getComponent().getClassName());
		TakePictureActitity picture = Robolectric.buildActivity(TakePictureActitity.class, step2).setup().get();
		picture.findViewById(R.id.take_picture_btn).performClick();
		InventoryPhotoActivity photos = Robolectric.buildActivity(InventoryPhotoActivity.class,
				shadowOf(picture).getNextStartedActivity()).setup().get();
		// 相机返回了但没有照片
		photos.findViewById(R.id.take_picture_1).performClick();
		Intent camera = shadowOf(photos).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals("照片不存在！", ShadowToast.getTextOfLatestToast());
		shoot(photos, R.id.take_picture_1, 640, true);
		shoot(photos, R.id.take_picture_2, 480, true);
		assertEquals("重拍", ((Button) photos.findViewById(R.id.take_picture_2)).getText().toString());
		photos.findViewById(R.id.nextBtn).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(photos.isFinishing());
		((RadioButton) ((RadioGroup) picture.findViewById(R.id.rg_finall_data)).getChildAt(0)).setChecked(true);
		((EditText) picture.findViewById(R.id.edit_remark)).setText("货架整齐");
		picture.findViewById(R.id.nextBtn).performClick();
		idle(20);
		assertTrue(picture.isFinishing());
		System.out.println("DONE " + ShadowToast.getTextOfLatestToast());
		startModel(main, "0412");
		for (int i = 0; i < 200 && StubServer.table("INVENTORY_TABLE").isEmpty(); i++) {
			idle(50);
		}
		idle(500);
		for (String t : new String[] {"VISIT_TASK", "INVENTORY_TABLE", "INVENTORY_DETAIL_SUMMARY", "INVENTORY_DETAIL", "INVENTORY_PHOTO", "MULTIMEDIA_STORAGE_LOG"}) System.out.println("SRV " + t + " " + StubServer.table(t));
		android.database.Cursor c = new com.cytarix.framework.db.DBManager(app).rawQuery("SELECT * FROM INVENTORY_DETAIL_SUMMARY", null);
		System.out.println("SUM " + android.database.DatabaseUtils.dumpCursorToString(c));
		c = new com.cytarix.framework.db.DBManager(app).rawQuery("SELECT * FROM INVENTORY_PHOTO", null);
		System.out.println("PH " + android.database.DatabaseUtils.dumpCursorToString(c));
		c = new com.cytarix.framework.db.DBManager(app).rawQuery("SELECT * FROM INVENTORY_TABLE", null);
		System.out.println("INV " + android.database.DatabaseUtils.dumpCursorToString(c));
		c = new com.cytarix.framework.db.DBManager(app).rawQuery("SELECT * FROM MULTIMEDIA_STORAGE_LOG", null);
		System.out.println("MM " + android.database.DatabaseUtils.dumpCursorToString(c));
		System.out.println("TASKS " + tasks.getAdapter().getCount() + " " + ((com.cytarix.pec.model.VisitDetailEntity) tasks.getAdapter().getItem(0)).getSTATUS());
	}

	/** 拍照按钮打开相机，相机拍下一张 width 宽的照片（withExif 为带拍摄属性的真实照片）后返回 */
	private void shoot(Activity photos, int button, int width, boolean withExif) throws Exception {
		photos.findViewById(button).performClick();
		Intent camera = shadowOf(photos).getNextStartedActivity();
		File file = new File(SDCardUtils.getImageTempPath(app, "picture.jpg"));
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB), "jpg", file);
		if (withExif) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_F_NUMBER, "2.2");
			exif.setAttribute(ExifInterface.TAG_DATETIME, "2024:05:01 10:00:00");
			exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, "0.01");
			exif.saveAttributes();
		}
		shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** 点输入框打开数字键盘，按键后确定 */
	private static void type(View field, int... keys) throws InterruptedException {
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		AlertDialog keyboard = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		for (int k : keys) {
			keyboard.findViewById(k).performClick();
		}
		keyboard.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(20);
	}

	/** 点列表第 pos 行 */
	private static void click(ListView lv, int pos) throws InterruptedException {
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		idle(50);
	}

	/** 定位开始后得到一个 GPS 定位结果 */
	private void fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	/** 盘点界面第 page 页（0 任务，1 客户）的列表 */
	private static ListView list(FragmentActivity menu, int page) {
		Fragment f = menu.getSupportFragmentManager().getFragments().get(page);
		return (ListView) f.getView().findViewById(R.id.listview);
	}
}
