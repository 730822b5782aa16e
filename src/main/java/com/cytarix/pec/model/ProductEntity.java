/*
 * Holds one product's catalogue data together with per-order input, as strings plus one int and
 * one boolean, each behind a getter and setter that store and return the value unchanged. Prices,
 * units and the gift or bonus quantities are plain text with no parsing, and the class never
 * relates one field to another, so totals, unit conversion and promotion rules are worked out by
 * the code that reads them. A new instance has every String null, ATTRIBUTE 0 and IS_HIS false.
 * Every field type is serializable, so the whole object can be written with Java serialization.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

/**
 * 销售品实体类
 *
 *
 */
public class ProductEntity implements Serializable {

    /**
     * Kept at 1 so stored or transferred instances still deserialize after edits, as long as the
     * field layout stays compatible; removing or retyping a field can still break reading older
     * data.
     */
    private static final long serialVersionUID = 1L;
    /**
	 * 产品ID
	 */
    private String PRODUCT_ID;
	/**
	 * 产品代码
	 */
    private String PRODUCT_CODE;
	/**
	 * 商品名称
	 */
    private String PRODUCT_NAME;
	/**
	 * 拼音
	 */
    private String PRODUCT_PINYIN;

	/**
	 * 类别ID
	 */
    private String CATEGORY_ID;
	
	/**
	 * 类别 名称
	 */
    private String CATEGORY_NAME;
	/**
	 * 产品简称
	 */
    private String PRODUCT_S_NAME;
    
    /**
	 * 订货价格
	 */
    private String PURCHASE_PRICE;
	/**
	 * 批发单位
	 */
    private String BATCH_UNIT;
	/**
	 * 零售单位
	 */
    private String UNIT;
	/**
	 * 规格
	 */
    private String SPECIFICATION;
	/**
	 * 价格
	 */
    private String ORDER_PRICE;
	/**
	 * 整包装优惠
	 */
    private String GIFT_QTY;
	/**
	 * GIFT_QTY and GIFT_QTY_BAG are separate strings; setting one never updates the other.
	 */
	private String GIFT_QTY_BAG;
	/**
	 * 数量（用户输入）
	 */
    private String QTY_F;
    
    /** 数量（整包装）（用户输入） */
    private String QTY_I;
    
    /**回车累计数量*/
    private int ATTRIBUTE;
	/**
	 * 买整箱送零瓶
	 */
    private String BACK_I;
    
    /** 是否是历史促销订货 */
	private boolean IS_HIS;
    
	/** 
	 * 买XXX瓶送XXX瓶
	 */
    private String BACK_F;
    private String DESCRIPTION;

    
    /**
     * DIRECT_CUST_ID and DEPTCODE sit on the product object itself, so the same product used for
     * two customers needs two instances if these values differ.
     */
    private String DIRECT_CUST_ID;
    private String DEPTCODE;
    private String ACTIVE;
    private String COMPANY_CODE;
    private String UPDATER;
	/**
	 * 更新时间
	 */
    private String UPDATE_DT;
    /**
     * Held as text like the other fields; nothing is counted in this class, so the value is only
     * what a setter last stored.
     */
    private String COUNT;
	
    /**
     * equals and hashCode are not overridden, so two instances with the same PRODUCT_ID are
     * different keys in a HashSet or HashMap.
     */
    public String getPRODUCT_ID() {
        return PRODUCT_ID;
    }
	/**
	 * PURCHASE_PRICE and ORDER_PRICE are separate values; the class never derives one from the
	 * other, so each must be set on its own.
	 */
	public String getPURCHASE_PRICE() {
		return PURCHASE_PRICE;
	}
	public void setPURCHASE_PRICE(String pURCHASE_PRICE) {
		this.PURCHASE_PRICE = pURCHASE_PRICE;
	}
	/**
	 * QTY_I and QTY_F are stored independently as entered text; nothing converts between them or
	 * checks that they are numeric.
	 */
	public String getQTY_I() {
        return QTY_I;
    }
    public void setQTY_I(String qTY_I) {
        QTY_I = qTY_I;
    }
	/**
	 * @return attribute
	 */
	public int getATTRIBUTE() {
		return ATTRIBUTE;
	}
	/**
	 * @param attribute attribute
	 */
	public void setATTRIBUTE(int attribute) {
		// Any int is accepted, negative included, and the value replaces the previous one rather
		// than adding to it; a running total is computed by the caller, e.g. current 3 plus new 2,
		// then set 5.
		ATTRIBUTE = attribute;
	}
	public String getQTY_F() {
        return QTY_F;
    }
    public void setQTY_F(String qTY_F) {
        QTY_F = qTY_F;
    }
    public String getGIFT_QTY() {
		return GIFT_QTY;
	}
	public void setGIFT_QTY(String gIFT_QTY) {
		this.GIFT_QTY = gIFT_QTY;
	}
    public String getGIFT_QTY_BAG() {
		return GIFT_QTY_BAG;
	}
	public void setGIFT_QTY_BAG(String gIFT_QTY_BAG) {
		this.GIFT_QTY_BAG = gIFT_QTY_BAG;
	}
	public String getBACK_I() {
		return BACK_I;
	}
	/**
	 * @return 是否是历史促销订货
	 */
	public boolean isIS_HIS() {
		// The is-prefix follows the JavaBeans convention for boolean getters; the field stays
		// false until setIS_HIS is called.
		return IS_HIS;
	}
	/**
	 * @param isHis his
	 */
	public void setIS_HIS(boolean isHis) {
		IS_HIS = isHis;
	}
	public void setBACK_I(String bACK_I) {
		BACK_I = bACK_I;
	}
	public String getBACK_F() {
		return BACK_F;
	}
	public void setBACK_F(String bACK_F) {
		BACK_F = bACK_F;
	}
	/**
	 * DIRECT_CUST
	 */
    public String getDIRECT_CUST_ID() {
		return DIRECT_CUST_ID;
	}
	public void setDIRECT_CUST_ID(String dIRECT_CUST_ID) {
		DIRECT_CUST_ID = dIRECT_CUST_ID;
	}
	public String getDEPTCODE() {
		return DEPTCODE;
	}
	public void setDEPTCODE(String dEPTCODE) {
		DEPTCODE = dEPTCODE;
	}
	/**
	 * @param product_id id
	 */
	public void setPRODUCT_ID(String product_id) {
		this.PRODUCT_ID = product_id;
	}
	/**
	 * @return 产品代码 PRODUCT_CODE
	 */
    public String getPRODUCT_CODE() {
		return PRODUCT_CODE;
	}
	/**
	 * @param 产品 PRODUCT_CODE
	 */
	public void setPRODUCT_CODE(String pRODUCT_CODE) {
		this.PRODUCT_CODE = pRODUCT_CODE;
	}

