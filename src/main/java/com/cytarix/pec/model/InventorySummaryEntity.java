/*
 * Holds the per-product summary of one inventory, keyed by INVENTORY_ID and PRODUCT_ID, with
 * twenty-six String properties and a getter and setter for each. Most figures come in pairs of a
 * base field and a JL-suffixed partner, alongside three stored SUM fields and bookkeeping fields
 * such as ACTIVE, UPDATER and DATA_CHANGE. No value is derived or validated, and every field stays
 * null until its setter is called. Because the class is Serializable, all of these fields travel
 * with a serialized instance.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

public class InventorySummaryEntity implements Serializable {

    /**
     * With the version fixed at 1, an added field reads back as null from an older stream and a
     * removed field's stream data is skipped. Compatible changes of that kind need no version
     * bump.
     */
    private static final long serialVersionUID = 1L;
    private String INVENTORY_ID;
    private String PRODUCT_ID;
    private String PRODUCT_NAME;
    private String ZCP;
    private String ZCPJL;
    private String ZXP;
    private String ZXPJL;
    private String JQP;
    private String JQPJL;
    private String GQP;
    private String GQPJL;
    /**
     * Each figure here, like ZCP with ZCPJL above, has a JL-suffixed partner held as a separate
     * String. Setting one never updates the other.
     */
    private String DRCJHCC;
    private String DRCJHCCJL;
    private String CJHDRCC;
    private String CJHDRCCJL;
    private String YJCHDRWFDC;
    private String YJCHDRWFDCJL;
    private String ACTIVE;
    private String COMPANY_CODE;
    private String UPDATER;
    /**
     * DATA_CHANGE is a plain String with no defined values in this class.
     */
    private String DATA_CHANGE;
    /**
     * JQPSUM, ZCPSUM and ZXPSUM are stored values, not totals computed from JQP, ZCP or ZXP. They
     * can disagree with those fields if only one side is set.
     */
    private String JQPSUM;
    private String ZCPSUM;
    private String ZXPSUM;
    private String ZJCWQ;
    /**
     * ZJCWQ and ZJCWQJL follow the same base-and-JL pairing. Any field added after them is simply
     * null when older serialized data is read.
     */
    private String ZJCWQJL;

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

    public String getPRODUCT_NAME() {
        return PRODUCT_NAME;
    }

    public String getZCP() {
        return ZCP;
    }

    public void setZCP(String ZCP) {
        this.ZCP = ZCP;
    }

    public String getZCPJL() {
        return ZCPJL;
    }

    public void setZCPJL(String ZCPJL) {
        this.ZCPJL = ZCPJL;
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

    public String getDRCJHCC() {
        return DRCJHCC;
    }

    public void setDRCJHCC(String DRCJHCC) {
        this.DRCJHCC = DRCJHCC;
    }

    public String getDRCJHCCJL() {
        return DRCJHCCJL;
    }

    public void setDRCJHCCJL(String DRCJHCCJL) {
        this.DRCJHCCJL = DRCJHCCJL;
    }

    public String getCJHDRCC() {
        return CJHDRCC;
    }

    public void setCJHDRCC(String CJHDRCC) {
        this.CJHDRCC = CJHDRCC;
    }

    public String getCJHDRCCJL() {
        return CJHDRCCJL;
    }

    public void setCJHDRCCJL(String CJHDRCCJL) {
        this.CJHDRCCJL = CJHDRCCJL;
    }

    public String getYJCHDRWFDC() {
        return YJCHDRWFDC;
    }

    public void setYJCHDRWFDC(String YJCHDRWFDC) {
        this.YJCHDRWFDC = YJCHDRWFDC;
    }

    public String getYJCHDRWFDCJL() {
        return YJCHDRWFDCJL;
    }

    public void setYJCHDRWFDCJL(String YJCHDRWFDCJL) {
        this.YJCHDRWFDCJL = YJCHDRWFDCJL;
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

    public String getDATA_CHANGE() {
        return DATA_CHANGE;
    }

    public void setDATA_CHANGE(String DATA_CHANGE) {
        this.DATA_CHANGE = DATA_CHANGE;
    }

    /**
     * This setter is kept apart from getPRODUCT_NAME, but the pair still behaves like every other
     * accessor, storing and returning the reference unchanged.
     */
    public void setPRODUCT_NAME(String PRODUCT_NAME) {
        this.PRODUCT_NAME = PRODUCT_NAME;
    }

    public String getJQPSUM() {
        return JQPSUM;
    }

    public void setJQPSUM(String JQPSUM) {
        this.JQPSUM = JQPSUM;
    }

    public String getZCPSUM() {
        return ZCPSUM;
    }

    public void setZCPSUM(String ZCPSUM) {
        this.ZCPSUM = ZCPSUM;
    }

    public String getZXPSUM() {
        return ZXPSUM;
    }

    public void setZXPSUM(String ZXPSUM) {
        this.ZXPSUM = ZXPSUM;
    }

    public String getZJCWQ() {
        return ZJCWQ;
    }

    public void setZJCWQ(String ZJCWQ) {
        this.ZJCWQ = ZJCWQ;
    }

    public String getZJCWQJL() {
        return ZJCWQJL;
    }

    public void setZJCWQJL(String ZJCWQJL) {
        this.ZJCWQJL = ZJCWQJL;
    }
}
