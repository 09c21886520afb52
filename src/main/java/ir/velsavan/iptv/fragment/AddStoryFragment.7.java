package ir.velsavan.iptv.fragment;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.melvavio.main.R;

import io.reactivex.observers.DisposableObserver;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.GLMediaRenderer;
import ir.jallavan.rghapp.RendererSettings;
import ir.jallavan.rghapp.StoryEditCallback;
import ir.jallavan.rghapp.components.SizeNotifierFrameLayout;
import ir.jallavan.rghapp.melvavioPostSlider.PendingTask;
import ir.jallavan.rghapp.melvavioPostSlider.PostSliderView;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.PresenterFragment;
import ir.velsavan.iptv.UIView.UI_melvavioSuggestionRow;
import ir.velsavan.iptv.fragment.melvavio.MelvavioEntityController;
import ir.velsavan.iptv.helper.StoryEntityView;
import ir.velsavan.iptv.helper.TouchGeometry;
import ir.velsavan.iptv.model.InstaGetHashTagsOutput;
import ir.velsavan.iptv.model.InstaGetListInput;
import ir.velsavan.iptv.model.InstaGetProfilesOutput;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.StoryEntityItem;
import ir.velsavan.iptv.model.StoryPositionObject;
import ir.velsavan.iptv.model.StoryShareQuestionObject;
import ir.velsavan.iptv.model.StoryTextAttributeObject;
import ir.velsavan.iptv.story.QuestionSticker;
import logging.ErrorLogger;
import media.MediaController;
import app.melvavio.widgets.ColorPaletteView;
import app.melvavio.widgets.PinPreview;
import app.melvavio.widgets.ScaleCallback;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Pattern;

public class AddStoryFragment extends PresenterFragment implements NotificationCenter.NotificationCenterDelegate, StoryEditCallback {
    private static Pattern textPattern;
    private boolean glScenesInitiated;
    private String videoPath;
    private PendingTask videoPlayer;
    private TextureView textureView;
    private PostSliderView glRenderer;
    private MediaController mediaController;
    private boolean isPaused;
    private boolean isSubmitting;
    private DisposableObserver<Long> timerObserver;
    private StoryTextEditor textEditor;
    private FrameLayout rootLayout;
    private GLMediaRenderer mediaRenderer;
    private Bitmap backgroundBitmap = null;
    private float mediaScale;

    public class StoryTextEditor extends FrameLayout {

        private EditText textInput;
        private float lastAngle;
        private boolean editing;
        private UI_melvavioSuggestionRow hashtagRowPrimary;
        private UI_melvavioSuggestionRow hashtagRow;
        private UI_melvavioSuggestionRow suggestionRow;
        private UI_melvavioSuggestionRow mentionRow;
        private boolean hasTransformed;
        private DisposableObserver disposable;
        boolean isPaintMode;
        public FrameLayout entityContainer;
        public FrameLayout backgroundLayer;
        private boolean keyboardWasHidden;
        public MelvavioEntityController entityController;
        private TextWatcher hashtagWatcher;
        private boolean hintShown;
        public StoryTextAttributeObject textAttributes;
        private ImageView fontPickerButton;
        private ImageView colorButton;
        StoryEntityView entityView;
        FrameLayoutPaint paintLayer;
        private ScaleCallback fontPicker;
        SizeNotifierFrameLayout editorContainer;
        private boolean isBundleDragging;
        PinPreview bottomPanel;
        private AnimatorSet animator;
        private ImageView resizeIcon;
        private ImageView rotateIcon;
        /**
         * A hashtag is '#' followed by 1 to 39 characters from the listed set; group 1 holds the
         * tag without '#'.
         */
        Pattern hashtagPattern = Pattern.compile("#([A-Za-z0-9_\\u0621-\\u06cc\\u06f0-\\u06f9]{1,39})");
        int borderWidth = AndroidUtilities.dp(2.0F);
        private float lastDistance = 0.0F;
        int bottomMargin = 40;
        ArrayList<StoryEntityView> entityViews;
        StoryEntityView lastEntity;
        public Map<Integer, TouchGeometry.BrushPoint> activePointers;
        private final int paletteDefaultColor;

