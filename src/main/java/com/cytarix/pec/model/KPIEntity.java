/*
 * Holds one KPI definition as plain String columns, plus a saved flag and an attached
 * CollResultCurrEntity, with a getter and setter for each. Nothing is computed, parsed or checked
 * here. Numeric-looking fields such as MAX_VALUE and MIN_VALUE stay as text, so any range check
 * has to parse them wherever they are read. The class is Serializable, so Java serialization
 * writes and reads the whole object, including the held CollResultCurrEntity, together.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

public class KPIEntity implements Serializable {
    /**
     * Pinned at 1 so serialized copies stay readable after compatible edits to the class; changing
     * it makes older serialized forms fail with InvalidClassException when read.
     */
    private static final long serialVersionUID = 1L;
    /**
     * A getter such as getKPI_ID exposes a JavaBeans property named exactly KPI_ID, because
     * Introspector leaves a name unchanged when its first two letters are uppercase.
     * Reflection-based mappers therefore see these column-style names, not camelCase ones.
     */
    private String KPI_ID;
    private String KPI_NAME;
    private String KPI_CODE;
    private String VALUE_TYPE;
    private String INPUT_TYPE;
    private String OPTION_VALUE;
    private String DEFAULT_VALUE;
    private String METRIC;
    /**
     * MAX_VALUE, MIN_VALUE and DEFAULT_VALUE are unvalidated text: nothing here ensures that the
     * minimum is not above the maximum or that the default lies between them.
     */
    private String MAX_VALUE;
    private String MIN_VALUE;
    private String ERROR_CHECK;
    private String ERROR_VALUE;
    private String DESCRIPTION;
    private String SQL_KEY;
    private String KPI_ATTRIBUTE;
    private String ACTIVE;
    private String COMPANY_CODE;
    private String EMP_CODE;
    private String DEPT_CODE;
    private String KPI_TYPE_ID;
    /**
     * As a primitive it starts false, never null, on each new instance; the accessor pair
     * isSaved/setSaved gives the bean property the name saved.
     */
    private boolean isSaved;
    /**
     * Created eagerly, so getCollResultCurr never returns null on a fresh instance; only
     * setCollResultCurr(null) can make it null. Serializing this entity also requires the object
     * held here to be serializable.
     */
    private CollResultCurrEntity collResultCurr = new CollResultCurrEntity();

    public String getKPI_ID() {
        return KPI_ID;
    }

    public void setKPI_ID(String kPI_ID) {
        KPI_ID = kPI_ID;
    }

    public String getKPI_NAME() {
        return KPI_NAME;
    }

    public void setKPI_NAME(String kPI_NAME) {
        KPI_NAME = kPI_NAME;
    }

    public String getKPI_CODE() {
        return KPI_CODE;
    }

    public void setKPI_CODE(String kPI_CODE) {
        KPI_CODE = kPI_CODE;
    }

    public String getVALUE_TYPE() {
        return VALUE_TYPE;
    }

    public void setVALUE_TYPE(String vALUE_TYPE) {
        VALUE_TYPE = vALUE_TYPE;
    }

    public String getINPUT_TYPE() {
        return INPUT_TYPE;
    }

    public void setINPUT_TYPE(String iNPUT_TYPE) {
        INPUT_TYPE = iNPUT_TYPE;
    }

    public String getOPTION_VALUE() {
        return OPTION_VALUE;
    }

    public void setOPTION_VALUE(String oPTION_VALUE) {
        OPTION_VALUE = oPTION_VALUE;
    }

    public String getMETRIC() {
        return METRIC;
    }

    public void setMETRIC(String mETRIC) {
        METRIC = mETRIC;
    }

    public String getDEFAULT_VALUE() {
        return DEFAULT_VALUE;
    }

    public void setDEFAULT_VALUE(String dEFAULT_VALUE) {
        DEFAULT_VALUE = dEFAULT_VALUE;
    }

    public String getMAX_VALUE() {
        return MAX_VALUE;
    }

    public void setMAX_VALUE(String mAX_VALUE) {
        MAX_VALUE = mAX_VALUE;
    }

    public String getMIN_VALUE() {
        return MIN_VALUE;
    }

    public void setMIN_VALUE(String mIN_VALUE) {
        MIN_VALUE = mIN_VALUE;
    }

    public String getERROR_CHECK() {
        return ERROR_CHECK;
    }

    public void setERROR_CHECK(String eRROR_CHECK) {
        ERROR_CHECK = eRROR_CHECK;
    }

    public String getERROR_VALUE() {
        return ERROR_VALUE;
    }

    public void setERROR_VALUE(String eRROR_VALUE) {
        ERROR_VALUE = eRROR_VALUE;
    }

    public String getDESCRIPTION() {
        return DESCRIPTION;
    }

    public void setDESCRIPTION(String dESCRIPTION) {
        DESCRIPTION = dESCRIPTION;
    }

    public String getSQL_KEY() {
        return SQL_KEY;
    }

    public void setSQL_KEY(String sQL_KEY) {
        SQL_KEY = sQL_KEY;
    }

    public String getKPI_ATTRIBUTE() {
        return KPI_ATTRIBUTE;
    }

    public void setKPI_ATTRIBUTE(String kPI_ATTRIBUTE) {
        KPI_ATTRIBUTE = kPI_ATTRIBUTE;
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

    public String getEMP_CODE() {
        return EMP_CODE;
    }

    public void setEMP_CODE(String eMP_CODE) {
        EMP_CODE = eMP_CODE;
    }

    public String getDEPT_CODE() {
        return DEPT_CODE;
    }

    public void setDEPT_CODE(String dEPT_CODE) {
        DEPT_CODE = dEPT_CODE;
    }

    public String getKPI_TYPE_ID() {
        return KPI_TYPE_ID;
    }

    public void setKPI_TYPE_ID(String kPI_TYPE_ID) {
        KPI_TYPE_ID = kPI_TYPE_ID;
    }

    public boolean isSaved() {
        return isSaved;
    }

    public void setSaved(boolean isSaved) {
        this.isSaved = isSaved;
    }

    public CollResultCurrEntity getCollResultCurr() {
        return collResultCurr;
    }

    /**
     * Stores the caller's reference as given, so the caller and this entity share the same
     * CollResultCurrEntity afterwards.
     */
    public void setCollResultCurr(CollResultCurrEntity collResultCurr) {
        this.collResultCurr = collResultCurr;
    }
    
}
