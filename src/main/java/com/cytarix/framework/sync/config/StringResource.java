/*
 * Fixed names used by the sync code: preference keys for web service addresses and the failed-IP
 * count, local directory names, and the namespace and method names of the web service calls.
 * ftp_upload_dir is a pattern with %1$s and %2$s positional placeholders, to be filled in before
 * use. sync_media_dir names the directory that SyncOperationBlock deletes before an initial sync.
 */
package com.cytarix.framework.sync.config;

/**
 * 同步中用的固定参数名
 * 用于连接WEB_SERVICE
 */
public class StringResource {
	/**sharepreference的WS IP地址的key*/
	public static String SETTING_WS_ADDRESS_IP1 = "WS_IP1";
	/**sharepreference的WS IP地址的key*/
	public static String SETTING_WS_ADDRESS_IP2 = "WS_IP2";
	/**sharepreference的WS IP地址的key*/
	public static String SETTING_WS_ADDRESS_IP3 = "WS_IP3";
	/**sharepreference的ws路径保存的key*/
	public static String settings_key_ws_address = "WS_ADDRESS";
	
	/**sharepreference的 错误的IP次数的key*/
	public static String settings_key_ip_change_count  = "IPCHANGECOUNT";
	
	
	
	
	/**根目录--*/
	public static String rootpath = "cytarix";
	/**FTP--*/
	public static String ftp_upload_dir = "/%1$s/UpLoadXmlFile/%2$s";



	/**SD上 同步数据库的路径名--*/
	public static String sync_download_dir = "download";
	/**SD上 更新的路径名--*/
	public static String sync_update_dir = "update";
	/**SD上 媒体文件的存放路径名--*/
	public static String sync_media_dir = "media";
	
	/**WebServiceで使う 固まりパラメータ*/
	public static String ws_targetNamespace = "http://service.ws.zeroglobal.com";
	/**Android同步データFTPアップロード--*/
	public static String ws_method_uploadFile = "Ws_UploadFile";
	/**Androidバックアップデータファイルダウンロード*/
	public static String ws_method_downloadFile = "Ws_DownloadFile";
	/**重新载入全数据*/
	public static String ws_method_downloadFileReseed = "Ws_DownloadFileReseed";

	/**允許  可以保存sdcard --*/
	public static boolean data_can_save_sdcard = true;
	
	/**
	 * A complete URL with scheme and port, unlike the preference keys above, which only name
	 * stored settings.
	 */
	public static String media_download_ip_default = "http://media-host.example:8080/";
	

	
	/**
	 * Operation names for initial sync, the upload handshake and upload, checks, incremental
	 * download and server-side database creation. They are non-final statics, so a caller can
	 * change them at runtime.
	 */
	public static String ws_initsync_method = "Ws_Init";   
	public static String ws_upload_request_method = "Ws_UploadBegin";
    public static String ws_upload_method = "Ws_Upload";
    public static String ws_check_method = "Ws_Check";
    public static String ws_incrementsync_method = "Ws_Download";
    public static String ws_createrdatabase_increment = "Ws_CreateDatabaseIncrement";
    public static String ws_createrdatabase_init = "Ws_CreateDatabaseInit";

	
}