        private void addQuestionShareEntity(float ratio, StoryShareQuestionObject shareQuestionObject, StoryPositionObject position) {
            // Nothing is added unless both the question and its position are given.
            if (shareQuestionObject != null && position != null) {
                StoryEntityView view = new StoryEntityView(AddStoryFragment.this.context);
                StoryEntityItem item = new StoryEntityItem();
                item.storyEntityType = StoryEntityItem.StoryEntityTypeEnum.questionShare;
                item.shareQuestionObject = shareQuestionObject;
                view.setOrEditEntityItem(item);
                RectF rectPx = position.getRectPx(AddStoryFragment.this.context, ratio);
                // Width and height are cut to whole pixels before use, so the layout size and the
                // scale agree.
                float width = (int) position.getWidthPx(AddStoryFragment.this.context, ratio);
                float height = (int) position.getHeightPx(AddStoryFragment.this.context, ratio);
                // The scale is relative to the sticker's base width, e.g. 300 px placed over a 200
                // px base gives 1.5.
                view.setScale(width / QuestionSticker.getViewWidth());
                view.setRotationAngle((float) position.rotation);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) width, (int) height, Gravity.TOP | Gravity.LEFT);
                params.topMargin = (int) rectPx.top;
                params.leftMargin = (int) rectPx.left;
                // The entity is both shown in the container and tracked in entityViews; the two
                // must stay in step.
                entityContainer.addView(view, params);
                entityViews.add(view);
            }
        }

        private void applyTextStyle() {
            textInput.setTextColor(textAttributes.getTextColor());
            textInput.setLinkTextColor(textAttributes.getTextColor());
            textInput.setShadowLayer(textAttributes.getShadowRadius(), textAttributes.getShadowDx(), textAttributes.getShadowDy(), textAttributes.getShadowColor());
            if (textAttributes.backGroundType != StoryTextAttributeObject.BackGroundType.none) {
                // The current text layout is stored first because the background is drawn from it.
                textAttributes.layout = textInput.getLayout();
                Drawable background = textAttributes.getBackground(textInput.getLayout());
                if (background != null) {
                    textInput.setBackground(background);
                }
            } else {
                // Zero is fully transparent, which clears any earlier background.
                textInput.setBackgroundColor(0);
            }
            textInput.invalidate();
        }

        // Rotates the point around the entity's center by the entity's reverse rotation angle.
        private TouchGeometry.BrushPoint rotatePointBack(TouchGeometry.BrushPoint point, StoryEntityView entity) {
            float rotation = entity.getReverseRotationAngle();
            if (rotation == 0) {
                return point;
            }

            // Degrees to radians for Math.sin and Math.cos.
            rotation = (float) (rotation * Math.PI / 180);
            float originalWidth = entity.getWidthAfterScale();
            float originalHeight = entity.getHeightAfterScale();
            float x = entity.getXAfterScale();
            float y = entity.getYAfterScale();
            float pCenterX = x + originalWidth / 2;
            float pCenterY = y + originalHeight / 2;

            double dx = (point.x - pCenterX);
            double dy = (point.y - pCenterY);

            // Standard 2D rotation of the offset from the center, then shifted back; the passed
            // point is changed in place and returned.
            point.x = (float) (dx * Math.cos(rotation) - dy * Math.sin(rotation) + pCenterX);
            point.y = (float) (dx * Math.sin(rotation) + dy * Math.cos(rotation) + pCenterY);
            return point;
        }

        private void replaceTextAfterIndex(EditText editText, String newText, String oldTerm, int indexStart) {
            if (editText == null || oldTerm == null) return;

            int selectionStart = editText.getSelectionStart();
            Editable text = editText.getText();

            // Only text from indexStart onward is searched and rewritten, so earlier matches stay
            // as typed; every later occurrence of oldTerm is replaced, not just the first.
            if (text.toString().substring(indexStart).indexOf(oldTerm) >= 0) {
                String newString = text.toString().substring(0, indexStart) + text.toString().substring(indexStart).replace(oldTerm, newText);
                editText.setText(newString);
                try {
                    // The caret moves by the length difference, e.g. caret 10, old term "#ab" (3)
                    // and new "#abcd " (6) gives 13. If that lands outside the new text, the
                    // exception is swallowed and the caret stays where setText left it.
                    editText.setSelection(selectionStart + newText.length() - oldTerm.length());
                } catch (Exception e) {

                }
            }
        }

        private void fetchHashtagSuggestions(String newText, int viewHeight) {
            // Both fetch methods share this field, so starting a mention lookup cancels a pending
            // hashtag lookup and vice versa; only the latest query's results reach the rows.
            if (disposable != null) {
                disposable.dispose();
            }
            InstaGetListInput input = new InstaGetListInput();
            input.content = newText;
            input.limit = 50;
            disposable = getApiService().getHashTags(input)
                    .subscribeWith(new DisposableObserver<MessangerOutput<InstaGetHashTagsOutput>>() {
                        @Override
                        public void onNext(MessangerOutput<InstaGetHashTagsOutput> result) {
                            if (hashtagRowPrimary != null) {
                                // The query is read back from input, so the rows always get the
                                // term this response was requested for.
                                hashtagRowPrimary.setHashtags(result.data.hash_tags, input.content, viewHeight);
                            }
                            if (hashtagRow != null) {
                                hashtagRow.setHashtags(result.data.hash_tags, input.content, viewHeight);
                            }
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
            // Registered with the fragment's composite so the request is released along with the
            // fragment.
            compositeDisposable.add(disposable);
        }

        private void fetchMentionSuggestions(String query, int viewHeight) {
            if (disposable != null) {
                disposable.dispose();
            }
            InstaGetListInput input = new InstaGetListInput();
            input.username = query;
            input.limit = 50;
            disposable = getApiService().getProfiles(input)
                    .subscribeWith(new DisposableObserver<MessangerOutput<InstaGetProfilesOutput>>() {
                        @Override
                        public void onNext(MessangerOutput<InstaGetProfilesOutput> result) {
                            if (suggestionRow != null) {
                                suggestionRow.setProfiles(result.data.profiles, input.username, viewHeight);
                            }
                            if (mentionRow != null) {
                                mentionRow.setProfiles(result.data.profiles, input.username, viewHeight);
                            }
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
            compositeDisposable.add(disposable);
        }

        private void setKeyboardVisible(boolean paintMode) {
            isPaintMode = paintMode;
            if (paintMode) {
                // Entering paint mode marks the text as transformed; leaving paint mode does not
                // clear that flag.
                hasTransformed = true;
            }
        }

        private void updateTextColor(int color) {
            if (textAttributes != null) {
                textAttributes.color = color;
                if (textInput != null) {
                    applyTextStyle();
                    textInput.invalidate();
                }
            }
        }

        // Maps the slider progress to a text size between 10 and 40 dp.
        private void updateTextSize(float progress) {
            if (textAttributes != null) {
                // Assuming progress runs from 0 to 1 this gives 10 to 40 dp, e.g. 0.5 gives 25 dp;
                // the fraction is truncated.
                int sizeInDp = textAttributes.textSizeInDp = (int) (progress * 30.0F + 10.0F);
                if (textInput != null) {
                    textInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeInDp);
                    // editing is set only when there is a text input to resize.
                    editing = true;
                }
            }
        }

        // Two-finger pinch: scales the selected entity, or the story media when none is selected.
        private boolean handleScale(MotionEvent event) {
            if (event.getPointerCount() == 2) {
                float distance = getPointerDistance(event, 0, 1);
                // lastDistance is the baseline pinch distance; while it is zero nothing is scaled
                // and the event is not consumed.
                float startDistance = lastDistance;
                if (startDistance != 0.0F) {
                    if (entityView != null) {
                        // The scale is the ratio to the baseline, e.g. pointers now 300 px apart
                        // after 200 px gives 1.5.
                        entityView.setScale(distance / startDistance);
                    } else {
                        // With no entity selected, lastEntity stands for the story media and must
                        // be non-null here.
                        StoryEntityView container = lastEntity;
                        container.setScale(distance / startDistance);
                        // The renderer is only kept in step when forwardCanSubmit allows it; any
                        // failure is swallowed so the gesture still updates the view.
                        try {
                            if (AddStoryFragment.forwardCanSubmit(AddStoryFragment.this)) {
                                if (RendererSettings.usePostSlider()) {
                                    // The renderer gets the container's size after scaling, not
                                    // the factor, so it matches the on-screen frame.
                                    glRenderer.getMediaTransform().setScale(container.getWidthAfterScale(), container.getHeightAfterScale());
                                    glRenderer.requestRender();
                                } else {
                                    mediaRenderer.setScale(container.getWidthAfterScale(), container.getHeightAfterScale());
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                    invalidate();
                    return true;
                }
            }
            return false;
        }

        // Two-finger twist: rotates the selected entity, or the story media when none is selected.
        private boolean handleRotation(MotionEvent event) {
            if (event.getPointerCount() == 2) {
                double dx = event.getX(0) - event.getX(1);
                // Angle of the line from pointer 1 to pointer 0, in degrees from -180 to 180; the
                // entity gets the difference from lastAngle.
                double degrees = Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), dx));
                // Any nonzero change is applied; the event is consumed whenever the angle moved.
                if (Math.abs(degrees - lastAngle) > 0.0) {
                    if (entityView != null) {
                        entityView.setRotationAngle((float) (degrees - lastAngle));
                    } else {
                        StoryEntityView container = lastEntity;
                        container.setRotationAngle((float) (degrees - lastAngle));
                        try {
                            if (AddStoryFragment.forwardCanSubmit(AddStoryFragment.this)) {
                                if (RendererSettings.usePostSlider()) {
                                    glRenderer.getMediaTransform().setRotation(container.getRotation());
                                    glRenderer.requestRender();
                                } else {
                                    mediaRenderer.setMediaRotation(container.getRotation());
                                }
                            }
                            ErrorLogger.log("AddStoryFragment", "glRenderer rotation " + container.getRotation());
                        } catch (Exception e) {

                        }
                    }
                    float rotation = lastEntity.getRotation();
                    ErrorLogger.log("AddStoryFragment",
                            "storyContainer rotation " + rotation + " to degree " + Math.toDegrees(degrees - lastAngle));
                    return true;
                }
            }
            return false;
        }

        // Moves the pin, the selected entity or the story media by the pointers' offset from where they went down.
        private void handleMove(MotionEvent event) {
            int actionIndex = event.getActionIndex();
            int pointerCount = event.getPointerCount();
            // Only events whose action index is 0 or 1 move anything; offsets are measured from
            // where each pointer went down, as stored in activePointers by pointer id.
            if (actionIndex == 0 || actionIndex == 1) {
                TouchGeometry.BrushPoint firstStart = activePointers.get(event.getPointerId(0));
                if (firstStart != null) {
                    float dx = event.getX(0) - firstStart.x;
                    float dy = event.getY(0) - firstStart.y;
                    // One finger moves the pin while it is being dragged, otherwise the selected
                    // entity; the story media never moves with one finger.
                    if (pointerCount == 1) {
                        if (isBundleDragging) {
                            bottomPanel.pinViewRef.translateBy((int) dx, (int) dy);
                            invalidate();
                            updatePinPosition((int) (bottomPanel.pinViewRef.getX() + bottomPanel.pinCenterX), (int) (bottomPanel.pinViewRef.getY() + bottomPanel.pinCenterY));
                        } else if (entityView != null) {
                            entityView.moveBy((int) dx, (int) dy);
                            invalidate();
                        }
                    }
                    // Two fingers never move the pin; they move the entity or the media by the
                    // mean of both pointers' offsets.
                    if (pointerCount == 2 && !isBundleDragging) {
                        TouchGeometry.BrushPoint secondStart = activePointers.get(event.getPointerId(1));
                        if (secondStart != null) {
                            float secondDx = event.getX(1) - secondStart.x;
                            float secondDy = event.getY(1) - secondStart.y;
                            if (entityView != null) {
                                // Example: offsets of 10 px and 30 px on x move by 20 px.
                                entityView.moveBy((int) ((dx + secondDx) / 2.0F), (int) ((dy + secondDy) / 2.0F));
                            } else {
                                StoryEntityView container = lastEntity;
                                container.moveBy((int) ((dx + secondDx) / 2.0F), (int) ((dy + secondDy) / 2.0F));
                                try {
                                    if (AddStoryFragment.forwardCanSubmit(AddStoryFragment.this)) {
                                        if (RendererSettings.usePostSlider()) {
                                            // Positions after scaling are sent so the rendered
                                            // media lines up with the scaled container.
                                            glRenderer.getMediaTransform().setPosition(container.getXAfterScale(), container.getYAfterScale());
                                            glRenderer.requestRender();
                                        } else {
                                            mediaRenderer.setMediaPosition(container.getXAfterScale(),
                                                    container.getYAfterScale());
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                            invalidate();
                        }
                    }
                }
            }
        }

        private void setPaintPaths(ArrayList<FrameLayoutPaint.MyPath> paths) {
            // The layer's paths are replaced, not appended; null leaves it with no paths.
            paintLayer.paths.clear();
            if (paths != null) {
                paintLayer.paths.addAll(paths);
            }
            paintLayer.redrawAllPaths();
            paintLayer.invalidate();
        }

        private ColorPaletteView showColorPalette(boolean b) {
            // Returns null when there is no current activity, so callers must handle a missing
            // palette.
            if (ApplicationLoader.mainActivity == null) {
                return null;
            }

            Activity context = ApplicationLoader.mainActivity;
            ColorPaletteView colorPaletteView = new ColorPaletteView();

            ArrayList<Integer> colors = new ArrayList<>();
            colors.add(Color.WHITE);
            colors.add(Color.BLACK);
            colors.add(Color.BLUE);
            colors.add(Color.GREEN);
            colors.add(Color.YELLOW);
            colors.add(context.getResources().getColor(R.color.orange_700));
            colors.add(context.getResources().getColor(R.color.purple_200));
            colors.add(context.getResources().getColor(R.color.purple_700));
            colors.add(Color.MAGENTA);
            colors.add(context.getResources().getColor(R.color.red_600));
            colors.add(context.getResources().getColor(R.color.red_100));
            colors.add(context.getResources().getColor(R.color.yellow_300));
            colors.add(context.getResources().getColor(R.color.yellow_600));
            colors.add(context.getResources().getColor(R.color.green_700));
            colors.add(context.getResources().getColor(R.color.grey_200));
            colors.add(context.getResources().getColor(R.color.grey_400));
            colors.add(context.getResources().getColor(R.color.grey_500));
            colors.add(context.getResources().getColor(R.color.grey_700));
            colors.add(context.getResources().getColor(R.color.grey_800));
            colors.add(context.getResources().getColor(R.color.grey_900));

            // The palette starts on paletteDefaultColor; picks go to onColorSelected and failures
            // there are ignored.
            colorPaletteView.createView(context, colors, 10, paletteDefaultColor, new ColorPaletteView.ColorSelectionListener() {
                @Override
                public void onCustomClicked() {
                    try {
                        if (ApplicationLoader.mainActivity == null) {
                            return;
                        }
                        if (bottomPanel == null) {
                            // The pin preview is built once and reused on later custom clicks.
                            bottomPanel = new PinPreview();
                            bottomPanel.createView(ApplicationLoader.mainActivity);
                        }
                        // The pin view is added to this layout on every custom click.
                        addView(bottomPanel.pinViewRef, LayoutHelper.createFrame(90, 120, Gravity.CENTER));
                        if (AddStoryFragment.forwardCanSubmit(AddStoryFragment.this)) {
                            if (RendererSettings.usePostSlider()) {
                                // With the post slider in use, its own handling is switched off
                                // and edits are reported back to this fragment while the pin is
                                // placed.
                                glRenderer.setActive(false);
                                glRenderer.setEditCallback(AddStoryFragment.this);
                            }
                        }
                        StoryTextEditor.this.updatePinPosition((int) (bottomPanel.pinViewRef.getX() + bottomPanel.pinCenterX), (int) (bottomPanel.pinViewRef.getY() + bottomPanel.pinCenterY));
                        bottomPanel.pinViewRef.setVisibility(View.VISIBLE);
                        bottomPanel.pinViewRef.requestLayout();
                        // From here on, single-finger moves drag the pin instead of the selected
                        // entity.
                        isBundleDragging = true;
                        // When b is true the editor is hidden and the keyboard closed;
                        // keyboardWasHidden records that for later.
                        if (b) {
                            editorContainer.setVisibility(INVISIBLE);
                            AndroidUtilities.hideKeyboard(editorContainer);
                            keyboardWasHidden = true;
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onColorPicked(int pickedColor) {
                    try {
                        StoryTextEditor.this.onColorSelected(pickedColor);
                    } catch (Exception e) {

                    }
                }
            });

            return colorPaletteView;
        }
    }

}
