package app.melvavio.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.loginIntro.IntroActivity;
import ir.velsavan.iptv.loginIntro.LoginActivity;
import ir.velsavan.iptv.loginIntro.LoginActivitySecondPage;
import stubs.backend.StandInBackend;
import testsupport.TestBackend;

/**
 * Starts the program as a device would, against the backend stand-in of stubs/ on 127.0.0.1:
 * launches the manifest's launcher activity under Robolectric, follows the activities it starts, then prints the texts that the shown screen
 * displays and saves a picture of it to target/screen.png. With the environment variable LOGIN
 * set to a phone number, it then signs in through the login screens with the code that the
 * stand-in sends, and shows the main screen. Run by the README's start command
 * (mvn -q test -Dtest=RunApp); not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        StandInBackend backend = TestBackend.get();
        Context context = RuntimeEnvironment.getApplication();
        // The manifest's launcher intent is the first link of the chain; a package with no
        // launcher gives null and the loop never runs.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity shown = null;
        // Each pass builds one activity with the intent that started it, then takes whatever that
        // activity started as the next intent.
        while (intent != null) {
            System.out.println("start: " + intent.getComponent().getClassName());
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Only the next started intent is taken, so if an activity starts several, the chain
            // follows just the first.
            intent = shadowOf(activity).getNextStartedActivity();
            // A splash-style activity that finishes while starting another is skipped. The last
            // activity in the chain is always kept, even if it is finishing, so shown is non-null
            // whenever the loop ran at least once.
            if (!activity.isFinishing() || intent == null) {
                shown = activity;
            }
        }
        String phone = System.getenv("LOGIN");
        // Login is attempted only when LOGIN is non-empty and the chain ended on the intro screen;
        // otherwise the startup screen is what gets dumped.
        if (phone != null && !phone.isEmpty() && shown instanceof IntroActivity) {
            shown = signIn((IntroActivity) shown, phone, backend);
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("screen: " + shown.getClass().getName());
        printTexts(root);
        // Bitmap.createBitmap rejects a zero width or height, so a decor view that was never laid
        // out still gets a 1x1 picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The stream is closed by try-with-resources, so the PNG is flushed even if compress
        // throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/screen.png");
    }

    /** Login button, phone number, the code the stand-in printed, then the main screen. */
    private static Activity signIn(IntroActivity intro, String phone, StandInBackend backend) throws Exception {
        // The intro's login button only records a started intent under Robolectric, so the next
        // line builds that activity by hand from it.
        intro.findViewById(R.id.buttonLogin).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.editTextPhone)).setText(phone);
        // The button is a container, and the view carrying the listener may be the container or a
        // descendant, so the recursive click finds it.
        click(login.findViewById(R.id.buttonContainerView));
        // The code page is started only after the phone request returns, so this waits for the
        // login activity's next started intent instead of reading it at once.
        Intent codePage = TestBackend.awaitStarted(login);
        System.out.println("start: " + codePage.getComponent().getClassName());
        LoginActivitySecondPage second = Robolectric.buildActivity(LoginActivitySecondPage.class, codePage).setup().get();
        ((EditText) second.findViewById(R.id.editTextCode)).setText(backend.lastCode(codePage.getStringExtra("arg")));
        Intent main = TestBackend.awaitStarted(second);
        System.out.println("start: " + main.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /**
     * Depth-first: clicks the first view with a listener, but recursion continues into every
     * sibling, so every listener-bearing subtree gets clicked.
     */
    private static void click(View view) {
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                click(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * An invisible or gone view is skipped together with its whole subtree, so hidden texts never
     * reach the output.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
