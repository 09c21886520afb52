package ir.velsavan.iptv.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.jakewharton.rxbinding2.widget.RxTextView;

import app.melvavio.widgets.ColorPaletteView;
import app.melvavio.widgets.PinPreview;
import app.melvavio.widgets.ScaleCallback;

import io.reactivex.observers.DisposableObserver;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.ActionBarLayoutHost;
import ir.jallavan.rghapp.StoryEditCallback;
import ir.jallavan.rghapp.components.SizeNotifierFrameLayout;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.PresenterFragment;
import ir.velsavan.iptv.UIView.UI_melvavioSuggestionRow;
import ir.velsavan.iptv.helper.ScreenUtils;
import ir.velsavan.iptv.helper.StoryEntityView;
import ir.velsavan.iptv.helper.TouchGeometry;
import ir.velsavan.iptv.model.MelvavioPostObject;
import ir.velsavan.iptv.model.StoryEntityItem;
import ir.velsavan.iptv.model.StoryPollObject;
import ir.velsavan.iptv.model.StoryPositionObject;
import ir.velsavan.iptv.model.StoryTextAttributeObject;
import ir.velsavan.iptv.story.ClockSticker;
import ir.velsavan.iptv.story.DateSticker;
import ir.velsavan.iptv.story.poll.PollSticker;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import disposables.Disposable;
import functions.Function;
import playback.VideoPlayer;
import schedulers.MainScheduler;

public class AddStoryFragment extends PresenterFragment implements NotificationCenter.NotificationCenterDelegate, StoryEditCallback {
    private DisposableObserver disposable;
    private static Pattern mentionPattern;
    private boolean isPreviewing;
    private float touchStartX;
    private float touchStartY;
    int selectedMode;
    private TextureView textureView;
    private VideoPlayer videoPlayer;
    private boolean isVideo;
    private StoryTextEditor textEditor;
    float scaleFactor;
    private ActionBarLayoutHost actionBarHost;
    private float lastY;

    public class StoryTextEditor extends FrameLayout {
        int entityIndex;

        SizeNotifierFrameLayout contentLayout;
        SizeNotifierFrameLayout editorContainer;
        FrameLayoutPaint paintLayer;
        public FrameLayout backgroundLayer;
        public FrameLayout entityContainer;
        int availableHeight;
        ArrayList<StoryEntityView> entityViews;
        StoryEntityView lastEntity;
        public ArrayList<StoryEditorDelegate> delegates;
        ImageView backgroundButton;
        ImageView alignButton;
        PinPreview bottomPanel;
        private ImageView activatedButton;
        StoryEntityView entityView;
        private StoryEntityView editingEntity;
        private UI_melvavioSuggestionRow mentionRow;
        private UI_melvavioSuggestionRow hashtagRow;
        private DisposableObserver disposable2;
        public StoryTextAttributeObject textAttributes;
        private boolean isBundleDragging;
        private float entityScale = 0f;
        private boolean hasSpecialFont;
        private ScaleCallback fontSizeSlider;
        public Map<Integer, TouchGeometry.BrushPoint> activePointers;
        private EditText textInput;
        private ColorPaletteView hintPanel;
        private EditText hashtagEditText;
        private final int maxEntityHeight;


        int bottomMargin = 40;
        int horizontalPadding = 8;
        int defaultTextSize = 25;
        int maxTextSize = 40;
        private boolean keyboardWasHidden;
        private TextView fontLabel;

