/*
 * Wraps a Runnable so it can be run through execute at most once, and lets the owner check with
 * isExecuted whether it has run.
 */
package ir.jallavan.rghapp.melvavioPostSlider;

/**
 * A piece of work queued until the melvavio screens are ready for it (MelvavioDataManager keeps
 * the queue and runs each task once with execute).
 */
public class PendingTask {

    private final Runnable action;
    private boolean executed;

    public PendingTask(Runnable action) {
        this.action = action;
    }

    /** Runs the task; a task runs at most once. */
    public void execute() {
        if (executed) {
            return;
        }
        // The flag is set before the action runs, so a nested execute call from inside the action,
        // or an exception thrown by it, still leaves the task marked as run and never runs it
        // twice.
        executed = true;
        if (action != null) {
            action.run();
        }
    }

    public boolean isExecuted() {
        return executed;
    }
}
