package ir.velsavan.iptv.fragment;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.observers.c_2;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.ActionBarLayoutHost;
import ir.jallavan.rghapp.GLMediaRenderer;
import ir.jallavan.rghapp.RenderSettings;
import ir.jallavan.rghapp.StoryEditCallback;
import ir.jallavan.rghapp.components.SizeNotifierFrameLayout;
import ir.jallavan.rghapp.melvavioPostSlider.PostSliderView;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.PresenterFragment;
import ir.velsavan.iptv.UIView.UI_melvavioSuggestionRow;
import ir.velsavan.iptv.fragment.melvavio.MelvavioEntityController;
import ir.velsavan.iptv.helper.ScreenUtils;
import ir.velsavan.iptv.helper.StoryEntityView;
import ir.velsavan.iptv.model.StoryTextAttributeObject;
import ir.velsavan.iptv.model.WidgetStoryObject;
import java.util.ArrayList;
import java.util.regex.Pattern;

import logging.ErrorLogger;
import app.melvavio.widgets.ColorPaletteView;
import app.melvavio.widgets.PinPreview;
import app.melvavio.widgets.ScaleCallback;

public class AddStoryFragment extends PresenterFragment implements NotificationCenter.NotificationCenterDelegate, StoryEditCallback {
    private FrameLayout rootLayout;
    private AddStoryMediaType mediaType;
    private PostSliderView glRenderer;
    private TextureView textureView;
    private GLSurfaceView glSurfaceView;
    private GLMediaRenderer glRenderer2;
    private c_2 disposable;
    private String storyText;
    private WidgetStoryObject widgetObject;
    private StoryTextEditor textEditor;
    private media.MediaController mediaController;
    private int pendingAction = 0;
    private boolean filterApplyPending;
    private ActionBarLayoutHost filterBuilder;
    private float currentScale;
    int currentIndex;
    float lastTouchX;
    float lastTouchY;

    public class StoryTextEditor extends FrameLayout {

        public ArrayList<StoryEditorDelegate> delegates;
        public StoryTextAttributeObject textAttributes;
        public MelvavioEntityController melvavioEntityController;
        public FrameLayout entityContainer;
        public FrameLayout backgroundLayer;
        public FrameLayout dimLayer;
        ArrayList<StoryEntityView> entityViews;
        StoryEntityView lastEntity;
        SizeNotifierFrameLayout editorContainer;
        ImageView alignButton;
        FrameLayoutPaint paintLayer;
        int entityIndex;
        SizeNotifierFrameLayout contentLayout;
        StoryEntityView entityView;
        Pattern hashtagPattern = Pattern.compile("#([A-Za-z0-9_\\u0621-\\u06cc\\u06f0-\\u06f9]{1,39})");
        int borderWidth = AndroidUtilities.dp(2.0F);
        int bottomMargin = 40;
        int horizontalPadding = 8;
        int defaultTextSize = 25;
        int availableHeight;
        ImageView backgroundButton;
        private ImageView rotateIcon;
        private ImageView italicButton;
        private ImageView underlineButton;
        private ColorPaletteView hintPanel;
        private ImageView colorButton;
        PinPreview bottomPanel;
        private boolean isBundleDragging;
        private ScaleCallback fontSizeSlider;
        private boolean editing;
        private AnimatorSet animator;
        private EditText textInput;
        private ScaleCallback fontPicker;
        private boolean hasSpecialFont;
        private TextView fontLabel;
        private boolean isEditing;
        private TextView counterView;
        private UI_melvavioSuggestionRow suggestionRow;
        private UI_melvavioSuggestionRow hashtagRow;
        private UI_melvavioSuggestionRow mentionRow;
        private final int paletteDefaultColor;
        private int activeType;
        private ImageView activatedButton;
        private boolean backgroundChanged;
        private boolean alignmentChanged;
        private float entityScale = 0.0F;
        private StoryEntityView editingEntity;