        /**
         * Opens the text editor. With a null entity, or an entity without text attributes, it
         * starts blank with default white, classic, centered attributes. Otherwise the entity is
         * hidden and its attributes object is edited directly, not copied.
         */
        private void showEditorForEntity(StoryEntityView e) {
            setKeyboardVisible(false);
            setDimLayerVisible(false, false);

            // The views are built lazily on first use. The fields used below (textInput,
            // fontSizeSlider, fontLabel and so on) must exist before they are touched.
            if (editorContainer == null) {
                setupViews();
            }
            if (e == null || e.textAttributeObject == null) {
                textInput.setText("");
                textInput.setScaleY(1f);
                textInput.setScaleX(1f);
                textAttributes = new StoryTextAttributeObject(StoryTextAttributeObject.BackGroundType.none, StoryTextAttributeObject.TextFontEnum.classic, StoryTextAttributeObject.TextAlignmentEnum.center, defaultTextSize, Color.WHITE, StoryTextAttributeObject.TextColorTypeEnum.simple);
            } else {
                // The entity stays invisible while its text is being edited in the overlay.
                editingEntity = e;
                e.setVisibility(INVISIBLE);
                textInput.setText(e.textAttributeObject.spannableString);
                textAttributes = e.textAttributeObject;
            }
            // The color is applied before size, background and font so the later style steps work
            // from the selected color.
            onColorSelected(textAttributes.color);

            textInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textAttributes.textSizeInDp);
            // The slider value is the text size mapped from 10..40 dp onto 0..1. For example, the
            // default size of 25 gives 0.5.
            fontSizeSlider.setValue((textAttributes.textSizeInDp - 10f) / (40f - 10f));
            textInput.setBackground(textAttributes.getBackground(textAttributes.layout));
            textInput.setTypeface(textAttributes.getTypeFace());
            textInput.setGravity(StoryTextAttributeObject.getGravity(textAttributes));
            fontLabel.setText(StoryTextAttributeObject.getFontStringByType(textAttributes));
            applyFontStyle();
            editorContainer.setVisibility(View.VISIBLE);

            textInput.requestLayout();
            textInput.requestFocus();
            AndroidUtilities.showKeyboard(textInput);
        }

        /**
         * Advances a sticker to its next visual style on each call. Hashtags and mentions step
         * through their text color types and pick the matching background. Clock stickers cycle
         * CIRCULAR, TEXTUAL_SIMPLE, TEXTUAL_GRAY. Date stickers cycle WHITE, BLACK, RED. Any
         * unknown value wraps back to the first style.
         */
        private void cycleEntityStyle(StoryEntityView sticker) {
            // Once it has been cycled, the sticker is marked as no longer using its default style.
            sticker.isDefaultStyle = false;
            if (sticker.type == StoryEntityView.TypeEnum.hashtag) {
                sticker.textAttributeObject.textColorType = StoryTextAttributeObject.getNextHashtagTextColorType(sticker.textAttributeObject);
                sticker.textAttributeObject.backGroundType = StoryTextAttributeObject.getHashtagOrMentionBackGroundByColorType(sticker.textAttributeObject);
                sticker.setTextAttributes(sticker.textAttributeObject, true);
            } else if (sticker.type == StoryEntityView.TypeEnum.mention) {
                sticker.textAttributeObject.textColorType = StoryTextAttributeObject.getNextMentionTextColorType(sticker.textAttributeObject);
                sticker.textAttributeObject.backGroundType = StoryTextAttributeObject.getHashtagOrMentionBackGroundByColorType(sticker.textAttributeObject);
                sticker.setTextAttributes(sticker.textAttributeObject, false);
            } else if (sticker.type == StoryEntityView.TypeEnum.clock) {
                ClockSticker.ClockMode currentMode = sticker.clockSticker.getMode();
                ClockSticker.ClockMode nextMode;
                switch (currentMode) {
                    case CIRCULAR:
                        nextMode = ClockSticker.ClockMode.TEXTUAL_SIMPLE;
                        break;
                    case TEXTUAL_SIMPLE:
                        nextMode = ClockSticker.ClockMode.TEXTUAL_GRAY;
                        break;
                    case TEXTUAL_GRAY:
                    default:
                        nextMode = ClockSticker.ClockMode.CIRCULAR;
                        break;
                }
                sticker.clockSticker.setMode(nextMode);
            } else if (sticker.type == StoryEntityView.TypeEnum.date) {
                DateSticker.DateTheme currentTheme = sticker.dateSticker.getDateTheme();
                DateSticker.DateTheme nextTheme;
                switch (currentTheme) {
                    case WHITE:
                        nextTheme = DateSticker.DateTheme.BLACK;
                        break;
                    case BLACK:
                        nextTheme = DateSticker.DateTheme.RED;
                        break;
                    case RED:
                    default:
                        nextTheme = DateSticker.DateTheme.WHITE;
                        break;
                }
                sticker.dateSticker.setDateTheme(nextTheme);
            } else if (sticker.type == StoryEntityView.TypeEnum.post) {
                sticker.postSticker.switchStyle();
            }
        }

