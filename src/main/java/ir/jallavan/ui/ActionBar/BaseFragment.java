/*
 * Maps the host's screen callbacks onto an androidx LifecycleRegistry and owns one ViewModelStore
 * per screen. onFragmentCreate moves the lifecycle to CREATED. The first onResume after a view
 * exists calls onViewCreated and then moves to RESUMED. onPause steps back to STARTED, and
 * onFragmentDestroy moves to DESTROYED and clears the ViewModels. getViewLifecycleOwner returns
 * the screen itself, so observers registered against the view follow the screen's own states.
 */
package ir.jallavan.ui.ActionBar;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * The screen base of the Kotlin screens (home page, video on demand): an ActionBarHost that is
 * also a LifecycleOwner and ViewModelStoreOwner, so those screens can hold ViewModels and observe
 * LiveData. The lifecycle follows the host's calls (create, resume, pause, destroy), and
 * onViewCreated runs once, on the first resume after createView built the view.
 */
public class BaseFragment extends ActionBarHost implements LifecycleOwner, ViewModelStoreOwner {

    /**
     * Changes state only through the overrides below.
     */
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private final ViewModelStore viewModelStore = new ViewModelStore();
    private boolean viewCreated;
    private boolean persistent;
    /** Height of a sheet-like screen in pixels; 0 means full height. */
    protected float sheetHeight;
    /** Whether the screen draws its own background (the host then adds none). */
    protected boolean hasOwnBackground;
    protected ActionBarAnimationType openAnimationType = ActionBarAnimationType.ZTU;
    protected ActionBarAnimationType closeAnimationType = ActionBarAnimationType.UTZ;

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @NonNull
    @Override
    public ViewModelStore getViewModelStore() {
        return viewModelStore;
    }

    /** The screen's view has no lifecycle of its own: it lives as long as the screen. */
    public LifecycleOwner getViewLifecycleOwner() {
        return this;
    }

    @Override
    public boolean onFragmentCreate() {
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        return super.onFragmentCreate();
    }

    /** Called once after createView, before the screen is first shown. */
    public void onViewCreated() {
    }

    /** Called when the screen has finished opening; this base does nothing. */
    public void onBecomeFullyVisible() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // If createView has not produced a view yet, onViewCreated waits for a later resume; the
        // flag makes it run only once.
        if (!viewCreated && fragmentView != null) {
            viewCreated = true;
            onViewCreated();
        }
        // From CREATED the registry passes through STARTED, so observers receive ON_START and then
        // ON_RESUME.
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The guard stops a screen that never reached STARTED from being moved up to it, which
        // would wrongly fire ON_START on a pause.
        if (lifecycleRegistry.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
        }
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // A screen whose onFragmentCreate never ran is not moved to DESTROYED.
        if (lifecycleRegistry.getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        }
        // The ViewModels are cleared after the lifecycle has reported DESTROYED.
        viewModelStore.clear();
    }

    /** A persistent screen is kept with its loaded content when the host rebuilds its stack. */
    public void setPersistent(boolean value) {
        persistent = value;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public boolean isSwipeBackEnabled() {
        return swipeBackEnabled;
    }

    /** Back was pressed: true lets the host close the screen (the Kotlin screens' name for it). */
    public boolean onBackPressed2() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Routes back presses to onBackPressed2, so the Kotlin screens override one method; the
        // default of true lets the host close the screen.
        return onBackPressed2();
    }
}
