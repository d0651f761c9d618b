/*
 * Line codec for the push socket. The encoder appends a newline to each byte array, and the
 * decoder scans the buffered input for the next newline and emits the bytes before it.
 */
package net.cylalix.app.country.im.filter;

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
 * Codec of the push socket: UTF-8 text lines. A written byte[] goes out followed by '\n'; each
 * received line comes in as a byte[] without its line end.
 */
public class ClientPushCodecFactory implements ProtocolCodecFactory {

	private final ProtocolEncoder encoder = new ProtocolEncoderAdapter() {
		@Override
		public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
			byte[] line = (byte[]) message;
			IoBuffer buffer = IoBuffer.allocate(line.length + 1);
			buffer.put(line);
			buffer.put((byte) '\n');
			buffer.flip();
			out.write(buffer);
		}
	};

	private final ProtocolDecoder decoder = new CumulativeProtocolDecoder() {
		@Override
		protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
			int start = in.position();
			int limit = in.limit();
			// get(i) reads by index without moving the position, so the buffer stays untouched
			// until a whole line is found.
			for (int i = start; i < limit; i++) {
				if (in.get(i) == '\n') {
					int end = i;
					// Only one carriage return right before the newline is dropped: "ab\r\n"
					// yields "ab", and "\r\n" alone yields an empty array.
					if (end > start && in.get(end - 1) == '\r') {
						end--;
					}
					byte[] line = new byte[end - start];
					in.get(line);
					// Moves past the newline, which in.get(line) did not consume.
					in.position(i + 1);
					out.write(line);
					return true;
				}
			}
			// No newline yet, so the bytes stay buffered until more input arrives.
			return false;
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
