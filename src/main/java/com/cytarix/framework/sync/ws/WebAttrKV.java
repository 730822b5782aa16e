package com.cytarix.framework.sync.ws;

/**
 * WebService 调用参数（参数名 / 值）
 */
public class WebAttrKV {
	private String key;
	private Object value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setValue(long value) {
		this.value = value;
	}
}
