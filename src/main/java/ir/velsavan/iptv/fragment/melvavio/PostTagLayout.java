/*
 * Shows one photo with movable person tags on it and turns touches into tag taps, drags and expand
 * or collapse toggles. setEntry loads the bitmap and creates a tag view for each entry in the
 * photo's tag map. The touch listener edits both the selected tag view and that map, and onMeasure
 * places each tag around its triangle point. A tag with a null target is the pending tag: while it
 * exists the other tags are made untouchable, and cancelPendingTag removes it and restores them.
 * The image view is child 0 and tag views follow it.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ir.jallavan.rghapp.components.TagPoint;
import ir.jallavan.rghapp.melvavioPostSlider.RGHPostTagView;
import ir.jallavan.rghapp.melvavioPostSlider.TagTarget;
import ir.velsavan.iptv.helper.PointProximity;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jallavan.messenger.RGHMediaHelper;

public class PostTagLayout extends FrameLayout {

    private final ImageView imageView;
    private RGHMediaHelper.PhotoEntry entry;
    private int photoIndex;
    private TagActionListener actionListener;
    /**
     * Iteration order of this set is unspecified, so code that depends on child positions walks
     * getChildAt instead.
     */
    private Set<RGHPostTagView> tagViews = new HashSet<>();
    /**
     * Assigned by a tag's click callback, and it is the only tag the touch listener can drag or
     * toggle; it stays null until a tag is clicked.
     */
    private RGHPostTagView selectedTag;

    private void setTagsTouchable(boolean touchable) {
        // Starts at 1 to skip the image view, assuming tag views occupy child indexes 1 through
        // the set size. The pending tag, whose target is null, keeps its current touchability.
        int i = 1;
        while (i <= this.tagViews.size()) {
            RGHPostTagView tagView = (RGHPostTagView) getChildAt(i);
            if (tagView.getPostTagObject() != null) {
                tagView.setTouchable(touchable);
            }
            i++;
        }
    }

    public PostTagLayout(Context context) {
        super(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnTouchListener(new View.OnTouchListener() {
            private boolean isDragging;

            private float downX,downY,lastX,lastY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // A touch on a selected tag that is not touchable is consumed with no other
                // effect; a null selectedTag is never inside, so this check then passes.
                if (isTouchInsideView(PostTagLayout.this,selectedTag,event.getRawX(),event.getRawY())&&!selectedTag.isTouchable()){
                    return true;
                }
                if (action == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                    lastX = event.getX();
                    lastY = event.getY();
                    if (isTouchInsideView(PostTagLayout.this,selectedTag,event.getRawX(),event.getRawY())){
                        isDragging = true;
                        // Stops a scrolling parent from taking over the gesture while a tag is
                        // dragged; a short tap at ACTION_UP releases this again.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }else {
                        if (selectedTag!=null && selectedTag.getPostTagObject()!=null){
                            selectedTag.setExpanded(false);
                        }
                    }
                    return true;
                } else if (action == MotionEvent.ACTION_UP) {
                    float x = event.getX();
                    float y = event.getY();

                    TagPoint p1 = new TagPoint(downX,downY);
                    TagPoint p2 = new TagPoint(x,y);

                    // A short movement between down and up counts as a tap, so a small finger
                    // wobble still toggles a tag or reports a tap.
                    boolean isNearby = PointProximity.isNearby(p1,p2);

                    View pendingView = getPendingTagView(PostTagLayout.this);

                    // While a pending tag exists, a tap only cancels that tag and is not reported
                    // as a new tap.
                    if (isNearby && pendingView != null) {
                        cancelPendingTag();
                        return true;
                    }

                    if (isNearby) {
                        if (!isDragging){
                            // Reports the down position and this photo's index; setActionListener
                            // must have been called before the first tap.
                            actionListener.onTagTapped(p1, photoIndex);
                        }else {
                            selectedTag.setExpanded(!selectedTag.isExpanded());
                            isDragging = false;
                        }

                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    else {

                        if (isDragging){

                            isDragging = false;
                            // The total offset from the down point is added to the position stored
                            // in the entry's map, so the moved place persists when the tags are
                            // rebuilt from the map, as setEntry does.
                            float dx = x - downX;
                            float dy = y - downY;

                            TagPoint oldPoint = entry.tempTaggedProfiles.get(selectedTag.getPostTagObject());

                            if (oldPoint != null) {
                                TagPoint newPoint = new TagPoint();
                                newPoint.x = oldPoint.x + dx;
                                newPoint.y = oldPoint.y + dy;
                                entry.tempTaggedProfiles.put(selectedTag.getPostTagObject(), newPoint);
                                selectedTag.setTrianglePointRelatedToParent(newPoint);
                                requestLayout();
                            }
                        }

                    }
                } else if (action == MotionEvent.ACTION_MOVE) {

                    if (isDragging){
                        selectedTag.setExpanded(false);
                        // Each move shifts the tag by the change since the previous event, not
                        // since down, so the tag follows the finger; requestLayout then re-places
                        // it through onMeasure.
                        TagPoint oldPoint1 = selectedTag.getTrianglePointRelatedToParent();
                        TagPoint cpPoint1 = new TagPoint();
                        cpPoint1.x = oldPoint1.x + (event.getX()-lastX);
                        cpPoint1.y = oldPoint1.y + (event.getY()-lastY);
                        selectedTag.setTrianglePointRelatedToParent(cpPoint1);
                        lastX = event.getX();
                        lastY = event.getY();
                        requestLayout();
                    }

                }

                return false;
            }
        });
    }

    static View getPendingTagView(PostTagLayout postTagLayout) {
        return postTagLayout.findPendingTagView();
    }

    static boolean isTouchInsideView(PostTagLayout postTagLayout, View view, float x, float y) {
        return postTagLayout.isPointInView(view,x,y);

    }



    public void addTag(TagPoint tagPoint, TagTarget tagTarget) {
        // Only adds a tag when a photo entry is set and it is not a video; otherwise the call does
        // nothing.
        if (entry != null && !entry.isVideo) {
            RGHPostTagView tagView = new RGHPostTagView(getContext(), tagTarget);
            tagView.setTrianglePointRelatedToParent(tagPoint);
            tagView.setClickListener(new RGHPostTagView.TagClickListener() {
                @Override
                public void onRemoveClick(View view) {
                    removeView(view);
                    tagViews.remove(view);
                    entry.tempTaggedProfiles.remove(((RGHPostTagView)view).getPostTagObject());
                }

                @Override
                public void onTagClick(View view) {
                    RGHPostTagView currentTagView = ((RGHPostTagView)view);
                    // Clicking an untouchable tag first cancels any pending tag, which also makes
                    // the tags touchable again.
                    if (!currentTagView.isTouchable()){
                        cancelPendingTag();
                    }
                    selectedTag  = currentTagView;
                }
            });
            addView(tagView);
            tagViews.add(tagView);
        }
    }

    private void loadTags(RGHMediaHelper.PhotoEntry r) {
        if (r.tempTaggedProfiles != null) {
            boolean hasPendingTag = false;

            Set<Map.Entry<TagTarget, TagPoint>> entries = r.tempTaggedProfiles.entrySet();
            for (Map.Entry<TagTarget, TagPoint> entry : entries) {
                addTag(entry.getValue(), entry.getKey());
                // A null key marks the pending tag. addTag still creates a view for it, and
                // afterwards the tags with a target are made untouchable.
                if (entry.getKey()==null)hasPendingTag=true;
            }

            if (hasPendingTag) setTagsTouchable(false);
        }
    }

    private boolean isPointInView(View view, float x, float y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        if (x < ((float) left) || x > ((float) (left + view.getWidth()))  || y < ((float) top) || y > ((float) (top + view.getHeight()))) {
            return false;
        }
        return true;
    }

    private View findPendingTagView() {
        for (RGHPostTagView child : this.tagViews) {
            if (child.getPostTagObject() == null) {
                return child;
            }
        }
        return null;
    }

    public void cancelPendingTag() {
        View pendingView = findPendingTagView();
        if (!tagViews.isEmpty() && pendingView != null) {
            removeView(pendingView);
            this.tagViews.remove(pendingView);
            // The pending tag's position is stored under a null key, so removing null drops it
            // from the entry.
            this.entry.tempTaggedProfiles.remove(null);
        }
        // The listener is notified and tags are made touchable even when no pending tag was found.
        // actionListener must be set, and entry must be set when a pending tag exists.
        this.actionListener.onCancel();
        setTagsTouchable(true);
    }

    public void setEntry(RGHMediaHelper.PhotoEntry photoEntry, int index) {
        this.entry = photoEntry;
        this.photoIndex = index;
        imageView.setImageBitmap(photoEntry.bitmap);

        if (!tagViews.isEmpty()) {
            // Removes every child after the image at index 0 without an immediate relayout, then
            // replaces the set rather than clearing it.
            removeViewsInLayout(1, this.tagViews.size());
            tagViews = new HashSet<>();
        }
        loadTags(photoEntry);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int parentHeight = getMeasuredHeight();
        int parentWidth = getMeasuredWidth();
        for (RGHPostTagView child : tagViews) {

            TagPoint trianglePoint = child.getTrianglePointRelatedToParent();
            float estimatedWidth = child.getEstimatedWidth();
            int childMeasuredHeight = child.getMeasuredHeight();


            //region 1-calculating x
            if (trianglePoint.x < estimatedWidth/2) {
                // The point is closer than half the tag width to the left edge, so the tag is
                // pinned there and its triangle head is shifted to keep pointing at the point. For
                // example, width 200 and x 40 give an adjustment of 100 - 40 = 60.
                child.setX(-child.getHorizontalMargin());
                child.setTriangleHeadXAdjustment(estimatedWidth/2 - trianglePoint.x);
            }
            else if (trianglePoint.x > parentWidth - estimatedWidth/2) {
                // Mirror of the left case: with parent width 1000, tag width 200 and x 950, 950 >
                // 900, so the tag sits at 800 minus the margin and the adjustment is 900 - 950 =
                // -50.
                child.setX(parentWidth - estimatedWidth -child.getHorizontalMargin());
                child.setTriangleHeadXAdjustment((parentWidth-estimatedWidth/2) - trianglePoint.x);
            }
            else {
                child.setX(trianglePoint.x - estimatedWidth/2 - child.getHorizontalMargin());
            }
            //endregion

            //region 2-calculating y
            boolean verticalPointSeemsOkay = trianglePoint.y >= 0 && trianglePoint.y <= parentHeight;
            // Points outside the photo's height leave the tag's y unchanged. A point within one
            // tag height of the bottom makes the tag point down and sit above the point; otherwise
            // it hangs below it.
            if (verticalPointSeemsOkay) {
                if (trianglePoint.y > parentHeight - childMeasuredHeight) {
                    child.setPointingDirection(RGHPostTagView.PointingDirection.DOWN);
                    child.measure(parentWidth, parentHeight);
                    child.setY(trianglePoint.y - childMeasuredHeight);
                }
                else {
                    child.setPointingDirection(RGHPostTagView.PointingDirection.UP);
                    child.setY(trianglePoint.y);
                }
            }
            //endregion

            measureChild(child, parentWidth, parentHeight);
        }

        setMeasuredDimension(parentWidth, parentHeight);
    }

    public void setActionListener(TagActionListener listener) {
        actionListener = listener;
    }

    public interface TagActionListener {
        void onTagTapped(TagPoint tagPoint, int photoIndex);

        void onTagRemoved(int photoIndex);

        void onCancel();
    }
}
