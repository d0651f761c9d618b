package net.cylalix.app.country.im.filter;

import java.io.Serializable;

/**
 * One frame of the IM socket: the body length, the frame type (which protobuf message the body
 * holds, see TaskFactory) and the body. The heartbeat (type 127) has no body.
 */
public class NetMessageData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int length;
	private byte type;
	private byte[] data;

	public NetMessageData(int length, byte type, byte[] data) {
		this.length = length;
		this.type = type;
		this.data = data;
	}

	public int getLength() {
		return length;
	}

	public byte getType() {
		return type;
	}

	public byte[] getData() {
		return data;
	}
}
