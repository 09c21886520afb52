/*
 * Immutable holder that pairs a value with a time and a TimeUnit. Equality and hashing both use
 * all three fields. The constructor rejects a null unit but accepts a null value.
 */
package app.rx;

import java.util.concurrent.TimeUnit;

public final class Timed<T>
{
    final T value;
    final long time;
    final TimeUnit unit;

    public Timed(T value, long time, TimeUnit unit)
    {
        this.value = value;
        this.time = time;
        // ObjectHelper.requireNonNull throws NullPointerException with the message "unit is null"
        // when no unit is given; value and time are stored unchecked.
        this.unit = io.reactivex.internal.functions.ObjectHelper.requireNonNull(unit, "unit is null");
    }

    public long getTime()
    {
        return this.time;
    }

    public T getValue()
    {
        return this.value;
    }

    @Override
    public boolean equals(Object other)
    {
        boolean result;
        // Values compare through ObjectHelper.equals, which treats two nulls as equal. A non-Timed
        // argument, null included, yields false.
        if ((other instanceof Timed))
        {
            Timed otherTimed = (Timed) other;
            boolean valuesEqual = io.reactivex.internal.functions.ObjectHelper.equals(this.value, otherTimed.value);
            result = false;
            if (valuesEqual) {
                if ((this.time == otherTimed.time) && (io.reactivex.internal.functions.ObjectHelper.equals(this.unit, otherTimed.unit))) {
                    result = true;
                } else {
                    result = false;
                }
            }
        }
        else
        {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode()
    {
        int valueHash = (this.value != null ? this.value.hashCode() : 0);
        long l = this.time;
        // Example: a null value with time 5 gives (0*31 + (5 ^ 0))*31, that is 155, plus the
        // unit's hash.
        return (valueHash * 31 + (int) (l ^ l >>> 31)) * 31 + this.unit.hashCode();
    }

    @Override
    public String toString()
    {
        return "Timed[time=" + this.time + ", unit=" + this.unit + ", value=" + this.value + "]";
    }
}
