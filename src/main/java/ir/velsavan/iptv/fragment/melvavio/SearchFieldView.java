/*
 * Wraps a single-line EditText styled for search and turns its edits into calls on a
 * SearchListener. Every text change is pushed into a PublishSubject. The constructor subscribes
 * that subject either through a 300 ms debounce with duplicate suppression (TYPE_SEARCH) or
 * directly (any other type), and adds the subscription to the caller's CompositeDisposable. The
 * keyboard's search key bypasses the subject and reports the current text straight away.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.LayoutHelper;
import localization.StringResources;

/**
 * The search box that photo-network screens put in their action bar. Typing is reported to the
 * listener once the text has rested for a moment (TYPE_SEARCH), so each pause sends one query;
 * the subscription lives in the screen's disposables and ends with the screen.
 */
public class SearchFieldView extends FrameLayout {

    /** Report the text after typing pauses for 300 ms. */
    public static final int TYPE_SEARCH = 0;
    /** Report the text at once on every change. */
    public static final int TYPE_INSTANT = 1;

    /** Receives the text to search for. */
    public interface SearchListener {
        void onSearch(String text);
    }

    public final EditText editText;
    /**
     * Fed by afterTextChanged with the full text after each edit. It is private and gets exactly
     * one subscriber, created in the constructor, so clearing the screen's disposables stops every
     * debounced or instant report.
     */
    private final PublishSubject<String> changes = PublishSubject.create();

    public SearchFieldView(Context context, CompositeDisposable disposables, int type, final SearchListener listener) {
        super(context);
        editText = new EditText(context);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        editText.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        editText.setHintTextColor(ThemeUtils.getColor("windowBackgroundWhiteGrayText"));
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setBackground(null);
        // Aligns the text to the reading side chosen by StringResources.isRTL, not by the view's
        // layout direction.
        editText.setGravity((StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        addView(editText, LayoutHelper.createFrame(-1, -1));

        if (type == TYPE_SEARCH) {
            // debounce emits only after 300 ms with no new text, and it does so off the main
            // thread, hence observeOn before calling the listener. distinctUntilChanged then drops
            // a value equal to the last one sent: after "ab" has been sent, deleting and retyping
            // the "b" within one pause yields "ab" again, which is dropped.
            disposables.add(changes.debounce(300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(listener::onSearch));
        } else {
            // Any type other than TYPE_SEARCH reports every edit, including the empty text left
            // after clearing, on the thread that fired the TextWatcher.
            disposables.add(changes.subscribe(listener::onSearch));
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sends the whole current text rather than the changed range, so subscribers never
                // need to track individual edits.
                changes.onNext(s.toString());
            }
        });
        editText.setOnEditorActionListener((v, actionId, event) -> {
            // Pressing the keyboard's search key reports the text at once, outside the subject, so
            // it is neither delayed nor checked against the last debounced value. Returning true
            // consumes the action.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                listener.onSearch(getText());
                return true;
            }
            return false;
        });
    }

    /** The text typed so far. */
    public String getText() {
        return editText.getText().toString();
    }
}
