/*
 * Wraps result and success strings with one PublicDescribeDetailed; toString embeds that object's
 * own toString output.
 */
package net.cylalix.app.country.entity;

/**
 * 公共服务号详情
 */
public class PublicDescribeDetailedList {
	public String result;
	public String success;
	public PublicDescribeDetailed typeInfo;

	@Override
	public String toString() {
		return "PublicDescribeDetailedList [result=" + result + ", typeInfo="
				+ typeInfo + ", success=" + success + "]";
	}

}
