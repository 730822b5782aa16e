/*
 * Holds the logged-in user's account, password, codes, role, series and kind, plus a login-success
 * flag, read and written through plain accessors; clear returns the object to its empty state.
 */
package com.cytarix.pec.model;

/**
 * 登录用户信息（保存在偏好设置中，见 PreferencesKey）
 */
public class UserInfoEntity {
	/** 登陆账号 */
	private String LoginId;
	/** 登陆密码 */
	private String PassWord;
	/** 员工代码 */
	private String EmpCode;
	/** 部门代码 */
	private String DeptCode;
	/** 角色ID */
	private String RoleId;
	/** 角色 */
	private String Role;
	/** 品牌 */
	private String Series;
	/** 类别 */
	private String Kind;
	/** 登陆成功 */
	private boolean LoginSuccess;

	public String getLoginId() {
		return LoginId;
	}

	public void setLoginId(String loginId) {
		LoginId = loginId;
	}

	public String getPassWord() {
		return PassWord;
	}

	public void setPassWord(String passWord) {
		PassWord = passWord;
	}

	public String getEmpCode() {
		return EmpCode;
	}

	public void setEmpCode(String empCode) {
		EmpCode = empCode;
	}

	public String getDeptCode() {
		return DeptCode;
	}

	public void setDeptCode(String deptCode) {
		DeptCode = deptCode;
	}

	public String getRoleId() {
		return RoleId;
	}

	public void setRoleId(String roleId) {
		RoleId = roleId;
	}

	public String getRole() {
		return Role;
	}

	public void setRole(String role) {
		Role = role;
	}

	public String getSeries() {
		return Series;
	}

	public void setSeries(String series) {
		Series = series;
	}

	public String getKind() {
		return Kind;
	}

	/**
	 * Reads false until setLoginSuccess(true) is called, and false again after clear.
	 */
	public boolean isLoginSuccess() {
		return LoginSuccess;
	}

	public void setLoginSuccess(boolean loginSuccess) {
		LoginSuccess = loginSuccess;
	}

	/**
	 * 清空用户信息
	 */
	public void clear() {
		// Resets every field to its default, null for the strings and false for the flag;
		// afterwards the same instance reads as not logged in.
		LoginId = null;
		PassWord = null;
		EmpCode = null;
		DeptCode = null;
		RoleId = null;
		Role = null;
		Series = null;
		Kind = null;
		LoginSuccess = false;
	}
}
