/*
 * Holds one sale point record as a plain serializable bean: contact details, region and address, a
 * current and a temporary longitude/latitude pair, survey answers stored as coded strings, photo
 * references, sync, confirmation and check states, and an attached list of AssetsNewEntity. Every
 * field has a getter that returns it and a setter that assigns it. Nothing checks or defaults a
 * value, and setting one field never changes another, so callers must keep related fields
 * consistent. The coordinates are the only primitive fields; every other value is a string, counts
 * included.
 */
package com.cytarix.pec.model;

import java.io.Serializable;
import java.util.List;

public class SalePointEntity implements Serializable {

	/**
	 * Deserialization compares this fixed ID with the one in the stored data, so it must stay 1L
	 * while older serialized records still need to load; changing it makes them fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 联系人
	 */
	private String CONTACTOR;
	/**
	 * 联系电话
	 */
	private String CONTACTOR_MOBILE;
	/**
	 * 新零售业务等级
	 */
	private String NEW_BUSINESS_LEVEL;
	/**
	 * 经纬度是否改变标志
	 */
	private String LATLNG_CHANGE_FLAG;
	/**
	 * 临时经度
	 */
	private double TEP_LONGITUDE;
	/**
	 * 临时纬度
	 */
	private double TEP_LATITUDE;
	/**
	 * 终端品系
	 */
	private String PARENT_SERIES;
	/**
	 * 直营门店 1 是 '0' 不是
	 */
	private String DIRECT_SALE;
	/**
	 * 客户主键 --- 索引位置
	 */
	private String CUST_ID;
	/**
	 * 终端编码
	 */
	private String CUST_CODE;
	/**
	 * 终端名称
	 */
	private String CUST_NAME;
	/**
	 * 大区
	 */
	private String CUST_REGIONAL;
	/**
	 * 省份
	 */
	private String PROVINCE;
	/**
	 * 城市
	 */
	private String CITY;
	/**
	 * 乡镇
	 */
	private String TOWN;
	/**
	 * 定位地址
	 */
	private String ADDRESS;
	/**
	 * 经度
	 */
	private double LONGITUDE;
	/**
	 * 纬度
	 */
	private double LATITUDE;
	/**
	 * 周边环境 --- 路边店 对应字典数据 28
	 */
	private String PATHWAY_ATTRIBUTE;
	/**
	 * 动销店面位置 --- 对应字典数据 27
	 */
	private String SALE_POSITION;
	/**
	 * 门店奶茶电器量 --- 对应字典数据 26
	 */
	private String MILK_DRINK_LEVEL;
	/**
	 * 销售量电器产品 --- 对应字典数据 29
	 */
	private String MILK_COUNT_SALES;
	/**
	 * 货架展示 --- 对应字典数据 33
	 */
	private String MILK_SHELF;
	/**
	 * 销售量电器产品 --- 对应字典数据 29
	 */
	private String NOODLE_COUNT_SALES;
	/**
	 * 门店餐量 --- 对应字典数据 28
	 */
	private String FOOD_LEVEL;
	/**
	 * 门店主推线 --- 对应字典数据 30
	 */
	private String CUST_MILK_LINE;
	/**
	 * 是否过期临冰箱 0 是，1否
	 */
	private String WHETHER_FRIDGE;
	/**
	 * 是否有足够饮品冰箱 0 是，1否
	 */
	private String WHETHER_DRINKING;
	/**
	 * 是否有付款展架 1 是 '0' 不是
	 */
	private String WHETHER_PAY_DISPLAY;
	/**
	 * 是否促销员 1 是 '0' 不是
	 */
	private String WHETHER_PROMOTION;
	/**
	 * 门店路线 --- 对应字典数据 31
	 */
	private String SALE_AREA;
	/**
	 * 月销售量--月销售袋量/瓶量 --- 每月平均动销量
	 */
	private String MILK_MONTHLY_SALES;
	/**
	 * 即食泡面货架量(BASE 0) --- 对应字典数据 35
	 */
	private String INSTANT_NOODLES_SHELF;
	/**
	 * 月销售量 -- 月销售量杯--每月平均动销量
	 */
	private String NOODLE_MONTHLY_SALES;
	/**
	 * 热饮机量(BASE 0)
	 */
	private String HOT_DRINK_QTY;
	/**
	 * 冰箱数量(BASE 0)
	 */
	private String FRIDGE_QTY;
	/**
	 * 门头照
	 */
	private String STORE_PHOTO;
	/**
	 * 门内照
	 */
	private String DOOR_PHOTO;
	/**
	 * 激活
	 */
	private String ACTIVE;
	/**
	 * 业务员号
	 */
	private String EMP_CODE;
	/**
	 * 厂号
	 */
	private String COMPANY_CODE;
	/**
	 * 终端原始编码
	 */
	private String ORIGINAL_CUST_CODE;
	/**
	 * 创建时间（成功提交服务器的返回时间）
	 */
	private String CREATE_DT;
	/**
	 * 修改时间（新增或修改时的手机时间）
	 */
	private String MODIFY_DT;
	/**
	 * 更新时间（修改时的服务器时间）
	 */
	private String UPDATE_DT;
	/**
	 * 0 无同步 1 已同步 2 进行中
	 */
	private String SYNC_FLAG;
	/**
	 * 描述
	 */
	private String DESCRIPTION;
	/**
	 * 环境性质: 1.商圈店 2.社区型路边店
	 */
	private String PATHWAY_PROPERTY;
	/**
	 * 是否有饮品: 0无、1有
	 */
	private String WHETHER_FOOD_SALE;
	/**
	 * 临柜: 0.否、1.是
	 */
	private String WHETHER_MILK_SALE;
	/**
	 * 品系
	 */
	private String SERIES;
	/**
	 * 业务经理
	 */
	private String BUSINESS_EXECUTIVE;
	/**
	 * 确认人
	 */
	private String CONFIRMER;
	/**
	 * 确认时间
	 */
	private String CONFIRM_DT;
	/**
	 * 确认状态：0.未确认、1.已确认
	 */
	private String CONFIRM_STATUS;
	/**
	 * 审核人
	 */
	private String CHECKER;
	/**
	 * 审核时间
	 */
	private String CHECK_DT;
	/**
	 * 审核状态：0.未审核、1.已审核
	 */
	private String CHECK_STATUS;

