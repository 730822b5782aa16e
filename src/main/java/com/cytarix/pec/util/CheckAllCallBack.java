package com.cytarix.pec.util;

/**
 * 列表勾选数量变化回调（用于全选框）
 */
public interface CheckAllCallBack {
	/** @param num 当前勾选的数量 */
	void check(int num);
}
