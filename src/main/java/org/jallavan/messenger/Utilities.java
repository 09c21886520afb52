/*
 * Holds a static single-threaded job queue and two stateless helpers: MD5 hex digests and a check
 * of the device's ABI list. The queue's thread is created on the first post and runs jobs strictly
 * in posting order.
 */
package org.jallavan.messenger;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A shared background queue for short jobs that must stay off the main thread (content-provider
 * registration and the like), and the MD5 digest used to check the app's signature.
 */
public class Utilities {

    /** The app's general background queue; jobs run one after another. */
    public static final DispatchQueue globalQueue = new DispatchQueue("globalQueue");

    /** Lower-case hex MD5 of the text's UTF-8 bytes, or null when the text is null. */
    public static String MD5(String text) {
        if (text == null) {
            return null;
        }
        try {
            // MD5 must be present on every Java platform, so the catch returns null only on an
            // unexpected failure.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first, and masking with 0xf drops
                // the sign. For example, byte -85 (0xAB) gives a then b.
                builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return builder.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** One named background thread that runs posted jobs in order. */
    public static class DispatchQueue {

        private final ExecutorService executor;

        public DispatchQueue(final String name) {
            executor = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, name);
                // A daemon thread does not keep the JVM alive at exit, so jobs still pending then
                // are abandoned.
                thread.setDaemon(true);
                return thread;
            });
        }

        /** Queues the job. */
        public void postRunnable(Runnable runnable) {
            executor.execute(runnable);
        }
    }

    /** Whether this device's CPU can run calls: the call engine needs a 64-bit or ARMv7/x86 ABI. */
    public static boolean cpuSupportCallService() {
        for (String abi : android.os.Build.SUPPORTED_ABIS) {
            // The x86 prefix matches x86_64 as well; a device listing only armeabi gets false.
            if (abi.startsWith("arm64") || abi.startsWith("armeabi-v7a") || abi.startsWith("x86")) {
                return true;
            }
        }
        return false;
    }
}