	/***
	 * 门店类型
	 */
	private String CUST_TYPE_ID;

	/**
	 * 线路类型名称
	 */
	private String ROUTE_TYPE_NAME;
	
	/**
	 * Serializing the entity also serializes this list, so the list implementation and every
	 * AssetsNewEntity element must be serializable or writing fails with NotSerializableException;
	 * a null list is written as null.
	 */
	private List<AssetsNewEntity> assetsList;
	/**
	 * 拜访计划
	 */
	private String CHOOSE_DATE;
	/**
	 * 门店审核定位员工编号
	 */
	private String SALE_EMP_CODE;
	/**
	 * 门店审核状态
	 */
	private String EXAMINE_STATUS;
	
	public String getCONTACTOR() {
		return CONTACTOR;
	}

	/**
	 * The contact name and mobile number are stored exactly as given; no format or length check is
	 * made on the number.
	 */
	public void setCONTACTOR(String contactor) {
		CONTACTOR = contactor;
	}

	public String getCONTACTOR_MOBILE() {
		return CONTACTOR_MOBILE;
	}

	public void setCONTACTOR_MOBILE(String contactor_mobile) {
		CONTACTOR_MOBILE = contactor_mobile;
	}

	public String getNEW_BUSINESS_LEVEL() {
		return NEW_BUSINESS_LEVEL;
	}

