/*
 * Serializable value holder for one result row: mostly String identifiers and values, plus a char
 * flag, an int, a byte-array photo and a KPIEntity reference, all set through plain accessors. Its
 * equals and hashCode are value-based over sixteen fields, abnormalFlag plus fifteen Strings, and
 * ignore kpi, description, photo, groupID, importDetailID, sendFlag, is_required and touchId.
 * Because the compared fields are mutable, an instance held in a HashSet or used as a HashMap key
 * must not have them changed while stored, or lookups will miss it.
 */
package com.cytarix.pec.model;

import java.io.Serializable;

/**
 * 代表一类拜访任务的访问结果的信息
 */
public class CollResultCurrEntity implements Serializable {

	/**
	 * Compared by Java serialization on read; changing it makes data written with the old value
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 3L;
	/**
	 * 访问结果ID
	 */
	private String resultID;
	/**
	 * 关联的拜访记录ID，外键可以为空
	 */
	private String visitTaskID;
	/**
	 * 企业代码，分表的基础字段
	 */
	private String companyCode;
	/**
	 * 该条记录所属部门以部门或特殊销售组织形式显示的编码
	 */
	private String deptCode;
	/**
	 * 这么条记录的所属员工的SAP代码
	 */
	private String empCode;
	/**
	 * 这条记录的更新时间，记录用户输入时间
	 */
	private String updateDT;
	/**
	 * 客户主数据表中的主键ID
	 */
	private String custID;
	/**
	 * 客户主数据的类型+KPI的目标类型
	 */
	private String custTypeID;
	/**
	 * 该条记录对应的客户维度KPI的部门编码
	 */
	private String custDeptCode;
	/**
	 * KPI考核周期或任务类型
	 */
	private String targetID;
	/**
	 * 品项编号
	 */
	private String kpiId;
	/**
	 * 值类型
	 */
	private String valueType;
	/**
	 * 有效性
	 */
	private char abnormalFlag;
	/**
	 * 数量
	 */
	private String metric;
	/**
	 * KPI分表字段
	 */
	private String kpiAttribute;

	/**
	 * KPI周期
	 */
	private KPIEntity kpi;

	/**
	 * 输入的值
	 */
	private String inputValue;
	
	/**
	 * 组名
	 */
	private String description;  
	
	/**
	 * 照片
	 */
	private byte[] photo;
	/**
	 * 组id
	 */
	private String groupID;
	
	/**
	 * Neither this nor sendFlag feeds the hash code, so changing them while the instance sits in a
	 * hash-based collection does not break lookups.
	 */
	private String importDetailID;
	private String sendFlag;
	
	private String is_required;
	
	/**
	 * Primitive int, so it reads 0 until set and cannot express an absent value.
	 */
	private int touchId;
	
	

	public int getTouchId() {
		return touchId;
	}

	public void setTouchId(int touchId) {
		this.touchId = touchId;
	}

	public String getIs_required() {
		return is_required;
	}

	public void setIs_required(String is_required) {
		this.is_required = is_required;
	}

	public String getImportDetailID() {
		return importDetailID;
	}

