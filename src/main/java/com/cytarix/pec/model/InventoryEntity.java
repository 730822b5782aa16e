/*
 * Represents one inventory header record with thirteen String properties and a getter and setter
 * for each, without validation or derived values. INVENTORY_ID is the same property name used by
 * the detail, photo and summary entities, and INV_CUST_ID matches InventoryCustomerEntity. Nothing
 * in these classes links the objects together.
 */
package com.cytarix.pec.model;

public class InventoryEntity {


    private String INVENTORY_ID;
    private String INVENTORY_CODE;
    /**
     * CUST_NO is a separate property from INV_CUST_ID, and neither is derived from the other.
     */
    private String CUST_NO;
    private String INV_CUST_ID;
    private String VISIT_TASK_ID;
    /**
     * STATUS, ACTIVE and PROCESS_FLAG are free text here. The class defines no allowed values, so
     * any string or null can be stored.
     */
    private String STATUS;
    private String ACTIVE;
    private String COMPANY_CODE;
    private String DEPT_CODE;
    private String CREATE_EMP_CODE;
    private String PROCESS_FLAG;
    /**
     * FINALLY compiles as a field and method name because Java keywords are case-sensitive and
     * only lowercase finally is reserved.
     */
    private String FINALLY;
    /**
     * REMARK is stored at whatever length it is given; the class imposes no limit.
     */
    private String REMARK;

    public String getINVENTORY_ID() {
        return INVENTORY_ID;
    }

    public void setINVENTORY_ID(String INVENTORY_ID) {
        this.INVENTORY_ID = INVENTORY_ID;
    }

    public String getINVENTORY_CODE() {
        return INVENTORY_CODE;
    }

    public void setINVENTORY_CODE(String INVENTORY_CODE) {
        this.INVENTORY_CODE = INVENTORY_CODE;
    }

    public String getCUST_NO() {
        return CUST_NO;
    }

    public void setCUST_NO(String CUST_NO) {
        this.CUST_NO = CUST_NO;
    }

    public String getINV_CUST_ID() {
        return INV_CUST_ID;
    }

    public void setINV_CUST_ID(String INV_CUST_ID) {
        this.INV_CUST_ID = INV_CUST_ID;
    }

    public String getVISIT_TASK_ID() {
        return VISIT_TASK_ID;
    }

    public void setVISIT_TASK_ID(String VISIT_TASK_ID) {
        this.VISIT_TASK_ID = VISIT_TASK_ID;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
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

    public String getDEPT_CODE() {
        return DEPT_CODE;
    }

    public void setDEPT_CODE(String DEPT_CODE) {
        this.DEPT_CODE = DEPT_CODE;
    }

    public String getCREATE_EMP_CODE() {
        return CREATE_EMP_CODE;
    }

    public void setCREATE_EMP_CODE(String CREATE_EMP_CODE) {
        this.CREATE_EMP_CODE = CREATE_EMP_CODE;
    }

    public String getPROCESS_FLAG() {
        return PROCESS_FLAG;
    }

    public void setPROCESS_FLAG(String PROCESS_FLAG) {
        this.PROCESS_FLAG = PROCESS_FLAG;
    }

    public String getFINALLY() {
        return FINALLY;
    }

    public void setFINALLY(String FINALLY) {
        this.FINALLY = FINALLY;
    }

    public String getREMARK() {
        return REMARK;
    }

    public void setREMARK(String REMARK) {
        this.REMARK = REMARK;
    }
}