	/**
	 * @return 商品 PRODUCT_NAME
	 */
    public String getPRODUCT_NAME() {
		return PRODUCT_NAME;
	}
    
	/**
	 * @param 商品 PRODUCT_NAME
	 */
	public void setPRODUCT_NAME(String pRODUCT_NAME) {
		this.PRODUCT_NAME = pRODUCT_NAME;
	}
	/**
	 * @return 拼音 PRODUCT_PINYIN
	 */
    public String getPRODUCT_PINYIN() {
		return PRODUCT_PINYIN;
	}
	/**
	 * @param 拼音 PRODUCT_PINYIN
	 */
	public void setPRODUCT_PINYIN(String pRODUCT_PINYIN) {
		this.PRODUCT_PINYIN = pRODUCT_PINYIN;
	}
	/**
	 * @return 类别ID CATEGORY_ID
	 */
    public String getCATEGORY_ID() {
		return CATEGORY_ID;
	}
	/**
	 * @param 类别ID CATEGORY_ID
	 */
	public void setCATEGORY_ID(String cATEGORY_ID) {
		this.CATEGORY_ID = cATEGORY_ID;
	}
	
	
	/**
	 * @return 类别 名称
	 */
	public String getCATEGORY_NAME() {
		return CATEGORY_NAME;
	}

	/**
	 * @param 类别 名称
	 */
	public void setCATEGORY_NAME(String cATEGORY_NAME) {
		CATEGORY_NAME = cATEGORY_NAME;
	}
	/**
	 * @return 产品简称 PRODUCT_S_NAME
	 */
    public String getPRODUCT_S_NAME() {
		return PRODUCT_S_NAME;
	}
	/**
	 * @param 产品简称 PRODUCT_S_NAME
	 */
	public void setPRODUCT_S_NAME(String pRODUCT_S_NAME) {
		this.PRODUCT_S_NAME = pRODUCT_S_NAME;
	}
	/**
	 * @return 批发单位 BATCH_UNIT
	 */
    public String getBATCH_UNIT() {
		return BATCH_UNIT;
	}
	/**
	 * @param 批发单位 BATCH_UNIT
	 */
	public void setBATCH_UNIT(String bATCH_UNIT) {
		this.BATCH_UNIT = bATCH_UNIT;
	}
	/**
	 * @return 零售单位 UNIT
	 */
    public String getUNIT() {
		return UNIT;
	}
	/**
	 * @param 零售单位 UNIT
	 */
	public void setUNIT(String uNIT) {
		this.UNIT = uNIT;
	}
	/**
	 * @return 规格 SPECIFICATION
	 */
    public String getSPECIFICATION() {
		return SPECIFICATION;
	}
	/**
	 * @param 规格 SPECIFICATION
	 */
	public void setSPECIFICATION(String sPECIFICATION) {
		this.SPECIFICATION = sPECIFICATION;
	}
	/**
	 * @return 价格 ORDER_PRICE
	 */
    public String getORDER_PRICE() {
		return ORDER_PRICE;
	}
	/**
	 * @param 价格 ORDER_PRICE
	 */
	public void setORDER_PRICE(String oRDER_PRICE) {
		this.ORDER_PRICE = oRDER_PRICE;
	}
	/**
	 * @return 描述 DESCRIPTION
	 */
    public String getDESCRIPTION() {
		return DESCRIPTION;
	}
	/**
     * @param 描述 DESCRIPTION
	 */
	public void setDESCRIPTION(String dESCRIPTION) {
		this.DESCRIPTION = dESCRIPTION;
	}
    public String getACTIVE() {
		return ACTIVE;
	}
	public void setACTIVE(String aCTIVE) {
		this.ACTIVE = aCTIVE;
	}
    public String getCOMPANY_CODE() {
		return COMPANY_CODE;
	}
	public void setCOMPANY_CODE(String cOMPANY_CODE) {
		this.COMPANY_CODE = cOMPANY_CODE;
	}
    public String getUPDATER() {
		return UPDATER;
	}
	public void setUPDATER(String uPDATER) {
		this.UPDATER = uPDATER;
	}
	/**
	 * @return 更新时间UPDATE_DT
	 */
    public String getUPDATE_DT() {
		return UPDATE_DT;
	}
	/**
	 * @param 更新时间UPDATE_DT
	 */
	public void setUPDATE_DT(String uPDATE_DT) {
		this.UPDATE_DT = uPDATE_DT;
	}
	public String getCOUNT() {
		return COUNT;
	}
	public void setCOUNT(String cOUNT) {
		COUNT = cOUNT;
	}
    
   
}
