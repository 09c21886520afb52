/*
 * Shows one story at a time from a list of pages; currentPosition names the page and storyIndex
 * the story within it. createView builds a black frame with the picture and a header of title and
 * counter, plus a touch listener that sends taps to next or previous. Both move the indices and
 * call show, which draws the story and records it on the page. storiesOf decides which list a page
 * uses, and startIndex uses the recorded story to resume a page.
 */
package ir.velsavan.iptv.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ir.jallavan.rghapp.components.TagPoint;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.helper.StoryController;
import ir.velsavan.iptv.model.StoryListOfAProfileObject;
import ir.velsavan.iptv.model.StoryObject;
import ir.velsavan.iptv.presenters.StoryPresenter;

/**
 * The story viewer: shows the stories of a list of pages one at a time, starting at the page at
 * the given position. A tap on the right half goes to the next story, past a page's last story to
 * the next page (the opener hears onPageSelected), and past the last page closes the viewer; a tap
 * on the left half goes back. A page's stories are those the story controller loaded for it, else
 * those the list carries.
 */
public class StoryViewerFragment extends ActionBarHost {

    private final ArrayList<StoryListOfAProfileObject> pages;
    /** The index of the shown page in the list. */
    public int currentPosition;
    /**
     * An index into storiesOf(currentPosition); startIndex, next and previous set it, and show
     * reads it.
     */
    private int storyIndex;
    /** Where the open animation starts (the tapped avatar's centre). */
    public float openFromX;
    public float openFromY;
    private StoryPresenter.StoryViewerListener listener;

    private TextView titleView;
    private TextView counterView;
    private ImageView imageView;

    public StoryViewerFragment(ArrayList<StoryListOfAProfileObject> pages, int position) {
        // A null list becomes empty. The position is not checked, so an out-of-range one leaves
        // the screen blank: startIndex gives 0 and show draws nothing.
        this.pages = pages != null ? pages : new ArrayList<>();
        this.currentPosition = position;
    }

    public void setListener(StoryPresenter.StoryViewerListener listener) {
        this.listener = listener;
    }

    /** The point the open and close animations run from; the opener may move it to a cell. */
    public TagPoint getAnimationStartPoint() {
        return new TagPoint(openFromX, openFromY);
    }

    @Override
    public View createView(Context context) {
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(Color.BLACK);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        frame.addView(imageView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(16);
        counterView = new TextView(context);
        counterView.setTextColor(Color.WHITE);
        header.addView(titleView);
        header.addView(counterView);
        frame.addView(header, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 16, 16, 16, 0));
        // Only ACTION_UP moves the viewer; returning true for every event keeps the gesture coming
        // to this listener. On a screen 1080 px wide, a release at x 540 or more goes forward and
        // one below it goes back.
        frame.setOnTouchListener((v, event) -> {
            if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                if (event.getX() >= v.getWidth() / 2f) {
                    next();
                } else {
                    previous();
                }
            }
            return true;
        });
        fragmentView = frame;
        storyIndex = startIndex(currentPosition);
        show();
        return fragmentView;
    }

    /** The stories of the page at position: the loaded ones, else those the list carries. */
    public ArrayList<StoryObject> storiesOf(int position) {
        if (position < 0 || position >= pages.size()) {
            return new ArrayList<>();
        }
        StoryListOfAProfileObject page = pages.get(position);
        // The controller's stories win whenever it has loaded any for the page's profile; either
        // list is returned as held, not copied.
        StoryController.StoryInfo info = StoryController.getInstance(currentAccount).getLoadedStories(page.profileObject, false);
        if (info != null && !info.stories.isEmpty()) {
            return info.stories;
        }
        return page.stories != null ? page.stories : new ArrayList<>();
    }

    /** Where a page starts: at its current story when it names or holds one, else at its first. */
    private int startIndex(int position) {
        if (position < 0 || position >= pages.size()) {
            return 0;
        }
        String current = pages.get(position).current;
        ArrayList<StoryObject> stories = storiesOf(position);
        for (int i = 0; i < stories.size(); i++) {
            // With a current id, stories match by id; without one, they match by identity with
            // currentStoryObject. For current "b" and ids a, b, c the page starts at 1, and with
            // no match it starts at 0.
            if (current != null ? current.equals(stories.get(i).id) : stories.get(i) == pages.get(position).currentStoryObject) {
                return i;
            }
        }
        return 0;
    }

    /** The next story, or the next page's first, or closes after the last page. */
    public void next() {
        // With three stories at index 2 this test fails, so the viewer moves to the next page, or
        // closes after the last one.
        if (storyIndex + 1 < storiesOf(currentPosition).size()) {
            storyIndex++;
            show();
        } else if (currentPosition + 1 < pages.size()) {
            currentPosition++;
            // Going forward resumes the next page at its recorded story, which need not be its
            // first; the listener hears of the new page before it is drawn.
            storyIndex = startIndex(currentPosition);
            if (listener != null) {
                listener.onPageSelected(currentPosition);
            }
            show();
        } else {
            finishFragment();
        }
    }

    /** The previous story, or the previous page's last. */
    public void previous() {
        // At index 0 of the first page nothing happens.
        if (storyIndex > 0) {
            storyIndex--;
            show();
        } else if (currentPosition > 0) {
            currentPosition--;
            // Going back lands on the page's last story; an empty page gives 0, and show draws it
            // as empty.
            storyIndex = Math.max(0, storiesOf(currentPosition).size() - 1);
            if (listener != null) {
                listener.onPageSelected(currentPosition);
            }
            show();
        }
    }

    private void show() {
        // Before createView, titleView is null, so index changes made from outside are not drawn.
        if (titleView == null || currentPosition < 0 || currentPosition >= pages.size()) {
            return;
        }
        StoryListOfAProfileObject page = pages.get(currentPosition);
        titleView.setText(page.getProfileTryFromMap().getUsername());
        ArrayList<StoryObject> stories = storiesOf(currentPosition);
        if (stories.isEmpty()) {
            counterView.setText("0/0");
            imageView.setImageDrawable(null);
            return;
        }
        // storyIndex has to be below the list size here; next, previous and startIndex keep it
        // there for the list they read.
        StoryObject story = stories.get(storyIndex);
        // Recording the shown story lets startIndex return to it when the page is reached again
        // going forward.
        page.current = story.id;
        page.currentStoryObject = story;
        // The counter counts from one: index 0 of 3 shows "1/3".
        counterView.setText((storyIndex + 1) + "/" + stories.size());
        // A story still going up has no address yet: its picture on the device shows instead.
        String url = story.full_file_url != null ? story.full_file_url : story.full_thumbnail_url;
        // The full file is preferred over its thumbnail, and the device path is used only when
        // both addresses are null.
        GlideImageHelper.loadImage(getParentActivity(), imageView, url != null ? url : story.mediaPath);
    }
}