	public void setNEW_BUSINESS_LEVEL(String new_business_level) {
		NEW_BUSINESS_LEVEL = new_business_level;
	}

	public String getLATLNG_CHANGE_FLAG() {
		return LATLNG_CHANGE_FLAG;
	}

	/**
	 * The flag is set on its own: setting TEP_LONGITUDE or TEP_LATITUDE does not raise it, so a
	 * caller that changes the temporary coordinates must set it as well.
	 */
	public void setLATLNG_CHANGE_FLAG(String latlng_change_flag) {
		LATLNG_CHANGE_FLAG = latlng_change_flag;
	}

	public double getTEP_LONGITUDE() {
		return TEP_LONGITUDE;
	}

	/**
	 * A double field defaults to 0.0, so a temporary longitude that was never set reads back as
	 * 0.0 and looks the same as a real zero; this setter also leaves LONGITUDE unchanged.
	 */
	public void setTEP_LONGITUDE(double tep_longitude) {
		TEP_LONGITUDE = tep_longitude;
	}

	public double getTEP_LATITUDE() {
		return TEP_LATITUDE;
	}

	public void setTEP_LATITUDE(double tep_latitude) {
		TEP_LATITUDE = tep_latitude;
	}

	public String getPARENT_SERIES() {
		return PARENT_SERIES;
	}

	public void setPARENT_SERIES(String parent_series) {
		PARENT_SERIES = parent_series;
	}

	public String getDIRECT_SALE() {
		return DIRECT_SALE;
	}

	/**
	 * Any string is accepted here; no check limits the value to the 1 and '0' codes.
	 */
	public void setDIRECT_SALE(String direct_sale) {
		DIRECT_SALE = direct_sale;
	}

	public String getCUST_ID() {
		return CUST_ID;
	}

	/**
	 * CUST_ID is the record key, but this setter accepts null and does not detect duplicates, so
	 * whoever stores these entities has to keep it unique.
	 */
	public void setCUST_ID(String cust_id) {
		CUST_ID = cust_id;
	}

	public String getCUST_CODE() {
		return CUST_CODE;
	}

	public void setCUST_CODE(String cust_code) {
		CUST_CODE = cust_code;
	}

	public String getCUST_NAME() {
		return CUST_NAME;
	}

	public void setCUST_NAME(String cust_name) {
		CUST_NAME = cust_name;
	}

	public String getCUST_REGIONAL() {
		return CUST_REGIONAL;
	}

	public void setCUST_REGIONAL(String cust_regional) {
		CUST_REGIONAL = cust_regional;
	}

	public String getPROVINCE() {
		return PROVINCE;
	}

	public void setPROVINCE(String province) {
		PROVINCE = province;
	}

	public String getCITY() {
		return CITY;
	}

	public void setCITY(String city) {
		CITY = city;
	}

	public String getTOWN() {
		return TOWN;
	}

	public void setTOWN(String town) {
		TOWN = town;
	}

	public String getADDRESS() {
		return ADDRESS;
	}

	public void setADDRESS(String address) {
		ADDRESS = address;
	}

	public double getLONGITUDE() {
		return LONGITUDE;
	}

	/**
	 * The confirmed pair has the same 0.0 default, so an entity built without coordinates reports
	 * longitude 0.0 and latitude 0.0 instead of a missing value.
	 */
	public void setLONGITUDE(double longitude) {
		LONGITUDE = longitude;
	}

	public double getLATITUDE() {
		return LATITUDE;
	}

	public void setLATITUDE(double latitude) {
		LATITUDE = latitude;
	}

	public String getPATHWAY_ATTRIBUTE() {
		return PATHWAY_ATTRIBUTE;
	}

	public void setPATHWAY_ATTRIBUTE(String pathway_attribute) {
		PATHWAY_ATTRIBUTE = pathway_attribute;
	}

	public String getSALE_POSITION() {
		return SALE_POSITION;
	}