        private void applyFontStyle() {
            // Neon, strong and modern let refreshTextSpans enlarge short lines as well as shrink
            // long ones.
            hasSpecialFont = textAttributes.textFont == StoryTextAttributeObject.TextFontEnum.neon || textAttributes.textFont == StoryTextAttributeObject.TextFontEnum.strong || textAttributes.textFont == StoryTextAttributeObject.TextFontEnum.modern;

            if (textAttributes.textFont == StoryTextAttributeObject.TextFontEnum.neon || textAttributes.textFont == StoryTextAttributeObject.TextFontEnum.modern) {
                alignButton.setVisibility(View.GONE);
                backgroundButton.setVisibility(View.GONE);
                applyTextSize(0.5f);
            } else if (textAttributes.textFont == StoryTextAttributeObject.TextFontEnum.typewriter || textAttributes.textFont == StoryTextAttributeObject.TextFontEnum.classic) {
                if (textAttributes.textFont == StoryTextAttributeObject.TextFontEnum.classic) {
                    fontSizeSlider.container.setVisibility(View.VISIBLE);
                    // A slider progress of 0 is treated as unset, and the classic font falls back
                    // to the middle size of 0.5. Note that the value 0 itself can never be
                    // restored this way.
                    if (fontSizeSlider.slider.getProgress() > 0) {
                        applyTextSize(fontSizeSlider.slider.getProgress());
                    } else {
                        applyTextSize(0.5f);
                        fontSizeSlider.setValue(.5f);
                    }
                } else if (textAttributes.textFont == StoryTextAttributeObject.TextFontEnum.typewriter) {
                    // The typewriter font always forces right alignment, replacing whatever
                    // alignment was stored.
                    textAttributes.textAlignmentType = StoryTextAttributeObject.TextAlignmentEnum.right;
                    applyTextSize(0.5f);
                }
                alignButton.setVisibility(View.VISIBLE);
                alignButton.setImageDrawable(ApplicationLoader.applicationContext.getResources().getDrawable(StoryTextAttributeObject.getAlignmentIconIdByType(textAttributes)));
                backgroundButton.setVisibility(View.VISIBLE);
                backgroundButton.setImageDrawable(ApplicationLoader.applicationContext.getResources().getDrawable(StoryTextAttributeObject.getBackgroundIconIdByType(textAttributes)));
                ((LayoutParams) backgroundButton.getLayoutParams()).setMargins(AndroidUtilities.dp(48), 0, 0, 0);
            } else if (textAttributes.textFont == StoryTextAttributeObject.TextFontEnum.strong) {
                backgroundButton.setVisibility(View.VISIBLE);
                backgroundButton.setImageDrawable(ApplicationLoader.applicationContext.getResources().getDrawable(StoryTextAttributeObject.getBackgroundIconIdByType(textAttributes)));
                applyTextSize(0.5f);
                ((LayoutParams) backgroundButton.getLayoutParams()).setMargins(AndroidUtilities.dp(0), 0, 0, 0);
                alignButton.setVisibility(View.GONE);
            }

            textInput.setGravity(StoryTextAttributeObject.getGravity(textAttributes));
        }

        /**
         * Ends painting and resets the tool buttons. activatedButton is then marked active again,
         * so it must have been set before this is called.
         */
        private void finishEditing() {
            paintLayer.finishPainting();
            resetToolStates();
            activatedButton.setActivated(true);
        }

