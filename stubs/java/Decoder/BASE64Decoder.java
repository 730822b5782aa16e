/*
 * 替身：Decoder.BASE64Decoder（Base64 解码，容忍换行等空白）。用 android.util.Base64 解码。
 */
package Decoder;

import java.io.IOException;

import android.util.Base64;

public class BASE64Decoder {

	public byte[] decodeBuffer(String str) throws IOException {
		try {
			return Base64.decode(str, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
