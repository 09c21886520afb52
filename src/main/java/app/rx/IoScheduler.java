package app.rx;

import b2.m_2;
import b2.n_2;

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
        return g2.a_2.r(IoScheduler.singleScheduler);
    }

    public static Scheduler ioScheduler()
    {
        return g2.a_2.t(IoScheduler.ioScheduler);
    }

    /**
     * Returned as stored, without passing through g2.a_2 as the other two getters do.
     */
    public static Scheduler trampolineScheduler()
    {
        return IoScheduler.trampolineScheduler;
    }

    /**
     * Runs once, on first use of the class. Each final field is assigned only here, and g2.a_2.h
     * is called before any field is set.
     */
    static
    {
        g2.a_2.h(new ComputationSupplier());
        singleScheduler = g2.a_2.e(new SingleSupplier());
        ioScheduler = g2.a_2.f(new IoSupplier());
        // Comes from n_2.f(), not from TrampolineHolder; TrampolineSupplier is only handed to
        // g2.a_2.g.
        trampolineScheduler = n_2.f();
        g2.a_2.g(new TrampolineSupplier());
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
        static final Scheduler scheduler = new b2.e_2();
    }

    static final class IoHolder
    {
        static final Scheduler scheduler = new b2.d_2();
    }

    static final class SingleHolder
    {
        static final Scheduler scheduler = new b2.b_2();
    }

    static final class ComputationHolder
    {
        static final Scheduler scheduler = new m_2();
    }
}
