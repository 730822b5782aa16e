package com.cytarix.pec.util;

import com.cytarix.pec.model.CaseCustEntity;

/**
 * 案例客户列表项操作回调（由列表所在的Fragment实现）
 */
public interface CaseReportInterface {
	/** 上报 */
	void report(CaseCustEntity entity);

	/** 修改状态 */
	void modifyStatus(CaseCustEntity entity);
}
