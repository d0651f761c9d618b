/*
 * Stands in for pttdroid's Speex codec (ro.ui.pttdroid.codecs.Speex, a JNI library that cannot be
 * had here). Pure Java and much cruder than Speex, with the same frame sizes: each 160-sample frame
 * (20 ms at 8 kHz) becomes getEncodedSize(quality) bytes, the same count Speex narrowband uses at
 * that quality; each byte is the mu-law code of the mean of one slice of the frame.
 */
package ro.ui.pttdroid.codecs;

public class Speex {

    private static final int FRAME_SIZE = 160;
    /** Bytes per frame of Speex narrowband at quality 0..10. */
    private static final int[] ENCODED_SIZE = {6, 10, 15, 20, 20, 28, 28, 38, 38, 46, 62};

    private static int quality = -1;

    public static synchronized void open(int q) {
        quality = Math.max(0, Math.min(10, q));
    }

    public static int getEncodedSize(int q) {
        return ENCODED_SIZE[Math.max(0, Math.min(10, q))];
    }

    /** Encodes one frame of lin into encoded; returns the encoded size. */
    public static synchronized int encode(short[] lin, byte[] encoded) {
        int size = getEncodedSize(quality < 0 ? 8 : quality);
        int n = Math.min(lin.length, FRAME_SIZE);
        for (int i = 0; i < size; i++) {
            int from = i * n / size;
            int to = Math.max(from + 1, (i + 1) * n / size);
            long sum = 0;
            for (int j = from; j < to && j < lin.length; j++) {
                sum += lin[j];
            }
            encoded[i] = linearToMuLaw((int) (sum / (to - from)));
        }
        return size;
    }

    /** Decodes size bytes of encoded into one frame of lin; returns the number of samples. */
    public static synchronized int decode(byte[] encoded, int size, short[] lin) {
        if (size <= 0) {
            return 0;
        }
        int n = Math.min(lin.length, FRAME_SIZE);
        for (int i = 0; i < n; i++) {
            lin[i] = (short) muLawToLinear(encoded[i * size / n]);
        }
        return n;
    }

    public static synchronized void close() {
        quality = -1;
    }

    private static byte linearToMuLaw(int sample) {
        int sign = sample < 0 ? 0x80 : 0;
        int magnitude = Math.min(Math.abs(sample), 32635) + 0x84;
        int exponent = 7;
        for (int mask = 0x4000; (magnitude & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (magnitude >> (exponent + 3)) & 0x0F;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }

    private static int muLawToLinear(byte code) {
        int u = ~code & 0xFF;
        int exponent = (u >> 4) & 0x07;
        int magnitude = (((u & 0x0F) << 3) + 0x84) << exponent;
        magnitude -= 0x84;
        return (u & 0x80) != 0 ? -magnitude : magnitude;
    }
}
