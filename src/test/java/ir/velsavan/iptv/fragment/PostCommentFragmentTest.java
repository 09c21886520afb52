/*
 * Opens the comment form for news item n1 from its main-list row and checks two things: a sent
 * comment is stored on the content server and the form closes, and an empty comment is refused.
 * The server's state is checked directly with getCommentList over HTTP, apart from the app. This
 * shows what reached the server, not only what the app displayed.
 */
package ir.velsavan.iptv.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.melvavio.main.R;
import ir.velsavan.iptv.activity.MainActivity;
import testsupport.TestBackend;

/** Posting a comment on a content item (opened from its main-list row on news item n1). */
@RunWith(RobolectricTestRunner.class)
public class PostCommentFragmentTest {

    private MainActivity main;

    @Before
    public void open() throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989150300021");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NewsCategoryGridFragmentTest.find(main.getWindow().getDecorView(), main.getString(R.string.screen_content_post_comment)).performClick();
        TestBackend.await(() -> !MainActivity.fragmentStack.isEmpty());
    }

    /** The content server's comments of a news item, as its getCommentList answers. */
    private static JsonObject comments(String newsId) throws Exception {
        // The server address comes from the content.url system property, and getCommentList is
        // called with a JSON body that asks for up to 50 news comments of the item, starting from
        // the first.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("content.url") + "getCommentList").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The body is written and the stream closed before the response is read; getInputStream is
        // what sends the request and waits for its answer.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"object_id\":\"" + newsId + "\",\"type\":\"news\",\"start_index\":0,\"limit\":50}").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }

    // A sent comment reaches the server and the form closes.
    @Test
    public void aSentCommentReachesTheServerAndTheFormCloses() throws Exception {
        PostCommentFragment screen = (PostCommentFragment) MainActivity.fragmentStack.get(0);
        // The nanoTime suffix makes the text unique, so the contains check cannot match a comment
        // left on n1 by an earlier run.
        String text = "نظر آزمایشی " + System.nanoTime();
        ((EditText) screen.findView(R.id.editTextMessage)).setText(text);
        screen.sendButton.performClick();
        // The success toast shows that the server accepted the comment; the server is queried only
        // after that.
        TestBackend.await(() -> "با تشکر، پیام شما با موفقیت ارسال شد".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(comments("n1").toString().contains(text));
        TestBackend.await(() -> MainActivity.fragmentStack.isEmpty());
    }

    @Test
    public void anEmptyCommentIsNotSent() throws Exception {
        PostCommentFragment screen = (PostCommentFragment) MainActivity.fragmentStack.get(0);
        // The count is taken before the tap, so comparing it afterward shows that no comment was
        // added.
        int before = comments("n1").get("total_count").getAsInt();
        screen.sendButton.performClick();
        assertEquals("لطفا متن پیام را وارد کنید", ShadowToast.getTextOfLatestToast());
        assertEquals(before, comments("n1").get("total_count").getAsInt());
        // A refused comment keeps the form open, so it is still the only fragment.
        assertEquals(1, MainActivity.fragmentStack.size());
    }
}
