/*
 * Holds one ResCodeInfo; since ResCodeInfo lacks toString, the output shows its default object
 * text.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

public class QrcodeData implements Serializable {

	public ResCodeInfo resCodeInfo;
	@Override
	public String toString() {
		return "QrcodeData [resCodeInfo=" + resCodeInfo + "]";
	}
	
	
}
