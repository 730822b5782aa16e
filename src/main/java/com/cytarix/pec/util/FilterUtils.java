/*
 * Strips emoji-like characters from text one code point at a time.
 */
package com.cytarix.pec.util;

/**
 * 输入过滤
 */
public class FilterUtils {

	/**
	 * 去掉表情等数据库无法保存的字符（Unicode 基本平面以外的字符及变体、连接符）
	 */
	public static String filterEmoji(String source) {
		if (source == null) {
			return null;
		}
		StringBuilder buf = new StringBuilder(source.length());
		for (int i = 0; i < source.length(); ) {
			// Stepping by code point removes a surrogate pair as a whole, never half of it.
			int cp = source.codePointAt(i);
			i += Character.charCount(cp);
			boolean emoji = cp > 0xFFFF || (cp >= 0x2600 && cp <= 0x27BF) || cp == 0x200D
					|| (cp >= 0xFE00 && cp <= 0xFE0F);
			if (!emoji) {
				buf.appendCodePoint(cp);
			}
		}
		return buf.toString();
	}
}
