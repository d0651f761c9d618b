/*
 * Top-level holder of a result code, its description and a QrcodeData payload, all public;
 * toString chains into QrcodeData's toString.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

public class QrcodeWork implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String result;
	public String resultDesc;
	public QrcodeData data;
	
	@Override
	public String toString() {
		return "QrcodeWork [result=" + result + ", resultDesc=" + resultDesc
				+ ", data=" + data + "]";
	}
	
}
