package com.cytarix.pec.logic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.cytarix.framework.db.DBManager;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.framework.sync.config.EncoderHandler;
import com.cytarix.pec.model.ApplyDetailEntity;
import com.cytarix.pec.model.AssetAcquisitionDetialEntity;
import com.cytarix.pec.model.AssetAcquisitionEntity;
import com.cytarix.pec.model.AssetsNewEntity;
import com.cytarix.pec.model.CategoryTypeEntity;
import com.cytarix.pec.model.UserInfoEntity;
import java.util.ArrayList;
import java.util.List;

import singlewolf.logtofile.Log;

public class SalePointDB {

	private final DBManager mDBManager;
	private UserInfoEntity mUserInfo;

	

	public List<ApplyDetailEntity> getApplyDetialInfoList(String applyId){
		final String TAG = "获取用户对应的申请明细信息";
		
		List<ApplyDetailEntity> detilList = new ArrayList<ApplyDetailEntity>();
		final String sql = "SELECT p.ASSETS_APPLY_DETAIL_ID, p.ASSETS_APPLY_ID, p.SUPPLIER_CODE, p.SUPPLIER_NAME, p.SUPPLIER_ADDR, p.SUPPLIER_PHONE, p.ASSETS_NUM, c.CATEGORY_NAME  as C_Category_Name, c.CATEGORY_CODE as C_CATEGORY_CODE, a.CATEGORY_NAME as P_Category_Name, a.CATEGORY_CODE as P_Category_CODE " +
				         "FROM ASSETS_APPLY_DETAIL p LEFT JOIN ASSETS_CATEGORY c ON (p.CATEGORY_ID = c.CATEGORY_ID) " +
				         "LEFT JOIN ASSETS_CATEGORY a ON (c.PARENT_CATEGORY_ID = a.CATEGORY_ID) " +
				         "WHERE p.ASSETS_APPLY_ID = ?";
		Cursor cursor = null;
		try {
			cursor = mDBManager.rawQuery(sql, new String[]{applyId});
			while (cursor.moveToNext()) {
				ApplyDetailEntity detailEntity = new ApplyDetailEntity();
				CategoryTypeEntity mEntity = new CategoryTypeEntity();
				String ASSETS_APPLY_DETAIL_ID = cursor.getString(cursor.getColumnIndex("ASSETS_APPLY_DETAIL_ID"));
				detailEntity.setASSETS_APPLY_DETIAL_ID(ASSETS_APPLY_DETAIL_ID);
				String ASSETS_APPLY_ID = cursor.getString(cursor.getColumnIndex("ASSETS_APPLY_ID"));
				detailEntity.setASSETS_APPLY_ID(ASSETS_APPLY_ID);
				String SUPPLIER_CODE = cursor.getString(cursor.getColumnIndex("SUPPLIER_CODE"));
				detailEntity.setSUPPLIER_CODE(SUPPLIER_CODE);
				String SUPPLIER_NAME = cursor.getString(cursor.getColumnIndex("SUPPLIER_NAME"));
				detailEntity.setSUPPLIER_NAME(SUPPLIER_NAME);
				String SUPPLIER_ADDR = cursor.getString(cursor.getColumnIndex("SUPPLIER_ADDR"));
				detailEntity.setSUPPLIER_ADDR(SUPPLIER_ADDR);
				String SUPPLIER_PHONE = cursor.getString(cursor.getColumnIndex("SUPPLIER_PHONE"));
				detailEntity.setSUPPLIER_PHONE(SUPPLIER_PHONE);
				String ASSETS_NUM = cursor.getString(cursor.getColumnIndex("ASSETS_NUM"));
				mEntity.setAMOUNT(Integer.parseInt(ASSETS_NUM));
				String C_Category_Name = cursor.getString(cursor.getColumnIndex("C_Category_Name"));
				mEntity.setC_CATEGORY_CODE(C_Category_Name);
				String P_Category_Name = cursor.getString(cursor.getColumnIndex("P_Category_Name"));
				mEntity.setP_CATEGORY_CODE(P_Category_Name);
				detailEntity.setEntity(mEntity);
				detilList.add(detailEntity);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return detilList;
	}

	/**
	 * 获取资产采购主数据
	 * @param custId
	 * @return
	 */
	public List<AssetAcquisitionEntity> getAssetAcquisitionEntityList(final String custId) {
		List<AssetAcquisitionEntity> inviBidList = new ArrayList<AssetAcquisitionEntity>();
		final String TAG = "获取资产采购主数据";
		final String sql = "SELECT * FROM ASSETS_PURCHASE " +
				"WHERE CUST_ID = ? " +
				"AND ACTIVE = ? ";
		final String active ="1";
		Cursor cursor = mDBManager.rawQuery(sql, new String[]{custId,active});
		try {
			while (cursor.moveToNext()) {
				AssetAcquisitionEntity mEntity = new AssetAcquisitionEntity();
				String ASSETS_PURCHASE_ID = cursor.getString(cursor.getColumnIndex("ASSETS_PURCHASE_ID"));
				mEntity.setASSETS_PURCHASE_ID(ASSETS_PURCHASE_ID);
				String ASSETS_PURCHASE_CODE = cursor.getString(cursor.getColumnIndex("ASSETS_PURCHASE_CODE"));
				mEntity.setASSETS_PURCHASE_CODE(ASSETS_PURCHASE_CODE);
				String ASSETS_CYCLE_ID = cursor.getString(cursor.getColumnIndex("ASSETS_CYCLE_ID"));
				mEntity.setASSETS_CYCLE_ID(ASSETS_CYCLE_ID);
				String CUST_ID = cursor.getString(cursor.getColumnIndex("CUST_ID"));
				mEntity.setCUST_ID(CUST_ID);
				String ADVICE = cursor.getString(cursor.getColumnIndex("ADVICE"));
				mEntity.setADVICE(ADVICE);
				String STATUS = cursor.getString(cursor.getColumnIndex("STATUS"));
				mEntity.setSTATUS(STATUS);
				String APPROVER = cursor.getString(cursor.getColumnIndex("APPROVER"));
				mEntity.setAPPROVER(APPROVER);
				String APPROVE_DT = cursor.getString(cursor.getColumnIndex("APPROVE_DT"));
				mEntity.setAPPROVE_DT(APPROVE_DT);
				String COMPANY_CODE = cursor.getString(cursor.getColumnIndex("COMPANY_CODE"));
				mEntity.setCOMPANY_CODE(COMPANY_CODE);
				String DEPT_CODE = cursor.getString(cursor.getColumnIndex("DEPT_CODE"));
				mEntity.setDEPT_CODE(DEPT_CODE);
				String EMP_CODE = cursor.getString(cursor.getColumnIndex("EMP_CODE"));
				mEntity.setEMP_CODE(EMP_CODE);
				String CREATE_DT = cursor.getString(cursor.getColumnIndex("CREATE_DT"));
				mEntity.setCREATE_DT(CREATE_DT);
				String UPDATE_DT = cursor.getString(cursor.getColumnIndex("UPDATE_DT"));
				mEntity.setUPDATE_DT(UPDATE_DT);
				inviBidList.add(mEntity);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return inviBidList;
	}


	public List<AssetAcquisitionDetialEntity> getAssetAcquisitionDetialList(String AssetAcqiId){
		List<AssetAcquisitionDetialEntity> detailList = new ArrayList<AssetAcquisitionDetialEntity>();
		final String TAG = "获取资产采购明细数据";

		final String sql = "SELECT p.ASSETS_PURCHASE_ID, p.CATEGORY_ID, p.AMOUNT, c.CATEGORY_NAME as C_Category_Name, c.CATEGORY_CODE as C_CATEGORY_CODE, a.CATEGORY_NAME as P_Category_Name, a.CATEGORY_CODE as P_Category_CODE " +
				"FROM ASSETS_PURCHASE_DETAIL p LEFT JOIN ASSETS_CATEGORY c ON (p.CATEGORY_ID = c.CATEGORY_ID) " +
				"LEFT JOIN ASSETS_CATEGORY a ON (c.PARENT_CATEGORY_ID = a.CATEGORY_ID) " +
				"WHERE p.ASSETS_PURCHASE_ID = ? ";
		Cursor cursor = mDBManager.rawQuery(sql, new String[]{AssetAcqiId});
		try {
			while (cursor.moveToNext()) {
				AssetAcquisitionDetialEntity detailEntity = new AssetAcquisitionDetialEntity();
				CategoryTypeEntity cEntity = new CategoryTypeEntity();
				String ASSETS_PURCHASE_ID = cursor.getString(cursor.getColumnIndex("ASSETS_PURCHASE_ID"));
				detailEntity.setASSETS_PURCHASE_ID(ASSETS_PURCHASE_ID);
				String AMOUNT = cursor.getString(cursor.getColumnIndex("AMOUNT"));
				cEntity.setAMOUNT(Integer.parseInt(AMOUNT));
				String C_Category_Name = cursor.getString(cursor.getColumnIndex("C_Category_Name"));
				cEntity.setC_CATEGORY_CODE(C_Category_Name);
				String P_Category_Name = cursor.getString(cursor.getColumnIndex("P_Category_Name"));
				cEntity.setP_CATEGORY_CODE(P_Category_Name);
				detailEntity.setEntity(cEntity);
				detailList.add(detailEntity);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return detailList;
	}

	
	
	
	/**
	 * 批量物理删除多媒体存储记录
	 * @param list
	 * @return
	 */
	public boolean deleteMultimediaData(List<String> list) {
		final String TAG = "批量物理删除多媒体存储记录";

		boolean success = false;
		
		SQLiteDatabase conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		long status = 0;
		try {
			conn.beginTransaction();
			
			for (int i = 0; i < list.size(); i++) {
				status = conn.delete("MULTIMEDIA_STORAGE_LOG", "STORAGE_VALUE =?", new String[] { list.get(i) });
			}
			if (0 < status) {
				success = true;
			} 
			conn.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (conn != null) {
				conn.endTransaction();
			}
		}
		return success;
	}
	
	/**
	 * 根据empCode获取series
	 * @return
	 */
	public String getSaleSeriesByEmpCode(String empCode) {
		final String TAG = "根据empCode获取series";
		String sale_series = "";
	
		final String sql = "SELECT sale_series FROM DEPT_EMP WHERE emp_code = ? ";

		Cursor cursor = mDBManager.rawQuery(sql, new String[] {empCode });
		try {
			while (cursor.moveToNext()) {
				sale_series = cursor.getString(cursor.getColumnIndex("sale_series"));
			}
		
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return sale_series;
	}
	

	/**
	 * @Title: getSurplusMutimedia
	 * @Description: 获取多余的多媒体信息
	 * @return
	 */
	public List<String> getSurplusMutimedia(String storage_type) {
		final String TAG = "获取多余的多媒体信息";

		List<String> mList = new ArrayList<String>();
		final String sql = "select distinct STORAGE_VALUE from MULTIMEDIA_STORAGE_LOG where STATUS = '0' or ACTIVE = '0' and STORAGE_TYPE = ?";
		Cursor cursor = null;
		try {
			cursor = mDBManager.rawQuery(sql, new String[] {storage_type});
			while (cursor.moveToNext()) {
				String value = cursor.getString(cursor.getColumnIndex("STORAGE_VALUE"));
				mList.add(value);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mList;
	}

	/**
	 * 提取登录信息
	 * @param editLoginId 输入的并验证成功的登录号
	 * @param editPassWord 输入的并验证成功的密码
	 * @return 登录号对应的用户信息
	 */
	public UserInfoEntity getUserInfo(String editLoginId,String editPassWord){
		final String TAG = "提取登录信息";
		Cursor cursor = null;
		UserInfoEntity mEntity = new UserInfoEntity();
		try{
			String sql = "select * from DEPT_EMP where emp_id = ? and active = '1'";
			cursor = mDBManager.rawQuery(sql, new String[]{editLoginId});
			Log.i("********sql:"+sql);
			Log.i("********sql参数:"+editLoginId);
			while(cursor.moveToNext()){
				Log.i("查询到数据");
				String emp_id = cursor.getString(cursor.getColumnIndex("emp_id"));
				mEntity.setLoginId(editLoginId);
				mEntity.setPassWord(editPassWord);
				String emp_code = cursor.getString(cursor.getColumnIndex("emp_code"));
				mEntity.setEmpCode(emp_code);
				String dept_code = cursor.getString(cursor.getColumnIndex("dept_code"));
				mEntity.setDeptCode(dept_code);
				String role_id = cursor.getString(cursor.getColumnIndex("role_id"));
				mEntity.setRoleId(role_id);
				Log.i("********获取本地DEPT_EMP数据，emp_id："+emp_id);
			}
			cursor.close();
			sql = "select dt.series,rt.role_name from DEPT_TABLE dt,ROLE_TABLE rt where dt.active = '1' and rt.active = '1'";
			cursor = mDBManager.rawQuery(sql, null);
			while(cursor.moveToNext()){
				String role_name = cursor.getString(cursor.getColumnIndex("role_name"));
				mEntity.setRole(role_name);
				String series = cursor.getString(cursor.getColumnIndex("series"));
				mEntity.setSeries(series);
			}
		}catch(Exception e){
			Log.e(TAG,e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		return mEntity;
	}
	
	/**
	 * 保存修改的密码
	 * @param newPwd
	 * @return
	 */
	public boolean modifyPwd(String newPwd) {
		final String TAG = "保存修改的密码";
		boolean isSuccess = false;
		SQLiteDatabase conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		conn.beginTransaction();
		try {
			long status = 0;
			ContentValues cv = new ContentValues();
			cv.put("pwd", newPwd);
			status = conn.update("DEPT_EMP", cv, "emp_id=?",
					new String[] { mUserInfo.getLoginId() });
			if (0 < status) {
				isSuccess = true;
			}
			conn.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			conn.endTransaction();
		}
		return isSuccess;
	}
	
	
	/**
	 * 登录检验
	 * 
	 * @param loginId
	 * @param editPassWord
	 * @return
	 */
	public boolean isCheckLogin(String loginId, String editPassWord) {
		final String TAG = "登录检验";

		boolean successStatus = false;

		Cursor cursor = null;

		int count = 0;

		try {
			final String sql = "SELECT count(*) loginCount from DEPT_EMP where emp_id = ? and pwd = ? and active = '1'";
			String pwdMD5 = EncoderHandler.encodeByMD5(editPassWord).toUpperCase();
			cursor = mDBManager.rawQuery(sql, new String[] { loginId,pwdMD5 });

			while (cursor.moveToNext()) {
				count += cursor.getInt(cursor.getColumnIndex("loginCount"));
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		if (0 < count) {
			successStatus = true;
		}

		return successStatus;

	}
	
	
	
	
	/**
	 * 获取盘点表里面的资产
	 * @param custId
	 * @param invRef
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public List<AssetsNewEntity> getLocalAssetsList(String custId,String invRef,String startTime,String endTime) {
		List<AssetsNewEntity> assesList = new ArrayList<AssetsNewEntity>();
		final String TAG = "获取取盘点表里面的资产";
		final String sql = "SELECT * FROM ASSETS_INVENTORY " +
				"WHERE VISIT_TASK_ID=? " +
				"AND CUST_ID=? " +
				"AND CREATE_DT BETWEEN ? AND ? ";
		Cursor cursor = mDBManager.rawQuery(sql, new String[] {invRef,custId,startTime,endTime });
		try {
			while (cursor.moveToNext()) {
				AssetsNewEntity mEntity = new AssetsNewEntity();

				String ASSETS_ID = cursor.getString(cursor.getColumnIndex("ASSETS_ID"));
				mEntity.setASSETS_ID(ASSETS_ID);
				String ASSETS_CODE = cursor.getString(cursor.getColumnIndex("ASSETS_CODE"));
				mEntity.setASSETS_CODE(ASSETS_CODE);
				double LONGITUDE = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
				mEntity.setInvRef_long(LONGITUDE);
				double LATITUDE = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
				mEntity.setInvRef_lat(LATITUDE);
				String TEMPERATURE = cursor.getString(cursor.getColumnIndex("TEMPERATURE"));
				if (TEMPERATURE != null) {
					mEntity.setTemperature(TEMPERATURE);
				}
				String STATUS = cursor.getString(cursor.getColumnIndex("STATUS"));
				if (STATUS != null) {
					mEntity.setFlag(STATUS);
				}
				assesList.add(mEntity);
			}

		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return assesList;
	}
	
}
