package com.cytarix.pec.logic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.cytarix.framework.db.DBManager;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.model.InventoryCustomerEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.model.VisitDetailEntity;
import com.cytarix.pec.util.DateTimeUtils;
import java.util.ArrayList;
import java.util.List;

import singlewolf.logtofile.Log;

/**
 * Reads and writes stock-check tasks (VISIT_TASK) and their inventory customers. All filtering by
 * department and employee uses mUserInfo, which must be set before any method is called.
 */
public class SalePointDB {

    private final DBManager mDBManager;
    private UserInfoEntity mUserInfo;

    public List<VisitDetailEntity> getCheckStockTask(String select_plaZB) {
        String TAG = "获取盘点任务";
        // This runs outside the try, so a null mUserInfo throws to the caller instead of producing
        // an empty list.
        String DEPT_CODE = mUserInfo.getDeptCode();
        List<VisitDetailEntity> list = new ArrayList<>();
        // Tasks are tied to inventory customers through FILLER1 = INV_CUST_CODE, so a task only
        // appears here if its FILLER1 holds that code. The filters on i.ACTIVE and
        // i.CUST_CODE/i.CUST_NAME also drop any task with no matching customer row, even though
        // the join is LEFT. Only active, role level 5 tasks with STATUS 0, 1 or 2 are returned,
        // ordered by status, then planned start, then visit start.
        String sql = " SELECT a.VISIT_TASK_CODE,a.VISIT_TASK_ID,a.PLAN_S_DT,a.PLAN_E_DT,a.VISIT_S_DT,a.VISIT_E_DT, a.CUST_ID,a.FILLER1,a.FILLER2,a.VISIT_CUST_TYPE_ID,a.DESCRIPTION,a.STATUS,a.CHANGE_REMARK,a.SYNC_FLAG, "
                + "a.END_REASON,a.END_DESCRIPTION,a.GPS_ABNORMAI_FLAG,a.VISIT_DEPT_CODE,i.CUST_ADDR,i.CUST_NAME,i.CUST_CODE, i.CUST_TYPE_ID,i.LATITUDE,i.LONGITUDE FROM VISIT_TASK a "
                + "LEFT JOIN INVENTORY_CUSTOMER i  ON (a.CUST_ID = i.CUST_ID and a.FILLER1 = i.INV_CUST_CODE) WHERE a.PLAN_S_DT >= ? AND a.PLAN_S_DT <= ? "
                + "AND a.DEPT_CODE = ? AND a.ACTIVE = '1' AND i.ACTIVE='1' AND a.STATUS IN ('0', '1', '2') AND a.ROLE_LEVEL = '5' and (i.CUST_CODE like ?"
                + " or i.CUST_NAME like ?) order by a.STATUS,a.PLAN_S_DT,a.VISIT_S_DT ";
        // Surrounds the search text with wildcards. An empty string matches every non-null code or
        // name, a null argument becomes the text "null", and any % or _ typed by the user acts as
        // a wildcard.
        String likeValue = "%" + select_plaZB + "%";

        Cursor cursor = null;

        try {
            String startTime = DateTimeUtils.getOriginateTime(0);
            // Only tasks whose PLAN_S_DT falls between these two bounds, inclusive, are listed.
            String endTime = DateTimeUtils.getFinalTime(1);
            cursor = mDBManager.rawQuery(sql, new String[]{startTime, endTime, DEPT_CODE, likeValue, likeValue});
            while (cursor.moveToNext()) {
                VisitDetailEntity VD = new VisitDetailEntity();
                String VISIT_TASK_ID = cursor.getString(cursor.getColumnIndex("VISIT_TASK_ID"));
                VD.setVISIT_TASK_ID(VISIT_TASK_ID);

                String VISIT_TASK_CODE = cursor.getString(cursor.getColumnIndex("VISIT_TASK_CODE"));
                VD.setVISIT_TASK_CODE(VISIT_TASK_CODE);

                String PLAN_S_DT = cursor.getString(cursor.getColumnIndex("PLAN_S_DT"));
                VD.setPLAN_S_DT(PLAN_S_DT);

                String PLAN_E_DT = cursor.getString(cursor.getColumnIndex("PLAN_E_DT"));
                VD.setPLAN_E_DT(PLAN_E_DT);

                String VISIT_S_DT = cursor.getString(cursor.getColumnIndex("VISIT_S_DT"));
                VD.setVISIT_S_DT(VISIT_S_DT);

                String VISIT_E_DT = cursor.getString(cursor.getColumnIndex("VISIT_E_DT"));
                VD.setVISIT_E_DT(VISIT_E_DT);

                String CUST_ID = cursor.getString(cursor.getColumnIndex("CUST_ID"));
                VD.setCUST_ID(CUST_ID);

                String FILLER1 = cursor.getString(cursor.getColumnIndex("FILLER1"));
                VD.setFILLER1(FILLER1);

                String FILLER2 = cursor.getString(cursor.getColumnIndex("FILLER2"));
                VD.setFILLER2(FILLER2);

                String VISIT_CUST_TYPE_ID = cursor.getString(cursor.getColumnIndex("VISIT_CUST_TYPE_ID"));
                VD.setVISIT_CUST_TYPE_ID(VISIT_CUST_TYPE_ID);

                String DESCRIPTION = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
                VD.setDESCRIPTION(DESCRIPTION);

                String STATUS = cursor.getString(cursor.getColumnIndex("STATUS"));
                VD.setSTATUS(STATUS);

                String CHANGE_REMARK = cursor.getString(cursor.getColumnIndex("CHANGE_REMARK"));
                VD.setCHANGE_REMARK(CHANGE_REMARK);

                String SYNC_FLAG = cursor.getString(cursor.getColumnIndex("SYNC_FLAG"));
                VD.setSYNC_FLAG(SYNC_FLAG);

                String END_REASON = cursor.getString(cursor.getColumnIndex("END_REASON"));
                VD.setEND_REASON(END_REASON);

                String END_DESCRIPTION = cursor.getString(cursor.getColumnIndex("END_DESCRIPTION"));
                VD.setEND_DESCRIPTION(END_DESCRIPTION);

                String GPS_ABNORMAI_FLAG = cursor.getString(cursor.getColumnIndex("GPS_ABNORMAI_FLAG"));
                VD.setGPS_ABNORMAI_FLAG(GPS_ABNORMAI_FLAG);

                String CUST_NAME = cursor.getString(cursor.getColumnIndex("CUST_NAME"));
                VD.setCUST_NAME(CUST_NAME);

                String ADDRESS = cursor.getString(cursor.getColumnIndex("CUST_ADDR"));
                VD.setCUST_ADDRESS(ADDRESS);

                String CUST_CODE = cursor.getString(cursor.getColumnIndex("CUST_CODE"));
                VD.setCUST_CODE(CUST_CODE);

                String LATITUDE = cursor.getString(cursor.getColumnIndex("LATITUDE"));
                VD.setLATITUDE(LATITUDE);

                String LONGITUDE = cursor.getString(cursor.getColumnIndex("LONGITUDE"));
                VD.setLONGITUDE(LONGITUDE);

                list.add(VD);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public List<InventoryCustomerEntity> getCheckStockCust(String select_plaZB) {
        String TAG = "获取盘点客户信息";
        // This runs outside the try, so a null mUserInfo throws to the caller instead of producing
        // an empty list.
        String DEPT_CODE = mUserInfo.getDeptCode();
        Cursor cursor = null;
        String sql = " SELECT INV_CUST_ID,CUST_ID,INV_CUST_CODE,CUST_NAME,CUST_TYPE_ID,CUST_ADDR,LONGITUDE,LATITUDE,DEPT_CODE  FROM INVENTORY_CUSTOMER  WHERE ACTIVE = '1' "
                + "AND DEPT_CODE = ? AND ( CUST_NAME LIKE ?"
                + " OR CUST_ADDR LIKE ?) ";
        // Same wildcard rule as the task search, but here it matches against name or address
        // rather than code or name.
        String likeValue = "%" + select_plaZB + "%";

        List<InventoryCustomerEntity> cust_list = new ArrayList<>();
        try {
            // String.valueOf turns a null department code into the text "null" before binding.
            cursor = mDBManager.rawQuery(sql, new String[]{String.valueOf(DEPT_CODE), likeValue, likeValue});
            while (cursor.moveToNext()) {
                InventoryCustomerEntity CQ = new InventoryCustomerEntity();

                String INV_CUST_ID = cursor.getString(cursor.getColumnIndex("INV_CUST_ID"));
                CQ.setINV_CUST_ID(INV_CUST_ID);

                String CUST_ID = cursor.getString(cursor.getColumnIndex("CUST_ID"));
                CQ.setCUST_ID(CUST_ID);

                String INV_CUST_CODE = cursor.getString(cursor.getColumnIndex("INV_CUST_CODE"));
                CQ.setINV_CUST_CODE(INV_CUST_CODE);

                String CUST_NAME = cursor.getString(cursor.getColumnIndex("CUST_NAME"));
                CQ.setCUST_NAME(CUST_NAME);

                String CUST_TYPE_ID = cursor.getString(cursor.getColumnIndex("CUST_TYPE_ID"));
                CQ.setCUST_TYPE_ID(CUST_TYPE_ID);

                String ADDRESS = cursor.getString(cursor.getColumnIndex("CUST_ADDR"));
                CQ.setCUST_ADDR(ADDRESS);

                String LONGITUDE = cursor.getString(cursor.getColumnIndex("LONGITUDE"));
                CQ.setLONGITUDE(LONGITUDE);

                String LATITUDE = cursor.getString(cursor.getColumnIndex("LATITUDE"));
                CQ.setLATITUDE(LATITUDE);

                String DEPT_CODE1 = cursor.getString(cursor.getColumnIndex("DEPT_CODE"));
                CQ.setDEPT_CODE(DEPT_CODE1);

                cust_list.add(CQ);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cust_list;
    }

    public boolean createStockTask(String VISIT_TASK_ID, String CUST_ID, String VISIT_CUST_TYPE_ID, String visitTaskTypeID, String visitTaskAddr, String microStatus) {
        String TAG = "创建盘点任务";
        boolean createReslut = false;

        String currentTime = DateTimeUtils.GenerateDate();
        SQLiteDatabase conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
        // A failure in getConn throws before the transaction starts. Once begun, the transaction
        // is always ended in the finally block.
        conn.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("VISIT_TASK_ID", VISIT_TASK_ID);
            contentValues.put("VISIT_TASK_CODE", "0");
            contentValues.put("VISIT_TASK_ORDER", "0");//序号默认为0
            contentValues.put("CUST_ID", CUST_ID);
            contentValues.put("EMP_CODE", mUserInfo.getEmpCode());
            contentValues.put("STATUS", microStatus);
            contentValues.put("PLAN_S_DT", currentTime);
            // Keeps the first 8 characters of the timestamp and appends 235959, so the plan ends
            // at the last second of the creation day. A timestamp shorter than 8 characters throws
            // here. That exception is caught, the transaction is not marked successful, and the
            // method returns false.
            contentValues.put("PLAN_E_DT", currentTime.substring(0, 8) + "235959");
            contentValues.put("VISIT_S_DT", currentTime);
            contentValues.put("VISIT_CUST_TYPE_ID", VISIT_CUST_TYPE_ID);
            contentValues.put("VISIT_DEPT_CODE", mUserInfo.getDeptCode());
            contentValues.put("ACTIVE", "1");
            contentValues.put("COMPANY_CODE", "001");
            contentValues.put("DEPT_CODE", mUserInfo.getDeptCode());
            contentValues.put("UPDATER", mUserInfo.getEmpCode());
            contentValues.put("UPDATE_DT", currentTime);
            // Role level 5 and ACTIVE 1 are required by the task queries in this class. For the
            // new task to be listed by getCheckStockTask, microStatus must also be 0, 1 or 2.
            contentValues.put("ROLE_LEVEL", "5");//角色等级
            contentValues.put("SYNC_FLAG", "0");//上传标识
            contentValues.put("FILLER1", visitTaskAddr);//备注客户地址
            contentValues.put("FILLER2", visitTaskTypeID);
            // SQLiteDatabase.insert returns -1 on failure, which leaves createReslut false. The
            // transaction is still committed in that case.
            long result = conn.insert("VISIT_TASK", null, contentValues);
            if (result > 0) {
                createReslut = true;
            }
            conn.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e(TAG, ex);
        } finally {
            conn.endTransaction();
        }
        return createReslut;
    }

    public VisitDetailEntity getInvTaskDetail(String visit_task_id) {
        String TAG = "获取盘点任务明细";
        VisitDetailEntity vd = null;
        // Every scalar subquery yields null when its lookup table has no matching row, so the
        // name, type, department, state, direct-sale and code fields may be null.
        String sql = "SELECT a.VISIT_TASK_ID,a.VISIT_TASK_CODE,a.PLAN_S_DT,a.PLAN_E_DT,a.VISIT_S_DT,a.VISIT_E_DT "
                + ",a.CUST_ID,a.VISIT_CUST_TYPE_ID,a.DESCRIPTION,(case when(select count(*) from ASSETS where "
                + "ACTIVE ='1' and STATUS !='4' and CUST_ID=a.cust_id)='0' then '无' else '有' end) as ASSETS,"
                + "(select CUST_NAME From CUSTOMER where CUST_ID=a.CUST_ID) CUST_NAME,"
                + "(Select CUST_TYPE_NAME From CUST_TYPE where CUST_TYPE_ID=a.VISIT_CUST_TYPE_ID) "
                + "CUST_TYPE_NAME,a.VISIT_DEPT_CODE,(Select d.DEPT_NAME From DEPT_TABLE d where d.DEPT_CODE "
                + "=a.VISIT_DEPT_CODE and d.company_code=a.company_code) DEPT_NAME,(Select SYS_VALUE from "
                + "SYS_PARM where SYS_KEY1='006' and SYS_KEY2=a.STATUS) STATE,(select DIRECT_SALE from "
                + "CUSTOMER where CUST_ID=a.CUST_ID) DIRECT_SALE,(select CUST_CODE from CUSTOMER where CUST_ID="
                + "a.CUST_ID) CUST_CODE,a.STATUS,a.CHANGE_REMARK,a.SYNC_FLAG,a.END_REASON,a.END_DESCRIPTION,"
                + "a.GPS_ABNORMAI_FLAG,a.FILLER2 FROM VISIT_TASK a where a.VISIT_TASK_ID =? and "
                + "a.ACTIVE = '1' AND a.ROLE_LEVEL='5' ";

        Cursor cursor = null;

        try {
            cursor = mDBManager.rawQuery(sql, new String[]{visit_task_id});
            // If more than one row matches, the last row wins. If no row matches, or the query
            // throws before the first row, the method returns null.
            while (cursor.moveToNext()) {
                vd = new VisitDetailEntity();

                String VISIT_TASK_ID = cursor.getString(cursor.getColumnIndex("VISIT_TASK_ID"));
                vd.setVISIT_TASK_ID(VISIT_TASK_ID);

                String VISIT_TASK_CODE = cursor.getString(cursor.getColumnIndex("VISIT_TASK_CODE"));
                vd.setVISIT_TASK_CODE(VISIT_TASK_CODE);

                String PLAN_S_DT = cursor.getString(cursor.getColumnIndex("PLAN_S_DT"));
                vd.setPLAN_S_DT(PLAN_S_DT);

                String PLAN_E_DT = cursor.getString(cursor.getColumnIndex("PLAN_E_DT"));
                vd.setPLAN_E_DT(PLAN_E_DT);

                String VISIT_S_DT = cursor.getString(cursor.getColumnIndex("VISIT_S_DT"));
                vd.setVISIT_S_DT(VISIT_S_DT);

                String VISIT_E_DT = cursor.getString(cursor.getColumnIndex("VISIT_E_DT"));
                vd.setVISIT_E_DT(VISIT_E_DT);

                String CUST_ID = cursor.getString(cursor.getColumnIndex("CUST_ID"));
                vd.setCUST_ID(CUST_ID);

                String VISIT_CUST_TYPE_ID = cursor.getString(cursor.getColumnIndex("VISIT_CUST_TYPE_ID"));
                vd.setVISIT_CUST_TYPE_ID(VISIT_CUST_TYPE_ID);

                String DESCRIPTION = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
                vd.setDESCRIPTION(DESCRIPTION);

                String ASSETS = cursor.getString(cursor.getColumnIndex("ASSETS"));
                vd.setASSETS(ASSETS);

                String CUST_NAME = cursor.getString(cursor.getColumnIndex("CUST_NAME"));
                vd.setCUST_NAME(CUST_NAME);

                String CUST_TYPE_NAME = cursor.getString(cursor.getColumnIndex("CUST_TYPE_NAME"));
                vd.setCUST_TYPE_NAME(CUST_TYPE_NAME);

                String VISIT_DEPT_CODE = cursor.getString(cursor.getColumnIndex("VISIT_DEPT_CODE"));
                vd.setVISIT_DEPT_CODE(VISIT_DEPT_CODE);

                String DEPT_NAME = cursor.getString(cursor.getColumnIndex("DEPT_NAME"));
                vd.setDEPT_NAME(DEPT_NAME);

                String STATE = cursor.getString(cursor.getColumnIndex("STATE"));
                vd.setSTATE(STATE);

                String DIRECT_SALE = cursor.getString(cursor.getColumnIndex("DIRECT_SALE"));
                vd.setDIRECT_SALE(DIRECT_SALE);

                String CUST_CODE = cursor.getString(cursor.getColumnIndex("CUST_CODE"));
                vd.setCUST_CODE(CUST_CODE);

                String STATUS = cursor.getString(cursor.getColumnIndex("STATUS"));
                vd.setSTATUS(STATUS);

                String CHANGE_REMARK = cursor.getString(cursor.getColumnIndex("CHANGE_REMARK"));
                vd.setCHANGE_REMARK(CHANGE_REMARK);

                String SYNC_FLAG = cursor.getString(cursor.getColumnIndex("SYNC_FLAG"));
                vd.setSYNC_FLAG(SYNC_FLAG);

                String END_REASON = cursor.getString(cursor.getColumnIndex("END_REASON"));
                vd.setEND_REASON(END_REASON);

                String END_DESCRIPTION = cursor.getString(cursor.getColumnIndex("END_DESCRIPTION"));
                vd.setEND_DESCRIPTION(END_DESCRIPTION);

                String GPS_ABNORMAI_FLAG = cursor.getString(cursor.getColumnIndex("GPS_ABNORMAI_FLAG"));
                vd.setGPS_ABNORMAI_FLAG(GPS_ABNORMAI_FLAG);

                String FILLER2 = cursor.getString(cursor.getColumnIndex("FILLER2"));
                vd.setFILLER2(FILLER2);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return vd;
    }

    public boolean exeHasWork(String firstDayOfMonth, String now, String EMP_CODE, String CUST_ID,
            String INV_CUST_CODE) {
        String TAG = "判断是否有自建任务";
        // Both date bounds are inclusive. Unlike the listing queries, this count ignores ACTIVE,
        // ROLE_LEVEL and STATUS, so inactive tasks and tasks of any role also count.
        String sql = "SELECT COUNT(*) count " + " FROM VISIT_TASK WHERE PLAN_S_DT >=? "
                + "  AND PLAN_S_DT <=? " + "  AND EMP_CODE =? " + "  AND CUST_ID=? "
                + " AND FILLER1=? ";
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = mDBManager.rawQuery(sql, new String[]{
                    firstDayOfMonth, now, EMP_CODE, CUST_ID, INV_CUST_CODE});
            // COUNT(*) returns exactly one row. If the query throws, count stays 0 and the method
            // answers false.
            while (cursor.moveToNext()) {
                count += cursor.getInt(cursor.getColumnIndex("count"));
            }
        } catch (Exception ex) {
            Log.e(TAG, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count > 0;
    }

}
