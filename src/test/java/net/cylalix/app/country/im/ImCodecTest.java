/*
 * Runs the MINA codecs on a ProtocolCodecSession with no socket. encode collects what the encoder
 * writes to the session's output queue, and feed pushes any byte range of a stream into the
 * decoder, so the tests can cut one stream at arbitrary points. IM frames are a four-byte length,
 * a type byte and the body, while push messages are byte lines ended by a newline. TaskFactory
 * maps each frame type to a task class, or to null.
 */
package net.cylalix.app.country.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.cylalix.app.country.im.filter.ClientMessageCodecFactory;
import net.cylalix.app.country.im.filter.ClientPushCodecFactory;
import net.cylalix.app.country.im.filter.NetMessageData;
import net.cylalix.app.country.im.task.MsgGroupTask;
import net.cylalix.app.country.im.task.ResponseTask;
import net.cylalix.app.country.im.task.TaskFactory;
import net.cylalix.app.country.im.task.UserMsgListTask;
import net.cylalix.app.country.im.task.UserMsgTask;
import net.cylalix.app.country.im.task.ZhxyMsgListTask;
import net.cylalix.app.country.im.task.WorkMsgTask;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The two socket codecs (frames of the IM socket, lines of the push socket) and the frame-type dispatch. */
@RunWith(RobolectricTestRunner.class)
public class ImCodecTest {

    private static byte[] encode(ProtocolCodecFactory codec, ProtocolCodecSession s, Object message) throws Exception {
        // The encoder's output lands in the session's encoder queue, and poll takes the first
        // buffer, which is expected to hold the whole encoded message.
        codec.getEncoder(s).encode(s, message, s.getEncoderOutput());
        IoBuffer out = (IoBuffer) s.getEncoderOutputQueue().poll();
        byte[] bytes = new byte[out.remaining()];
        out.get(bytes);
        return bytes;
    }

    /** A session that, like TCP, may deliver a message in pieces (so the decoder keeps what is left over). */
    private static ProtocolCodecSession tcp() {
        ProtocolCodecSession s = new ProtocolCodecSession();
        // The fourth argument marks the transport as fragmenting, which lets MINA's cumulative
        // decoders keep leftover bytes in the session between decode calls.
        s.setTransportMetadata(new DefaultTransportMetadata("nio", "socket", false, true, InetSocketAddress.class,
                SocketSessionConfig.class, Object.class));
        return s;
    }

    private static void feed(ProtocolCodecFactory codec, ProtocolCodecSession s, byte[] bytes, int from, int to)
            throws Exception {
        // Each call gets a freshly wrapped copy of the range, as if a new TCP read had arrived.
        codec.getDecoder(s).decode(s, IoBuffer.wrap(Arrays.copyOfRange(bytes, from, to)), s.getDecoderOutput());
    }

    @Test
    public void framesAreLengthTypeBodyAndDecodeWhateverTheyArriveSplitInto() throws Exception {
        ClientMessageCodecFactory codec = new ClientMessageCodecFactory();
        ProtocolCodecSession s = tcp();
        // A zero-length frame with a null body encodes as the bare header: four length bytes and
        // the type byte.
        assertArrayEquals(new byte[] {0, 0, 0, 0, 127}, encode(codec, s, new NetMessageData(0, (byte) 127, null)));
        byte[] one = encode(codec, s, new NetMessageData(3, (byte) 4, new byte[] {7, 8, 9}));
        assertArrayEquals(new byte[] {0, 0, 0, 3, 4, 7, 8, 9}, one);
        byte[] big = new byte[300];
        big[299] = 42;
        // The 300-byte body makes a 305-byte frame, so with the 8-byte first frame the stream is
        // 313 bytes long.
        byte[] two = encode(codec, s, new NetMessageData(300, (byte) 14, big));

        byte[] stream = new byte[one.length + two.length];
        System.arraycopy(one, 0, stream, 0, one.length);
        System.arraycopy(two, 0, stream, one.length, two.length);
        // split inside the first header, then inside the second body
        feed(codec, s, stream, 0, 3);
        assertTrue(s.getDecoderOutputQueue().isEmpty());
        feed(codec, s, stream, 3, 20);
        NetMessageData first = (NetMessageData) s.getDecoderOutputQueue().poll();
        assertEquals(4, first.getType());
        assertArrayEquals(new byte[] {7, 8, 9}, first.getData());
        assertTrue(s.getDecoderOutputQueue().isEmpty());
        feed(codec, s, stream, 20, stream.length);
        NetMessageData second = (NetMessageData) s.getDecoderOutputQueue().poll();
        assertEquals(14, second.getType());
        assertEquals(300, second.getData().length);
        assertEquals(42, second.getData()[299]);
    }

    @Test
    public void pushLinesEndWithNewlineAndAreCutAtLineEnds() throws Exception {
        ClientPushCodecFactory codec = new ClientPushCodecFactory();
        ProtocolCodecSession s = tcp();
        // The encoder appends a newline to the given bytes.
        assertEquals("1{\"app\":\"FY\"}\n",
                new String(encode(codec, s, "1{\"app\":\"FY\"}".getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
        // The stream mixes CRLF and LF endings and ends with an unfinished line. Decoded lines
        // drop their terminators, including the \r, and the unfinished tail stays buffered without
        // producing output.
        byte[] stream = "{\"retCode\":\"0\"}\r\n{\"type\":1,\"t\":\"通知\"}\n{\"ty".getBytes(StandardCharsets.UTF_8);
        feed(codec, s, stream, 0, 10);
        assertTrue(s.getDecoderOutputQueue().isEmpty());
        feed(codec, s, stream, 10, stream.length);
        assertEquals("{\"retCode\":\"0\"}", new String((byte[]) s.getDecoderOutputQueue().poll(), StandardCharsets.UTF_8));
        assertEquals("{\"type\":1,\"t\":\"通知\"}", new String((byte[]) s.getDecoderOutputQueue().poll(), StandardCharsets.UTF_8));
        assertTrue(s.getDecoderOutputQueue().isEmpty());
    }

    @Test
    public void eachFrameTypeGetsItsTask() {
        Object[][] expected = {{1, ResponseTask.class}, {2, ResponseTask.class}, {6, ResponseTask.class},
                {127, ResponseTask.class}, {4, UserMsgTask.class}, {5, MsgGroupTask.class}, {14, UserMsgListTask.class},
                {80, ZhxyMsgListTask.class}, {91, WorkMsgTask.class}};
        for (Object[] e : expected) {
            // The casts unbox the table entry and narrow it to the frame's type byte; each frame
            // has length 0 and an empty body.
            NetMessageData frame = new NetMessageData(0, (byte) (int) (Integer) e[0], new byte[0]);
            assertEquals("frame " + e[0], e[1], TaskFactory.parseFrom(RuntimeEnvironment.getApplication(), frame).getClass());
        }
        // Type 9 has no task, so parseFrom returns null.
        assertEquals(null, TaskFactory.parseFrom(RuntimeEnvironment.getApplication(), new NetMessageData(0, (byte) 9, null)));
    }
}
