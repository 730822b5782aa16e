/*
 * Describes one photo attached to an inventory record, as eight String properties with plain
 * getters and setters. It is tied to that record only by the INVENTORY_ID value it carries.
 */
package com.cytarix.pec.model;

public class InventoryPhotoEntity {

    private String INVENTORY_ID;
    private String PHOTO_NAME;
    private String PHOTO_TYPE;
    private String ACTIVE;
    private String COMPANY_CODE;
    private String UPDATER;
    /**
     * UPDATE_DT is text rather than a date type, so its format is whatever the caller supplies.
     * Comparing two values compares strings, not times.
     */
    private String UPDATE_DT;
    /**
     * CHANGE is an uninterpreted String; the class attaches no meaning or allowed values to it.
     */
    private String CHANGE;

    public String getINVENTORY_ID() {
        return INVENTORY_ID;
    }

    public void setINVENTORY_ID(String INVENTORY_ID) {
        this.INVENTORY_ID = INVENTORY_ID;
    }

    public String getPHOTO_NAME() {
        return PHOTO_NAME;
    }

    public void setPHOTO_NAME(String PHOTO_NAME) {
        this.PHOTO_NAME = PHOTO_NAME;
    }

    public String getPHOTO_TYPE() {
        return PHOTO_TYPE;
    }

    public void setPHOTO_TYPE(String PHOTO_TYPE) {
        this.PHOTO_TYPE = PHOTO_TYPE;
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

    public String getUPDATE_DT() {
        return UPDATE_DT;
    }

    public void setUPDATE_DT(String UPDATE_DT) {
        this.UPDATE_DT = UPDATE_DT;
    }

    public String getCHANGE() {
        return CHANGE;
    }

    public void setCHANGE(String CHANGE) {
        this.CHANGE = CHANGE;
    }
}
