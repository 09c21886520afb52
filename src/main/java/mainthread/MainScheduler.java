/*
 * Gives one place to obtain the main-thread scheduler for observeOn calls; both methods return
 * whatever AndroidSchedulers.mainThread() returns.
 */
package mainthread;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The scheduler that runs work on the Android main thread, where views may be touched. It is
 * RxAndroid's main-thread scheduler; the tree reaches it under this one name.
 */
public final class MainScheduler {

    private MainScheduler() {
    }

    public static Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }

    /** The same as {@link #mainThread()}. */
    public static Scheduler get() {
        return mainThread();
    }
}