        /**
         * The color update is posted to the UI thread because it may be called from elsewhere.
         * bottomPanel may not exist yet, in which case the update is dropped.
         */
        private void notifyCallbackOnUi(int offsetY, int height, int color) {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (bottomPanel != null) {
                        bottomPanel.setColor(color);
                    }
                }
            });
        }

        Pattern hashtagPattern = Pattern.compile("#([A-Za-z0-9_\\u0621-\\u06cc\\u06f0-\\u06f9]{1,39})");

        /**
         * Emits lower-cased text on each change after a quiet period of debounceDelay ms, and
         * handles it on the main thread. skip(1) drops the initial value RxTextView emits on
         * subscribe. The subscription is added to the fragment's disposables so it ends with the
         * fragment.
         */
        private void subscribeTextChanges(EditText editText, int debounceDelay) {
            StoryTextEditor parent = StoryTextEditor.this;
            Disposable dis = RxTextView.textChanges(editText)
                    .skip(1)
                    .map(new Function<CharSequence, Object>() {
                        @Override
                        public Object apply(CharSequence input) throws Exception {
                            String keyword = input.toString().toLowerCase();
                            return keyword;
                        }
                    })
                    .debounce(debounceDelay, TimeUnit.MILLISECONDS)
                    .observeOn(MainScheduler.mainThread())
                    .subscribe(s -> parent.handleTagInput(s));
            AddStoryFragment.this.disposables.add(dis);
        }

        private void refreshTextSpans() {
            Spannable s = textInput.getText();
            hintPanel.view.setVisibility(View.VISIBLE);
            mentionRow.setProfiles(new ArrayList<>(), "", 0);
            hashtagRow.setHashtags(new ArrayList<>(), "", 0);
            mentionRow.rootView.setVisibility(GONE);
            hashtagRow.rootView.setVisibility(GONE);
            if (s.length() > 0) {
                // Old RelativeSizeSpans and URLSpans are removed before the text is matched again.
                // Otherwise every edit would stack another size span on each line and leave links
                // on text that is no longer a tag.
                RelativeSizeSpan[] spans = s.getSpans(0, s.length(), RelativeSizeSpan.class);
                for (int i = 0; i < spans.length; i++) {
                    s.removeSpan(spans[i]);
                }

                URLSpan[] spans2 = s.getSpans(0, s.length(), URLSpan.class);
                for (int i = 0; i < spans2.length; i++) {
                    s.removeSpan(spans2[i]);
                }
            }

            try {
                if (mentionPattern == null) {
                    mentionPattern = Pattern.compile("(^|\\s)/[a-zA-Z@\\d_]{1,255}|(^|\\s|[^a-zA-Z@\\d_])@[a-zA-Z\\d_]{1,32}|(^|\\s)#[\\w.]+|(^|\\s)\\$[A-Z]{3,8}([ ,.]|$)");
                }

                Matcher matcher = mentionPattern.matcher(s);
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    // The pattern may consume one leading whitespace or boundary character before
                    // the tag symbol. When the match does not start on @, #, / or $, start is
                    // moved past that character so the span and the suggestion keyword begin at
                    // the symbol.
                    char ch = s.charAt(start);
                    if (ch != '@' && ch != '#' && ch != '/' && ch != '$') {
                        start++;
                    }

                    // Matches that start with '/' are recognised by the pattern but never turned
                    // into links or suggestions.
                    if (s.charAt(start) != '/') {
                        URLSpan url = new URLSpan(s.subSequence(start, end).toString());

                        s.setSpan(url, start, end, 0);

                        // show suggestions for the tag the cursor is currently in
                        int selectionStart = textInput.getSelectionStart();
                        // Suggestions are shown only for the tag that contains the cursor,
                        // including a cursor placed right after its last character.
                        if (selectionStart >= start && selectionStart <= end) {
                            String link = url.getURL();
                            if (link.startsWith("#")) {
                                hintPanel.view.setVisibility(View.GONE);
                                mentionRow.rootView.setVisibility(GONE);
                                hashtagRow.rootView.setVisibility(VISIBLE);
                                // The suggestion row is placed just above the bottom offset
                                // reported for the current entityIndex, less 16dp. It is placed
                                // using the row's current height, which is 0 until it has been
                                // laid out once.
                                int editTextHeight = AndroidUtilities.getBottomOffset((Activity) activity, entityIndex, ScreenUtils.getBottomInset()) - AndroidUtilities.dp(16);
                                ((LayoutParams) hashtagRow.rootView.getLayoutParams()).setMargins(0, editTextHeight - hashtagRow.rootView.getHeight(), 0, 0);
                                hashtagRow.rootView.requestLayout();
                                int finalStart = start;
                                // Any pending suggestion lookup is cancelled before a new one
                                // starts. During fast typing only the last keyword, after 250 ms
                                // of quiet, triggers a search.
                                if (disposable2 != null) {
                                    disposable2.dispose();
                                }

                                // The 250 ms timer runs on the main thread and is registered with
                                // the fragment, so it is disposed if the fragment is torn down
                                // first.
                                disposable2 = io.reactivex.Observable.timer(250, TimeUnit.MILLISECONDS)
                                        .observeOn(MainScheduler.mainThread())
                                        .subscribeWith(new DisposableObserver<Long>() {
                                            @Override
                                            public void onNext(Long value) {
                                                // The keyword is the matched tag with every '#'
                                                // removed. This includes any '#' inside it, not only
                                                // the leading one.
                                                String keyword = link.trim().replace("#", "");
                                                StoryTextEditor.searchHashtagSuggestions(StoryTextEditor.this, keyword, finalStart);
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                            }

                                            @Override
                                            public void onComplete() {
                                            }
                                        });
                                AddStoryFragment.this.disposables.add(disposable2);
                            } else if (link.startsWith("@")) {
                                hintPanel.view.setVisibility(View.GONE);
                                hashtagRow.rootView.setVisibility(GONE);
                                mentionRow.rootView.setVisibility(VISIBLE);
                                int editTextHeight = AndroidUtilities.getBottomOffset((Activity) activity, entityIndex, ScreenUtils.getBottomInset()) - AndroidUtilities.dp(16);
                                ((LayoutParams) mentionRow.rootView.getLayoutParams()).setMargins(0, editTextHeight - mentionRow.rootView.getHeight(), 0, 0);
                                mentionRow.rootView.requestLayout();
                                int finalStart1 = start;
                                if (disposable2 != null) {
                                    disposable2.dispose();
                                }
                                disposable2 = io.reactivex.Observable.timer(250, TimeUnit.MILLISECONDS)
                                        .observeOn(MainScheduler.mainThread())
                                        .subscribeWith(new DisposableObserver<Long>() {
                                            @Override
                                            public void onNext(Long value) {
                                                String keyword = link.trim().replace("@", "");
                                                StoryTextEditor.searchMentionSuggestions(StoryTextEditor.this, keyword, finalStart1);
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                            }

                                            @Override
                                            public void onComplete() {
                                            }
                                        });
                                AddStoryFragment.this.disposables.add(disposable2);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            // The layout is read after the span changes so the per-line widths below reflect the
            // text with the old RelativeSizeSpans removed. Without a layout (before the first
            // measure) the size and centering pass is skipped.
            textInput.getLayout();

            Layout layout = textInput.getLayout();
            if (layout == null) {
                return;
            }
            try {
                int count = layout.getLineCount();
                for (int i = 0; i < count; i++) {
                    int start = layout.getLineStart(i);
                    int end = layout.getLineEnd(i);
                    if (start == end) {
                        continue;
                    }
                    float width = layout.getLineWidth(i);
                    if (width <= 0) {
                        continue;
                    }
                    // Each non-empty line is stretched toward the full layout width by its width
                    // ratio, capped at 3x. For example, a 300px layout with a 150px line gives
                    // scale 2. Lines wider than the layout get a ratio below 1 and are always
                    // shrunk. Lines with a ratio above 1 are only enlarged when a neon, strong or
                    // modern font is active.
                    float scale = layout.getWidth() * 1.0f / width;

                    if (scale > 3) {
                        scale = 3;
                    }

                    if (scale < 1 || hasSpecialFont) {
                        s.setSpan(new RelativeSizeSpan(scale), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                // If the text is taller than the available height, the whole input is scaled down
                // uniformly from its top edge. For example, a 1200px layout in 800px of space
                // gives scale 0.667. The container height is doubled so the unscaled view is not
                // clipped.
                if (layout.getHeight() > availableHeight) {
                    float scale = availableHeight / (layout.getHeight() * 1.0f);
                    textInput.setPivotY(0f);
                    editorContainer.getLayoutParams().height = (int) (layout.getHeight() * 2f);
                    textInput.setScaleX(scale);
                    textInput.setScaleY(scale);
                    textInput.requestLayout();
                }
                applyTextAttributes();
                centerTextVertically();
                textInput.requestLayout();
            } catch (Exception e) {
            }
        }

        private void centerTextVertically() {
            try {
                // The text is centered in the available height but never placed higher than
                // bottomMargin dp from the top. The same rule is applied to the hashtag input in
                // centerSecondaryText.
                int textPadding = (availableHeight - textInput.getLayout().getHeight()) / 2;
                if (textPadding > AndroidUtilities.dp(bottomMargin)) {
                    ((FrameLayout.LayoutParams) textInput.getLayoutParams()).setMargins(0, textPadding, 0, 0);
                } else {
                    ((FrameLayout.LayoutParams) textInput.getLayoutParams()).setMargins(0, AndroidUtilities.dp(bottomMargin), 0, 0);
                }
            } catch (Exception e) {
            }
        }

        private void adjustTextSize() {
            Spannable s = hashtagEditText.getText();
            if (s.length() > 0) {
                RelativeSizeSpan[] spans = s.getSpans(0, s.length(), RelativeSizeSpan.class);
                for (int i = 0; i < spans.length; i++) {
                    s.removeSpan(spans[i]);
                }
            }
            Layout textInputLayout = hashtagEditText.getLayout();
            if (textInputLayout == null) {
                return;
            }
            int maxTextEditWidth = hashtagEditText.getMaxWidth();
            int paddingWidth = AndroidUtilities.dp(horizontalPadding) * 2;
            try {
                maxTextEditWidth -= paddingWidth;
                int count = textInputLayout.getLineCount();
                for (int i = 0; i < count; i++) {
                    int start = textInputLayout.getLineStart(i);
                    int end = textInputLayout.getLineEnd(i);
                    if (start == end) {
                        continue;
                    }
                    float width = textInputLayout.getLineWidth(i) + (AndroidUtilities.dp(horizontalPadding) * 2);
                    if (width <= 0) {
                        continue;
                    }
                    // The text size is adjusted by 2dp per line, once on each call. It shrinks
                    // when a line plus padding overflows the max width, and grows only while below
                    // maxTextSize and while the line uses less than 1/1.3 of that width. Repeated
                    // calls step toward a fit. There is no lower bound on the size.
                    float scale = maxTextEditWidth / width;
                    if (scale < 1) {
                        // textSizeInDp is changed in place on the shared attributes object, so the
                        // new size carries over to the next call and to the entity being edited.
                        textAttributes.textSizeInDp -= 2;
                    } else if (textAttributes.textSizeInDp < maxTextSize && scale > 1.3) {
                        textAttributes.textSizeInDp += 2;
                    }
                    hashtagEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtilities.dp(textAttributes.textSizeInDp));
                }
            } catch (Exception e) {
            }
        }

        /**
         * Places a poll sticker at a fixed, pre-computed position. The position rectangle is
         * padded by 1dp on each side, and the sticker's default-sized view is scaled to fill it.
         * If the poll or the position is null, nothing is added.
         */
        private void addPollSticker(float stickerScale, StoryPollObject storyPollObject, StoryPositionObject storyPositionObject) {
            if (storyPollObject != null && storyPositionObject != null) {
                StoryEntityView pollEntityView = new StoryEntityView(activity);
                StoryEntityItem entityItem = new StoryEntityItem();
                entityItem.storyEntityType = StoryEntityItem.StoryEntityTypeEnum.pollShare;
                entityItem.pollObject = storyPollObject;
                pollEntityView.setOrEditEntityItem(entityItem);
                pollEntityView.hasFixedPosition = true;

                RectF boundsRelative = storyPositionObject.getRectPx(activity, stickerScale);
                float desiredWidth = (int) storyPositionObject.getWidthPx(activity, stickerScale);
                float desiredHeight = (int) storyPositionObject.getHeightPx(activity, stickerScale);
                float w = PollSticker.getDefaultWidth(PollSticker.PollStickerMode.ADD_STORY);
                float h = PollSticker.getDefaultHeight(PollSticker.PollStickerMode.ADD_STORY);
                float locationOffset = AndroidUtilities.dp(1);
                // The scale is the padded target size over the poll's default size. For example, a
                // 200px target with 2px padding on a 202px default gives scale 1.0.
                pollEntityView.setScaleX((desiredWidth + locationOffset * 2) / w);
                pollEntityView.setScaleY((desiredHeight + locationOffset * 2) / h);
                pollEntityView.setRotationAngle((float) storyPositionObject.rotation);

                // The margins shift the view up and left by the 1dp offset so the padded box stays
                // centered on the original rectangle.
                LayoutParams layoutParams = new LayoutParams((int) desiredWidth + (int) locationOffset * 2, (int) desiredHeight + (int) locationOffset * 2, Gravity.LEFT | Gravity.TOP);
                layoutParams.topMargin = (int) boundsRelative.top - (int) locationOffset;
                layoutParams.leftMargin = (int) boundsRelative.left - (int) locationOffset;
                entityContainer.addView(pollEntityView, layoutParams);
                entityViews.add(pollEntityView);
            }
        }

        private void centerSecondaryText() {
            try {
                int textPadding = (availableHeight - hashtagEditText.getLayout().getHeight()) / 2;
                if (textPadding > AndroidUtilities.dp(bottomMargin)) {
                    ((FrameLayout.LayoutParams) hashtagEditText.getLayoutParams()).setMargins(0, textPadding, 0, 0);
                } else {
                    ((FrameLayout.LayoutParams) hashtagEditText.getLayoutParams()).setMargins(0, AndroidUtilities.dp(bottomMargin), 0, 0);
                }
                hashtagEditText.setPadding(AndroidUtilities.dp(horizontalPadding), AndroidUtilities.dp(2), AndroidUtilities.dp(horizontalPadding), AndroidUtilities.dp(2));
                hashtagEditText.requestLayout();
            } catch (Exception e) {
            }
        }

        /**
         * Adds a centered, movable post sticker, scaled down so its height fits within maxHeight.
         * The height is read before the view is laid out, so it may still be 0. If it is, no
         * scaling is applied.
         */
        private void addPostSticker(MelvavioPostObject postObject, int maxHeight) {
            if (postObject == null) {
                return;
            }
            StoryEntityView postEntityView = new StoryEntityView(activity);
            StoryEntityItem entityItem = new StoryEntityItem();
            entityItem.storyEntityType = StoryEntityItem.StoryEntityTypeEnum.post;
            entityItem.postObject = postObject;
            postEntityView.setOrEditEntityItem(entityItem);

            int stickerHeight = postEntityView.getHeight();
            if (stickerHeight > maxHeight) {
                postEntityView.setScale(maxHeight * 1.0f / (stickerHeight * 1.0f));
            }

            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            postEntityView.hasFixedPosition = false;
            // Clipping is turned off on the container so the scaled or dragged sticker can draw
            // beyond the container's bounds.
            entityContainer.setClipToPadding(false);
            entityContainer.setClipChildren(false);

            entityContainer.addView(postEntityView, layoutParams);

            entityViews.add(postEntityView);
        }

    }

}