        @SuppressLint("WrongConstant")
        private void createTextEditorLayout() {
            // Without an attached activity no views can be built, so the editor is left empty.
            if (ApplicationLoader.mainActivity == null) return;
            editorContainer = new SizeNotifierFrameLayout(ApplicationLoader.mainActivity);
            editorContainer.setBackgroundColor(0x8A000000);
            // An empty click listener makes the dim container consume taps so they do not reach
            // the views beneath it.
            editorContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            addView(editorContainer, LayoutHelper.createFrame(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
            ));
            editorContainer.setPadding(0, AndroidUtilities.statusBarHeight / 2, 0, 0);
            hintPanel = showColorPalette(true);
            editorContainer.addView(hintPanel.view, LayoutHelper.createFrameWithGravity(-1, -2, 48));

            hashtagRow = new UI_melvavioSuggestionRow();
            hashtagRow.createView(ApplicationLoader.mainActivity, new UI_melvavioSuggestionRow.OnSuggestionSelectedListener() {
                @Override
                public void onSuggestionSelected(String text, String name, int start) {
                    insertSuggestion(StoryTextEditor.this, textInput, text.replace("#", ""), name, start);
                }
            }, UI_melvavioSuggestionRow.SuggestionTypeEnum.hashtag);
            editorContainer.addView(hashtagRow.rootView, LayoutHelper.createFrameWithGravity(-1, hashtagRow.itemHeight, Gravity.TOP));

            suggestionRow = new UI_melvavioSuggestionRow();
            suggestionRow.createView(ApplicationLoader.mainActivity, new UI_melvavioSuggestionRow.OnSuggestionSelectedListener() {
                @Override
                public void onSuggestionSelected(String text, String name, int start) {
                    insertSuggestion(StoryTextEditor.this, textInput, text, name, start);
                }
            }, UI_melvavioSuggestionRow.SuggestionTypeEnum.mention);
            editorContainer.addView(suggestionRow.rootView, LayoutHelper.createFrameWithGravity(-1, suggestionRow.itemHeight, Gravity.TOP));

            // Both suggestion rows start hidden and are only positioned once a keyboard size
            // change is reported.
            hashtagRow.rootView.setVisibility(View.GONE);
            suggestionRow.rootView.setVisibility(View.GONE);

            // The text box is 56dp narrower than the screen, and its maximum width also subtracts
            // the left and right padding so the text wraps inside the box.
            int maxWidth = ScreenUtils.getScreenWidthDp(ApplicationLoader.mainActivity, paletteDefaultColor) - 56;
            int hintTop = hintPanel.itemSize + AndroidUtilities.dp(8.0F);


            availableHeight = AndroidUtilities.dp(200.0F);

            textAttributes = new StoryTextAttributeObject(StoryTextAttributeObject.BackGroundType.none, StoryTextAttributeObject.TextFontEnum.classic, StoryTextAttributeObject.TextAlignmentEnum.center,
                    defaultTextSize, -1, StoryTextAttributeObject.TextColorTypeEnum.simple);
            textInput = new EditText(ApplicationLoader.mainActivity);
            textInput.setPadding(AndroidUtilities.dp(horizontalPadding), AndroidUtilities.dp(2.0F), AndroidUtilities.dp(horizontalPadding), AndroidUtilities.dp(2.0F));
            textInput.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The flag is cleared before updateTextLayout runs, so a layout pass triggered
                    // by that update does not run the update again; only one pass per set flag
                    // does the work.
                    if (editing) {
                        editing = false;
                        updateTextLayout(StoryTextEditor.this);
                    }
                }
            });
            // Hyphenation and break strategy exist only from API 23; simple breaking keeps the
            // line layout close to what the entity later draws.
            if (Build.VERSION.SDK_INT >= 23) {
                textInput.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
                textInput.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
            }
            textInput.setMaxWidth(AndroidUtilities.dp(maxWidth) - AndroidUtilities.dp(horizontalPadding) * 2);
            textInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence c, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence c, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The watcher detaches itself while updateTextLayout runs so that any edits
                    // that call makes to the text do not re-enter afterTextChanged and recurse; it
                    // is re-attached afterwards so later typing is still observed.
                    textInput.removeTextChangedListener(this);
                    updateTextLayout(StoryTextEditor.this);
                    textInput.addTextChangedListener(this);
                }
            });
            editorContainer.addView(textInput, LayoutHelper.createFrameWithGravity(
                    maxWidth,
                    -2,
                    Gravity.TOP | Gravity.CENTER
            ));
            editorContainer.setDelegate(new SizeNotifierFrameLayout.SizeNotifierFrameLayoutDelegate() {

                @Override
                public void onSizeChanged(int keyboardHeight, boolean isWidthGreater) {
                    // Usable height is the screen height left above the keyboard and navigation
                    // bar, minus the top padding, the palette strip with its 8dp gap, and the
                    // bottom margin of 40dp.
                    int animate = AndroidUtilities.getAvailableHeight((Activity) AddStoryFragment.this.context, keyboardHeight, ScreenUtils.getNavigationBarHeight()) - editorContainer.getPaddingTop() - hintTop - AndroidUtilities.dp(bottomMargin);

                    // Margins are recomputed only when the usable height actually changes, which
                    // avoids repeated requestLayout calls from size notifications that leave the
                    // keyboard height unchanged.
                    if (animate != availableHeight) {
                        availableHeight = animate;
                        // The suggestion rows and the palette are placed so their bottom edge sits
                        // 16dp above the keyboard; each top margin is that height minus the view's
                        // own measured height.
                        int height = AndroidUtilities.getAvailableHeight((Activity) outerFragment().context, keyboardHeight, ScreenUtils.getNavigationBarHeight()) - AndroidUtilities.dp(16.0F);

                        entityIndex = keyboardHeight;
                        ((LayoutParams) hashtagRow.rootView.getLayoutParams()).setMargins(0, height - hashtagRow.rootView.getHeight(), 0, 0);
                        ((LayoutParams) suggestionRow.rootView.getLayoutParams()).setMargins(0, height - suggestionRow.rootView.getHeight(), 0, 0);
                        ((LayoutParams) hintPanel.view.getLayoutParams()).setMargins(0, height - hintPanel.view.getHeight(), 0, 0);
                        ((LayoutParams) fontSizeSlider.view.getLayoutParams()).setMargins(0, (availableHeight - AndroidUtilities.dp(fontSizeSlider.height)) / 2, 0, 0);
                        hintPanel.view.requestLayout();
                        fontSizeSlider.view.requestLayout();
                        onKeyboardHeightChanged(StoryTextEditor.this);
                    }
                }
            });

            ImageView closeButton = new ImageView(ApplicationLoader.mainActivity);
            closeButton.setImageDrawable(ApplicationLoader.mainActivity.getResources().getDrawable(R.drawable.story_overlay_check));
            editorContainer.addView(closeButton, LayoutHelper.createFrameWithMargins(48, 48, Gravity.RIGHT | Gravity.TOP,
                    0, 0, 0, 0));
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    editorContainer.setVisibility(View.GONE);
                    AndroidUtilities.hideKeyboard(textInput);
                    backgroundLayer.setVisibility(View.VISIBLE);
                    // With no entity under edit, confirming creates a new entity only when text
                    // was typed; empty input adds nothing.
                    if (editingEntity == null) {
                        if (textInput.getText().length() > 0) {
                            FrameLayout.LayoutParams layoutParams;
                            // A layout height of 0 or a missing layout falls back to WRAP_CONTENT
                            // so the new entity is not created with zero height.
                            if (textInput.getLayout() != null && textInput.getLayout().getHeight() > 0) {
                                layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, textInput.getLayout().getHeight());
                            } else {
                                layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            }
                            StoryEntityView view = new StoryEntityView(ApplicationLoader.applicationContext);
                            // The attributes are cloned so later changes to the editor's shared
                            // textAttributes do not alter the entity just placed.
                            StoryTextAttributeObject attributes = textAttributes.clone();
                            attributes.spannableString = textInput.getText();
                            attributes.layout = textInput.getLayout();
                            // Underline spans are removed before the text is handed to the entity,
                            // so that underlines shown while typing, such as composing marks, do
                            // not appear in the finished entity.
                            UnderlineSpan[] spans = attributes.spannableString.getSpans(0, attributes.spannableString.length(), UnderlineSpan.class);
                            for (int i = 0; i < spans.length; i++) {
                                attributes.spannableString.removeSpan(spans[i]);
                            }
                            // The entity width adds the horizontal padding on both sides back to
                            // the layout width, matching the EditText padding set above.
                            view.setTextAttributes(attributes, textInput.getLayout().getWidth() + AndroidUtilities.dp(horizontalPadding) * 2, textInput.getLayout().getHeight());
                            layoutParams.gravity = Gravity.CENTER;
                            addStoryEntity(view, layoutParams);
                        }
                    } else {
                        if (textInput.getText().length() > 0) {
                            LayoutParams stickerParams = (LayoutParams) editingEntity.getLayoutParams();
                            if (textInput.getLayout() != null && textInput.getLayout().getHeight() > 0) {
                                stickerParams.height = textInput.getLayout().getHeight();
                            }
                            editingEntity.textAttributes.spannableString = textInput.getText();
                            editingEntity.textAttributes.layout = textInput.getLayout();
                            UnderlineSpan[] spans = editingEntity.textAttributes.spannableString.getSpans(0, editingEntity.textAttributes.spannableString.length(), UnderlineSpan.class);
                            for (int i = 0; i < spans.length; i++) {
                                editingEntity.textAttributes.spannableString.removeSpan(spans[i]);
                            }
                            editingEntity.setTextAttributes(editingEntity.textAttributes, textInput.getLayout().getWidth() + AndroidUtilities.dp(horizontalPadding) * 2, textInput.getLayout().getHeight());
                            editingEntity.setLayoutParams(stickerParams);
                            editingEntity.requestLayout();
                            editingEntity.setVisibility(View.VISIBLE);
                        } else {
                            entityViews.remove(editingEntity);
                            entityContainer.removeView(editingEntity);
                        }
                        // editingEntity is reset on every confirm so the next open of the editor
                        // starts a new entity unless one is selected again.
                        editingEntity = null;
                    }
                }
            });

            fontLabel = new TextView(ApplicationLoader.mainActivity);
            fontLabel.setBackground(ApplicationLoader.mainActivity.getResources().getDrawable(R.drawable.shape_rectangle_border_white));
            fontLabel.setTextColor(Color.WHITE);
            fontLabel.setText(StoryTextAttributeObject.getFontStringByType(textAttributes));
            fontLabel.setTypeface(AndroidUtilities.getTypeface("fonts/iranyekanwebbold.ttf"));
            fontLabel.setGravity(Gravity.CENTER);
            fontLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            fontLabel.setPadding(AndroidUtilities.dp(8.0F), 0, AndroidUtilities.dp(8.0F), 0);
            editorContainer.addView(fontLabel, LayoutHelper.createFrameWithMargins(ViewGroup.LayoutParams.WRAP_CONTENT, 28, Gravity.TOP | Gravity.CENTER,
                    0, 8, 0, 0));
            fontLabel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching font also resets background and alignment to none and center, so
                    // each font starts from the same default look.
                    textAttributes.textFont = StoryTextAttributeObject.getNextTextFont(textAttributes);
                    textAttributes.backGroundType = StoryTextAttributeObject.BackGroundType.none;
                    textAttributes.textAlignmentType = StoryTextAttributeObject.TextAlignmentEnum.center;
                    onFontChanged(StoryTextEditor.this);
                    textInput.setTypeface(textAttributes.getTypeFace());
                    updateTextLayout(StoryTextEditor.this);
                    fontLabel.setText(StoryTextAttributeObject.getFontStringByType(textAttributes));
                }
            });

            alignButton = new ImageView(ApplicationLoader.mainActivity);
            alignButton.setImageDrawable(ApplicationLoader.mainActivity.getResources().getDrawable(R.drawable.story_text_align_center));
            editorContainer.addView(alignButton, LayoutHelper.createFrameWithMargins(48, 48, Gravity.LEFT | Gravity.TOP,
                    0, 0, 0, 0));
            alignButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    textAttributes.textAlignmentType = StoryTextAttributeObject.getNextAlignment(textAttributes);
                    textInput.setGravity(StoryTextAttributeObject.getGravity(textAttributes));
                    updateTextBackground(StoryTextEditor.this);
                    textInput.invalidate();
                    alignButton.setImageDrawable(ApplicationLoader.mainActivity.getResources().getDrawable(StoryTextAttributeObject.getAlignmentIconIdByType(textAttributes)));
                }
            });

            backgroundButton = new ImageView(ApplicationLoader.mainActivity);
            backgroundButton.setImageDrawable(ApplicationLoader.mainActivity.getResources().getDrawable(StoryTextAttributeObject.getBackgroundIconIdByType(textAttributes)));
            editorContainer.addView(backgroundButton, LayoutHelper.createFrameWithMargins(48, 48, Gravity.LEFT | Gravity.TOP,
                    48, 0, 0, 0));
            backgroundButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    textAttributes.backGroundType = StoryTextAttributeObject.getNextBackGround(textAttributes);
                    updateTextBackground(StoryTextEditor.this);
                    textInput.invalidate();
                    backgroundButton.setImageDrawable(ApplicationLoader.mainActivity.getResources().getDrawable(StoryTextAttributeObject.getBackgroundIconIdByType(textAttributes)));
                }
            });

            fontSizeSlider = new ScaleCallback();
            fontSizeSlider.createView(ApplicationLoader.mainActivity, new ScaleCallback.Listener() {
                @Override
                public void onScaleChanged(float scale) {
                    onTextSizeChanged(StoryTextEditor.this, scale);

                    // Moving the size slider closes an open pin preview and ends bundle dragging,
                    // the same cleanup resetToolButtons performs.
                    if (bottomPanel != null) {
                        View view = bottomPanel.pinViewRef;
                        if (view != null) {
                            view.setVisibility(View.GONE);
                            isBundleDragging = false;
                        }
                    }
                }
            }, 240, false);
            editorContainer.addView(fontSizeSlider.view, LayoutHelper.createFrameWithMargins(ViewGroup.LayoutParams.WRAP_CONTENT, 300, Gravity.LEFT | Gravity.TOP,
                    0, 48, 0, 0));
            return;
        }


        /**
         * Deactivates every tool button and closes an open pin preview; color picking on the
         * renderer is only turned off when a preview was actually showing.
         */
        private void resetToolButtons() {
            activatedButton.setActivated(false);
            italicButton.setActivated(false);
            underlineButton.setActivated(false);
            rotateIcon.setActivated(false);
            colorButton.setActivated(false);
            if (bottomPanel != null) {
                View view = bottomPanel.pinViewRef;
                if (view != null) {
                    view.setVisibility(View.GONE);
                    isBundleDragging = false;
                    if (forwardCanSubmit(AddStoryFragment.this)) {
                        // Only one renderer is active at a time, chosen by RenderSettings, so the
                        // matching one is addressed.
                        if (RenderSettings.usePostSlider()) {
                            glRenderer.setColorPickingMode(false);
                        } else {
                            glRenderer2.setColorPickingMode(false);
                        }
                    }
                }
            }
        }


        private void pickColorAtPoint(int x, int y) {
            // Points past the paint layer's width or height are dropped before touching the
            // bitmap, since getPixel throws for coordinates outside the bitmap; negative
            // coordinates are not checked here.
            if(y> paintLayer.getHeight() || x> paintLayer.getWidth()) return;
            int color = 0;
            Bitmap bitmap = getOverlayBitmap();
            if (bitmap != null) {
                color = bitmap.getPixel(x, y);
            }
            ErrorLogger.log("AddStoryFragment", "getColorOfPoint " + x + " " + y + " " + color);
            // A color of 0 means the overlay bitmap is missing or fully transparent at this point,
            // so nothing drawn by the user is there and the sample has to come from the rendered
            // media instead.
            if (color == 0) {
                // Nothing drawn on the overlay here: sample the color from the media underneath.
                if (forwardCanSubmit(AddStoryFragment.this)) {
                    // With the GL renderer the listener and picking mode are set before
                    // getPixelColor is called, so the asynchronous result is delivered back to
                    // this fragment.
                    if (!RenderSettings.usePostSlider()) {
                        glRenderer2.setColorPickerListener(AddStoryFragment.this);
                        glRenderer2.setColorPickingMode(true);
                    }
                }
                if (forwardCanSubmit(AddStoryFragment.this)) {
                    if (RenderSettings.usePostSlider()) {
                        applyScaledPosition(x, y);
                    } else {
                        glRenderer2.getPixelColor(x, y);
                    }
                }

            } else {
                // A non-zero overlay pixel is reported directly, without involving either
                // renderer.
                notifyCallbackOnUi(x, y, color);
            }
        }
    }
}
