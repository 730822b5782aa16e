/*
 * Holds one row of inventory detail figures keyed by INVENTORY_ID, PRODUCT_ID and INVENTORY_MONTH,
 * all as Strings reached through a getter and setter per field. Nothing is computed: each value is
 * exactly what was last set, or null if it was never set.
 */
package com.cytarix.pec.model;

public class InventoryDetailEntity {

    private String INVENTORY_ID;
    private String PRODUCT_ID;
    /**
     * INVENTORY_MONTH and MONTH_NAME are set separately. The class does not derive one from the
     * other or check that they agree.
     */
    private String INVENTORY_MONTH;
    private String MONTH_NAME;
    /**
     * The counts come in pairs, each plain field with a JL-suffixed partner. Like every field here
     * they are Strings, so an empty string and a non-numeric value are both accepted.
     */
    private String ZXP;
    private String ZXPJL;
    private String JQP;
    private String JQPJL;
    private String GQP;
    private String GQPJL;
    private String ACTIVE;
    private String COMPANY_CODE;
    private String UPDATER;
    /**
     * JQPSUM is stored, not calculated from JQP, so it stays whatever was last set even after JQP
     * changes.
     */
    private String JQPSUM;

    public String getINVENTORY_ID() {
        return INVENTORY_ID;
    }

    public void setINVENTORY_ID(String INVENTORY_ID) {
        this.INVENTORY_ID = INVENTORY_ID;
    }

    public String getPRODUCT_ID() {
        return PRODUCT_ID;
    }

    public void setPRODUCT_ID(String PRODUCT_ID) {
        this.PRODUCT_ID = PRODUCT_ID;
    }

    public String getINVENTORY_MONTH() {
        return INVENTORY_MONTH;
    }

    public void setINVENTORY_MONTH(String INVENTORY_MONTH) {
        this.INVENTORY_MONTH = INVENTORY_MONTH;
    }

    public String getMONTH_NAME() {
        return MONTH_NAME;
    }

    public void setMONTH_NAME(String MONTH_NAME) {
        this.MONTH_NAME = MONTH_NAME;
    }

    public String getZXP() {
        return ZXP;
    }

    public void setZXP(String ZXP) {
        this.ZXP = ZXP;
    }

    public String getZXPJL() {
        return ZXPJL;
    }

    public void setZXPJL(String ZXPJL) {
        this.ZXPJL = ZXPJL;
    }

    public String getJQP() {
        return JQP;
    }

    public void setJQP(String JQP) {
        this.JQP = JQP;
    }

    public String getJQPJL() {
        return JQPJL;
    }

    public void setJQPJL(String JQPJL) {
        this.JQPJL = JQPJL;
    }

    public String getGQP() {
        return GQP;
    }

    public void setGQP(String GQP) {
        this.GQP = GQP;
    }

    public String getGQPJL() {
        return GQPJL;
    }

    public void setGQPJL(String GQPJL) {
        this.GQPJL = GQPJL;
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

    public String getJQPSUM() {
        return JQPSUM;
    }

    public void setJQPSUM(String JQPSUM) {
        this.JQPSUM = JQPSUM;
    }
}
