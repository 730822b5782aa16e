package com.cytarix.pec.logic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.cytarix.framework.db.DBManager;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.model.AssetAcquisitionDetialEntity;
import com.cytarix.pec.model.AssetAcquisitionEntity;
import com.cytarix.pec.model.CategoryTypeEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.GuidUtils;
import java.util.ArrayList;
import java.util.List;

import singlewolf.logtofile.Log;

/**
 * Reads customers and asset purchase data through mDBManager. Read methods log any query error and
 * return what they have so far or a default value, so callers never see a query exception from
 * them.
 */
public class SalePointDB {

    private final DBManager mDBManager;
    /**
     * Must be set before assetsAcquisitionApplicition runs, which reads the employee and
     * department codes from it outside its try block.
     */
    private UserInfoEntity mUserInfo;
    

    /**
     * 模糊条件搜索(条码或客户名称)
     *
     * @param searchCriteria01
     * @return
     */
    public List<SalePointEntity> getCustInfoListBySearch01(String searchCriteria01) {
        final String TAG = "模糊搜索客户信息";
        Cursor cursor = null;
        StringBuilder sqlTEmp = new StringBuilder();
        sqlTEmp.append("SELECT DISTINCT * FROM CUSTOMER c ");
        sqlTEmp.append("left join CUSTOMER_INFO_EXTENSIO e on c.cust_id = e.cust_id ");
        // Left joins keep customers that have no extension row or route type. Those columns then
        // come back null and their setters below are skipped.
        sqlTEmp.append("left join ROUTE_TYPE r on e.PATHWAY_ATTRIBUTE = r.ROUTE_TYPE_ID ");
        sqlTEmp.append("WHERE");
        sqlTEmp.append(" ( CUST_CODE like ? or CUST_NAME like ? )");
        sqlTEmp.append(" order by c.cust_code");
        // Wraps the input so it matches anywhere in the code or name, e.g. "12" becomes "%12%" and
        // matches "A123". A % or _ typed by the user also acts as a wildcard, and a null input
        // becomes the text "null".
        String likeValue = "%" + searchCriteria01 + "%";

        List<SalePointEntity> list = new ArrayList<SalePointEntity>();
        try {
            cursor = mDBManager.rawQuery(sqlTEmp.toString(), new String[] { likeValue, likeValue });
            while (cursor.moveToNext()) {
                // A customer with no stored coordinates gets 0.0 here rather than null.
                double longitude = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
                double latitude = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));

                SalePointEntity sEntity = new SalePointEntity();
                String DIRECT_SALE = cursor.getString(cursor.getColumnIndex("DIRECT_SALE"));
                sEntity.setDIRECT_SALE(DIRECT_SALE);
                sEntity.setLATITUDE(latitude);
                sEntity.setLONGITUDE(longitude);
                // 通路编号
                String cust_id = cursor.getString(cursor.getColumnIndex("CUST_ID"));
                // Null or empty column values leave the setter uncalled, so the entity keeps its
                // own default for that field.
                if (!TextUtils.isEmpty(cust_id)) {
                    sEntity.setCUST_ID(cust_id);
                }
                // 客户名称
                String cust_name = cursor.getString(cursor.getColumnIndex("CUST_NAME"));
                if (!TextUtils.isEmpty(cust_name)) {
                    sEntity.setCUST_NAME(cust_name);
                }
                // 客户条码
                String cust_code = cursor.getString(cursor.getColumnIndex("CUST_CODE"));
                if (!TextUtils.isEmpty(cust_code)) {
                    sEntity.setCUST_CODE(cust_code);
                }
                // 地址
                String address = cursor.getString(cursor.getColumnIndex("ADDRESS"));
                if (!TextUtils.isEmpty(address)) {
                    sEntity.setADDRESS(address);
                }
                // 通路类型名称
                String ROUTE_TYPE_NAME = cursor.getString(cursor.getColumnIndex("ROUTE_TYPE_NAME"));
                if (!TextUtils.isEmpty(ROUTE_TYPE_NAME)) {
                    sEntity.setROUTE_TYPE_NAME(ROUTE_TYPE_NAME);
                }
                // 行政区域
                String cust_regional = cursor.getString(cursor.getColumnIndex("CUST_REGIONAL"));
                if (!TextUtils.isEmpty(cust_regional)) {
                    sEntity.setCUST_REGIONAL(cust_regional);
                }
                // 行政省
                String pROVINCE = cursor.getString(cursor.getColumnIndex("PROVINCE"));
                if (!TextUtils.isEmpty(pROVINCE)) {
                    sEntity.setPROVINCE(pROVINCE);
                }
                // 行政市
                String cITY = cursor.getString(cursor.getColumnIndex("CITY"));
                if (!TextUtils.isEmpty(cITY)) {
                    sEntity.setCITY(cITY);
                }
                // 行政镇
                String tOWN = cursor.getString(cursor.getColumnIndex("TOWN"));
                if (!TextUtils.isEmpty(tOWN)) {
                    sEntity.setTOWN(tOWN);
                }
                // 通路性质
                String pathway_property = cursor.getString(cursor.getColumnIndex("PATHWAY_NATURE"));
                if (!TextUtils.isEmpty(pathway_property)) {
                    sEntity.setPATHWAY_PROPERTY(pathway_property);
                }
                // 通路属性
                String pathway_attribute = cursor.getString(cursor.getColumnIndex("PATHWAY_ATTRIBUTE"));
                if (!TextUtils.isEmpty(pathway_attribute)) {
                    sEntity.setPATHWAY_ATTRIBUTE(pathway_attribute);
                }
                // 销点等级
                String sale_position = cursor.getString(cursor.getColumnIndex("SALE_POSITION"));
                if (!TextUtils.isEmpty(sale_position)) {
                    sEntity.setSALE_POSITION(sale_position);
                }
                // 卖奶等级
                String milk_drink_level = cursor.getString(cursor.getColumnIndex("MILK_DRINK_LEVEL"));
                if (!TextUtils.isEmpty(milk_drink_level)) {
                    sEntity.setMILK_DRINK_LEVEL(milk_drink_level);
                }
                // 卖食品等级
                String food_level = cursor.getString(cursor.getColumnIndex("FOOD_LEVEL"));
                if (!TextUtils.isEmpty(food_level)) {
                    sEntity.setFOOD_LEVEL(food_level);
                }
                if (!TextUtils.isEmpty(food_level)) {
                    sEntity.setFOOD_LEVEL(food_level);
                }
                // 方便面货架
                String noodles_shelf = cursor.getString(cursor.getColumnIndex("INSTANT_NOODLES_SHELF"));
                if (!TextUtils.isEmpty(noodles_shelf)) {
                    sEntity.setINSTANT_NOODLES_SHELF(noodles_shelf);
                }
                // 方便面瓶装饮料销售量
                String noodles_sales = cursor.getString(cursor.getColumnIndex("NOODLE_COUNT_SALES"));
                if (!TextUtils.isEmpty(noodles_sales)) {
                    sEntity.setNOODLE_COUNT_SALES(noodles_sales);
                }
                // 方便面上月销售量
                String noodles_monthy = cursor.getString(cursor.getColumnIndex("NOODLE_MONTHLY_SALES"));
                if (!TextUtils.isEmpty(noodles_monthy)) {
                    sEntity.setNOODLE_MONTHLY_SALES(noodles_monthy);
                }
                // 冰柜冰箱
                String fridge_qty = cursor.getString(cursor.getColumnIndex("FRIDGE_QTY"));
                if (!TextUtils.isEmpty(fridge_qty)) {
                    sEntity.setFRIDGE_QTY(fridge_qty);
                }
                // 奶货架
                String milk_shelf = cursor.getString(cursor.getColumnIndex("MILK_SHELF"));
                if (!TextUtils.isEmpty(milk_shelf)) {
                    sEntity.setMILK_SHELF(milk_shelf);
                }
                // 奶品瓶装饮料销售量
                String milk_sales = cursor.getString(cursor.getColumnIndex("MILK_COUNT_SALES"));
                if (!TextUtils.isEmpty(milk_sales)) {
                    sEntity.setMILK_COUNT_SALES(milk_sales);
                }
                // 奶上月销售量
                String milk_monthy = cursor.getString(cursor.getColumnIndex("MILK_MONTHLY_SALES"));
                if (!TextUtils.isEmpty(milk_monthy)) {
                    sEntity.setMILK_MONTHLY_SALES(milk_monthy);
                }
                // 有效标志
                String active = cursor.getString(cursor.getColumnIndex("ACTIVE"));
                if (!TextUtils.isEmpty(active)) {
                    sEntity.setACTIVE(active);
                }
                // 所属方
                String emp_code = cursor.getString(cursor.getColumnIndex("EMP_CODE"));
                if (!TextUtils.isEmpty(emp_code)) {
                    sEntity.setEMP_CODE(emp_code);
                }
                // 公司代码
                String company_code = cursor.getString(cursor.getColumnIndex("COMPANY_CODE"));
                if (!TextUtils.isEmpty(company_code)) {
                    sEntity.setCOMPANY_CODE(company_code);
                }
                // 原始客户代码
                String original_cust_code = cursor.getString(cursor.getColumnIndex("ORIGINAL_CUST_CODE"));
                if (!TextUtils.isEmpty(original_cust_code)) {
                    sEntity.setORIGINAL_CUST_CODE(original_cust_code);
                }
                // 描述
                String description = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
                if (!TextUtils.isEmpty(description)) {
                    sEntity.setDESCRIPTION(description);
                }
                // 创建日期
                String create_dt = cursor.getString(cursor.getColumnIndex("CREATE_DT"));
                if (!TextUtils.isEmpty(create_dt)) {
                    sEntity.setCREATE_DT(create_dt);
                }
                // 更新日期
                String update_dt = cursor.getString(cursor.getColumnIndex("UPDATE_DT"));
                if (!TextUtils.isEmpty(update_dt)) {
                    sEntity.setUPDATE_DT(update_dt);
                }
                // 同步标志
                String sync_flag = cursor.getString(cursor.getColumnIndex("SYNC_FLAG"));
                if (!TextUtils.isEmpty(sync_flag)) {
                    sEntity.setSYNC_FLAG(sync_flag);
                }

                // 销食品
                String whetherFoodSale = cursor.getString(cursor.getColumnIndex("WHETHER_FOOD_SALE"));
                if (!TextUtils.isEmpty(whetherFoodSale)) {
                    sEntity.setWHETHER_FOOD_SALE(whetherFoodSale);
                }
                // 销奶品
                String whetherDrinkSale = cursor.getString(cursor.getColumnIndex("WHETHER_MILK_SALE"));
                if (!TextUtils.isEmpty(whetherDrinkSale)) {
                    sEntity.setWHETHER_MILK_SALE(whetherDrinkSale);
                }

                // 系列
                String getSeries = cursor.getString(cursor.getColumnIndex("SERIES"));
                // SERIES is stored in the converted form from AppUtils.switchSeriesToPoint. It is
                // set only when the converted result is non-empty.
                String pointSeries = AppUtils.switchSeriesToPoint(getSeries);
                if (!TextUtils.isEmpty(pointSeries)) {
                    sEntity.setSERIES(pointSeries);
                }

                // 客户类型ID
                String custTypeId = cursor.getString(cursor.getColumnIndex("CUST_TYPE_ID"));
                // Set without the empty check, so the entity may get null here.
                sEntity.setCustTypeID(custTypeId);

                list.add(sEntity);
            }

        } catch (Exception e) {
            // On error the rows read before the failure are still returned.
            Log.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
	
	/**
	 * 查询小类名称,取第一个非空的名称
	 * @param category_id
	 * @return
	 */
	public String getAssetsCategoryName(String category_id) {
		final String TAG = "查询小类名称";
		String sql = "SELECT CATEGORY_NAME FROM ASSETS_CATEGORY WHERE CATEGORY_ID =? ";
		Cursor cursor = null;
		String category_name = "";
		try {
			cursor = mDBManager.rawQuery(sql,new String[] { category_id });
			// Stops at the first row whose name is not null. If every matching row has a null
			// name, the result is null. With no rows it stays "".
			while (cursor.moveToNext()) {
				category_name = cursor.getString(cursor.getColumnIndex("CATEGORY_NAME"));
				if (category_name != null) {
					break;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return category_name;
	}
	
	/**
	 * 保存资产采购申请及明细
	 * @param aae
	 * @param spe
	 * @param assets_cycle_id
	 * @return
	 */
	public boolean assetsAcquisitionApplicition(AssetAcquisitionEntity aae,SalePointEntity spe,String assets_cycle_id){
		final String TAG = "资产采购确认";
		boolean isflag = false;
		boolean res=false;
		
		// One timestamp is used for CREATE_DT and UPDATE_DT of the header and of every detail row.
		String create_dt = DateTimeUtils.GenerateDate();
		String company_code= ("001");
		// Runs outside the try, so a missing mUserInfo throws to the caller instead of returning
		// false.
		String emp_code=mUserInfo.getEmpCode();
		String dept_code=mUserInfo.getDeptCode();
		String active="1";
		String sync_flag="1";
		String status="1";
		

	    SQLiteDatabase db = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
	    String ASSETS_PURCHASE_CODE = GuidUtils.getPurchaseCode();
	    List<AssetAcquisitionDetialEntity> AAD_entity_list = aae.getList();
	    try {
		    
		    // The header and all detail rows share one transaction. Nothing is kept unless
		    // setTransactionSuccessful is reached.
		    db.beginTransaction();
	
		    //插入ASSETS_PURCHASE表
			ContentValues cv = new ContentValues();
			cv.put("ASSETS_PURCHASE_ID",aae.getASSETS_PURCHASE_ID());
			cv.put("ASSETS_PURCHASE_CODE",ASSETS_PURCHASE_CODE);
			cv.put("ASSETS_CYCLE_ID",assets_cycle_id);
			cv.put("CUST_ID",spe.getCUST_ID());// 客户ID
			cv.put("STATUS",status);//状态
			cv.put("ACTIVE",active);//有效标识
			cv.put("COMPANY_CODE",company_code);//公司代码
			cv.put("DEPT_CODE",dept_code);//部门代码
			cv.put("EMP_CODE",emp_code);//业务员代码
			cv.put("CREATE_DT",create_dt);//创建日期
			cv.put("UPDATE_DT",create_dt);//更新日期
			cv.put("SYNC_FLAG",sync_flag);//同步标志
			
			// insert returns -1 on failure, so only a positive row id counts as written.
			long l=db.insert("ASSETS_PURCHASE", null, cv);

			if(0<l){
				res=true;
			}
			//确认 插入ASSETS_PURCHASE_DETAIL表的参数
			if(res==true){
				for(AssetAcquisitionDetialEntity detial:AAD_entity_list){
					CategoryTypeEntity entity=detial.getEntity();
					// A line is written only when a category is chosen, the amount is above zero,
					// and both category codes are non-empty. A null code throws here, which rolls
					// back the whole purchase.
					if(entity.getAssetsCategoryEntity()!=null&&entity.getAMOUNT()>0&&!entity.getP_CATEGORY_CODE().isEmpty()&&!entity.getC_CATEGORY_CODE().isEmpty()){
						ContentValues cv_1 =new ContentValues();
						cv_1.put("ASSETS_PURCHASE_ID",aae.getASSETS_PURCHASE_ID());
						cv_1.put("CATEGORY_ID",entity.getAssetsCategoryEntity().getCATEGORY_ID());
						// AMOUNT is stored as text.
						cv_1.put("AMOUNT",String.valueOf(entity.getAMOUNT()));
						cv_1.put("ACTIVE",active);
						cv_1.put("COMPANY_CODE",company_code);
						cv_1.put("DEPT_CODE",dept_code);
						cv_1.put("EMP_CODE",emp_code);
						cv_1.put("CREATE_DT",create_dt);
						cv_1.put("UPDATE_DT",create_dt);
						cv_1.put("SYNC_FLAG",sync_flag);
						
						long l_1=db.insert("ASSETS_PURCHASE_DETAIL", null, cv_1);
						
						if(0<l_1){
							// True once any detail row is written. A header with no qualifying
							// lines is still committed, but the method then reports false.
							isflag=true;
						}
					}	
				}
			}
			db.setTransactionSuccessful();
			return isflag;
		} catch (Exception e) {
			// Any exception skips setTransactionSuccessful, so endTransaction rolls back the
			// header and details, and the method returns false.
			Log.e(TAG, e);
		} finally {
			if (db != null) {
				// Always ends the transaction. It commits only if it was marked successful above.
				db.endTransaction();
			}
		}
	   return false;
	}
	
	public float getCategoryPrice(String assets_category_id){
		final String TAG = "获取小类价格" ;
		String sql = "SELECT PRICE FROM ASSETS_PRICE_REFERENCE WHERE ASSETS_CATEGORY_ID = ? ";
		// The query runs before the try, so a failing query throws to the caller.
		Cursor cursor = mDBManager.rawQuery(sql,new String[]{assets_category_id});
		float price = 0;
		try {
			// If several price rows match, the last one read wins. With no row the price is 0, and
			// a null PRICE also reads as 0.
			while(cursor.moveToNext()){
				price = cursor.getFloat(cursor.getColumnIndex("PRICE"));
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return price;
	}

	public String getRegionalId(String protinvBusiName,String cityBusiName,String regionBusiName) {
		final String TAG = "获取行政区域ID";
		String regionalId = "";
		Cursor cursor = null;
		String sql = "select distinct REGIONAL_ID from REGIONAL where ACTIVE=? and PROVINCE_NAME=? and CITY_NAME=? and REGIONAL_NAME=?";
		try {
			// Only active regions match, and all three names must match exactly. If several match,
			// the last REGIONAL_ID read is returned. With no match the result is "".
			cursor = mDBManager.rawQuery(sql, new String[] { "1" ,protinvBusiName ,cityBusiName ,regionBusiName });
			while (cursor.moveToNext()) {
				regionalId = cursor.getString(cursor.getColumnIndex("REGIONAL_ID"));
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return regionalId;
	}
	
	
	/**
	 * 根据empCode获取业务员姓名
	 * @param empCode
	 * @return
	 */
	public String getEmpName(String empCode) {
		final String TAG = "根据empCode获取业务员姓名";
		String sql = "SELECT emp_name FROM DEPT_EMP WHERE emp_code = ? ";
		// The query runs before the try. The last matching row wins, with no match the result is
		// "", and a null column gives null.
		Cursor cursor = mDBManager.rawQuery(sql,new String[]{empCode});
		String emp_name = "";
		try {
			while(cursor.moveToNext()){
				emp_name = cursor.getString(cursor.getColumnIndex("emp_name"));
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return emp_name;
	}

	/**
	 * 根据empCode获取业务员号码
	 * @param empCode
	 * @return
	 */
	public String getEmpPhone(String empCode) {
		final String TAG = "根据empCode获取业务员号码";
		String sql = "SELECT tel FROM DEPT_EMP WHERE emp_code = ? ";
		// Reads the tel column. The same last-row-wins and "" defaults apply as in getEmpName.
		Cursor cursor = mDBManager.rawQuery(sql,new String[]{empCode});
		String emp_name = "";
		try {
			while(cursor.moveToNext()){
				emp_name = cursor.getString(cursor.getColumnIndex("tel"));
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return emp_name;
	}
	
	/**
	 * 根据custId获取客户电话号码
	 * @param custId
	 * @return
	 */
	public String getCustomerMobile(String custId) {
		final String TAG = "根据custId获取客户电话号码";
		String sql = "SELECT CONTACTOR_MOBILE FROM CUSTOMER WHERE CUST_ID = ? ";
		// The query runs before the try. The last matching row wins, with no match the result is
		// "", and a null mobile gives null.
		Cursor cursor = mDBManager.rawQuery(sql,new String[]{custId});
		String contactor_mobile = "";
		try {
			while(cursor.moveToNext()){
				contactor_mobile = cursor.getString(cursor.getColumnIndex("CONTACTOR_MOBILE"));
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return contactor_mobile;
	}
}
