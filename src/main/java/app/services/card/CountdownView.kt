/*
 * Shows a countdown to an end time, either as one line of colon-separated fields (viewType 0) or
 * as four value columns, each with a label under it and colons between them. buildViews runs once
 * from init; it creates the value TextViews and stores them by field index in timerDisplays, and
 * setData writes a split duration into them by that key. setRemainingTime measures the remaining
 * millis against ServerClock and shows the value at once. It then starts an RxJava one-second
 * interval, observed on the Android main thread, that recomputes and rewrites the value until the
 * end time passes.
 */
package app.services.card

import android.content.Context
import android.graphics.Color
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.melvavio.main.R
import io.reactivex.Observable
import ir.jallavan.rghapp.ThemeUtils
import ir.jallavan.ui.Components.LayoutHelper
import utils.DateUtils
import utils.ServerClock
import java.util.concurrent.TimeUnit

/**
 * Countdown view that shows the remaining time either as a single text
 * (view type 0) or as one labeled display per time field.
 */
class CountdownView(context: Context, val viewType: Int) :
    LinearLayout(context) {
    /**
     * Value TextViews by field index: only key 0 for viewType 0, keys 0 to 3 otherwise. It is
     * assigned in buildViews from init, so it is set before any other method can run.
     */
    private lateinit var timerDisplays: SparseArray<TextView>
    /**
     * The current countdown, or the last one disposed. It is not cleared after dispose, and
     * disposing it again has no effect.
     */
    private var timerSubscription: io.reactivex.observers.DisposableObserver<Long>? = null

    init {
        buildViews()
    }

    private fun buildViews() {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER

        if (viewType == 0) {
            // Single display for the plain format
            timerDisplays = SparseArray(1)
            val timerDisplay = TextView(context).apply {
                typeface = ThemeUtils.getDefaultTypeface()
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.svc_timer_font_size)
                )
                setTextColor(ContextCompat.getColor(context, R.color.timer_color))
            }
            timerDisplays.put(0, timerDisplay)
            addView(timerDisplay, LayoutHelper.createLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ))
        } else {
            // One display with a label below it for each time field
            timerDisplays = SparseArray(4)
            // Label i is read for column i, so the array needs at least four entries.
            val labels = resources.getStringArray(R.array.time_label)
            for (i in 0..3) {
                val v = LinearLayout(context).apply {
                    orientation = VERTICAL
                }

                val timerDisplay = TextView(context).apply {
                    typeface = ThemeUtils.getAccentTypeface()
                    setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.svc_timer_with_label_font_size)
                    )
                    gravity = Gravity.CENTER
                    setTextColor(ContextCompat.getColor(context, R.color.white))
                }
                // Only the value TextView goes into timerDisplays, so setTextSize and setColors
                // never restyle the labels or separators.
                v.addView(timerDisplay, LayoutHelper.createLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ))
                timerDisplays.put(i, timerDisplay)

                val targetTextLabel = TextView(context).apply {
                    text = labels[i]
                    typeface = ThemeUtils.getDefaultTypeface()
                    gravity = Gravity.CENTER
                    setTextColor(ContextCompat.getColor(context, R.color.white))
                }
                LayoutHelper.createLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
                v.addView(targetTextLabel, LayoutHelper.createLayout(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 8f, 0f, 8f, 0f
                ))
                addView(v, LayoutHelper.createLayout(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ))

                // Separators follow columns 0, 1 and 2 only, which gives value : value : value :
                // value.
                if (i != 3) {
                    val view = TextView(context).apply {
                        text = ":"
                        gravity = Gravity.CENTER
                        typeface = ThemeUtils.getDefaultTypeface()
                        setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            resources.getDimension(R.dimen.svc_timer_with_label_font_size)
                        )
                        setTextColor(ContextCompat.getColor(context, R.color.white))
                    }
                    addView(view, LayoutHelper.createLayout(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    ))
                }
            }
        }
    }

    /**
     * For viewType 0 the last element of the split is removed and the rest fill the three
     * placeholders in order. Otherwise display i shows element i, so the split must hold at least
     * four elements.
     */
    fun setData(timeMillis: Long) {
        val duration = DateUtils.splitDuration(timeMillis)

        if (viewType == 0) {
            duration.removeAt(duration.size - 1)

            timerDisplays[0].text = String.format(
                " %s : %s : %s ",
                *duration.toTypedArray<Any>()
            )
        } else {
            for (i in 0..<timerDisplays.size()) {
                val key = timerDisplays.keyAt(i)
                val target = timerDisplays.valueAt(i)
                target.text = duration[key]
            }
        }
    }

    /**
     * Remaining time until the given end time.
     */
    fun getRemainingMillis(endTimeMillis: Long): Long {
        // Positive while the end is ahead, zero or negative once it is reached; for an end 5000 ms
        // past the current server time this returns 5000.
        return endTimeMillis - ServerClock.currentMillis()
    }

    fun cancelTimer() {
        // Stops further updates, and the last value written stays on screen.
        timerSubscription?.dispose()
    }

    /**
     * A null or already-passed end time shows zero and starts no timer. A timer left from an
     * earlier call is disposed first on every path, so repeated calls never leave two timers
     * writing to the same views.
     */
    fun setRemainingTime(endTimeMillis: Long?) {
        timerSubscription?.dispose()
        if (endTimeMillis == null) {
            setData(0)
            return
        }

        // Calculate initial remaining time
        val millisUntilFinished = getRemainingMillis(endTimeMillis)
        // Exactly zero passes this check, so zero is shown and a timer starts whose first tick
        // disposes it.
        if (millisUntilFinished < 0) {
            setData(0)
            return
        }

        // Display initial value without waiting for the first tick.
        setData(millisUntilFinished)

        // interval waits one full period before its first emission, which is why the first value
        // is written above. observeOn moves each tick onto the main thread, so setData touches the
        // views only there.
        timerSubscription = Observable.interval(
            1,
            TimeUnit.SECONDS
        )
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeWith(object : io.reactivex.observers.DisposableObserver<Long>() {
                override fun onNext(t: Long) {
                    tick(t)
                }

                override fun onError(e: Throwable) {
                    dispose()
                }

                override fun onComplete() {
                    dispose()
                }

                // Recomputes from the clock on each tick instead of counting ticks, so a late tick
                // never shifts the value. With an end 2500 ms ahead, ticks at about 1 s and 2 s
                // show about 1500 and 500, and the tick at about 3 s sees -500 and disposes.
                fun tick(tick: Long) {
                    val currentRemainingMillis = getRemainingMillis(endTimeMillis)
                    if (currentRemainingMillis > 0) {
                        setData(currentRemainingMillis)
                    } else {
                        dispose()
                    }
                }
            })
    }

    /**
     * size is in scale-independent pixels, the unit of TextView.setTextSize(float); null leaves
     * the sizes as they are.
     */
    fun setTextSize(size: Int?) {
        if (size != null) {
            for (i in 0..<timerDisplays.size()) {
                val key = timerDisplays.keyAt(i)
                val target = timerDisplays.valueAt(i)
                target.setTextSize(size.toFloat())
            }
        }
    }


    /**
     * color goes through Color.parseColor, which throws IllegalArgumentException on text it cannot
     * parse; null leaves the colors unchanged.
     */
    fun setColors(color: String?) {
        if (color != null) {
            for (i in 0..<timerDisplays.size()) {
                val key = timerDisplays.keyAt(i)
                val target = timerDisplays.valueAt(i)
                target.setTextColor(Color.parseColor(color))
            }
        }
    }

    interface CountdownListener {
        fun onFinished()
        fun setRemainingTime(remainingTime: Long?)
    }

    companion object
}
