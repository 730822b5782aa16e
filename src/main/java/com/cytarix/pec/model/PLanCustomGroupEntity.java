package com.cytarix.pec.model;

/**
 * 计划执行单分组表
 */
public class PLanCustomGroupEntity {
    // 计划分组ID
    private String PLAN_CUSTOM_GROUP_ID;
    // 计划分组名称
    private String CUSTOM_GROUP_NAME;
    // 计划分组商品中间表id
    private String PLAN_CUSTOM_GROUP_PRODUCTID;
    // 计划金额
    private String PLAN_MONEY;
    // 价格
    private String PRICE;
    // 数量
    private String COUNT;
    // 是否有效
    private String ACTIVE;
    // 公司代码
    private String COMPANY_CODE;
    // 部门代码
    private String DEPT_CODE;
    // 更新人员
    private String UPDATER;
    // 更新时间
    private String UPDATE_DT;


    /**
     * Like several other entities in this package, this class does not implement Serializable, so
     * writing it to an ObjectOutputStream throws NotSerializableException. PLAN_MONEY, PRICE and
     * COUNT are independent Strings; nothing here derives one from the others or checks that they
     * agree.
     */
    public String getPLAN_MONEY() {
        return PLAN_MONEY;
    }

    public void setPLAN_MONEY(String pLAN_MONEY) {
        PLAN_MONEY = pLAN_MONEY;
    }

    public String getPRICE() {
        return PRICE;
    }

    public void setPRICE(String pRICE) {
        PRICE = pRICE;
    }

    public String getCOUNT() {
        return COUNT;
    }

    public void setCOUNT(String cOUNT) {
        COUNT = cOUNT;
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

    public String getPLAN_CUSTOM_GROUP_ID() {
        return PLAN_CUSTOM_GROUP_ID;
    }

    public void setPLAN_CUSTOM_GROUP_ID(String pLAN_CUSTOM_GROUP_ID) {
        PLAN_CUSTOM_GROUP_ID = pLAN_CUSTOM_GROUP_ID;
    }

    public String getCUSTOM_GROUP_NAME() {
        return CUSTOM_GROUP_NAME;
    }

    public void setCUSTOM_GROUP_NAME(String cUSTOM_GROUP_NAME) {
        CUSTOM_GROUP_NAME = cUSTOM_GROUP_NAME;
    }

    /**
     * Holds a single id as a String; the group object itself carries no product list.
     */
    public String getPLAN_CUSTOM_GROUP_PRODUCTID() {
        return PLAN_CUSTOM_GROUP_PRODUCTID;
    }

    public void setPLAN_CUSTOM_GROUP_PRODUCTID(String pLAN_CUSTOM_GROUP_PRODUCTID) {
        PLAN_CUSTOM_GROUP_PRODUCTID = pLAN_CUSTOM_GROUP_PRODUCTID;
    }

}
