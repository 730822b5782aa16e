/*
 * Carries one order header as String fields with plain getters and setters: identity, customer,
 * category, amounts, delivery details, creation and update audit columns, and processing and sync
 * flags. The order's lines live in OrderDetailEntity instances, which point back only through a
 * matching ORDER_ID string; this class holds no list of them. Customer and category appear both as
 * IDs and as copied codes or names, and nothing here keeps each pair in step. No field is parsed,
 * computed or validated, so amounts, rates and dates are whatever text the caller set.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

/**
 * 订货单实体类
 */
public class OrderEntity implements Serializable {
    /**
     * Pinned at 1 so serialized orders stay readable after compatible class changes; changing the
     * number makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;
    // 订单ID
    private String ORDER_ID;
    // 订单号
    private String ORDER_CODE;
    // 订单日期
    private String ORDER_DT;
    // 客户ID
    private String CUST_ID;
    // 客户编码
    private String CUST_CODE;
    // 客户名称
    private String CUST_NAME;
    // 客户地址
    private String CUST_ADDRESS;
    // 订单分类ID
    private String CATEGORY_ID;
    // 订单分类名称
    private String CATEGORY_NAME;
    // 任务ID
    private String VISIT_TASK_ID;
    // 折扣率
    private String DISCOUNT_RATE;
    // 订单原价总额
    private String ORIGIN_AMOUNT;
    // 总额，按折扣
    private String TOTAL_AMOUNT;
    // 仓库ID
    private String WHOUSE_ID;
    // 特殊费用类型
    private String SPECIAL_FEE;
    // 备注（说明）
    private String REMARK;
    // 产品分类
    private String PROD_CATEGORY_CODE;
    // 客户订单号
    private String CUST_ORDER;
    // 交货地址
    private String DELIVER_ADDR;
    // 创建人员
    private String CREATE_EMP_CODE;
    // 创建时间
    private String CREATE_DT;
    // 是否有效
    private String ACTIVE;
    // 处理状态
    private String PROCESS_FLAG;
    // 公司代码
    private String COMPANY_CODE;
    // 部门代码
    private String DEPT_CODE;
    // 更新人员
    private String UPDATER;
    // 更新时间
    private String UPDATE_DT;
    // 同步标记
    private String SYNC_FLAG;


    /**
     * These accessor names make JavaBeans property names identical to the field names. For
     * example, getORDER_ID yields ORDER_ID, since Introspector keeps a name unchanged when its
     * first two letters are uppercase.
     */
    public String getORDER_ID() {
        return ORDER_ID;
    }

    public void setORDER_ID(String oRDER_ID) {
        ORDER_ID = oRDER_ID;
    }

    public String getORDER_CODE() {
        return ORDER_CODE;
    }

    public void setORDER_CODE(String oRDER_CODE) {
        ORDER_CODE = oRDER_CODE;
    }

    /**
     * ORDER_DT, CREATE_DT and UPDATE_DT are plain text with no format enforced. Comparing them as
     * strings orders them by time only if every writer uses the same zero-padded, year-first
     * layout.
     */
    public String getORDER_DT() {
        return ORDER_DT;
    }

    public void setORDER_DT(String oRDER_DT) {
        ORDER_DT = oRDER_DT;
    }

    public String getCUST_ID() {
        return CUST_ID;
    }

    public void setCUST_ID(String cUST_ID) {
        CUST_ID = cUST_ID;
    }

    public String getCUST_CODE() {
        return CUST_CODE;
    }

    public void setCUST_CODE(String cUST_CODE) {
        CUST_CODE = cUST_CODE;
    }

    public String getCUST_NAME() {
        return CUST_NAME;
    }

    public void setCUST_NAME(String cUST_NAME) {
        CUST_NAME = cUST_NAME;
    }

    public String getCUST_ADDRESS() {
        return CUST_ADDRESS;
    }

    public void setCUST_ADDRESS(String cUST_ADDRESS) {
        CUST_ADDRESS = cUST_ADDRESS;
    }

    /**
     * CATEGORY_ID and CATEGORY_NAME are set separately; changing the ID leaves the copied name as
     * it was.
     */
    public String getCATEGORY_ID() {
        return CATEGORY_ID;
    }

    public void setCATEGORY_ID(String cATEGORY_ID) {
        CATEGORY_ID = cATEGORY_ID;
    }

