/*
 * Carries one order line as String fields for product, quantities, price, discount, gift amounts
 * and audit columns. It refers to its order only through the ORDER_ID text and holds no
 * OrderEntity reference, so the link depends on the IDs matching. Nothing is computed here: line
 * amounts and totals must be derived by whoever reads these strings.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

/**
 * 订货单明细实体类
 */
public class OrderDetailEntity implements Serializable{
    /**
     * Pinned at 1 so serialized instances keep deserializing after compatible changes; altering it
     * breaks reading of earlier serialized data.
     */
    private static final long serialVersionUID = 1L;
    // 订单ID
    private String ORDER_ID;
    // 商品ID
    private String PRODUCT_ID;
    // 商品名称
    private String PRODUCT_NAME;
    // 整件数量
    private String QTY_I;
    // 零箱数量
    private String QTY_F;
    // 原价
    private String ORIGIN_PRICE;
    // 折扣率
    private String DISCOUNT_RATE;
    // 赠送数量
    private String GIFT_QTY;
    // 赠送数量Bag
    private String GIFT_QTY_BAG;
    // 是否有效
    private String ACTIVE;
    // 公司代码
    private String COMPANY_CODE;
    // 更新人员
    private String UPDATER;
    // 更新时间
    private String UPDATE_DT;
    
    
    public String getORDER_ID() {
        return ORDER_ID;
    }
    public void setORDER_ID(String oRDER_ID) {
        ORDER_ID = oRDER_ID;
    }
    public String getPRODUCT_ID() {
        return PRODUCT_ID;
    }
    public void setPRODUCT_ID(String pRODUCT_ID) {
        PRODUCT_ID = pRODUCT_ID;
    }
    public String getPRODUCT_NAME() {
        return PRODUCT_NAME;
    }
    public void setPRODUCT_NAME(String pRODUCT_NAME) {
        PRODUCT_NAME = pRODUCT_NAME;
    }
    /**
     * QTY_I and QTY_F are kept as two separate texts with no combined count; nothing here converts
     * one into the other or checks that either is numeric.
     */
    public String getQTY_I() {
        return QTY_I;
    }
    public void setQTY_I(String qTY_I) {
        QTY_I = qTY_I;
    }
    public String getQTY_F() {
        return QTY_F;
    }
    public void setQTY_F(String qTY_F) {
        QTY_F = qTY_F;
    }
    /**
     * ORIGIN_PRICE and DISCOUNT_RATE sit side by side but are never applied to each other here, so
     * a discounted price has to be computed by the caller after parsing both.
     */
    public String getORIGIN_PRICE() {
        return ORIGIN_PRICE;
    }
    public void setORIGIN_PRICE(String oRIGIN_PRICE) {
        ORIGIN_PRICE = oRIGIN_PRICE;
    }
    public String getDISCOUNT_RATE() {
        return DISCOUNT_RATE;
    }
    public void setDISCOUNT_RATE(String dISCOUNT_RATE) {
        DISCOUNT_RATE = dISCOUNT_RATE;
    }
    public String getGIFT_QTY() {
        return GIFT_QTY;
    }
    public void setGIFT_QTY(String gIFT_QTY) {
        GIFT_QTY = gIFT_QTY;
    }
    public String getGIFT_QTY_BAG() {
        return GIFT_QTY_BAG;
    }
    public void setGIFT_QTY_BAG(String gIFT_QTY_BAG) {
        GIFT_QTY_BAG = gIFT_QTY_BAG;
    }
    public String getACTIVE() {
        return ACTIVE;
    }
    public void setACTIVE(String aCTIVE) {
        ACTIVE = aCTIVE;
    }
    public String getCOMPANY_CODE() {
        return COMPANY_CODE;
    }
    public void setCOMPANY_CODE(String cOMPANY_CODE) {
        COMPANY_CODE = cOMPANY_CODE;
    }
    public String getUPDATER() {
        return UPDATER;
    }
    public void setUPDATER(String uPDATER) {
        UPDATER = uPDATER;
    }
    public String getUPDATE_DT() {
        return UPDATE_DT;
    }
    public void setUPDATE_DT(String uPDATE_DT) {
        UPDATE_DT = uPDATE_DT;
    }
}
