package com.cytarix.framework.sync.config;

/**
 * 同步日志（日志内容由 SyncLog2DB 记录）
 */
public class MyLog {
}
