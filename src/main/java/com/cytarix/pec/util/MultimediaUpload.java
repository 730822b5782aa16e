/*
 * Manages media files kept in a temporary folder under the "media_temp" image path and sends them
 * to a SOAP web service. getFileList collects every file except those ending in .txt, and
 * deleteInvalidFile removes files whose names are not in a given keep list. uploadFiles reads one
 * file in chunks of up to 200 KB and passes each chunk to uploadFile with its byte offset and the
 * total size. It stops at the first chunk the service does not confirm with "true".
 */
package com.cytarix.pec.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.neil.myandroidtools.log.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MultimediaUpload {
	private final Context context;
	//本地媒体采集文件路径
	private final String mImageTempPath;

	public MultimediaUpload(Context context) {
		this.context = context;
		this.mImageTempPath = SDCardUtils.getImageParentPath(context, "media_temp");
	}
	
	@SuppressLint("DefaultLocale")
	public List<File> getFileList() {
		List<File> uploadFileArray = new ArrayList<File>();
		// 初始化文件目录对象
		File folder = new File(mImageTempPath);
		if (folder.exists()) {
			File[] fileArray = folder.listFiles(); // 获取文件目录
			for (int i = 0; i < fileArray.length; i++) {
				//筛除TXT
				if(!fileArray[i].getName().substring(fileArray[i].getName().lastIndexOf(".") + 1, fileArray[i].getName().length()).toLowerCase().equals("txt")){
					uploadFileArray.add(fileArray[i]);
				}
			}
		}
		return uploadFileArray;
	}
	
	/**
	 * Returns how many files it tried to delete, whatever delete returns. On an exception it
	 * returns the count reached so far.
	 */
	public int deleteInvalidFile(List<String> fileNameArray) {
		int sum = 0;
		try {
			File folder = new File(mImageTempPath);
			File[] fileArray = folder.listFiles(); // 获取文件目录
			for (int i = 0; i < fileArray.length; i++) {
				boolean flag = true;
				for (int j = 0; j < fileNameArray.size(); j++) {
					if (fileArray[i].getName().equals(fileNameArray.get(j))) {
						flag = false;
					}
				}
				if (flag) {
					// UserCode.txt is kept even when it is not in the keep list.
					if(!fileArray[i].getName().equals("UserCode.txt")){
						fileArray[i].delete();
						sum ++;
					}
				}
			}
			return sum;// 删除成功
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sum;
	}
	
	public boolean uploadFiles(File file, String company_code, String emp_code,String NAMESPACE,String METHOD_NAME,String SERVICE_URL){
		boolean flag = false;
		// 每次分块传输的最大字节数
		int bufSize = 1024*200;
		//文件名称
		String fileName = file.getName();
		File sourceFile = new File(file.getPath());
		//文件总大小
		long fileSize = sourceFile.length();
		// Shrinks the buffer to the file size for small non-empty files, so a 50,000-byte file is
		// sent in a single 50,000-byte read.
		if(fileSize < bufSize && fileSize > 0) {
			bufSize = (int)fileSize;
		}
		//传输逻辑
		BufferedInputStream bis = null;
		try {
			//读取文件
			bis = new BufferedInputStream(new FileInputStream(sourceFile));
			byte[] data = new byte[bufSize];
			long offset = 0;
			int len = 0;
			while ((len = bis.read(data)) != -1) {
				// A short final read is trimmed with Arrays.copyOf, so the service never receives
				// stale bytes left in the buffer from the previous chunk.
				boolean result = uploadFile(company_code, emp_code, fileName, offset, len, fileSize, len == data.length ? data : Arrays.copyOf(data, len), NAMESPACE, METHOD_NAME, SERVICE_URL);
				// The offset advances only after a call, so chunks are sent at 0, 204800, 409600
				// and so on.
				offset += len;
				if (result) {
					//本次传输成功
					flag = true;
				} else {
					//本次传输失败
					flag = false;
					break;
				}
			}
		} catch (FileNotFoundException e) {
			Log.e("下载文件异常", e);
		} catch (Exception e) {
			Log.e("下载文件异常", e);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					Log.e("文件流关闭异常", e);
				}
			}
		}
		// True only if at least one chunk was sent and every chunk succeeded. An empty file reads
		// -1 at once and returns false.
		return flag;
	}
	
	public boolean uploadFile(String p_Company_code, String p_Emp_Code,String p_fileName, long p_offset, int length,long p_fileSize, byte[] p_data,String NAMESPACE,String METHOD_NAME,String SERVICE_URL) {
		boolean flag = false;
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("p_Company_code", p_Company_code);
		request.addProperty("p_Emp_Code", p_Emp_Code);
		request.addProperty("p_fileName", p_fileName);
		request.addProperty("p_offset", p_offset);
		request.addProperty("p_fileSize", p_fileSize);
		request.addProperty("p_data", p_data);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		// Registering MarshalBase64 lets ksoap2 serialize the byte[] p_data as base64.
		new MarshalBase64().register(envelope);

		HttpTransportSE httpTransport = new HttpTransportSE(SERVICE_URL);

		String SOAPACTION = NAMESPACE + "/" + METHOD_NAME;
		// Succeeds only if the response text parses as "true", ignoring case. Any exception,
		// including a null response, is logged and gives false.
		try {
			// 调用webservice
			httpTransport.call(SOAPACTION, envelope);
			// 获取返回的数据
			Object object = envelope.getResponse();
			// 获取返回的结果
			flag = Boolean.parseBoolean(object.toString());

		} catch (Exception e) {
			Log.e("多媒体上传异常", e);
		}
		return flag;
	}

}
