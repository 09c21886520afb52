/*
 * Opens the terms page from its main-list row and checks the in-app web view. It must load the
 * terms address with scripts on, under its title, and show a progress bar while loading. A failure
 * of the page itself must hide the page and offer a retry that reloads it. No real page loads
 * under Robolectric, so each test calls the WebViewClient's callbacks by hand. It then reads the
 * shown views and the shadow's records.
 */
package ir.velsavan.iptv.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import app.melvavio.main.R;
import ir.velsavan.iptv.IntroData;
import ir.velsavan.iptv.activity.MainActivity;
import testsupport.TestBackend;

/** An in-app web page (the terms page, opened from its main-list row). */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    private MainActivity main;
    private WebView web;

    @Before
    public void open() throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989350000101");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NewsCategoryGridFragmentTest.find(main.getWindow().getDecorView(), main.getString(R.string.screen_web)).performClick();
        // The stack was cleared in setup, so the terms page is the only fragment and sits at index
        // 0.
        web = MainActivity.fragmentStack.get(0).getFragmentView().findViewById(R.id.webView);
    }

    // The page's address is loaded with scripts on, under the page's title, and shows once loaded.
    @Test
    public void theTermsPageIsLoadedUnderItsTitle() {
        ShadowWebView shadow = shadowOf(web);
        assertEquals(IntroData.termsUrl, shadow.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(main.getString(R.string.termsAndConditionsPart1), MainActivity.fragmentStack.get(0).actionBar.getTitleTextView().getText().toString());
        // The callbacks are called in order, page started and then finished, to step the screen
        // through its loading states.
        shadow.getWebViewClient().onPageStarted(web, IntroData.termsUrl, null);
        assertEquals(View.VISIBLE, MainActivity.fragmentStack.get(0).getFragmentView().findViewById(R.id.progressBar).getVisibility());
        shadow.getWebViewClient().onPageFinished(web, IntroData.termsUrl);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The progress bar becomes INVISIBLE, not GONE, once the page has finished.
        assertEquals(View.INVISIBLE, MainActivity.fragmentStack.get(0).getFragmentView().findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void aFailedPageShowsTheErrorViewAndRetryReloads() {
        ShadowWebView shadow = shadowOf(web);
        // An error for another address, such as a resource of the page, leaves the page showing.
        shadow.getWebViewClient().onReceivedError(web, -2, "no network", "https://elsewhere.example/a.png");
        assertEquals(View.VISIBLE, web.getVisibility());
        // Only an error for the page's own address hides the web view.
        shadow.getWebViewClient().onReceivedError(web, -2, "no network", IntroData.termsUrl);
        assertEquals(View.INVISIBLE, web.getVisibility());
        View retry = NewsCategoryGridFragmentTest.find(main.getWindow().getDecorView(), main.getString(R.string.frag_retry));
        assertTrue(retry.isShown());
        retry.performClick();
        // Retry reloads the same page once and loads no new address.
        assertEquals(1, shadow.getReloadInvocations());
        shadow.getWebViewClient().onPageFinished(web, IntroData.termsUrl);
        // A later finished load brings the page back into view.
        assertEquals(View.VISIBLE, web.getVisibility());
    }
}
