/*
 * Runs DKCheck's three checks under Robolectric and expects each one to return false for an
 * ordinary install.
 */
package com.cytarix.pec.util;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DKCheckTest {

	/** 正常安装运行时，多开检测全部通过（LoginActivity 才会继续初始化） */
	@Test
	public void normalInstallPassesCloneCheck() {
		// @Config puts a bare Application in place, so no app start-up code runs before the
		// checks.
		Context context = RuntimeEnvironment.getApplication();
		assertFalse(DKCheck.isRunInVirtual(context));
		assertFalse(DKCheck.checkPkg(context));
		assertFalse(DKCheck.checkMaps());
	}
}
