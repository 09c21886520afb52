package ir.velsavan.iptv.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.observers.c_2;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.components.SizeNotifierFrameLayout;
import ir.jallavan.rghapp.melvavioPostSlider.PendingTask;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.PresenterFragment;
import ir.velsavan.iptv.UIView.UI_melvavioSuggestionRow;
import ir.velsavan.iptv.fragment.melvavio.MelvavioEntityController;
import ir.velsavan.iptv.helper.InputFilterHelper;
import ir.velsavan.iptv.helper.StoryEntityView;
import ir.velsavan.iptv.model.StoryTextAttributeObject;
import ir.velsavan.iptv.model.WidgetStoryObject;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class AddStoryFragment extends PresenterFragment implements NotificationCenter.NotificationDelegate, ir.jallavan.rghapp.StoryEditCallback {
    private WidgetStoryObject widgetObject;
    private boolean glScenesInitiated;
    private ir.jallavan.rghapp.melvavioPostSlider.PostSliderView glRenderer;
    private Bitmap backgroundBitmap = null;
    private c_2 disposable;
    private PendingTask videoPlayer;
    private media.MediaController mediaController;
    private float defaultScaleWidth;
    int isPinkTheme;
    private int pendingAction = 0;
    private AddStoryMediaType mediaType;

    public class StoryTextEditor extends FrameLayout {

        public StoryTextAttributeObject textAttributes;
        StoryEntityView entityView;
        StoryEntityView lastEntity;
        ImageView backgroundButton;
        int availableHeight;
        public ArrayList<StoryEditorDelegate> delegates;
        private UI_melvavioSuggestionRow suggestionRow;
        public MelvavioEntityController entityController;
        SizeNotifierFrameLayout keyboardLayout;
        SizeNotifierFrameLayout contentLayout;
        ArrayList<StoryEntityView> entityViews;
        public FrameLayout dimLayer;
        Pattern hashtagPattern = Pattern.compile("#([A-Za-z0-9_\\u0621-\\u06cc\\u06f0-\\u06f9]{1,39})");
        int borderWidth = AndroidUtilities.dp(2.0F);
        public FrameLayout entityContainer;
        private float entityScale = 0.0F;
        int bottomMargin = 40;
        int horizontalPadding = 8;
        int maxTextSize = 40;
        private app.melvavio.widgets.ScaleCallback fontPicker;
        private final int paletteDefaultColor;
        private TextView counterView;
        private c_2 disposable;
        private EditText hashtagEditText;
        private UI_melvavioSuggestionRow hashtagRowPrimary;
        private UI_melvavioSuggestionRow mentionRow;
        private boolean alignmentChanged;
        private boolean backgroundChanged;
        private boolean drawingMode;
        private TextWatcher hashtagWatcher;
        private StoryEntityView editingEntity;


        @SuppressLint("WrongConstant")
        private void setupEditor() {
            // Nothing is built without a current activity, and every view below needs it as its
            // context.
            if (ApplicationLoader.mainActivity == null) {
                return;
            }
            keyboardLayout = new SizeNotifierFrameLayout(ApplicationLoader.mainActivity);
            keyboardLayout.setBackgroundColor(0x8A000000);
            // The empty click listener consumes taps on the dimmed overlay so they do not reach
            // the views below it.
            keyboardLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            addView(keyboardLayout, ir.jallavan.ui.Components.LayoutHelper.createFrame(-1, -1));
            keyboardLayout.setPadding(0, AndroidUtilities.statusBarHeight / 2, 0, 0);

            // The panel width is the computed available width minus 56, and it bounds the field's
            // maximum width after removing padding on both sides.
            int panelHeight = ir.velsavan.iptv.helper.ScreenUtils.computeAvailableWidth(ApplicationLoader.mainActivity, paletteDefaultColor) - 56;


            hashtagRowPrimary = new UI_melvavioSuggestionRow();
            hashtagRowPrimary.createView(ApplicationLoader.mainActivity, new UI_melvavioSuggestionRow.OnSuggestionSelectedListener() {
                @Override
                public void onSuggestionSelected(String value, String type, int index) {
                    hashtagEditText.setText(value);
                    try {
                        hashtagEditText.setSelection(hashtagEditText.getText().toString().length());
                    } catch (Exception e) {
                    }
                }
            }, UI_melvavioSuggestionRow.SuggestionTypeEnum.hashtag);
            keyboardLayout.addView(hashtagRowPrimary.rootView, ir.jallavan.ui.Components.LayoutHelper.createFrame(-1, hashtagRowPrimary.itemHeight, Gravity.TOP));


            suggestionRow = new UI_melvavioSuggestionRow();
            suggestionRow.createView(ApplicationLoader.mainActivity, new UI_melvavioSuggestionRow.OnSuggestionSelectedListener() {
                @Override
                public void onSuggestionSelected(String value, String type, int index) {
                    hashtagEditText.setText(value);
                    try {
                        hashtagEditText.setSelection(hashtagEditText.getText().toString().length());
                    } catch (Exception e) {
                    }
                }
            }, UI_melvavioSuggestionRow.SuggestionTypeEnum.mention);
            keyboardLayout.addView(suggestionRow.rootView, ir.jallavan.ui.Components.LayoutHelper.createFrame(-1, suggestionRow.itemHeight, Gravity.TOP));

            availableHeight = AndroidUtilities.dp(200.0F);
            textAttributes = new StoryTextAttributeObject(StoryTextAttributeObject.BackGroundType.rounded, StoryTextAttributeObject.TextFontEnum.classic, StoryTextAttributeObject.TextAlignmentEnum.center, maxTextSize, Color.WHITE, StoryTextAttributeObject.TextColorTypeEnum.twoColorPink);
            hashtagEditText = new EditText(ApplicationLoader.mainActivity);
            hashtagEditText.setPadding(AndroidUtilities.dp(horizontalPadding), AndroidUtilities.dp(2.0F), AndroidUtilities.dp(horizontalPadding), AndroidUtilities.dp(2.0F));
            // Only the first filter from the helper is kept here. Neither it nor filterHashtag is
            // installed in the lines shown.
            InputFilter filter = InputFilterHelper.createFilters(40, 1, hashtagEditText)[0];
            InputFilter filterHashtag = (new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Characters outside Latin letters, digits, underscore and the Arabic-script
                    // ranges of hashtagPattern are stripped, and the result is upper-cased on
                    // return.
                    if (source != null) {
                        if (!hashtagPattern.toString().matches(source.toString().toLowerCase()))
                            source = source.toString().replaceAll("[^A-Za-z0-9_\\u0621-\\u06cc\\u06f0-\\u06f9]", "");

                        String prefix;
                        // drawingMode picks the hashtag prefix; otherwise the field edits a
                        // mention. The watcher and the hints use the same rule.
                        if (drawingMode)
                            prefix = "#";
                        else
                            prefix = "@";


                        // The prefix is added only when the field is empty, so it is inserted once
                        // at the start and never in the middle of text.
                        if (dest.length() <= 0 && source.length() > 0 && !source.toString().startsWith(prefix)) {
                            source = prefix + source.toString();
                        }

                        return source.toString().toUpperCase();
                    }
                    // A null source yields an empty replacement, which drops that input.
                    return "";
                }
            });
            hashtagEditText.setSingleLine(true);
            hashtagEditText.setMaxWidth(AndroidUtilities.dp(panelHeight) - AndroidUtilities.dp(horizontalPadding) * 2);
            hashtagEditText.setGravity(StoryTextAttributeObject.getGravity(textAttributes));
            hashtagEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textAttributes.textSizeInDp);
            hashtagEditText.setBackground(textAttributes.getHashtagBackground());

            // Keeps the '#' or '@' prefix in front of the typed text and updates the hint
            hashtagWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {


                }

                @Override
                public void afterTextChanged(Editable s) {


                    // The watcher detaches itself before editing the text, because the setText
                    // calls below would otherwise re-enter afterTextChanged and recurse.
                    hashtagEditText.removeTextChangedListener(hashtagWatcher);


                    Editable text = hashtagEditText.getText();
                    logging.Log.d("AddStoryFragment", "hashtagEditText " + hashtagEditText.getText());
                    String prefix;
                    if (drawingMode)
                        prefix = "#";
                    else
                        prefix = "@";

                    // A missing prefix is re-added whenever the text is non-empty, so pasting or
                    // deleting the first character cannot leave an unprefixed value.
                    if (!text.toString().startsWith(prefix) && text.length() > 0) {
                        int selection = hashtagEditText.getSelectionStart();

                        hashtagEditText.setText(prefix + text.toString());

                        try {
                            // The cursor moves one place right to cover the inserted prefix
                            // character; the catch absorbs an out-of-range selection, such as when
                            // the input filter altered the length.
                            hashtagEditText.setSelection(selection + 1);
                        } catch (Exception e) {
                        }
                    }
                    logging.Log.d("AddStoryFragment", "hashtagEditText2 " + hashtagEditText.getText());
                    // A field holding only the prefix is cleared, so deleting down to "#" or "@"
                    // empties the field and brings the hint back.
                    if (text.toString().equals(prefix)) {
                        hashtagEditText.setText("");
                    }


                    // The hint is shown only while the field holds at most one character, the
                    // prefix alone.
                    if (text.length() > 1) {
                        hashtagEditText.setHint("");
                    } else {
                        if (drawingMode)
                            hashtagEditText.setHint("#HASHTAG");
                        else
                            hashtagEditText.setHint("@MENTION");

                        hashtagEditText.requestLayout();
                    }

                    // The flag makes the global layout listener below re-measure and re-shade the
                    // text once the new layout exists.
                    alignmentChanged = true;
                    adjustTextSize(StoryTextEditor.this);
                    logging.Log.d("AddStoryFragment", "hashtagEditText3 " + hashtagEditText.getText());

                    // Reattached only at the end, after all setText calls, so the watcher sees
                    // user edits again but none of its own.
                    hashtagEditText.addTextChangedListener(hashtagWatcher);


                }
            };


            // Fits the text size to the available width and refreshes the text shader
            hashtagEditText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Runs on every layout pass but does work only after a text or attribute
                    // change has set alignmentChanged, and only once a Layout exists.
                    if (hashtagEditText != null && hashtagEditText.getLayout() != null && alignmentChanged) {
                        float availableWidth = (hashtagEditText.getMaxWidth() - AndroidUtilities.dp(horizontalPadding) * 2);
                        if (hashtagEditText.getLayout().getLineCount() > 0) {
                            float text_line_width = (hashtagEditText.getLayout().getLineWidth(0) + AndroidUtilities.dp(horizontalPadding) * 2);


                            if (text_line_width > 0) {
                                // Ratio of usable width to measured line width. For example, 300
                                // px available over a 400 px line gives 0.75, so the text is
                                // resized.
                                float scalex = availableWidth / text_line_width;
                                // Below 1 the line overflows, so the size is adjusted. The next
                                // layout pass checks again, because alignmentChanged is still set.
                                if (scalex < 1) {
                                    adjustTextSize(StoryTextEditor.this);
                                } else {
                                    // Above 1.3 the line has spare room, so the text grows while
                                    // it is under maxTextSize. The margin between 1 and 1.3 keeps
                                    // the size from swinging back and forth on each pass.
                                    if (scalex > 1.3) {
                                        if (textAttributes.textSizeInDp < maxTextSize) {
                                            adjustTextSize(StoryTextEditor.this);
                                            // Returns while alignmentChanged is still true, so the
                                            // shader is built only after the size has settled.
                                            return;
                                        }
                                    }
                                    if (alignmentChanged) {
                                        alignmentChanged = false;
                                        if (hashtagEditText.getLayout().getLineCount() > 0) {
                                            StoryTextAttributeObject.TextColorTypeEnum colorType = textAttributes.textColorType;
                                            float text_line_x = hashtagEditText.getLayout().getLineLeft(0);


                                            // The shader bounds are the first line's box, inset 8
                                            // dp horizontally and 2 dp vertically.
                                            Shader shader = textAttributes.getTextPaintShader(colorType, text_line_x + AndroidUtilities.dp(8.0F), hashtagEditText.getLayout().getLineTop(0) + AndroidUtilities.dp(2.0F), hashtagEditText.getLayout().getLineRight(0) - AndroidUtilities.dp(8.0F), hashtagEditText.getLayout().getLineBottom(0) - AndroidUtilities.dp(2.0F));
                                            // With no shader, the paint shader is cleared and the
                                            // text falls back to plain white.
                                            if (shader == null) {
                                                hashtagEditText.getPaint().setShader(null);
                                                hashtagEditText.setTextColor(Color.WHITE);
                                            } else {
                                                hashtagEditText.getPaint().setShader(shader);
                                            }
                                        } else {
                                            hashtagEditText.getPaint().setShader(null);
                                            hashtagEditText.setTextColor(Color.WHITE);
                                        }
                                        refreshTextLayout(StoryTextEditor.this);
                                    }
                                }
                            }
                        } else {

                            // This branch is used only when the Layout has no lines. It gives the
                            // shader the view's own bounds instead.
                            if (alignmentChanged) {
                                alignmentChanged = false;
                                if (hashtagEditText.getLayout().getLineCount() > 0) {

                                    StoryTextAttributeObject.TextColorTypeEnum colorType = textAttributes.textColorType;
                                    Shader shader = textAttributes.getTextPaintShader(colorType, hashtagEditText.getLeft(), hashtagEditText.getTop(), hashtagEditText.getRight(), hashtagEditText.getBottom());
                                    if (shader == null) {
                                        hashtagEditText.getPaint().setShader(null);
                                        hashtagEditText.setTextColor(Color.WHITE);
                                    } else {
                                        hashtagEditText.getPaint().setShader(shader);
                                    }
                                } else {
                                    hashtagEditText.getPaint().setShader(null);
                                    hashtagEditText.setTextColor(Color.WHITE);
                                }
                                refreshTextLayout(StoryTextEditor.this);
                            }
                        }
                    }
                }
            });
            // Hyphenation and break-strategy setters exist only from API 23, and the field is
            // single-line anyway.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hashtagEditText.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
                hashtagEditText.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
            }

            hashtagEditText.addTextChangedListener(hashtagWatcher);
            // Text changes are also sent to subscribeTextChanges with a 250 ms argument, separate
            // from the synchronous watcher above.
            subscribeTextChanges(hashtagEditText, 250);
            keyboardLayout.addView(hashtagEditText, ir.jallavan.ui.Components.LayoutHelper.createFrame(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

            keyboardLayout.setDelegate(new SizeNotifierFrameLayout.SizeChangeDelegate() {
                @Override
                public void onSizeChanged(int height, boolean isWidthGreater) {
                    int topMargin;
                    if (drawingMode)
                        topMargin = AndroidUtilities.dp(hashtagRowPrimary.itemHeight) + AndroidUtilities.dp(4.0F);
                    else
                        topMargin = AndroidUtilities.dp(suggestionRow.itemHeight);

                    int current_availableHeight = AndroidUtilities.computeAvailableHeight((Activity) AddStoryFragment.this.parentActivity, height, ir.velsavan.iptv.helper.ScreenUtils.getNavigationBarHeight()) - hashtagEditText.getPaddingTop() - topMargin - AndroidUtilities.dp(bottomMargin);
                    // Margins are recomputed only when the usable height actually changes, so
                    // repeated size callbacks with the same height do nothing.
                    if (current_availableHeight != availableHeight) {
                        availableHeight = current_availableHeight;

                        // Both suggestion rows are pushed to the bottom of the usable area, 16 dp
                        // above its lower edge, by a top margin equal to container height minus
                        // row height.
                        int containerHeight = AndroidUtilities.computeAvailableHeight((Activity) getOuterFragment().parentActivity, height, ir.velsavan.iptv.helper.ScreenUtils.getNavigationBarHeight()) - AndroidUtilities.dp(16.0F);
                        ((LayoutParams) hashtagRowPrimary.rootView.getLayoutParams()).setMargins(0, containerHeight - hashtagRowPrimary.rootView.getHeight(), 0, 0);
                        ((LayoutParams) suggestionRow.rootView.getLayoutParams()).setMargins(0, containerHeight - suggestionRow.rootView.getHeight(), 0, 0);

                        refreshTextLayout(StoryTextEditor.this);
                    }
                }
            });

            ImageView closeKeybord = new ImageView(ApplicationLoader.mainActivity);
            closeKeybord.setImageDrawable(ApplicationLoader.mainActivity.getResources().getDrawable(app.melvavio.main.R.drawable.story_overlay_check));
            keyboardLayout.addView(closeKeybord, ir.jallavan.ui.Components.LayoutHelper.createFrame(48, 48, Gravity.RIGHT | Gravity.TOP, 0.0F, 0.0F, 0.0F, 0.0F));
            closeKeybord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {



                    // Confirming hides the editor and the keyboard and shows the dim layer again
                    // before the entity is committed.
                    backgroundChanged = false;
                    keyboardLayout.setVisibility(GONE);
                    AndroidUtilities.hideKeyboard(hashtagEditText);
                    dimLayer.setVisibility(VISIBLE);

                    // With no entity being edited, non-empty text creates a new centered entity
                    // and empty text creates nothing.
                    if (editingEntity == null) {
                        if (hashtagEditText.getText().length() > 0) {
                            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            StoryEntityView entityView = new StoryEntityView(ApplicationLoader.applicationContext);

                            // The attributes are cloned, so later style changes in the editor do
                            // not alter an entity that was already placed.
                            StoryTextAttributeObject attributes = textAttributes.clone();
                            attributes.spannableString = hashtagEditText.getText();
                            // Underline spans are removed before the text is handed to the entity,
                            // so they do not show in the final sticker.
                            UnderlineSpan[] spans = attributes.spannableString.getSpans(0, attributes.spannableString.length(), UnderlineSpan.class);
                            for (int i = 0; i < spans.length; i++)
                                attributes.spannableString.removeSpan(spans[i]);

                            entityView.applyAttributes(attributes, drawingMode);
                            params.gravity = Gravity.CENTER;
                            addStoryEntity(entityView, params);
                        }
                    } else {
                        // When an existing entity is edited, non-empty text updates it in place,
                        // and empty text removes it from both the list and the container.
                        if (hashtagEditText.getText().length() > 0) {
                            editingEntity.attributes.spannableString = hashtagEditText.getText();
                            editingEntity.attributes.layout = hashtagEditText.getLayout();

                            for (UnderlineSpan span : editingEntity.attributes.spannableString.getSpans(0, editingEntity.attributes.spannableString.length(), UnderlineSpan.class)) {
                                editingEntity.attributes.spannableString.removeSpan(span);
                            }

                            editingEntity.applyAttributes(editingEntity.attributes, StoryTextEditor.this.drawingMode);
                            editingEntity.requestLayout();
                            editingEntity.setVisibility(VISIBLE);
                        } else {
                            entityViews.remove(editingEntity);
                            entityContainer.removeView(editingEntity);
                        }
                        // Clearing editingEntity ensures the next confirm creates a new entity
                        // instead of overwriting this one.
                        editingEntity = null;
                    }

                }
            });

        }


    }


}
