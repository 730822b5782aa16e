package com.cytarix.pec.logic;

import android.database.Cursor;
import com.cytarix.framework.db.DBManager;
import com.cytarix.pec.model.TargetEntity;
import com.cytarix.pec.model.UserInfoEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import singlewolf.logtofile.Log;

/**
 * Database queries for sales points: checking relations between departments and
 * customer types, loading targets, reading inventory asset codes, and checking
 * customer and asset status.
 */
public class SalePointDB {

	private final DBManager mDBManager;
	private UserInfoEntity mUserInfo;
	
	public boolean isCompanyRelation(){
		String TAG = "自己的省公司编号是否与客户类型关联";
		boolean isRelation = false;
		// The department code must have at least 12 characters; a shorter one throws here, before
		// the try, so the caller gets the exception.
		String mCompanyDeptCode = mUserInfo.getDeptCode().substring(0, 12);
		String sql = "select count(*) COUNT from CUST_TYPE_REL_TEMP where CUST_DEPT_CODE = ? and ROLE_ID = ? and ACTIVE = '1'";
		Cursor cursor = null;
		try {
			// The role id is a fixed value here, not the user's own role as in getTargetList.
			cursor = mDBManager.rawQuery(sql, new String[]{mCompanyDeptCode,"262626832708f971012709550ac6000c"});
			// count(*) always gives one row, so any count above zero means related; a query error
			// also returns false.
			while(cursor.moveToNext()){
				int count = cursor.getInt(cursor.getColumnIndex("COUNT"));
				if(count > 0){
					isRelation = true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return isRelation;
		
	}
	
	/**
	 * Same check as isCompanyRelation, but with the full department code.
	 */
	public boolean isSelfRelation(){
		String TAG = "自己的部门编号是否与客户类型关联";
		boolean isRelation = false;
		String sql = "select count(*) COUNT from CUST_TYPE_REL_TEMP where CUST_DEPT_CODE = ? and ROLE_ID = ? and ACTIVE = '1'";
		Cursor cursor = null;
		try {
			cursor = mDBManager.rawQuery(sql, new String[]{mUserInfo.getDeptCode(),"262626832708f971012709550ac6000c"});
			while(cursor.moveToNext()){
				int count = cursor.getInt(cursor.getColumnIndex("COUNT"));
				if(count > 0){
					isRelation = true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return isRelation;
		
	}
	
	/**
	 * 获取采集对象集合
	 * @param visit_task_id 拜访任务id
	 * @param cust_type_id 客户类型
	 * @param cust_dept_code 客户部门编号
	 * @param FILLER2 用于筛选采集对象类型的拜访任务id
	 * @return 采集对象集合
	 */
	public List<TargetEntity> getTargetList(String visit_task_id,String cust_type_id,String cust_dept_code,String FILLER2){
		String TAG = "获取采集对象集合";
		Cursor cursor = null;
		List<TargetEntity> targetList = new ArrayList<TargetEntity>();
		String sql = "select a.TARGET_ID,b.TARGET_NAME,b.TARGET_DESC,"
				+ "(select count(*) from coll_result_curr coll,kpi k where visit_task_id = ? and target_id = b.target_id and coll.kpi_id = k.KPI_ID and k.INPUT_TYPE!='14') COLL_RESULT_COUNT,"
				+ "(select count(*) from CUST_TYPE_DTL_TEMP c,kpi d "
				+ " where d.kpi_id = c.kpi_id and c.active ='1' and d.input_type !='14' and d.active ='1' and c.cust_type_id = a.cust_type_id and c.cust_dept_code = a.cust_dept_code and c.target_id = a.target_id and c.role_id =?) TYPE_DTL_COUNT,b.TARGET_TYPE_ID,b.MARK"
				+ " from CUST_TYPE_REL_TEMP a, TARGET b"
				+ " where a.target_id = b.target_id"
				+ " and a.active = '1'"
				+ " and b.active = '1'"
				+ " and a.cust_type_id = ? and cust_dept_code = ? "
				+ "and role_id =? "
				+ "and b.target_id in("
				+ "select target_id from visit_task_type c, target d where c.target_type_id = d.target_type_id and c.visit_task_id=? and c.active = '1' and d.active = '1"
				+ "') order by a.target_order";
		try {
			String role_id = mUserInfo.getRoleId();
			// Values must follow the order of the ? marks: task id and role id feed the two count
			// subqueries, then customer type, department code, role id again, and FILLER2 for the
			// task-type filter.
			cursor = mDBManager.rawQuery(sql, new String[]{visit_task_id,role_id,cust_type_id,cust_dept_code,role_id,FILLER2});
			while(cursor.moveToNext()){
				TargetEntity target = new TargetEntity();
				String TARGET_ID = cursor.getString(cursor.getColumnIndex("TARGET_ID"));
				target.setTARGET_ID(TARGET_ID);
				String TARGET_NAME = cursor.getString(cursor.getColumnIndex("TARGET_NAME"));
				target.setTARGET_NAME(TARGET_NAME);
				String TARGET_DESC = cursor.getString(cursor.getColumnIndex("TARGET_DESC"));
				target.setTARGET_DESC(TARGET_DESC);
				String TARGET_TYPE_ID = cursor.getString(cursor.getColumnIndex("TARGET_TYPE_ID"));
				target.setTARGET_TYPE_ID(TARGET_TYPE_ID);
				String MARK = cursor.getString(cursor.getColumnIndex("MARK"));
				target.setMARK(MARK);
				// Both counts leave out KPIs whose input type is '14'.
				int COLL_RESULT_COUNT = cursor.getInt(cursor.getColumnIndex("COLL_RESULT_COUNT"));
				target.setCOLL_RESULT_COUNT(COLL_RESULT_COUNT);
				int TYPE_DTL_COUNT = cursor.getInt(cursor.getColumnIndex("TYPE_DTL_COUNT"));
				target.setTYPE_DTL_COUNT(TYPE_DTL_COUNT);
				targetList.add(target);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		// Empty when nothing matches or the query fails.
		return targetList;
	}
	
	/**
	 * 获取时间段内盘点的资产编号
	 * 
	 * @param beginTime 开始时间
	 * @param endTime 结束时间
	 * @return List<资产编号>
	 */
	public List<String> getInventoryAssetsCodes(String beginTime, String endTime) {
		String TAG = "获取通路名称";
		List<String> list = new ArrayList<String>();
		// BETWEEN includes both ends and compares against CREATE_DT as stored, so callers must
		// pass times in the same form.
		String sql = "SELECT ASSETS_CODE FROM ASSETS_INVENTORY WHERE CREATE_DT BETWEEN ? AND ? ";
		// A failing query throws from here, outside the try, instead of being logged.
		Cursor cursor = mDBManager.rawQuery(sql, new String[] { beginTime,endTime });
		try {
			while(cursor.moveToNext()){
				String assetsId = cursor.getString(cursor.getColumnIndex("ASSETS_CODE"));
				list.add(assetsId);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * 检查本日是否已有该资产的盘点记录
	 * @param assetid 资产id
	 * @return 存在则返回true,否则返回false
	 */
	public boolean checkAssetId(String assetid) {
		String TAG = "checkAssetId";
		boolean res = false;
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
		String beginTime = sdf1.format(new Date())+"000000";
		// Each bound is yyyyMMdd plus six time digits; the end stops at 235900, so records after
		// that in the day are not matched.
		String endTime = sdf1.format(new Date())+"235900";
		// The bounds are joined into the SQL unquoted, so they compare as number literals; only
		// assetid is bound.
		String sql = "select * from ASSETS_INVENTORY where ASSETS_ID = ? and create_dt >="+beginTime+" and create_dt <="+endTime;
		Cursor cursor = mDBManager.rawQuery(sql, new String[] { assetid });
		try {
			if(cursor.moveToNext()){
				res = true;
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return res;
	}
	
	public String checkCustActive(String custId) {
		String TAG = "根据custId获取active";

		String active = "";
		String sql = "SELECT ACTIVE FROM CUSTOMER WHERE CUST_ID = ? ";
		Cursor cursor = mDBManager.rawQuery(sql, new String[] { custId });
		try {
			// No matching row leaves the result empty; with several rows the last one wins.
			while (cursor.moveToNext()) {
				active = cursor.getString(cursor.getColumnIndex("ACTIVE"));
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return active;
	}
	
}
