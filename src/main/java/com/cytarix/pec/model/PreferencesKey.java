package com.cytarix.pec.model;

/**
 * These are the names values are stored under, not the values themselves. The fields are static
 * but not final, so any code can reassign one, and every later read or write then uses the new
 * name.
 */
public class PreferencesKey {
    /**
     * 登陆账号Key LoginId
     */
    public static String key_loginId = "LoginId";
    /**
     * 登陆密码Key PassWord
     */
    public static String key_passWord = "PassWord";
    /**
     * 销售人员Emp_Code key EmpCode
     */
    public static String key_empCode = "EmpCode";
    /**
     * 部门Dept_Code key DeptCode
     */
    public static String key_deptCode = "DeptCode";
    /**
     * 角色Role_Id key RoleId
     */
    public static String key_roleId = "RoleId";
    /**
     * 角色
     */
    public static String key_role = "Role";
    /**
     * 品牌 key Series
     */
    public static String key_series = "Series";
    /**
     * 登陆成功 key LoginSuccess
     */
    public static String key_login_success = "LoginSuccess";
    /** 省市区 */
    public static String key_province = "SelectProvince";
    public static String key_city = "SelectCity";
    public static String key_country = "SelectCountry";
    /**
     * The stored key text must stay exactly as written. Changing any of these strings makes values
     * saved under the old text unreachable.
     */
    public static String key_regional = "SelcetRegional";
    /** 客户经纬度 */
    public static String key_longitude = "Longitude";
    public static String key_latitude = "Latitude";
    /** 提示 key hascj */
    public static String key_tishi = "hascj";

    /**
     * 服务器地址IP1
     */
    public static String SETTING_WS_ADDRESS_IP1 = "WS_IP1";
    /**
     * 服务器地址IP2
     */
    public static String SETTING_WS_ADDRESS_IP2 = "WS_IP2";
    /**
     * 服务器地址IP3
     */
    public static String SETTING_WS_ADDRESS_IP3= "WS_IP3";
}
