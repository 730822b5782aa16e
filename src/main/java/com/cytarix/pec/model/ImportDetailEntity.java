/*
 * A plain data holder for one import detail record: fifteen String properties, each read and
 * written through its own getter and setter, with no logic, defaults or checks between them. Every
 * field starts as null, and a setter stores exactly the reference it is given, null included.
 * Callers can therefore fill the object field by field, in any order.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances be written with Java serialization. Every instance
 * field is a String, which is itself serializable, so no field blocks that.
 */
public class ImportDetailEntity implements Serializable {

    /**
     * Kept fixed at 1, so streams written before a field is added still deserialize, with the new
     * field left null. Change it only to make older serialized forms deliberately unreadable.
     */
    private static final long serialVersionUID = 1L;
    private String IMPORT_DETAIL_ID;
    private String CUST_CODE;
    private String TABLE_MATK;
    /**
     * FILTER1 through FILTER10 are ten independent slots rather than an array, so code that walks
     * them must name each getter. Nothing requires them to be filled in order.
     */
    private String FILTER1;
    private String FILTER2;
    private String FILTER3;
    private String FILTER4;
    private String FILTER5;
    private String FILTER6;
    private String FILTER7;
    private String FILTER8;
    private String FILTER9;
    private String FILTER10;
    private String ACTIVE;
    private String EMP_CODE;


    public String getIMPORT_DETAIL_ID() {
        return IMPORT_DETAIL_ID;
    }

    public void setIMPORT_DETAIL_ID(String IMPORT_DETAIL_ID) {
        this.IMPORT_DETAIL_ID = IMPORT_DETAIL_ID;
    }

    public String getCUST_CODE() {
        return CUST_CODE;
    }

    public void setCUST_CODE(String CUST_CODE) {
        this.CUST_CODE = CUST_CODE;
    }

    public String getTABLE_MATK() {
        return TABLE_MATK;
    }

    public void setTABLE_MATK(String TABLE_MATK) {
        this.TABLE_MATK = TABLE_MATK;
    }

    public String getFILTER1() {
        return FILTER1;
    }

    public void setFILTER1(String FILTER1) {
        this.FILTER1 = FILTER1;
    }

    public String getFILTER2() {
        return FILTER2;
    }

    public void setFILTER2(String FILTER2) {
        this.FILTER2 = FILTER2;
    }

    public String getFILTER3() {
        return FILTER3;
    }

    public void setFILTER3(String FILTER3) {
        this.FILTER3 = FILTER3;
    }

    public String getFILTER4() {
        return FILTER4;
    }

    public void setFILTER4(String FILTER4) {
        this.FILTER4 = FILTER4;
    }

    public String getFILTER5() {
        return FILTER5;
    }

    public void setFILTER5(String FILTER5) {
        this.FILTER5 = FILTER5;
    }

    public String getFILTER6() {
        return FILTER6;
    }

    public void setFILTER6(String FILTER6) {
        this.FILTER6 = FILTER6;
    }

    public String getFILTER7() {
        return FILTER7;
    }

    public void setFILTER7(String FILTER7) {
        this.FILTER7 = FILTER7;
    }

    public String getFILTER8() {
        return FILTER8;
    }

    public void setFILTER8(String FILTER8) {
        this.FILTER8 = FILTER8;
    }

    public String getFILTER9() {
        return FILTER9;
    }

    public void setFILTER9(String FILTER9) {
        this.FILTER9 = FILTER9;
    }

    public String getFILTER10() {
        return FILTER10;
    }

    public void setFILTER10(String FILTER10) {
        this.FILTER10 = FILTER10;
    }

    public String getACTIVE() {
        return ACTIVE;
    }

    public void setACTIVE(String ACTIVE) {
        this.ACTIVE = ACTIVE;
    }

    public String getEMP_CODE() {
        return EMP_CODE;
    }

    public void setEMP_CODE(String EMP_CODE) {
        this.EMP_CODE = EMP_CODE;
    }
}
