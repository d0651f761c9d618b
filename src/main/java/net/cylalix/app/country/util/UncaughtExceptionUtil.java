package net.cylalix.app.country.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Test builds' crash handler: writes the stack trace of an uncaught exception to a file
 * crash_<time>.txt in the given folder, then hands the exception to the handler that was set
 * before.
 */
public class UncaughtExceptionUtil implements Thread.UncaughtExceptionHandler {
    private final String path;
    private final Thread.UncaughtExceptionHandler previous;

    public UncaughtExceptionUtil(String path) {
        this.path = path;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(path, "crash_" + time + ".txt");
        PrintWriter writer = null;
        try {
            file.getParentFile().mkdirs();
            writer = new PrintWriter(new FileWriter(file));
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
        if (previous != null && previous != this) {
            previous.uncaughtException(thread, ex);
        }
    }
}
