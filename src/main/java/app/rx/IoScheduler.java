package app.rx;

import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.Scheduler;

import java.util.concurrent.Callable;

/**
 * Holds the three shared schedulers, each set once in the static block below.
 */
public final class IoScheduler
{
    static final Scheduler singleScheduler;
    static final Scheduler ioScheduler;
    static final Scheduler trampolineScheduler;

    public static Scheduler singleScheduler()
    {
        return RxJavaPlugins.onSingleScheduler(IoScheduler.singleScheduler);
    }

    public static Scheduler ioScheduler()
    {
        return RxJavaPlugins.onIoScheduler(IoScheduler.ioScheduler);
    }

    /** The same as {@link #ioScheduler()}. */
    public static Scheduler io()
    {
        return ioScheduler();
    }

    /** The computation scheduler, which the static block builds but keeps no field for. */
    public static Scheduler computation()
    {
        return RxJavaPlugins.onComputationScheduler(ComputationHolder.scheduler);
    }

    /**
     * Returned as stored, without passing through RxJavaPlugins as the other two getters do.
     */
    public static Scheduler trampolineScheduler()
    {
        return IoScheduler.trampolineScheduler;
    }

    /**
     * Runs once, on first use of the class. Each final field is assigned only here, and RxJavaPlugins.initComputationScheduler
     * is called before any field is set.
     */
    static
    {
        RxJavaPlugins.initComputationScheduler(new ComputationSupplier());
        singleScheduler = RxJavaPlugins.initSingleScheduler(new SingleSupplier());
        ioScheduler = RxJavaPlugins.initIoScheduler(new IoSupplier());
        // Comes from TrampolineScheduler.instance(), not from TrampolineHolder; TrampolineSupplier is only handed to
        // RxJavaPlugins.initNewThreadScheduler.
        trampolineScheduler = TrampolineScheduler.instance();
        RxJavaPlugins.initNewThreadScheduler(new TrampolineSupplier());
    }

    static final class SingleSupplier implements Callable<Scheduler>
    {
        @Override
        public Scheduler call() throws Exception
        {
            return IoScheduler.SingleHolder.scheduler;
        }
    }

    static final class ComputationSupplier implements Callable<Scheduler>
    {
        @Override
        public Scheduler call() throws Exception
        {
            return ComputationHolder.scheduler;
        }
    }

    static final class TrampolineSupplier implements Callable<Scheduler>
    {
        @Override
        public Scheduler call() throws Exception
        {
            return TrampolineHolder.scheduler;
        }
    }

    static final class IoSupplier implements Callable<Scheduler>
    {
        @Override
        public Scheduler call() throws Exception
        {
            return IoHolder.scheduler;
        }
    }

    /**
     * Each holder is its own nested class, so its scheduler is built only when the matching
     * supplier is first called.
     */
    static final class TrampolineHolder
    {
        static final Scheduler scheduler = new NewThreadScheduler();
    }

    static final class IoHolder
    {
        static final Scheduler scheduler = new io.reactivex.internal.schedulers.IoScheduler();
    }

    static final class SingleHolder
    {
        static final Scheduler scheduler = new SingleScheduler();
    }

    static final class ComputationHolder
    {
        static final Scheduler scheduler = new ComputationScheduler();
    }
}
