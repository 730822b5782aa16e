package com.cytarix.pec.logic;
import android.database.Cursor;
import android.location.Location;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.cytarix.framework.db.DBManager;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;
import java.util.ArrayList;
import java.util.List;

import singlewolf.logtofile.Log;

/**
 * Reads customer sale points from the local database and maps each row into a SalePointEntity.
 */
public class SalePointDB {

    private final DBManager mDBManager;

    /**
     * Must be set before calling the no-argument getCustInfoList, which reads the role id from it
     * outside any try block.
     */
    private UserInfoEntity mUserInfo;

    /**
     * 获取客户信息
     * 用于获取返回客户信息
     *
     * @param loc     百度定位信息
     * @param raidus  半径
     * @param rangexy 数组0,1是经纬度最小值,数组2,3是经纬度最大值
     */
    public List<SalePointEntity> getCustInfoList(BDLocation loc, int raidus, String[] rangexy) {
        String TAG = "获取客户信息";
        Cursor cursor = null;
        String sqlN = "select distinct * from CUSTOMER c ,CUSTOMER_INFO_EXTENSIO e where c.ACTIVE=1 and c.LATITUDE between ? and ? and c.LONGITUDE between ? and ? and e.CUST_ID=c.CUST_ID and e.ACTIVE=1 order by c.CUST_CODE";


        String sql = sqlN;

        List<SalePointEntity> list = new ArrayList<SalePointEntity>();
        try {
            // The arguments pair the array as Javadoc describes: latitude between rangexy[0] and
            // rangexy[2], longitude between rangexy[1] and rangexy[3]. For example,
            // {"31.0","121.0","31.2","121.4"} gives latitude 31.0 to 31.2 and longitude 121.0 to
            // 121.4. Fewer than four elements throws inside the try, so the caller gets an empty
            // list.
            cursor = mDBManager.rawQuery(sql, new String[]{rangexy[0], rangexy[2], rangexy[1], rangexy[3]});
            while (cursor.moveToNext()) {

                double lng = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
                double lat = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));

                // The SQL box is only a coarse prefilter. Its corners can lie farther away than
                // the radius, so each row is measured again here in metres.
                float f = getLocDistance(loc, lat, lng);
                // Inclusive bound: with a radius of 500, a row 500.0 m away is kept. Rows come out
                // in CUST_CODE order because filtering keeps the query order.
                if (f <= raidus) {

                    SalePointEntity entity = new SalePointEntity();

                    entity.setLATITUDE(lat);
                    entity.setLONGITUDE(lng);

                    String CUST_ID = cursor.getString(cursor.getColumnIndex("CUST_ID"));
                    // From here on, a null or empty column is skipped and the entity keeps its own
                    // default for that field. Only CUST_TYPE_ID is copied even when it is null or
                    // empty.
                    if (!TextUtils.isEmpty(CUST_ID)) {
                        entity.setCUST_ID(CUST_ID);
                    }

                    String CUST_NAME = cursor.getString(cursor.getColumnIndex("CUST_NAME"));
                    if (!TextUtils.isEmpty(CUST_NAME)) {
                        entity.setCUST_NAME(CUST_NAME);
                    }
                    String CUST_CODE = cursor.getString(cursor.getColumnIndex("CUST_CODE"));
                    if (!TextUtils.isEmpty(CUST_CODE)) {
                        entity.setCUST_CODE(CUST_CODE);
                    }

                    String ADDRESS = cursor.getString(cursor.getColumnIndex("ADDRESS"));
                    if (!TextUtils.isEmpty(ADDRESS)) {
                        entity.setADDRESS(ADDRESS);
                    }

                    String CUST_REGIONAL = cursor.getString(cursor.getColumnIndex("CUST_REGIONAL"));
                    if (!TextUtils.isEmpty(CUST_REGIONAL)) {
                        entity.setCUST_REGIONAL(CUST_REGIONAL);
                    }

                    String PROVINCE = cursor.getString(cursor.getColumnIndex("PROVINCE"));
                    if (!TextUtils.isEmpty(PROVINCE)) {
                        entity.setPROVINCE(PROVINCE);
                    }

                    String CITY = cursor.getString(cursor.getColumnIndex("CITY"));
                    if (!TextUtils.isEmpty(CITY)) {
                        entity.setCITY(CITY);
                    }

                    String TOWN = cursor.getString(cursor.getColumnIndex("TOWN"));
                    if (!TextUtils.isEmpty(TOWN)) {
                        entity.setTOWN(TOWN);
                    }

                    // The column is PATHWAY_NATURE, but it is stored in the entity's
                    // PATHWAY_PROPERTY field.
                    String PATHWAY_PROPERTY = cursor.getString(cursor.getColumnIndex("PATHWAY_NATURE"));
                    if (!TextUtils.isEmpty(PATHWAY_PROPERTY)) {
                        entity.setPATHWAY_PROPERTY(PATHWAY_PROPERTY);
                    }

                    String PATHWAY_ATTRIBUTE = cursor.getString(cursor.getColumnIndex("PATHWAY_ATTRIBUTE"));
                    if (!TextUtils.isEmpty(PATHWAY_ATTRIBUTE)) {
                        entity.setPATHWAY_ATTRIBUTE(PATHWAY_ATTRIBUTE);
                    }

                    String SALE_POSITION = cursor.getString(cursor.getColumnIndex("SALE_POSITION"));
                    if (!TextUtils.isEmpty(SALE_POSITION)) {
                        entity.setSALE_POSITION(SALE_POSITION);
                    }

                    String INSTANT_NOODLES_SHELF = cursor.getString(cursor.getColumnIndex("INSTANT_NOODLES_SHELF"));
                    if (!TextUtils.isEmpty(INSTANT_NOODLES_SHELF)) {
                        entity.setINSTANT_NOODLES_SHELF(INSTANT_NOODLES_SHELF);
                    }

                    String NOODLE_COUNT_SALES = cursor.getString(cursor.getColumnIndex("NOODLE_COUNT_SALES"));
                    if (!TextUtils.isEmpty(NOODLE_COUNT_SALES)) {
                        entity.setNOODLE_COUNT_SALES(NOODLE_COUNT_SALES);
                    }

                    String NOODLE_MONTHLY_SALES = cursor.getString(cursor.getColumnIndex("NOODLE_MONTHLY_SALES"));
                    if (!TextUtils.isEmpty(NOODLE_MONTHLY_SALES)) {
                        entity.setNOODLE_MONTHLY_SALES(NOODLE_MONTHLY_SALES);
                    }

                    String FRIDGE_QTY = cursor.getString(cursor.getColumnIndex("FRIDGE_QTY"));
                    if (!TextUtils.isEmpty(FRIDGE_QTY)) {
                        entity.setFRIDGE_QTY(FRIDGE_QTY);
                    }

                    String MILK_SHELF = cursor.getString(cursor.getColumnIndex("MILK_SHELF"));
                    if (!TextUtils.isEmpty(MILK_SHELF)) {
                        entity.setMILK_SHELF(MILK_SHELF);
                    }

                    String MILK_COUNT_SALES = cursor.getString(cursor.getColumnIndex("MILK_COUNT_SALES"));
                    if (!TextUtils.isEmpty(MILK_COUNT_SALES)) {
                        entity.setMILK_COUNT_SALES(MILK_COUNT_SALES);
                    }

                    String MILK_MONTHLY_SALES = cursor.getString(cursor.getColumnIndex("MILK_MONTHLY_SALES"));
                    if (!TextUtils.isEmpty(MILK_MONTHLY_SALES)) {
                        entity.setMILK_MONTHLY_SALES(MILK_MONTHLY_SALES);
                    }

                    String ACTIVE = cursor.getString(cursor.getColumnIndex("ACTIVE"));
                    if (!TextUtils.isEmpty(ACTIVE)) {
                        entity.setACTIVE(ACTIVE);
                    }

                    String EMP_CODE = cursor.getString(cursor.getColumnIndex("EMP_CODE"));
                    if (!TextUtils.isEmpty(EMP_CODE)) {
                        entity.setEMP_CODE(EMP_CODE);
                    }

                    String COMPANY_CODE = cursor.getString(cursor.getColumnIndex("COMPANY_CODE"));
                    if (!TextUtils.isEmpty(COMPANY_CODE)) {
                        entity.setCOMPANY_CODE(COMPANY_CODE);
                    }

                    String ORIGINAL_CUST_CODE = cursor.getString(cursor.getColumnIndex("ORIGINAL_CUST_CODE"));
                    if (!TextUtils.isEmpty(ORIGINAL_CUST_CODE)) {
                        entity.setORIGINAL_CUST_CODE(ORIGINAL_CUST_CODE);
                    }

                    String DESCRIPTION = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
                    if (!TextUtils.isEmpty(DESCRIPTION)) {
                        entity.setDESCRIPTION(DESCRIPTION);
                    }

                    String CREATE_DT = cursor.getString(cursor.getColumnIndex("CREATE_DT"));
                    if (!TextUtils.isEmpty(CREATE_DT)) {
                        entity.setCREATE_DT(CREATE_DT);
                    }

                    String UPDATE_DT = cursor.getString(cursor.getColumnIndex("UPDATE_DT"));
                    if (!TextUtils.isEmpty(UPDATE_DT)) {
                        entity.setUPDATE_DT(UPDATE_DT);
                    }

                    String SYNC_FLAG = cursor.getString(cursor.getColumnIndex("SYNC_FLAG"));
                    if (!TextUtils.isEmpty(SYNC_FLAG)) {
                        entity.setSYNC_FLAG(SYNC_FLAG);
                    }


                    String WHETHER_FOOD_SALE = cursor.getString(cursor.getColumnIndex("WHETHER_FOOD_SALE"));
                    if (!TextUtils.isEmpty(WHETHER_FOOD_SALE)) {
                        entity.setWHETHER_FOOD_SALE(WHETHER_FOOD_SALE);
                    }

                    String WHETHER_MILK_SALE = cursor.getString(cursor.getColumnIndex("WHETHER_MILK_SALE"));
                    if (!TextUtils.isEmpty(WHETHER_MILK_SALE)) {
                        entity.setWHETHER_MILK_SALE(WHETHER_MILK_SALE);
                    }

                    String Series = cursor.getString(cursor.getColumnIndex("SERIES"));
                    // SERIES goes through AppUtils.switchSeriesToPoint before it is stored. The
                    // field is set only when the converted value is non-empty.
                    String sPoint = AppUtils.switchSeriesToPoint(Series);
                    if (!TextUtils.isEmpty(sPoint)) {
                        entity.setSERIES(sPoint);
                    }
                    String CustTypeID = cursor.getString(cursor.getColumnIndex("CUST_TYPE_ID"));
                    entity.setCustTypeID(CustTypeID);
                    list.add(entity);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e);
        } finally {
            // Closed on every path, so an exception mid-loop does not leak the cursor.
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    //用于获取两点距离
    private float getLocDistance(BDLocation loc, double shlat, double shlng) {
        Location A = new Location("point A");
        A.setLatitude(loc.getLatitude());
        A.setLongitude(loc.getLongitude());

        Location B = new Location("point B");
        B.setLatitude(shlat);
        B.setLongitude(shlng);

        float distance = A.distanceTo(B);

        return distance;
    }

    /**
     * 获取客户信息
     * 用于获取返回客户信息
     */
    public List<SalePointEntity> getCustInfoList() {
        String TAG = "获取客户信息";
        Cursor cursor = null;
        String[] selectionArgs = null;
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("select distinct * ")
                .append(" from CUSTOMER c ,CUSTOMER_INFO_EXTENSIO e,ROUTE_TYPE r ")
                .append("where c.cust_id=e.cust_id ")
                .append(" and e.PATHWAY_ATTRIBUTE = r.ROUTE_TYPE_ID ")
                .append("and c.ACTIVE= '1' and e.ACTIVE= '1'");
        // For this role id, only customers assigned to the user's employee code in CUST_IN_CHARGER
        // are returned. mUserInfo being null throws here, outside the try.
        if (TextUtils.equals(mUserInfo.getRoleId(), "262626832708f971012709550ac6000c")) {
            sqlBuilder.append(" and c.cust_id in (select distinct CUST_ID from CUST_IN_CHARGER where IN_EMP_CODE= ?")
                    .append(" and ACTIVE='1')");
            selectionArgs = new String[]{String.valueOf(mUserInfo.getEmpCode())};
        } else if (TextUtils.equals(mUserInfo.getRoleId(), "2626268328155cc601281dc7fca20088")) {
            sqlBuilder.append(" and c.cust_id in (select distinct CUST_ID from CUST_IN_CHARGER where IN_DEPT_CODE= ?")
                    .append(" and ACTIVE='1')");
            selectionArgs = new String[]{String.valueOf(mUserInfo.getDeptCode())};
        }
        String sql = sqlBuilder.append(" order by c.cust_code").toString();
        List<SalePointEntity> list = new ArrayList<SalePointEntity>();
        try {
            cursor = mDBManager.rawQuery(sql, selectionArgs);
            while (cursor.moveToNext()) {
                double lng = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
                double lat = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));

                SalePointEntity entity = new SalePointEntity();

                entity.setLATITUDE(lat);
                entity.setLONGITUDE(lng);

                String CUST_ID = cursor.getString(cursor.getColumnIndex("CUST_ID"));
                if (!TextUtils.isEmpty(CUST_ID)) {
                    entity.setCUST_ID(CUST_ID);
                }

                String CUST_NAME = cursor.getString(cursor.getColumnIndex("CUST_NAME"));
                if (!TextUtils.isEmpty(CUST_NAME)) {
                    entity.setCUST_NAME(CUST_NAME);
                }
                String CUST_CODE = cursor.getString(cursor.getColumnIndex("CUST_CODE"));
                if (!TextUtils.isEmpty(CUST_CODE)) {
                    entity.setCUST_CODE(CUST_CODE);
                }

                // ROUTE_TYPE_NAME exists only because of the ROUTE_TYPE join. The distance-based
                // query does not fill it.
                String ROUTE_TYPE_NAME = cursor.getString(cursor.getColumnIndex("ROUTE_TYPE_NAME"));
                if (!TextUtils.isEmpty(ROUTE_TYPE_NAME)) {
                    entity.setROUTE_TYPE_NAME(ROUTE_TYPE_NAME);
                }

                String MILK_DRINK_LEVEL = cursor.getString(cursor.getColumnIndex("MILK_DRINK_LEVEL"));
                if (!TextUtils.isEmpty(MILK_DRINK_LEVEL)) {
                    entity.setMILK_DRINK_LEVEL(MILK_DRINK_LEVEL);
                }

                // FOOD_LEVEL is copied as read, null or empty included, unlike the guarded fields
                // around it.
                String FOOD_LEVEL = cursor.getString(cursor.getColumnIndex("FOOD_LEVEL"));
                entity.setFOOD_LEVEL(FOOD_LEVEL);

                String ADDRESS = cursor.getString(cursor.getColumnIndex("ADDRESS"));
                entity.setADDRESS(ADDRESS);
                if (!TextUtils.isEmpty(ADDRESS)) {
                    entity.setADDRESS(ADDRESS);
                }

                String CUST_REGIONAL = cursor.getString(cursor.getColumnIndex("CUST_REGIONAL"));
                if (!TextUtils.isEmpty(CUST_REGIONAL)) {
                    entity.setCUST_REGIONAL(CUST_REGIONAL);
                }

                String PROVINCE = cursor.getString(cursor.getColumnIndex("PROVINCE"));
                if (!TextUtils.isEmpty(PROVINCE)) {
                    entity.setPROVINCE(PROVINCE);
                }

                String CITY = cursor.getString(cursor.getColumnIndex("CITY"));
                if (!TextUtils.isEmpty(CITY)) {
                    entity.setCITY(CITY);
                }

                String TOWN = cursor.getString(cursor.getColumnIndex("TOWN"));
                if (!TextUtils.isEmpty(TOWN)) {
                    entity.setTOWN(TOWN);
                }

                String PATHWAY_PROPERTY = cursor.getString(cursor.getColumnIndex("PATHWAY_NATURE"));
                if (!TextUtils.isEmpty(PATHWAY_PROPERTY)) {
                    entity.setPATHWAY_PROPERTY(PATHWAY_PROPERTY);
                }

                String PATHWAY_ATTRIBUTE = cursor.getString(cursor.getColumnIndex("PATHWAY_ATTRIBUTE"));
                if (!TextUtils.isEmpty(PATHWAY_ATTRIBUTE)) {
                    entity.setPATHWAY_ATTRIBUTE(PATHWAY_ATTRIBUTE);
                }

                String SALE_POSITION = cursor.getString(cursor.getColumnIndex("SALE_POSITION"));
                if (!TextUtils.isEmpty(SALE_POSITION)) {
                    entity.setSALE_POSITION(SALE_POSITION);
                }

                String INSTANT_NOODLES_SHELF = cursor.getString(cursor.getColumnIndex("INSTANT_NOODLES_SHELF"));
                if (!TextUtils.isEmpty(INSTANT_NOODLES_SHELF)) {
                    entity.setINSTANT_NOODLES_SHELF(INSTANT_NOODLES_SHELF);
                }

                String NOODLE_COUNT_SALES = cursor.getString(cursor.getColumnIndex("NOODLE_COUNT_SALES"));
                if (!TextUtils.isEmpty(NOODLE_COUNT_SALES)) {
                    entity.setNOODLE_COUNT_SALES(NOODLE_COUNT_SALES);
                }

                String NOODLE_MONTHLY_SALES = cursor.getString(cursor.getColumnIndex("NOODLE_MONTHLY_SALES"));
                if (!TextUtils.isEmpty(NOODLE_MONTHLY_SALES)) {
                    entity.setNOODLE_MONTHLY_SALES(NOODLE_MONTHLY_SALES);
                }

                String FRIDGE_QTY = cursor.getString(cursor.getColumnIndex("FRIDGE_QTY"));
                if (!TextUtils.isEmpty(FRIDGE_QTY)) {
                    entity.setFRIDGE_QTY(FRIDGE_QTY);
                }

                String MILK_SHELF = cursor.getString(cursor.getColumnIndex("MILK_SHELF"));
                if (!TextUtils.isEmpty(MILK_SHELF)) {
                    entity.setMILK_SHELF(MILK_SHELF);
                }

                String MILK_COUNT_SALES = cursor.getString(cursor.getColumnIndex("MILK_COUNT_SALES"));
                if (!TextUtils.isEmpty(MILK_COUNT_SALES)) {
                    entity.setMILK_COUNT_SALES(MILK_COUNT_SALES);
                }

                String MILK_MONTHLY_SALES = cursor.getString(cursor.getColumnIndex("MILK_MONTHLY_SALES"));
                if (!TextUtils.isEmpty(MILK_MONTHLY_SALES)) {
                    entity.setMILK_MONTHLY_SALES(MILK_MONTHLY_SALES);
                }

                String ACTIVE = cursor.getString(cursor.getColumnIndex("ACTIVE"));
                if (!TextUtils.isEmpty(ACTIVE)) {
                    entity.setACTIVE(ACTIVE);
                }

                String EMP_CODE = cursor.getString(cursor.getColumnIndex("EMP_CODE"));
                if (!TextUtils.isEmpty(EMP_CODE)) {
                    entity.setEMP_CODE(EMP_CODE);
                }

                String COMPANY_CODE = cursor.getString(cursor.getColumnIndex("COMPANY_CODE"));
                if (!TextUtils.isEmpty(COMPANY_CODE)) {
                    entity.setCOMPANY_CODE(COMPANY_CODE);
                }

                String ORIGINAL_CUST_CODE = cursor.getString(cursor.getColumnIndex("ORIGINAL_CUST_CODE"));
                if (!TextUtils.isEmpty(ORIGINAL_CUST_CODE)) {
                    entity.setORIGINAL_CUST_CODE(ORIGINAL_CUST_CODE);
                }

                String DESCRIPTION = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
                if (!TextUtils.isEmpty(DESCRIPTION)) {
                    entity.setDESCRIPTION(DESCRIPTION);
                }

                String CREATE_DT = cursor.getString(cursor.getColumnIndex("CREATE_DT"));
                if (!TextUtils.isEmpty(CREATE_DT)) {
                    entity.setCREATE_DT(CREATE_DT);
                }

                String UPDATE_DT = cursor.getString(cursor.getColumnIndex("UPDATE_DT"));
                if (!TextUtils.isEmpty(UPDATE_DT)) {
                    entity.setUPDATE_DT(UPDATE_DT);
                }

                String SYNC_FLAG = cursor.getString(cursor.getColumnIndex("SYNC_FLAG"));
                if (!TextUtils.isEmpty(SYNC_FLAG)) {
                    entity.setSYNC_FLAG(SYNC_FLAG);
                }


                String WHETHER_FOOD_SALE = cursor.getString(cursor.getColumnIndex("WHETHER_FOOD_SALE"));
                if (!TextUtils.isEmpty(WHETHER_FOOD_SALE)) {
                    entity.setWHETHER_FOOD_SALE(WHETHER_FOOD_SALE);
                }

                String WHETHER_MILK_SALE = cursor.getString(cursor.getColumnIndex("WHETHER_MILK_SALE"));
                if (!TextUtils.isEmpty(WHETHER_MILK_SALE)) {
                    entity.setWHETHER_MILK_SALE(WHETHER_MILK_SALE);
                }

                String Series = cursor.getString(cursor.getColumnIndex("SERIES"));
                String sPoint = AppUtils.switchSeriesToPoint(Series);
                if (!TextUtils.isEmpty(sPoint)) {
                    entity.setSERIES(sPoint);
                }
                String CustTypeID = cursor.getString(cursor.getColumnIndex("CUST_TYPE_ID"));
                entity.setCustTypeID(CustTypeID);

                // DIRECT_SALE is also copied unguarded. Only this query reads it.
                String DIRECT_SALE = cursor.getString(cursor.getColumnIndex("DIRECT_SALE"));
                entity.setDIRECT_SALE(DIRECT_SALE);
                list.add(entity);
            }
        } catch (Exception e) {
            Log.e(TAG, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * 获取 FILLER2
     *
     * @param custId 客户id
     * @return filler2
     */
    public String getFiller2(String custId) {
        String TAG = "获取filler2";

        String FILLER2 = "";
        String sql = "SELECT FILLER2 FROM CUSTOMER WHERE CUST_ID = ? ";
        // The query runs outside the try, so a database error here reaches the caller instead of
        // being logged.
        Cursor cursor = mDBManager.rawQuery(sql, new String[]{custId});

        try {
            // If several rows share the CUST_ID, the last one read wins.
            while (cursor.moveToNext()) {
                FILLER2 = cursor.getString(cursor.getColumnIndex("FILLER2"));
            }
        } catch (Exception e) {
            Log.e(TAG, e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return FILLER2;
    }
}
