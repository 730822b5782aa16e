/*
 * A launcher rather than an assertion test. start resolves the manifest's MAIN/LAUNCHER activity,
 * builds it in Robolectric with native graphics, and logs in first when the login system property
 * is set. It then prints the visible text of the view tree and renders the window to
 * target/screen.png. The stub server runs on port 18080 around each run. print walks the view tree
 * depth first, and login drives the login screen and follows the activity it starts.
 */
package com.cytarix.pec;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.cytarix.pec.h5.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * 启动程序：启动服务端替身，在 Robolectric 中按清单的启动入口（MAIN/LAUNCHER）打开程序，
 * 打印屏幕上显示的文字，并把屏幕保存为 target/screen.png。
 * mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * 加 -Dlogin=S001 -Dpassword=123456 时以该账号登录，打印登录后的界面（主页）。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Before
	public void startServer() throws Exception {
		StubServer.start(18080);
	}

	@After
	public void stopServer() {
		StubServer.stop();
	}

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first matching activity; if the manifest has no launcher entry, get(0) throws.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		String login = System.getProperty("login");
		// Permissions and the device id are set only for a login run, and before the activity is
		// built.
		if (login != null) {
			// 用户在启动时允许程序申请的权限
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
			// 本机的设备号（同步与同步日志带上）
			shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
					.setDeviceId("860000000000001");
		}
		Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
		// Runs up to 5 seconds of queued main-looper work so that startup posts and delays finish
		// before the screen is read.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		if (login != null) {
			activity = login(activity, login, System.getProperty("password", ""));
			// cls follows the started activity, so the printed heading names the screen actually
			// shown.
			cls = activity.getClass();
		}
		View root = activity.getWindow().getDecorView();
		StringBuilder screen = new StringBuilder("== " + cls.getName() + "\n");
		print(root, screen);
		System.out.println(screen);
		// The decor view is measured and laid out at exactly 480 x 800, then drawn into an
		// ARGB_8888 bitmap of the same size, which is compressed to PNG at quality 100.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A relative path, so the file lands in target under the working directory;
		// FileOutputStream throws if that folder does not exist.
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== " + png.getAbsolutePath());
	}

	/** 在登录界面输入账号密码并点登录，等登录完成后打开下一个界面（未打开时仍为登录界面） */
	private static Activity login(Activity activity, String user, String password) throws Exception {
		((EditText) activity.findViewById(R.id.etUserName)).setText(user);
		((EditText) activity.findViewById(R.id.etPassWord)).setText(password);
		activity.findViewById(R.id.btn_ok).performClick();
		// Up to 600 rounds of idling plus a 100 ms sleep, roughly one minute, waiting for the
		// login to start an activity with an explicit component.
		for (int i = 0; i < 600; i++) {
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				// Robolectric only records the started intent, so the next activity is built and
				// set up here from it.
				Activity started = Robolectric.buildActivity(cls, next).setup().get();
				ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
				return started;
			}
			Thread.sleep(100);
		}
		// On timeout, the latest toast text is printed as the reason and the login activity is
		// returned as it is.
		System.out.println("== 登录未完成：" + ShadowToast.getTextOfLatestToast());
		return activity;
	}

	private static void print(View view, StringBuilder screen) {
		// A hidden view is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// 手工绘制时动画不走时间：直接显示动画结束后的样子（登录区域淡入后完全可见）
		view.clearAnimation();
		if (view instanceof WebView) {
			screen.append("[网页] ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// EditText is a TextView, so it is checked first; any other clickable TextView is
			// labelled as a button.
			String kind = view instanceof EditText ? "[输入框] " : view.isClickable() ? "[按钮] " : "";
			// Empty text falls back to the hint. A labelled input or button is printed even when
			// both are empty.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0 || kind.length() > 0) {
				screen.append(kind).append(shown == null ? "" : shown).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), screen);
			}
		}
	}
}
