/*
 * A named group of visit-flow steps: the group name plus a list of step entries, stored and
 * returned by reference and null until setChildList is called.
 */
package com.cytarix.pec.model;

import java.io.Serializable;
import java.util.List;

/**
 * 拜访流程（组）
 */
public class VisitCircuitFirstEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String groupName;
	private List<VisitCircuitSecondEntity> childList;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public List<VisitCircuitSecondEntity> getChildList() {
		return childList;
	}

	public void setChildList(List<VisitCircuitSecondEntity> childList) {
		this.childList = childList;
	}
}
