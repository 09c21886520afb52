package ir.velsavan.iptv.presenters;

/**
 * The story viewer's side of the story screens: what a screen that opened the viewer is told while
 * the user pages through the pages' stories (the story strip keeps its selection in step).
 */
public class StoryPresenter {

    /** Told by the story viewer as the user moves between pages and drags the viewer. */
    public interface StoryViewerListener {
        /** The viewer now shows the page at this index of the list it was given. */
        void onPageSelected(int position);

        /** The viewer is being dragged down by dy pixels. */
        void onScroll(float dy);

        /** The drag ended at dy pixels. */
        void onScrollEnd(float dy);
    }
}
