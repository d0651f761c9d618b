/*
 * Hands out unique message ids as a long or a string from one shared, atomically incremented
 * counter.
 */
package net.cylalix.app.country.im;

import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public class MessageIdHelper {
    /**
     * Starts at a random long seeded from nanoTime, so ids differ across runs; each call adds 1
     * and wraps from Long.MAX_VALUE to Long.MIN_VALUE.
     */
    private AtomicLong counter = new AtomicLong(new Random(System.nanoTime()).nextLong());

    private MessageIdHelper() {

    }

    /**
     * The JVM creates INSTANCE once, on first use of getMe(), without explicit locking.
     */
    private static class MessageIdHelperHolder {
        public final static MessageIdHelper INSTANCE = new MessageIdHelper();
    }

    public static MessageIdHelper getMe() {
        return MessageIdHelperHolder.INSTANCE;
    }

    public String getStringId() {
        long id = counter.incrementAndGet();
        return String.valueOf(id);
    }

    public long getLongId() {
        return counter.incrementAndGet();
    }
}
