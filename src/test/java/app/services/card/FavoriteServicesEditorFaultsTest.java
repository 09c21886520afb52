/*
 * Checks the favourite-services editor bottom sheet under two faults: a save refused because the
 * app session was ended, and a screen with little height. Both tests open MainActivity through
 * KtHome. They reach the editor through the ServicesView button btnEdit, then wait until the
 * fragment tagged "EditFavoriteServicesBottomSheetDialog" has a view.
 */
package app.services.card;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static testsupport.KtHome.find;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.melvavio.main.R;
import app.services.favorite.FavoriteServicesEditDialog;
import ir.velsavan.iptv.activity.MainActivity;
import testsupport.MelvViews;
import testsupport.KtHome;
import testsupport.TestBackend;

/**
 * A 360dp by 760dp screen for the class; a method-level Config replaces it for that test only.
 */
@Config(qualifiers = "w360dp-h760dp")
@RunWith(RobolectricTestRunner.class)
public class FavoriteServicesEditorFaultsTest {

    /** Opens the editor from the "My services" settings button and returns it once shown. */
    private static FavoriteServicesEditDialog openEditor(MainActivity main) throws Exception {
        MelvViews.first(KtHome.screen(), ServicesView.class).findViewById(R.id.btnEdit).performClick();
        // Waits for the view as well as the fragment, because requireView throws until the
        // fragment has created its view.
        KtHome.await(() -> main.getSupportFragmentManager().findFragmentByTag("EditFavoriteServicesBottomSheetDialog") != null
                && ((FavoriteServicesEditDialog) main.getSupportFragmentManager().findFragmentByTag("EditFavoriteServicesBottomSheetDialog")).getView() != null);
        return (FavoriteServicesEditDialog) main.getSupportFragmentManager().findFragmentByTag("EditFavoriteServicesBottomSheetDialog");
    }

    /** A refused save shows the error card; once Retry saves, the card is gone. */
    @Test
    public void errorCardGoesOnceRetrySaves() throws Exception {
        MainActivity main = KtHome.open("989360000203", false);
        View sheet = openEditor(main).requireView();
        // Edit switches the sheet into edit mode, where the Save button shows in its place.
        find(sheet, main.getString(R.string.btnEdit)).performClick();
        // With the session ended, the server refuses the save that follows.
        KtHome.endAppSession("989360000203");
        find(sheet, main.getString(R.string.btnSave)).performClick();
        KtHome.await(() -> sheet.findViewById(R.id.lyt_error).isShown());
        // Signing in again is what lets the retry succeed.
        TestBackend.signInApp("989360000203");
        sheet.findViewById(R.id.btn_retry).performClick();
        // The Edit label returning shows the sheet left edit mode after the save.
        KtHome.await(() -> find(sheet, main.getString(R.string.btnEdit)) != null);
        assertFalse(sheet.findViewById(R.id.lyt_error).isShown());
    }

    /** On a short screen the editor still opens with the favourites. */
    @Config(qualifiers = "w360dp-h480dp")
    @Test
    public void editorOpensOnAShortScreen() throws Exception {
        MainActivity main = KtHome.open("989360000204", false);
        // The counter starts with the four favourites even on the 480dp-high screen.
        assertNotNull(find(openEditor(main).requireView(), "4/8"));
    }
}