	public void setSALE_POSITION(String sale_position) {
		SALE_POSITION = sale_position;
	}

	public String getMILK_DRINK_LEVEL() {
		return MILK_DRINK_LEVEL;
	}

	public String getMILK_COUNT_SALES() {
		return MILK_COUNT_SALES;
	}

	public void setMILK_COUNT_SALES(String milk_count_sales) {
		MILK_COUNT_SALES = milk_count_sales;
	}

	public String getMILK_SHELF() {
		return MILK_SHELF;
	}

	public void setMILK_SHELF(String milk_shelf) {
		MILK_SHELF = milk_shelf;
	}

	public String getNOODLE_COUNT_SALES() {
		return NOODLE_COUNT_SALES;
	}

	public void setNOODLE_COUNT_SALES(String noodle_count_sales) {
		NOODLE_COUNT_SALES = noodle_count_sales;
	}

	public void setMILK_DRINK_LEVEL(String milk_drink_level) {
		MILK_DRINK_LEVEL = milk_drink_level;
	}

	public String getFOOD_LEVEL() {
		return FOOD_LEVEL;
	}

	public void setFOOD_LEVEL(String food_level) {
		FOOD_LEVEL = food_level;
	}

	public String getCUST_MILK_LINE() {
		return CUST_MILK_LINE;
	}

	public void setCUST_MILK_LINE(String cust_milk_line) {
		CUST_MILK_LINE = cust_milk_line;
	}

	public String getWHETHER_FRIDGE() {
		return WHETHER_FRIDGE;
	}

	/**
	 * WHETHER_FRIDGE and WHETHER_DRINKING use 0 for yes and 1 for no, so
	 * "1".equals(getWHETHER_FRIDGE()) tests for no, the reverse of DIRECT_SALE,
	 * WHETHER_PAY_DISPLAY and WHETHER_PROMOTION, where 1 means yes.
	 */
	public void setWHETHER_FRIDGE(String whether_fridge) {
		WHETHER_FRIDGE = whether_fridge;
	}

	public String getWHETHER_DRINKING() {
		return WHETHER_DRINKING;
	}

	public void setWHETHER_DRINKING(String whether_drinking) {
		WHETHER_DRINKING = whether_drinking;
	}

	public String getWHETHER_PAY_DISPLAY() {
		return WHETHER_PAY_DISPLAY;
	}

	public void setWHETHER_PAY_DISPLAY(String whether_pay_display) {
		WHETHER_PAY_DISPLAY = whether_pay_display;
	}

	public String getWHETHER_PROMOTION() {
		return WHETHER_PROMOTION;
	}

	public void setWHETHER_PROMOTION(String whether_promotion) {
		WHETHER_PROMOTION = whether_promotion;
	}

	public String getSALE_AREA() {
		return SALE_AREA;
	}

	public void setSALE_AREA(String sale_area) {
		SALE_AREA = sale_area;
	}

	public String getMILK_MONTHLY_SALES() {
		return MILK_MONTHLY_SALES;
	}

	/**
	 * The monthly sales figure is kept as the entered text; no number, unit or range check happens
	 * here.
	 */
	public void setMILK_MONTHLY_SALES(String milk_monthly_sales) {
		MILK_MONTHLY_SALES = milk_monthly_sales;
	}

	public String getINSTANT_NOODLES_SHELF() {
		return INSTANT_NOODLES_SHELF;
	}

	public void setINSTANT_NOODLES_SHELF(String instant_noodles_shelf) {
		INSTANT_NOODLES_SHELF = instant_noodles_shelf;
	}

	public String getNOODLE_MONTHLY_SALES() {
		return NOODLE_MONTHLY_SALES;
	}

	public void setNOODLE_MONTHLY_SALES(String noodle_monthly_sales) {
		NOODLE_MONTHLY_SALES = noodle_monthly_sales;
	}

