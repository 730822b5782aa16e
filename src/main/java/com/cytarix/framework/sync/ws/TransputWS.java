/*
 * Moves files between local storage and a SOAP service in chunks. Downloads ask for Base64 text
 * starting at a byte offset and append the decoded bytes to a local file until the reply is empty.
 * Uploads read the local file into a fixed buffer and send each chunk with its offset, length and
 * total size, stopping on a zero status. Every request is built the same way: credentials from the
 * SyncInfo given to setLoginInfo go in as args0 to args2, file arguments follow from args3, and
 * the call goes through a new WebServiceConn with a ten-minute timeout. Call setLoginInfo before
 * transferring, since requests built while loginInfo is null simply leave the credential arguments
 * out.
 */
package com.cytarix.framework.sync.ws;

import android.content.Context;
import android.util.Base64;

import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.framework.sync.config.StringResource;
import com.cytarix.framework.sync.entity.SyncInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class TransputWS {

	/**
	 * Largest chunk in bytes, 1024 * 200 = 204800; uploads shrink the buffer to the file size when
	 * the file is smaller.
	 */
	private int BUFFER = 1024 * 200;
	private Context context;
	/**
	 * Credentials added to every request while set; null means requests carry no args0 to args2.
	 */
	private SyncInfo loginInfo;

	public TransputWS(Context context) {

		this.context = context;

	}

	public boolean get(String remoteFile, String localFile) throws IOException {

		return this.get(remoteFile, new File(localFile));
	}

	/**
	 * Downloads by asking for successive chunks from offset 0, advancing by the decoded byte
	 * count. For example, a 300-byte file sent as 200 and then 100 bytes takes requests at offsets
	 * 0, 200 and 300, and the last one returns nothing. Returns true once an empty or "null" reply
	 * ends the loop. Returns false if a request yields null, or if any exception inside the loop
	 * is caught and printed. The local file is opened for overwrite, so earlier content is
	 * replaced even when the download fails.
	 */
	public boolean get(String remoteFile, File localFile) throws IOException {
		boolean result = false;
		String data = null;
		FileOutputStream fos = null;
		int offSetSize = 0;
		try {
			fos = new FileOutputStream(localFile);
			// 按偏移量分段下载，直到服务端不再返回数据
			while (true) {
				data = this.getFileBytes(remoteFile, offSetSize);
				// Null means no SOAP object came back at all and is treated as failure; the
				// finally block still closes the stream.
				if (null == data) {
					return false;
				}
				// getFileBytes turns a null return property into the text "null", so that text,
				// like an empty string, marks the end of the data.
				if (null != data && !data.equalsIgnoreCase("null") && data.length() >= 1) {
					byte[] bytes = Base64.decode(data.getBytes(), Base64.DEFAULT);

					if (null != bytes && bytes.length >= 1) {
						fos.write(bytes);
						// The offset counts decoded bytes, not Base64 characters, so the next
						// request asks for the byte right after the last one written.
						offSetSize += bytes.length;
					} else {
						break;
					}
				} else {
					break;
				}
			}
			// Reached only through a break, so true means the end-of-data marker was seen.
			result = true;
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				// An error from close is not caught and leaves the method as an IOException.
				fos.close();
			}

		}

		return result;
	}

	/**
	 * 文件上传功能
	 * 
	 * @param fileName
	 *            文件名
	 * @param remoteFile
	 *            远程文件路径
	 * @return 上传成功 true
	 * @throws IOException
	 */
	public boolean put(String fileName, String remoteFile) throws IOException {
		return put(new File(fileName), remoteFile);
	}

	/**
	 * Each read fills up to bufferSize bytes, and putFile sends them with the offset of their
	 * first byte. For a 500000-byte file the chunks are 204800 bytes at 0, 204800 at 204800 and
	 * 90400 at 409600. Status 0 returns false at once, and any other status lets reading go on.
	 * The result is true only if some chunk got status 2 and none got 0. A missing file throws
	 * FileNotFoundException to the caller.
	 */
	public boolean put(File file, String remoteFile) throws IOException {

		boolean flag = false;
		// 实用该客户端的简单java连接类完成文件传输

		String filename = file.getName();
		long filesize = file.length();
		int bufferSize = BUFFER;
		// An empty file keeps the full buffer, but its first read returns -1, so no request is
		// sent and false is returned.
		if (filesize < bufferSize && filesize > 0) {
			bufferSize = (int) filesize;
		}
		BufferedInputStream fin = null;
		try {
			fin = new BufferedInputStream(new FileInputStream(file));
			byte[] buf = new byte[bufferSize];
			int num = fin.read(buf);
			long offset = 0;
			int ret = 0;
			while (num != -1) {

				// The full buffer is passed together with num, which travels as the length
				// argument.
				ret = this.putFile(filename, filesize, buf, offset, num);
				// 返回0表示上传失败，返回2表示上传完成
				offset += num;
				if (ret == 0) {
					return false;
				}
				if (ret == 2) {
					flag = true;
				}
				num = fin.read(buf);
			}
		} finally {
			if (fin != null) {
				fin.close();
			}
		}

		return flag;
	}
	
	// 日志上传，使用日志服务地址
	public boolean putLog(File file, String remoteFile) throws IOException {

		// Same chunked loop and status rules as put, but each chunk goes through putFileLog, so
		// the host comes from the log address rules in WebServiceConn.
		boolean flag = false;
		// 实用该客户端的简单java连接类完成文件传输

		String filename = file.getName();
		long filesize = file.length();
		int bufferSize = BUFFER;
		if (filesize < bufferSize && filesize > 0) {
			bufferSize = (int) filesize;
		}
		BufferedInputStream fin = null;
		try {
			fin = new BufferedInputStream(new FileInputStream(file));
			byte[] buf = new byte[bufferSize];
			int num = fin.read(buf);
			long offset = 0;
			int ret = 0;
			while (num != -1) {

				ret = this.putFileLog(filename, filesize, buf, offset, num);
				// 返回0表示上传失败，返回2表示上传完成
				offset += num;
				if (ret == 0) {
					return false;
				}
				if (ret == 2) {
					flag = true;
				}
				num = fin.read(buf);
			}
		} finally {
			if (fin != null) {
				fin.close();
			}
		}

		return flag;
	}

	/**
	 * Replaces the credentials for every later request; passing null drops them.
	 */
	public void setLoginInfo(SyncInfo loginInfo) {

		this.loginInfo = loginInfo;
	}

	/**
	 * 文件上传功能实现
	 * 
	 * @param fileName
	 *            文件全名
	 * @param fileSize
	 *            文件大小
	 * @param data
	 *            byte[]文件内容
	 * @param offset
	 *            偏移量
	 * @param len
	 *            偏移量内容长度
	 * @return 服务端返回的状态码，失败为0
	 * @throws IOException
	 */
	private synchronized int putFile(String fileName, long fileSize, byte[] data, long offset, int len) throws IOException {

		// Returns the integer in the reply's return property, or 0 when there is no reply or that
		// property is null. A non-numeric value makes Integer.valueOf throw NumberFormatException.
		int flag = 0;
		WebServiceAttribute wsAttribute = new WebServiceAttribute();
		wsAttribute.setNameSpace(StringResource.ws_targetNamespace);
		wsAttribute.setServiceURL(ConfigSync.ws_TransputServiceURL);
		wsAttribute.setMethodName(StringResource.ws_method_uploadFile);

		// Argument names are positional, args0 upward; without loginInfo the list starts at args3.
		List<WebAttrKV> list = new ArrayList<WebAttrKV>();
		if (loginInfo != null) {
			WebAttrKV kv_args0 = new WebAttrKV();
			kv_args0.setKey("args0");
			kv_args0.setValue(loginInfo.getCompanyName());
			list.add(kv_args0);
			WebAttrKV kv_args1 = new WebAttrKV();
			kv_args1.setKey("args1");
			kv_args1.setValue(loginInfo.getEmpId());
			list.add(kv_args1);
			WebAttrKV kv_args2 = new WebAttrKV();
			kv_args2.setKey("args2");
			kv_args2.setValue(loginInfo.getPwd());
			list.add(kv_args2);
		}

		WebAttrKV kv_args3 = new WebAttrKV();
		kv_args3.setKey("args3");
		kv_args3.setValue(fileName);
		list.add(kv_args3);
		WebAttrKV kv_args4 = new WebAttrKV();
		kv_args4.setKey("args4");
		kv_args4.setValue(offset);
		list.add(kv_args4);
		WebAttrKV kv_args5 = new WebAttrKV();
		kv_args5.setKey("args5");
		kv_args5.setValue(len);
		list.add(kv_args5);
		WebAttrKV kv_args6 = new WebAttrKV();
		kv_args6.setKey("args6");
		kv_args6.setValue(fileSize);
		list.add(kv_args6);
		WebAttrKV kv_args7 = new WebAttrKV();
		kv_args7.setKey("args7");
		// The whole buffer is encoded, not only its first len bytes.
		kv_args7.setValue(Base64.encodeToString(data, Base64.DEFAULT));
		list.add(kv_args7);

		WebServiceConn conn = new WebServiceConn(context);
		// 注意WS TIME OUT
		conn.setTimeOut(600000);
		// needChangeIP 0 allows exactly one attempt, because the retry loop decrements the counter
		// before calling and stops once it is not above -1.
		SoapObject soapObj = (SoapObject) conn.getSoapObject(wsAttribute, list, 0);
		if (soapObj != null) {
			Object obj = soapObj.getProperty("return");
			if (obj != null) {
				flag = Integer.valueOf(obj.toString());
			}
		}

		return flag;
	}
	
	/**
	 * 日志文件上传功能实现
	 * 
	 * @param fileName
	 *            文件全名
	 * @param fileSize
	 *            文件大小
	 * @param data
	 *            byte[]文件内容
	 * @param offset
	 *            偏移量
	 * @param len
	 *            偏移量内容长度
	 * @return 服务端返回的状态码，失败为0
	 * @throws IOException
	 */
	private synchronized int putFileLog(String fileName, long fileSize, byte[] data, long offset, int len) throws IOException {

		// Builds the same request as putFile, but sends it through getSoapObjectLog, whose default
		// host comes from the log address rules.
		int flag = 0;
		WebServiceAttribute wsAttribute = new WebServiceAttribute();
		wsAttribute.setNameSpace(StringResource.ws_targetNamespace);
		wsAttribute.setServiceURL(ConfigSync.ws_TransputServiceURL);
		wsAttribute.setMethodName(StringResource.ws_method_uploadFile);

		List<WebAttrKV> list = new ArrayList<WebAttrKV>();
		if (loginInfo != null) {
			WebAttrKV kv_args0 = new WebAttrKV();
			kv_args0.setKey("args0");
			kv_args0.setValue(loginInfo.getCompanyName());
			list.add(kv_args0);
			WebAttrKV kv_args1 = new WebAttrKV();
			kv_args1.setKey("args1");
			kv_args1.setValue(loginInfo.getEmpId());
			list.add(kv_args1);
			WebAttrKV kv_args2 = new WebAttrKV();
			kv_args2.setKey("args2");
			kv_args2.setValue(loginInfo.getPwd());
			list.add(kv_args2);
		}

		WebAttrKV kv_args3 = new WebAttrKV();
		kv_args3.setKey("args3");
		kv_args3.setValue(fileName);
		list.add(kv_args3);
		WebAttrKV kv_args4 = new WebAttrKV();
		kv_args4.setKey("args4");
		kv_args4.setValue(offset);
		list.add(kv_args4);
		WebAttrKV kv_args5 = new WebAttrKV();
		kv_args5.setKey("args5");
		kv_args5.setValue(len);
		list.add(kv_args5);
		WebAttrKV kv_args6 = new WebAttrKV();
		kv_args6.setKey("args6");
		kv_args6.setValue(fileSize);
		list.add(kv_args6);
		WebAttrKV kv_args7 = new WebAttrKV();
		kv_args7.setKey("args7");
		kv_args7.setValue(Base64.encodeToString(data, Base64.DEFAULT));
		list.add(kv_args7);

		WebServiceConn conn = new WebServiceConn(context);
		// 注意WS TIME OUT
		conn.setTimeOut(600000);
		SoapObject soapObj = (SoapObject) conn.getSoapObjectLog(wsAttribute, list, 0);
		if (soapObj != null) {
			Object obj = soapObj.getProperty("return");
			if (obj != null) {
				flag = Integer.valueOf(obj.toString());
			}
		}

		return flag;
	}

	@SuppressWarnings("unused")
	private synchronized String getFileStr(String remoteFile) throws IOException {

		// Asks for the whole file in one call. Returns the response property nested inside the
		// return object, or null if the reply or either level is null.
		String result = null;

		WebServiceAttribute wsAttribute = new WebServiceAttribute();

		wsAttribute.setNameSpace(StringResource.ws_targetNamespace);
		wsAttribute.setServiceURL(ConfigSync.ws_TransputServiceURL);
		wsAttribute.setMethodName(StringResource.ws_method_downloadFile);

		List<WebAttrKV> list = new ArrayList<WebAttrKV>();
		if (loginInfo != null) {
			WebAttrKV kv_args0 = new WebAttrKV();
			kv_args0.setKey("args0");
			kv_args0.setValue(loginInfo.getCompanyName());
			list.add(kv_args0);
			WebAttrKV kv_args1 = new WebAttrKV();
			kv_args1.setKey("args1");
			kv_args1.setValue(loginInfo.getEmpId());
			list.add(kv_args1);
			WebAttrKV kv_args2 = new WebAttrKV();
			kv_args2.setKey("args2");
			kv_args2.setValue(loginInfo.getPwd());
			list.add(kv_args2);
		}

		WebAttrKV kv_args3 = new WebAttrKV();
		kv_args3.setKey("args3");
		kv_args3.setValue(remoteFile);
		list.add(kv_args3);

		WebServiceConn conn = new WebServiceConn(context);
		conn.setTimeOut(600000);
		SoapObject soapObj = (SoapObject) conn.getSoapObject(wsAttribute, list, 0);
		if (soapObj != null) {
			SoapObject response = (SoapObject) soapObj.getProperty("return");
			if (response != null) {
				Object obj = response.getProperty("response");
				if (obj != null) {
					result = obj.toString();
				}
			}
		}

		return result;
	}

	private synchronized String getFileBytes(String remoteFile, int offSetSize) throws IOException {

		// Asks for the part of remoteFile starting at offSetSize and returns the return property
		// as text, still Base64-encoded.
		String data = null;

		WebServiceAttribute wsAttribute = new WebServiceAttribute();

		wsAttribute.setNameSpace(StringResource.ws_targetNamespace);
		wsAttribute.setServiceURL(ConfigSync.ws_TransputServiceURL);
		wsAttribute.setMethodName(StringResource.ws_method_downloadFileReseed);

		List<WebAttrKV> list = new ArrayList<WebAttrKV>();
		if (loginInfo != null) {
			WebAttrKV kv_args0 = new WebAttrKV();
			kv_args0.setKey("args0");
			kv_args0.setValue(loginInfo.getCompanyName());
			list.add(kv_args0);
			WebAttrKV kv_args1 = new WebAttrKV();
			kv_args1.setKey("args1");
			kv_args1.setValue(loginInfo.getEmpId());
			list.add(kv_args1);
			WebAttrKV kv_args2 = new WebAttrKV();
			kv_args2.setKey("args2");
			kv_args2.setValue(loginInfo.getPwd());
			list.add(kv_args2);
		}

		WebAttrKV kv_args3 = new WebAttrKV();
		kv_args3.setKey("args3");
		kv_args3.setValue(remoteFile);
		list.add(kv_args3);

		WebAttrKV kv_args4 = new WebAttrKV();
		kv_args4.setKey("args4");
		kv_args4.setValue(offSetSize);
		list.add(kv_args4);

		WebServiceConn conn = new WebServiceConn(context);
		conn.setTimeOut(600000);
		SoapObject soapObj = (SoapObject) conn.getSoapObject(wsAttribute, list, 0);
		if (soapObj != null) {
			// String.valueOf turns a null property into the text "null" rather than null. So null
			// here means only that no SOAP object came back, and get relies on this to tell
			// failure from end of data.
			data = String.valueOf(soapObj.getProperty("return"));
		}

		return data;
	}

}
