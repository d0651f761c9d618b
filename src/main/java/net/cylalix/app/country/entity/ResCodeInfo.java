/*
 * Plain serializable bundle of eleven public string fields with no logic; every value, flags
 * included, is kept as text.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

public class ResCodeInfo implements Serializable {
	public String lessonId;
	public String resCodeId;
	public String resCodeDesc;
	public String doAction;
	public String queId;
	public String resId;
	public String isCharge;
	public String nextQRCode;
	public String preQRCode;
	public String pageId;
	public String forTeacher;
}
