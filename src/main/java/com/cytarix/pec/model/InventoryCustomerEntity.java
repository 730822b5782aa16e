/*
 * Carries one inventory customer record as fourteen String properties, each with a matching getter
 * and setter, and no behaviour beyond storing and returning them. Unlike ImportDetailEntity and
 * InventorySummaryEntity, it does not implement Serializable. Fields start null and are set
 * independently, so a partly filled object is valid as far as this class is concerned.
 */
package com.cytarix.pec.model;

public class InventoryCustomerEntity {

    /**
     * CUST_CODE, INV_CUST_CODE and CUST_ID are kept as separate values, and no code here keeps
     * them consistent with one another.
     */
    private String CUST_CODE;
    private String INV_CUST_ID;
    private String INV_CUST_CODE;
    private String CUST_ID;
    private String CUST_ADDR;
    private String CUST_TYPE_ID;
    private String CUST_NAME;
    /**
     * Coordinates are held as text, not numbers, so any range check or arithmetic needs parsing by
     * the caller. A malformed value is stored exactly as given.
     */
    private String LONGITUDE;
    private String LATITUDE;
    /**
     * Stored as a String, so sorting by it as text is lexical: "10" comes before "9".
     */
    private String SEQ_NO;
    private String ACTIVE;
    private String COMPANY_CODE;
    private String UPDATER;
    private String DEPT_CODE;

    public String getCUST_CODE() {
        return CUST_CODE;
    }

    public void setCUST_CODE(String CUST_CODE) {
        this.CUST_CODE = CUST_CODE;
    }

    public String getINV_CUST_ID() {
        return INV_CUST_ID;
    }

    public void setINV_CUST_ID(String INV_CUST_ID) {
        this.INV_CUST_ID = INV_CUST_ID;
    }

    public String getINV_CUST_CODE() {
        return INV_CUST_CODE;
    }

    public void setINV_CUST_CODE(String INV_CUST_CODE) {
        this.INV_CUST_CODE = INV_CUST_CODE;
    }

    public String getCUST_ID() {
        return CUST_ID;
    }

    public void setCUST_ID(String CUST_ID) {
        this.CUST_ID = CUST_ID;
    }

    public String getCUST_ADDR() {
        return CUST_ADDR;
    }

    public void setCUST_ADDR(String CUST_ADDR) {
        this.CUST_ADDR = CUST_ADDR;
    }

    public String getCUST_TYPE_ID() {
        return CUST_TYPE_ID;
    }

    public void setCUST_TYPE_ID(String CUST_TYPE_ID) {
        this.CUST_TYPE_ID = CUST_TYPE_ID;
    }

    public String getCUST_NAME() {
        return CUST_NAME;
    }

    public void setCUST_NAME(String CUST_NAME) {
        this.CUST_NAME = CUST_NAME;
    }

    public String getLONGITUDE() {
        return LONGITUDE;
    }

    public void setLONGITUDE(String LONGITUDE) {
        this.LONGITUDE = LONGITUDE;
    }

    public String getLATITUDE() {
        return LATITUDE;
    }

    public void setLATITUDE(String LATITUDE) {
        this.LATITUDE = LATITUDE;
    }

    public String getSEQ_NO() {
        return SEQ_NO;
    }

    public void setSEQ_NO(String SEQ_NO) {
        this.SEQ_NO = SEQ_NO;
    }

    public String getACTIVE() {
        return ACTIVE;
    }

    public void setACTIVE(String ACTIVE) {
        this.ACTIVE = ACTIVE;
    }

    public String getCOMPANY_CODE() {
        return COMPANY_CODE;
    }

    public void setCOMPANY_CODE(String COMPANY_CODE) {
        this.COMPANY_CODE = COMPANY_CODE;
    }

    public String getUPDATER() {
        return UPDATER;
    }

    public void setUPDATER(String UPDATER) {
        this.UPDATER = UPDATER;
    }

    public String getDEPT_CODE() {
        return DEPT_CODE;
    }

    public void setDEPT_CODE(String DEPT_CODE) {
        this.DEPT_CODE = DEPT_CODE;
    }
}
