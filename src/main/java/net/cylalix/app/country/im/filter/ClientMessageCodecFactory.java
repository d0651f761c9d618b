/*
 * Frames IM messages for a MINA session. The encoder turns a NetMessageData into one buffer
 * holding header and body, and the decoder cuts one frame out of the accumulated input on each
 * doDecode call.
 */
package net.cylalix.app.country.im.filter;

import net.cylalix.app.country.im.NumberUtils;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * Codec of the IM socket. Each frame is a 4-byte big-endian body length, one type byte, then the
 * body (a protobuf message; none for the heartbeat).
 */
public class ClientMessageCodecFactory implements ProtocolCodecFactory {

	/** length (4) + type (1) */
	public static final int HEADER_SIZE = 5;

	private final ProtocolEncoder encoder = new ProtocolEncoderAdapter() {
		@Override
		public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
			NetMessageData netData = (NetMessageData) message;
			byte[] data = netData.getData();
			// The length field comes from the byte array, not from getLength(), and a null body
			// sends length 0. For example, a 3-byte body of type 4 becomes an 8-byte buffer.
			int length = data == null ? 0 : data.length;
			IoBuffer buffer = IoBuffer.allocate(HEADER_SIZE + length);
			buffer.put(NumberUtils.intToByte4(length));
			buffer.put(netData.getType());
			if (length > 0) {
				buffer.put(data);
			}
			// flip sets the limit to the bytes written and the position to 0, so exactly the frame
			// is sent.
			buffer.flip();
			out.write(buffer);
		}
	};

	private final ProtocolDecoder decoder = new CumulativeProtocolDecoder() {
		@Override
		protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
			if (in.remaining() < HEADER_SIZE) {
				return false;
			}
			// mark lets reset rewind to the header when the body is incomplete, leaving the bytes
			// in place for the next attempt once more data arrives.
			in.mark();
			byte[] head = new byte[4];
			in.get(head);
			int length = NumberUtils.byte4ToInt(head);
			byte type = in.get();
			if (in.remaining() < length) {
				// wait for the rest of the body
				in.reset();
				return false;
			}
			byte[] data = new byte[length];
			in.get(data);
			out.write(new NetMessageData(length, type, data));
			// Returning true makes CumulativeProtocolDecoder call again, so several frames from
			// one read are all decoded; a zero length yields an empty array.
			return true;
		}
	};

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return encoder;
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return decoder;
	}
}
