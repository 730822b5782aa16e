/*
 * Checks SalePointDB against rows written straight into the local DEPT_EMP, DEPT_TABLE and
 * ROLE_TABLE tables through DBManager. setUp adds one active and one inactive employee with the
 * same password. Each test builds its own SalePointDB on the same application context, and
 * tearDown deletes the database so no rows carry over between tests.
 */
package com.cytarix.pec.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.cytarix.framework.db.DBManager;
import com.cytarix.framework.sync.config.EncoderHandler;
import com.cytarix.pec.model.UserInfoEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 离线登录校验：DEPT_EMP 中的账号、密码（MD5 大写）与有效标识
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SalePointDBTest {

	private DBManager db;

	@Before
	public void setUp() {
		db = new DBManager(RuntimeEnvironment.getApplication());
		addEmp("sales01", "pass01", "1");
		addEmp("gone01", "pass01", "0");
	}

	@After
	public void tearDown() {
		db.deleteDB();
	}

	private void addEmp(String empId, String pwd, String active) {
		ContentValues values = new ContentValues();
		values.put("EMP_ID", empId);
		values.put("EMP_CODE", empId.toUpperCase());
		// The plain password is stored as its uppercase MD5 hex digest, so isCheckLogin("sales01",
		// "pass01") can only pass if the typed password is hashed and uppercased the same way.
		values.put("PWD", EncoderHandler.encodeByMD5(pwd).toUpperCase());
		values.put("ACTIVE", active);
		values.put("DEPT_CODE", "D1");
		values.put("ROLE_ID", "R1");
		db.insert("DEPT_EMP", null, values);
	}

	@Test
	public void isCheckLogin() {
		SalePointDB spdb = new SalePointDB(RuntimeEnvironment.getApplication());
		assertTrue(spdb.isCheckLogin("sales01", "pass01"));
		assertFalse(spdb.isCheckLogin("sales01", "pass02"));
		// gone01 has the same password as sales01 but ACTIVE "0", so only the active flag
		// separates this case from the accepted one.
		assertFalse(spdb.isCheckLogin("gone01", "pass01"));
	}

	/** 登录信息的角色名与系列取自该账号的部门与角色，表里还有别的部门、角色时也是 */
	@Test
	public void getUserInfoTakesOwnRoleAndSeries() {
		// Each array is {table, key column, key value, value column, value}. D2 and R2 are decoys,
		// so a lookup that ignored the employee's own D1/R1 could return 主管 or 2 instead.
		for (String[] r : new String[][] { { "DEPT_TABLE", "DEPT_CODE", "D1", "series", "1" }, { "DEPT_TABLE", "DEPT_CODE", "D2", "series", "2" },
				{ "ROLE_TABLE", "ROLE_ID", "R1", "role_name", "业务员" }, { "ROLE_TABLE", "ROLE_ID", "R2", "role_name", "主管" } }) {
			ContentValues values = new ContentValues();
			values.put(r[1], r[2]);
			values.put(r[3], r[4]);
			values.put("ACTIVE", "1");
			db.insert(r[0], null, values);
		}
		UserInfoEntity user = new SalePointDB(RuntimeEnvironment.getApplication()).getUserInfo("sales01", "pass01");
		assertEquals("业务员", user.getRole());
		assertEquals("1", user.getSeries());
	}
}
