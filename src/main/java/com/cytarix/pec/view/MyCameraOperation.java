package com.cytarix.pec.view;

/**
 * 相机操作
 */
public interface MyCameraOperation {
	/** 释放相机 */
	void releaseCamera();
}
