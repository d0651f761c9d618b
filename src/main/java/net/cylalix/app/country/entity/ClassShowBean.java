/*
 * Has public key and value strings that can be set directly or through the two-argument
 * constructor. The empty constructor leaves both null.
 */
package net.cylalix.app.country.entity;

/**
 * 互动课堂统计项：key 为统计名，value 为数值。
 */
public class ClassShowBean {
	public String key;
	public String value;

	public ClassShowBean() {
	}

	public ClassShowBean(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
