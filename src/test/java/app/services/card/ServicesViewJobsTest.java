/*
 * Drives the home screen's "My services" card (ServicesView) and its FavoriteServicesEditDialog
 * end to end against TestBackend. It covers opening a favourite, reordering and adding by drag,
 * saving, a refused save with a retry, and accounts with one favourite or none. Drags are played
 * by building DragEvents through reflection and handing them straight to the OnDragListener the
 * editor set on a grid. serverFavorites reads the stored order back from the backend, so the
 * assertions check what was saved and not only what is drawn. Each test signs in its own number,
 * so one test's saves cannot change another's favourites.
 */
package app.services.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.KtHome.find;

import android.content.Intent;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import app.melvavio.main.R;
import app.services.favorite.FavoriteServicesEditDialog;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppPreferences;
import testsupport.MelvViews;
import testsupport.KtHome;
import testsupport.TestBackend;

// The editor sizes its lower grid from the screen height: a phone-sized screen.
@Config(qualifiers = "w360dp-h760dp")
@RunWith(RobolectricTestRunner.class)
public class ServicesViewJobsTest {

    /** The ids of the user's favourite services, in order, as the server holds them. */
    private static List<String> serverFavorites() throws Exception {
        // Uses the auth stored in AppPreferences for account 0, the session KtHome.open signed in,
        // so it reads the same user's favourites.
        JsonArray sections = TestBackend.call("getServiceHomePage", new JsonObject(),
                AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1)).getAsJsonArray("sections_list");
        List<String> ids = new ArrayList<>();
        // The favourites are taken from the first section's user_favorite_services_section; the
        // order of services_list is the saved order.
        for (JsonElement service : sections.get(0).getAsJsonObject().getAsJsonObject("user_favorite_services_section").getAsJsonArray("services_list")) {
            ids.add(service.getAsJsonObject().get("id").getAsString());
        }
        return ids;
    }

    private static ServicesView card() {
        return MelvViews.first(KtHome.screen(), ServicesView.class);
    }

    /** Opens the editor from the card's settings button and returns it once shown. */
    private static FavoriteServicesEditDialog openEditor(MainActivity main) throws Exception {
        card().findViewById(R.id.btnEdit).performClick();
        KtHome.await(() -> main.getSupportFragmentManager().findFragmentByTag("EditFavoriteServicesBottomSheetDialog") != null
                && ((FavoriteServicesEditDialog) main.getSupportFragmentManager().findFragmentByTag("EditFavoriteServicesBottomSheetDialog")).getView() != null);
        return (FavoriteServicesEditDialog) main.getSupportFragmentManager().findFragmentByTag("EditFavoriteServicesBottomSheetDialog");
    }

    /** A drag event as the system hands it to a view (its factory is hidden from apps). */
    private static DragEvent drag(int action, float x, float y) throws Exception {
        for (Method m : DragEvent.class.getDeclaredMethods()) {
            // The first static obtain overload with more than four parameters is used, whatever
            // its exact parameter list on the running platform level.
            if (m.getName().equals("obtain") && Modifier.isStatic(m.getModifiers()) && m.getParameterCount() > 4) {
                Class<?>[] types = m.getParameterTypes();
                Object[] args = new Object[types.length];
                int ints = 0;
                int floats = 0;
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == int.class) {
                        // Only the first int parameter gets the action; every later int is zero.
                        args[i] = ints++ == 0 ? action : 0;
                    } else if (types[i] == float.class) {
                        // The first two float parameters are x and y; any later float is zero.
                        args[i] = floats == 0 ? x : floats == 1 ? y : 0f;
                        floats++;
                    } else if (types[i] == boolean.class) {
                        // Boolean parameters are false; any other parameter type stays null in the
                        // argument array.
                        args[i] = false;
                    }
                }
                // The overload is not public, so it must be made accessible before invoke.
                m.setAccessible(true);
                return (DragEvent) m.invoke(null, args);
            }
        }
        // Fails the test when no overload matched, instead of returning a null event.
        throw new AssertionError("no DragEvent.obtain");
    }

    /** Hands a drag event to the drag listener of a grid, as the system does during a drag. */
    private static void dragOver(RecyclerView grid, int action, View over) throws Exception {
        // View keeps its drag listener in the private ListenerInfo; reading the two fields gets
        // the listener the editor registered on the grid.
        Object info = ReflectionHelpers.getField(grid, "mListenerInfo");
        View.OnDragListener listener = ReflectionHelpers.getField(info, "mOnDragListener");
        // The point is the centre of the target cell in the grid's own coordinates; for a cell at
        // x 100 with width 80, x is 140.
        listener.onDrag(grid, drag(action, over.getX() + over.getWidth() / 2f, over.getY() + over.getHeight() / 2f));
    }

    /** The grid of the shown page of the editor's favourites. */
    private static RecyclerView favoritesGrid(FavoriteServicesEditDialog editor) {
        return shownGrid(editor, R.id.viewPagerSelectedServices);
    }

    /** The grid of the shown page of one of the editor's pagers. */
    private static RecyclerView shownGrid(FavoriteServicesEditDialog editor, int pagerId) {
        ViewPager2 pager = editor.requireView().findViewById(pagerId);
        // ViewPager2's first child is its inner RecyclerView, whose layout manager finds the page
        // view for the current item.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        View page = ((LinearLayoutManager) pages.getLayoutManager()).findViewByPosition(pager.getCurrentItem());
        // The first RecyclerView inside that page is the page's grid of services.
        return MelvViews.first(page, RecyclerView.class);
    }

    /** Long-presses "Weather" in the favourites grid and drags it onto "Music" (third place). */
    private static void dragWeatherOntoMusic(FavoriteServicesEditDialog editor) throws Exception {
        RecyclerView grid = favoritesGrid(editor);
        // The long press on Weather's cell starts its drag in edit mode.
        KtHome.parentOf(find(grid, "Weather"), ServiceIconView.class).performLongClick();
        View music = KtHome.parentOf(find(grid, "Music"), ServiceIconView.class);
        // The events go enter, move over Music, end; no ACTION_DROP is sent, so the reorder the
        // tests check comes from these three alone.
        dragOver(grid, DragEvent.ACTION_DRAG_ENTERED, music);
        dragOver(grid, DragEvent.ACTION_DRAG_LOCATION, music);
        dragOver(grid, DragEvent.ACTION_DRAG_ENDED, music);
    }

    // "My services" shows the user's favourite services; a tap opens the service.
    @Test
    public void myServicesShowsTheFavouritesAndOpensOne() throws Exception {
        MainActivity main = KtHome.open("989360000101", false);
        // The card fills in after the screen opens, so the test waits for Weather before checking
        // the rest.
        KtHome.await(() -> find(card(), "Weather") != null);
        for (String name : new String[]{"Weather", "News", "Music", "Games"}) {
            assertNotNull(name, find(card(), name));
        }
        // Taxi is one of the other services, so it must not appear in the card.
        assertEquals(null, find(card(), "Taxi"));
        KtHome.parentOf(find(card(), "News"), ServiceIconView.class).performClick();
        // Tapping News starts an activity whose data string is that service's address.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("https://api.example/services/news", opened.getDataString());
    }

    // The settings button opens the editor with the favourites and
    // the other services; in edit mode "Weather" is dragged onto the third place and "Taxi" in
    // from the other services, Save sends the new list to the server, and the editor and
    // "My services" show all five (dragged cells used to stay blank).
    @Test
    public void editorReordersAndSavesTheFavourites() throws Exception {
        MainActivity main = KtHome.open("989360000102", false);
        FavoriteServicesEditDialog editor = openEditor(main);
        View sheet = editor.requireView();
        // The counter starts at four favourites, and Taxi shows among the other services.
        assertNotNull(find(sheet, "4/8"));
        assertNotNull(find(sheet, "Taxi"));
        find(sheet, main.getString(R.string.btnEdit)).performClick();
        assertNotNull(find(sheet, main.getString(R.string.btnSave)));
        dragWeatherOntoMusic(editor);
        RecyclerView more = shownGrid(editor, R.id.viewPagerMoreServices);
        // Taxi's drag starts in the lower grid of other services, and it is then dropped over
        // Games in the favourites grid.
        KtHome.parentOf(find(more, "Taxi"), ServiceIconView.class).performLongClick();
        RecyclerView grid = favoritesGrid(editor);
        View games = KtHome.parentOf(find(grid, "Games"), ServiceIconView.class);
        dragOver(grid, DragEvent.ACTION_DRAG_ENTERED, games);
        dragOver(grid, DragEvent.ACTION_DRAG_LOCATION, games);
        dragOver(grid, DragEvent.ACTION_DRAG_ENDED, games);
        find(sheet, main.getString(R.string.btnSave)).performClick();
        KtHome.await(() -> find(sheet, main.getString(R.string.btnEdit)) != null);
        // The first id moves to third place as Weather did, and the added service is saved last as
        // svc5, though it was dropped over Games.
        assertEquals(java.util.Arrays.asList("svc2", "svc3", "svc1", "svc4", "svc5"), serverFavorites());
        // The counter goes from four to five after the save.
        assertNotNull(find(sheet, "5/8"));
        for (String name : new String[]{"Weather", "News", "Music", "Games", "Taxi"}) {
            assertNotNull(name, find(favoritesGrid(editor), name));
            assertNotNull(name, find(card(), name));
        }
        // Takes the first page of the card's own pager and finds that page's grid.
        RecyclerView cardGrid = MelvViews.first(((RecyclerView) ((ViewPager2) card().findViewById(R.id.viewPager)).getChildAt(0)).getChildAt(0), RecyclerView.class);
        // News now leads the card, since Weather moved to third place.
        assertEquals("News", ((TextView) MelvViews.first(cardGrid.getChildAt(0), TextView.class)).getText().toString());
    }

    // A save the server refuses shows the editor's error card; Retry (signed in again)
    // sends the same order again and it is saved.
    @Test
    public void refusedSaveShowsErrorAndRetrySaves() throws Exception {
        MainActivity main = KtHome.open("989360000103", false);
        FavoriteServicesEditDialog editor = openEditor(main);
        View sheet = editor.requireView();
        find(sheet, main.getString(R.string.btnEdit)).performClick();
        dragWeatherOntoMusic(editor);
        // The server refuses the save once the session has ended.
        KtHome.endAppSession("989360000103");
        find(sheet, main.getString(R.string.btnSave)).performClick();
        KtHome.await(() -> sheet.findViewById(R.id.lyt_error).isShown());
        // The edit button stays enabled while the error card shows.
        assertTrue(sheet.findViewById(R.id.btnEdit).isEnabled());
        TestBackend.signInApp("989360000103");
        sheet.findViewById(R.id.btn_retry).performClick();
        KtHome.await(() -> find(sheet, main.getString(R.string.btnEdit)) != null);
        // The loading indicator is hidden once the retried save is done.
        assertFalse(sheet.findViewById(R.id.pb_loading).isShown());
        // Four ids, since nothing was added; the retry sent the order built before the refusal.
        assertEquals(java.util.Arrays.asList("svc2", "svc3", "svc1", "svc4"), serverFavorites());
    }

    // Once the user has chosen services the server sends no guide: none shows, the list
    // stays unlocked while it scrolls, and the settings button still opens the editor.
    @Test
    public void noGuideOnceServicesWereChosen() throws Exception {
        JsonObject input = new JsonObject();
        input.addProperty("section_id", "favorites");
        JsonArray list = new JsonArray();
        JsonObject bills = new JsonObject();
        bills.addProperty("section_item_id", "svc6");
        // A single favourite, svc6, at priority 0, is stored before the app opens, so this user
        // has already chosen services.
        bills.addProperty("priority", 0);
        list.add(bills);
        input.add("services_list", list);
        TestBackend.call("setUserFavoriteServices", input, TestBackend.signIn("989360000104"));
        MainActivity main = KtHome.open("989360000104", true);
        KtHome.scrollTo("Iran - Japan");
        // Waits 1.5 seconds after scrolling, so a guide would have had time to appear.
        KtHome.settle(1500);
        assertEquals(null, find(main.getWindow().getDecorView(), "Choose your services here"));
        // The first fragment on the stack is the home page; isLocked false means the list was not
        // held still while it scrolled.
        assertFalse(((ir.jallavan.services.ui.homePage.HomePageActivity) MainActivity.fragmentStack.get(0)).isLocked());
        KtHome.scrollTo("Bills");
        // The counter shows the one stored favourite.
        assertNotNull(find(openEditor(main).requireView(), "1/8"));
    }

    // With no favourites left, the settings button still opens the editor (no page is laid out).
    @Test
    public void editorOpensWithNoFavourites() throws Exception {
        JsonObject input = new JsonObject();
        input.addProperty("section_id", "favorites");
        // An empty services_list leaves no favourites, so the editor's favourites pager has no
        // page to lay out.
        input.add("services_list", new JsonArray());
        TestBackend.call("setUserFavoriteServices", input, TestBackend.signIn("989910000101"));
        MainActivity main = KtHome.open("989910000101", false);
        assertNotNull(find(openEditor(main).requireView(), "0/8"));
    }
}
