package com.zbar.lib.work;

/**
 * One uploaded audio file of a QR-code answer, by its file id.
 */
public class AudioBean {
	public String audioFid;
}