	public String getHOT_DRINK_QTY() {
		return HOT_DRINK_QTY;
	}

	/**
	 * Quantities such as HOT_DRINK_QTY and FRIDGE_QTY are strings, so callers must parse them:
	 * Integer.parseInt("3") gives 3, while a blank or non-numeric value stored here makes that
	 * parse throw NumberFormatException.
	 */
	public void setHOT_DRINK_QTY(String hot_drink_qty) {
		HOT_DRINK_QTY = hot_drink_qty;
	}

	public String getFRIDGE_QTY() {
		return FRIDGE_QTY;
	}

	public void setFRIDGE_QTY(String fridge_qty) {
		FRIDGE_QTY = fridge_qty;
	}

	public String getSTORE_PHOTO() {
		return STORE_PHOTO;
	}

	/**
	 * Photo fields hold only the string the caller supplies; the entity carries no image data and
	 * does not check what the string names.
	 */
	public void setSTORE_PHOTO(String store_photo) {
		STORE_PHOTO = store_photo;
	}

	public String getDOOR_PHOTO() {
		return DOOR_PHOTO;
	}

	public void setDOOR_PHOTO(String door_photo) {
		DOOR_PHOTO = door_photo;
	}

	public String getACTIVE() {
		return ACTIVE;
	}

	public void setACTIVE(String active) {
		ACTIVE = active;
	}

	public String getEMP_CODE() {
		return EMP_CODE;
	}

	public void setEMP_CODE(String emp_code) {
		EMP_CODE = emp_code;
	}

	public String getCOMPANY_CODE() {
		return COMPANY_CODE;
	}

	public void setCOMPANY_CODE(String company_code) {
		COMPANY_CODE = company_code;
	}

	public String getORIGINAL_CUST_CODE() {
		return ORIGINAL_CUST_CODE;
	}

	public void setORIGINAL_CUST_CODE(String original_cust_code) {
		ORIGINAL_CUST_CODE = original_cust_code;
	}

	public String getCREATE_DT() {
		return CREATE_DT;
	}

	/**
	 * CREATE_DT, MODIFY_DT and UPDATE_DT are separate strings with no enforced format or order;
	 * setting one never touches the others, so each must be set at the step it records.
	 */
	public void setCREATE_DT(String create_dt) {
		CREATE_DT = create_dt;
	}

	public String getMODIFY_DT() {
		return MODIFY_DT;
	}

	public void setMODIFY_DT(String modify_dt) {
		MODIFY_DT = modify_dt;
	}

	public String getUPDATE_DT() {
		return UPDATE_DT;
	}

	public void setUPDATE_DT(String update_dt) {
		UPDATE_DT = update_dt;
	}

	public String getSYNC_FLAG() {
		return SYNC_FLAG;
	}

	/**
	 * No other setter resets SYNC_FLAG, so after a synced record (flag 1) is edited, the flag
	 * keeps reading 1 until a caller sets it to 0 itself.
	 */
	public void setSYNC_FLAG(String sync_flag) {
		SYNC_FLAG = sync_flag;
	}

	public String getDESCRIPTION() {
		return DESCRIPTION;
	}

	public void setDESCRIPTION(String description) {
		DESCRIPTION = description;
	}

	public String getPATHWAY_PROPERTY() {
		return PATHWAY_PROPERTY;
	}

	public void setPATHWAY_PROPERTY(String pathway_property) {
		PATHWAY_PROPERTY = pathway_property;
	}

	public String getWHETHER_FOOD_SALE() {
		return WHETHER_FOOD_SALE;
	}

	public void setWHETHER_FOOD_SALE(String whether_food_sale) {
		WHETHER_FOOD_SALE = whether_food_sale;
	}

	public String getWHETHER_MILK_SALE() {
		return WHETHER_MILK_SALE;
	}

	public void setWHETHER_MILK_SALE(String whether_milk_sale) {
		WHETHER_MILK_SALE = whether_milk_sale;
	}

