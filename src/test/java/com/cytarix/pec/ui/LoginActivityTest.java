/*
 * Checks the login screen under Robolectric. It builds LoginActivity and asserts that the user
 * name and password views are EditText fields. It then clicks the first child of the title bar's
 * right frame and verifies that this starts SettingActivity.
 */
package com.cytarix.pec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.cytarix.pec.h5.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/** 启动后显示登录界面（用户名、密码），设置按钮打开设置界面 */
	@Test
	public void loginScreenShowsAndSettingsOpen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(login.findViewById(R.id.etUserName) instanceof EditText);
		assertTrue(login.findViewById(R.id.etPassWord) instanceof EditText);

		((FrameLayout) login.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
		// getNextStartedActivity takes the intent recorded from the click, and that same intent is
		// used to build SettingActivity so it starts as the app would start it.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
		assertTrue(!setting.isFinishing());
	}
}
