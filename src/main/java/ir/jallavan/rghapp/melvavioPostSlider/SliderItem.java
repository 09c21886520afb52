/*
 * Wraps an RxJava Disposable with a one-way cancelled flag, so cancelling twice is harmless and
 * the outcome can be checked later.
 */
package ir.jallavan.rghapp.melvavioPostSlider;

import io.reactivex.disposables.Disposable;

/**
 * A post-slider media load that has been started but may still be cancelled: screens that leave
 * drain MelvavioDataManager's queue of these and cancel each one.
 */
public class SliderItem {

    private final Disposable load;
    private boolean cancelled;

    public SliderItem(Disposable load) {
        this.load = load;
    }

    /** Stops the load; later calls do nothing. */
    public void cancel() {
        if (cancelled) {
            return;
        }
        // The flag is set before disposing, so isCancelled reports true even when load is null or
        // had already been disposed.
        cancelled = true;
        if (load != null && !load.isDisposed()) {
            load.dispose();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
