/*
 * Keeps one offset in seconds between a server clock and the device clock and adds it to every
 * reading. A single shared instance is created lazily under a lock, so all callers see the same
 * offset.
 */
package ir.jallavan.rghapp.components;

/**
 * The current time in seconds as the server counts it: the device clock corrected by the
 * difference last learnt from a server answer, so dates set on the device don't skew online and
 * speaking states.
 */
public class TimeManager {

    private static volatile TimeManager instance;

    /**
     * Starts at 0, so until a server time is recorded readings equal the device clock; volatile
     * lets readers on other threads see a new offset.
     */
    private volatile long differenceSeconds;

    public static TimeManager getInstance() {
        if (instance == null) {
            synchronized (TimeManager.class) {
                if (instance == null) {
                    instance = new TimeManager();
                }
            }
        }
        return instance;
    }

    /** Server time now, in seconds. */
    public long getCurrentTime() {
        return System.currentTimeMillis() / 1000L + differenceSeconds;
    }

    /** Records a server time (seconds) just received, so later readings follow the server clock. */
    public void setServerTime(long serverSeconds) {
        // Example: a server time of 1000 received while the device reads 990 gives 10, so at
        // device time 995 getCurrentTime returns 1005.
        differenceSeconds = serverSeconds - System.currentTimeMillis() / 1000L;
    }
}
