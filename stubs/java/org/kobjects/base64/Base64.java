/*
 * Stand-in for org.kobjects.base64.Base64 (kobjects, shipped with ksoap2): base64 text of bytes,
 * broken into lines of 76 characters with "\r\n" as the original does.
 */
package org.kobjects.base64;

public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getMimeEncoder().encodeToString(data);
	}

}
