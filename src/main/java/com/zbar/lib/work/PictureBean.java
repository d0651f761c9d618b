package com.zbar.lib.work;

/**
 * One uploaded picture of a QR-code answer, by its file id.
 */
public class PictureBean {
	public String picFid;
}
