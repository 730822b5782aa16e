package com.cytarix.pec.view;

/**
 * 相机操作
 */
public interface MyCameraOperation {
}