	public void setImportDetailID(String importDetailID) {
		this.importDetailID = importDetailID;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSendFlag() {
		return sendFlag;
	}

	public void setSendFlag(String sendFlag) {
		this.sendFlag = sendFlag;
	}

	/**
	 * Returns the stored array itself, not a copy, so changes a caller makes to the returned bytes
	 * show up in this entity; the setter likewise keeps the caller's array reference.
	 */
	public byte[] getPhoto() {
		return photo;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

	/**
	 * Returns the held KPIEntity reference as is; since it takes no part in equals or hashCode,
	 * replacing it leaves equality and hashing unchanged.
	 */
	public KPIEntity getKpi() {
		return kpi;
	}

	public void setKpi(KPIEntity kpi) {
		this.kpi = kpi;
	}

	public String getResultID() {
		return resultID;
	}

	public void setResultID(String resultID) {
		this.resultID = resultID;
	}

	public String getVisitTaskID() {
		return visitTaskID;
	}

	public void setVisitTaskID(String visitTaskID) {
		this.visitTaskID = visitTaskID;
	}

	public String getCustID() {
		return custID;
	}

	public void setCustID(String custID) {
		this.custID = custID;
	}

	public String getCustTypeID() {
		return custTypeID;
	}

	public void setCustTypeID(String custTypeID) {
		this.custTypeID = custTypeID;
	}

	public String getCustDeptCode() {
		return custDeptCode;
	}

	public void setCustDeptCode(String custDeptCode) {
		this.custDeptCode = custDeptCode;
	}

	public String getTargetID() {
		return targetID;
	}

	public void setTargetID(String targetID) {
		this.targetID = targetID;
	}

	public String getKpiId() {
		return kpiId;
	}

	public void setKpiId(String kpiId) {
		this.kpiId = kpiId;
	}

	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public String getInputValue() {
		return inputValue;
	}

	public void setInputValue(String inputValue) {
		this.inputValue = inputValue;
	}

	public String getMetric() {
		return metric;
	}

	public void setMetric(String metric) {
		this.metric = metric;
	}

	public char getAbnormalFlag() {
		return abnormalFlag;
	}

	public void setAbnormalFlag(char abnormalFlag) {
		this.abnormalFlag = abnormalFlag;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Standard 31-multiplier fold: start at 1, then for each field multiply the running value
		// by 31 and add that field's hash, with null adding 0 and int overflow wrapping. An
		// instance with every compared field null and the flag unset hashes to 31 to the 16th
		// power, wrapped to int.
		final int prime = 31;
		int result = 1;
		// The char is widened to its numeric code, e.g. abnormalFlag 'A' (65) gives 31 * 1 + 65 =
		// 96 after this first step.
		result = prime * result + (abnormalFlag);
		// Any field added to equals must be added here too, and the reverse, or equal objects
		// could get different hash codes.
		result = prime * result
				+ ((companyCode == null) ? 0 : companyCode.hashCode());
		result = prime * result
				+ ((custDeptCode == null) ? 0 : custDeptCode.hashCode());
		result = prime * result + ((custID == null) ? 0 : custID.hashCode());
		result = prime * result
				+ ((custTypeID == null) ? 0 : custTypeID.hashCode());
		result = prime * result
				+ ((deptCode == null) ? 0 : deptCode.hashCode());
		result = prime * result
				+ ((empCode == null) ? 0 : empCode.hashCode());
		result = prime * result
				+ ((inputValue == null) ? 0 : inputValue.hashCode());
		result = prime * result
				+ ((kpiAttribute == null) ? 0 : kpiAttribute.hashCode());
		result = prime * result + ((kpiId == null) ? 0 : kpiId.hashCode());
		result = prime * result + ((metric == null) ? 0 : metric.hashCode());
		result = prime * result
				+ ((resultID == null) ? 0 : resultID.hashCode());
		result = prime * result
				+ ((targetID == null) ? 0 : targetID.hashCode());
		result = prime * result
				+ ((updateDT == null) ? 0 : updateDT.hashCode());
		result = prime * result
				+ ((valueType == null) ? 0 : valueType.hashCode());
		result = prime * result
				+ ((visitTaskID == null) ? 0 : visitTaskID.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// The same instance returns true before any field is compared.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so an instance of a subclass never equals a
		// CollResultCurrEntity, even with identical fields.
		if (getClass() != obj.getClass())
			return false;
		CollResultCurrEntity other = (CollResultCurrEntity) obj;
		// Fields are checked in the same set hashCode uses, returning false at the first
		// difference.
		if (abnormalFlag != other.abnormalFlag)
			return false;
		// Null-aware comparison: two nulls count as equal, null against non-null as different, and
		// otherwise String.equals decides; the same pattern repeats for each String field below.
		if (companyCode == null) {
			if (other.companyCode != null)
				return false;
		} else if (!companyCode.equals(other.companyCode))
			return false;
		if (custDeptCode == null) {
			if (other.custDeptCode != null)
				return false;
		} else if (!custDeptCode.equals(other.custDeptCode))
			return false;
		if (custID == null) {
			if (other.custID != null)
				return false;
		} else if (!custID.equals(other.custID))
			return false;
		if (custTypeID == null) {
			if (other.custTypeID != null)
				return false;
		} else if (!custTypeID.equals(other.custTypeID))
			return false;
		if (deptCode == null) {
			if (other.deptCode != null)
				return false;
		} else if (!deptCode.equals(other.deptCode))
			return false;
		if (empCode == null) {
			if (other.empCode != null)
				return false;
		} else if (!empCode.equals(other.empCode))
			return false;
		if (inputValue == null) {
			if (other.inputValue != null)
				return false;
		} else if (!inputValue.equals(other.inputValue))
			return false;
		if (kpiAttribute == null) {
			if (other.kpiAttribute != null)
				return false;
		} else if (!kpiAttribute.equals(other.kpiAttribute))
			return false;
		if (kpiId == null) {
			if (other.kpiId != null)
				return false;
		} else if (!kpiId.equals(other.kpiId))
			return false;
		if (metric == null) {
			if (other.metric != null)
				return false;
		} else if (!metric.equals(other.metric))
			return false;
		if (resultID == null) {
			if (other.resultID != null)
				return false;
		} else if (!resultID.equals(other.resultID))
			return false;
		if (targetID == null) {
			if (other.targetID != null)
				return false;
		} else if (!targetID.equals(other.targetID))
			return false;
		if (updateDT == null) {
			if (other.updateDT != null)
				return false;
		} else if (!updateDT.equals(other.updateDT))
			return false;
		if (valueType == null) {
			if (other.valueType != null)
				return false;
		} else if (!valueType.equals(other.valueType))
			return false;
		if (visitTaskID == null) {
			if (other.visitTaskID != null)
				return false;
		} else if (!visitTaskID.equals(other.visitTaskID))
			return false;
		// Reached only after every compared field has matched; fields without a check above never
		// affect the result.
		return true;
	}

	/**
	 * @return the kpiAttribute
	 */
	public String getKpiAttribute() {
		return kpiAttribute;
	}

	/**
	 * @param kpiAttribute
	 *            the kpiAttribute to set
	 */
	public void setKpiAttribute(String kpiAttribute) {
		this.kpiAttribute = kpiAttribute;
	}

	/**
	 * 获取companyCode的值
	 * 
	 * @return the companyCode
	 */
	public String getCompanyCode() {
		return companyCode;
	}

	/**
	 * 设置companyCode的值
	 * 
	 * @param companyCode
	 *            the companyCode to set
	 */
	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}

	/**
	 * 获取deptCode的值
	 * 
	 * @return the deptCode
	 */
	public String getDeptCode() {
		return deptCode;
	}

	/**
	 * 设置deptCode的值
	 * 
	 * @param deptCode
	 *            the deptCode to set
	 */
	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	}

	/**
	 * 获取empCode的值
	 * 
	 * @return the empCode
	 */
	public String getEmpCode() {
		return empCode;
	}

	/**
	 * 设置empCode的值
	 * 
	 * @param empCode
	 *            the empCode to set
	 */
	public void setEmpCode(String empCode) {
		this.empCode = empCode;
	}

	/**
	 * 获取updateDT的值
	 * 
	 * @return the updateDT
	 */
	public String getUpdateDT() {
		return updateDT;
	}

	/**
	 * 设置updateDT的值
	 * 
	 * @param updateDT
	 *            the updateDT to set
	 */
	public void setUpdateDT(String updateDT) {
		this.updateDT = updateDT;
	}

}