	public String getSERIES() {
		return SERIES;
	}

	public void setSERIES(String series) {
		SERIES = series;
	}

	public String getBUSINESS_EXECUTIVE() {
		return BUSINESS_EXECUTIVE;
	}

	public void setBUSINESS_EXECUTIVE(String business_executive) {
		BUSINESS_EXECUTIVE = business_executive;
	}

	public String getCONFIRMER() {
		return CONFIRMER;
	}

	public void setCONFIRMER(String confirmer) {
		CONFIRMER = confirmer;
	}

	public String getCONFIRM_DT() {
		return CONFIRM_DT;
	}

	public void setCONFIRM_DT(String confirm_dt) {
		CONFIRM_DT = confirm_dt;
	}

	public String getCONFIRM_STATUS() {
		return CONFIRM_STATUS;
	}

	/**
	 * Setting CONFIRM_STATUS does not fill in CONFIRMER or CONFIRM_DT; the three are written
	 * separately and disagree if a caller sets only one of them.
	 */
	public void setCONFIRM_STATUS(String confirm_status) {
		CONFIRM_STATUS = confirm_status;
	}

	public String getCHECKER() {
		return CHECKER;
	}

	public void setCHECKER(String checker) {
		CHECKER = checker;
	}

	public String getCHECK_DT() {
		return CHECK_DT;
	}

	public void setCHECK_DT(String check_dt) {
		CHECK_DT = check_dt;
	}

	public String getCHECK_STATUS() {
		return CHECK_STATUS;
	}

	/**
	 * CHECK_STATUS, CHECKER and CHECK_DT are likewise unlinked, as are EXAMINE_STATUS and
	 * SALE_EMP_CODE, which form a further separate pair of review fields.
	 */
	public void setCHECK_STATUS(String check_status) {
		CHECK_STATUS = check_status;
	}

	/**
	 * These accessors break the getFIELD_NAME pattern, so JavaBeans introspection derives a
	 * property named custTypeID here, while the other accessors yield names like CUST_CODE;
	 * mapping by field name and mapping by accessor name therefore produce different keys.
	 */
	public String getCustTypeID() {
		return CUST_TYPE_ID;
	}

	public void setCustTypeID(String custTypeID) {
		CUST_TYPE_ID = custTypeID;
	}

	public String getROUTE_TYPE_NAME() {
		return ROUTE_TYPE_NAME;
	}

	public void setROUTE_TYPE_NAME(String ROUTE_TYPE_NAME) {
		// The parameter shadows the field, so this. is required; without it the assignment would
		// write the parameter to itself and leave the field unchanged.
		this.ROUTE_TYPE_NAME = ROUTE_TYPE_NAME;
	}

	public List<AssetsNewEntity> getAssetsList() {
		return assetsList;
	}

	/**
	 * The list is stored by reference, not copied, so later changes to the caller's list show
	 * through getAssetsList, and the getter returns that same mutable list.
	 */
	public void setAssetsList(List<AssetsNewEntity> assetsList) {
		this.assetsList = assetsList;
	}

	public String getCHOOSE_DATE() {
		return CHOOSE_DATE;
	}

	/**
	 * CHOOSE_DATE is free text; no date parsing or format check takes place here.
	 */
	public void setCHOOSE_DATE(String cHOOSE_DATE) {
		CHOOSE_DATE = cHOOSE_DATE;
	}

	public String getSALE_EMP_CODE() {
		return SALE_EMP_CODE;
	}

	public void setSALE_EMP_CODE(String sALE_EMP_CODE) {
		SALE_EMP_CODE = sALE_EMP_CODE;
	}

	public String getEXAMINE_STATUS() {
		return EXAMINE_STATUS;
	}

	public void setEXAMINE_STATUS(String eXAMINE_STATUS) {
		EXAMINE_STATUS = eXAMINE_STATUS;
	}

}