    public String getCATEGORY_NAME() {
        return CATEGORY_NAME;
    }

    public void setCATEGORY_NAME(String cATEGORY_NAME) {
        CATEGORY_NAME = cATEGORY_NAME;
    }

    public String getVISIT_TASK_ID() {
        return VISIT_TASK_ID;
    }

    public void setVISIT_TASK_ID(String vISIT_TASK_ID) {
        VISIT_TASK_ID = vISIT_TASK_ID;
    }

    /**
     * DISCOUNT_RATE, ORIGIN_AMOUNT and TOTAL_AMOUNT are independent strings. Setting the rate or
     * the original amount does not touch TOTAL_AMOUNT, so a caller that changes one must work out
     * and set the others itself.
     */
    public String getDISCOUNT_RATE() {
        return DISCOUNT_RATE;
    }

    public void setDISCOUNT_RATE(String dISCOUNT_RATE) {
        DISCOUNT_RATE = dISCOUNT_RATE;
    }

    public String getORIGIN_AMOUNT() {
        return ORIGIN_AMOUNT;
    }

    public void setORIGIN_AMOUNT(String oRIGIN_AMOUNT) {
        ORIGIN_AMOUNT = oRIGIN_AMOUNT;
    }

    public String getTOTAL_AMOUNT() {
        return TOTAL_AMOUNT;
    }

    public void setTOTAL_AMOUNT(String tOTAL_AMOUNT) {
        TOTAL_AMOUNT = tOTAL_AMOUNT;
    }

    public String getWHOUSE_ID() {
        return WHOUSE_ID;
    }

    public void setWHOUSE_ID(String wHOUSE_ID) {
        WHOUSE_ID = wHOUSE_ID;
    }

    public String getSPECIAL_FEE() {
        return SPECIAL_FEE;
    }

    public void setSPECIAL_FEE(String sPECIAL_FEE) {
        SPECIAL_FEE = sPECIAL_FEE;
    }

    public String getREMARK() {
        return REMARK;
    }

    public void setREMARK(String rEMARK) {
        REMARK = rEMARK;
    }

    public String getPROD_CATEGORY_CODE() {
        return PROD_CATEGORY_CODE;
    }

    public void setPROD_CATEGORY_CODE(String pROD_CATEGORY_CODE) {
        PROD_CATEGORY_CODE = pROD_CATEGORY_CODE;
    }

    public String getCUST_ORDER() {
        return CUST_ORDER;
    }

    public void setCUST_ORDER(String cUST_ORDER) {
        CUST_ORDER = cUST_ORDER;
    }

    public String getDELIVER_ADDR() {
        return DELIVER_ADDR;
    }

    public void setDELIVER_ADDR(String dELIVER_ADDR) {
        DELIVER_ADDR = dELIVER_ADDR;
    }

    public String getCREATE_EMP_CODE() {
        return CREATE_EMP_CODE;
    }

    public void setCREATE_EMP_CODE(String cREATE_EMP_CODE) {
        CREATE_EMP_CODE = cREATE_EMP_CODE;
    }

    public String getCREATE_DT() {
        return CREATE_DT;
    }

    public void setCREATE_DT(String cREATE_DT) {
        CREATE_DT = cREATE_DT;
    }

    public String getACTIVE() {
        return ACTIVE;
    }

    public void setACTIVE(String aCTIVE) {
        ACTIVE = aCTIVE;
    }

    /**
     * PROCESS_FLAG and SYNC_FLAG accept any text. This class defines no allowed values or
     * transitions, so the meaning of each value lives with the code that reads it.
     */
    public String getPROCESS_FLAG() {
        return PROCESS_FLAG;
    }

    public void setPROCESS_FLAG(String pROCESS_FLAG) {
        PROCESS_FLAG = pROCESS_FLAG;
    }

    public String getCOMPANY_CODE() {
        return COMPANY_CODE;
    }

    public void setCOMPANY_CODE(String cOMPANY_CODE) {
        COMPANY_CODE = cOMPANY_CODE;
    }

    public String getDEPT_CODE() {
        return DEPT_CODE;
    }

    public void setDEPT_CODE(String dEPT_CODE) {
        DEPT_CODE = dEPT_CODE;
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

    public String getSYNC_FLAG() {
        return SYNC_FLAG;
    }

    public void setSYNC_FLAG(String sYNC_FLAG) {
        SYNC_FLAG = sYNC_FLAG;
    }

}
