/*
 * Holds one order category row as String fields with plain accessors, and renders itself by its
 * name. DISCOUNT_RATE, DISCOUNT_FLAG and DISPLAY_ORDER are text, so comparing DISPLAY_ORDER values
 * as stored orders them character by character, e.g. "10" before "9".
 */
package com.cytarix.pec.model;

import java.io.Serializable;

/**
 * 单据品类实体类
 */
public class OrderCategoryEntity implements Serializable{
    private static final long serialVersionUID = 1L;

    private String CATEGORY_ID;
    private String CATEGORY_NAME;
    private String DISCOUNT_RATE;
    private String DISCOUNT_FLAG;
    private String DISPLAY_ORDER;
    private String DESCRIPTION;
    private String UPDATER;
    
    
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
    public String getDISCOUNT_RATE() {
        return DISCOUNT_RATE;
    }
    public void setDISCOUNT_RATE(String dISCOUNT_RATE) {
        DISCOUNT_RATE = dISCOUNT_RATE;
    }
    public String getDISCOUNT_FLAG() {
        return DISCOUNT_FLAG;
    }
    public void setDISCOUNT_FLAG(String dISCOUNT_FLAG) {
        DISCOUNT_FLAG = dISCOUNT_FLAG;
    }
    public String getDISPLAY_ORDER() {
        return DISPLAY_ORDER;
    }
    public void setDISPLAY_ORDER(String dISPLAY_ORDER) {
        DISPLAY_ORDER = dISPLAY_ORDER;
    }
    public String getDESCRIPTION() {
        return DESCRIPTION;
    }
    public void setDESCRIPTION(String dESCRIPTION) {
        DESCRIPTION = dESCRIPTION;
    }
    public String getUPDATER() {
        return UPDATER;
    }
    public void setUPDATER(String uPDATER) {
        UPDATER = uPDATER;
    }
    /**
     * Returns CATEGORY_NAME alone, so anything that displays this object through toString shows
     * just the name; for example, a category named Drinks prints as Drinks. When the name is
     * unset, this returns null.
     */
    @Override
    public String toString(){
        return CATEGORY_NAME;
    }
}
