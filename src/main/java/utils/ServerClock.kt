/*
 * Keeps one process-wide offset between server time and device time; update writes it and
 * currentMillis adds it to the device clock.
 */
package utils

/**
 * The server's notion of now, for countdowns to server-given end times: the device clock
 * corrected by the offset last learnt from a server reply (0 until one is known).
 */
object ServerClock {

    @Volatile
    private var offsetMillis: Long = 0

    /** Records the server's time from a reply, so later readings follow the server's clock. */
    @JvmStatic
    fun update(serverMillis: Long) {
        // If a reply says 1,000,500 while the device reads 1,000,000, the offset becomes 500 and
        // later readings run 500 ms ahead; volatile makes the write visible to other threads.
        offsetMillis = serverMillis - System.currentTimeMillis()
    }

    @JvmStatic
    fun currentMillis(): Long = System.currentTimeMillis() + offsetMillis
}
