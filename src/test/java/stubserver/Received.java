package stubserver;

import java.io.ByteArrayOutputStream;

/** 测试用：服务端替身经 Ws_UploadFile 收到的文件（账号/文件名） */
public class Received {
	public static byte[] file(String empId, String fileName) {
		synchronized (Soap.received) {
			ByteArrayOutputStream f = Soap.received.get(empId + "/" + fileName);
			return f == null ? null : f.toByteArray();
		}
	}

	/** 该账号收到的第一个以 prefix 开头的文件名，没有时为 null */
	public static String firstName(String empId, String prefix) {
		synchronized (Soap.received) {
			for (String key : Soap.received.keySet()) {
				if (key.startsWith(empId + "/" + prefix)) {
					// Drops the account and slash, so key a1/p.jpg with empId a1 gives p.jpg.
					return key.substring(empId.length() + 1);
				}
			}
			return null;
		}
	}

	/** 经 WS_UplodFile 收全的照片 */
	public static byte[] media(String fileName) {
		return Soap.files.get("/media/" + fileName);
	}
}
