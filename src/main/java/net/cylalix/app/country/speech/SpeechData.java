/*
 * One frame of PCM samples with a timestamp, a valid length and a type tag that tells recorded
 * frames from playback frames.
 */
package net.cylalix.app.country.speech;

public class SpeechData {
	private int dataType;
	private int size;
	public static int SPEECHDATA_TYPE_RECORD = 0;
	public static int SPEECHDATA_TYPE_TRACK = 1;
	private long ts;
	private short[] speechData;
	
	public SpeechData(int type){
		this.dataType = type;
	}

	public long getTs() {
		return ts;
	}

	public int getSize() {
		return size;
	}

	public int getDataType() {
		return dataType;
	}
	
	public short[] getSpeechData(){
		return speechData;
	}

	/**
	 * Copies the first size samples into a new array, so the caller may reuse its buffer, as
	 * startAudioTrack does with pcmFrame. A size larger than the source throws.
	 */
	public void setSpeechData(long ts,short[] speechData,int size) {
		this.ts = ts;
		this.size = size;
		this.speechData = new short[size];
		System.arraycopy(speechData, 0, this.speechData, 0, size);
	}
	
}
