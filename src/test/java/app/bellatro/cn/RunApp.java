/*
 * Drives the app through its opening screens in Robolectric and prints the visible text of each
 * home tab, after making sure a server answers. start launches the welcome activity and, at most
 * three times, runs the main looper, follows the next started activity and, on the guide, jumps
 * ahead and presses start. Once on the home screen it clicks each tab and walks the content view
 * with print. A stub server started here is stopped in finally.
 */
package app.bellatro.cn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.hm.aloha.android.ui.HomeActivity;
import org.hm.aloha.android.ui.WelcomeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * Starts the app in its host, Robolectric, from the manifest's launcher activity and prints what the
 * home screen holds (README: "Start"). Uses the server of the bellatro.server setting, or starts
 * stubs/server there when nothing answers.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void start() throws Exception {
        // The stub is started only when the configured server does not answer, and own stays null
        // otherwise, so finally stops nothing it did not start.
        StubServer own = answers() ? null : TestNet.server();
        try {
            Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // Stops as soon as the home screen is reached, or after three hops.
            for (int i = 0; i < 3 && !(screen instanceof HomeActivity); i++) {
                // Advancing the clock 1.1 s lets delayed messages run, so a screen that forwards
                // after a delay has started its next activity.
                ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
                Intent next = shadowOf(screen).getNextStartedActivity();
                System.out.println("started " + next.getComponent().getShortClassName());
                // Builds the next activity from the intent the app started, so its extras reach
                // the new screen.
                screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                View pager = screen.findViewById(R.id.guide_view_pager);
                if (pager != null) {
                    // The guide: to its last page, then its start button.
                    ((android.support.v4.view.ViewPager) pager).setCurrentItem(2, false);
                    ShadowLooper.idleMainLooper();
                    screen.findViewById(R.id.start_btn).performClick();
                }
            }
            // Gives the home screen's first requests time to answer before the tabs are read.
            TestNet.settle();
            RadioGroup tabs = (RadioGroup) screen.findViewById(R.id.radio_group_view);
            for (int i = 0; i < tabs.getChildCount(); i++) {
                RadioButton tab = (RadioButton) tabs.getChildAt(i);
                tab.performClick();
                TestNet.settle();
                // isChecked shows whether the click actually selected the tab.
                System.out.println("== tab " + i + ": " + tab.getText() + (tab.isChecked() ? " (shown)" : ""));
                print(screen.findViewById(R.id.content_fl), "  ");
            }
        } finally {
            if (own != null) {
                own.stop();
            }
        }
    }

    private static boolean answers() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("bellatro.server") + "/web/aboutus").openConnection();
            c.setConnectTimeout(500);
            // getResponseCode sends the request; only connecting is limited to 500 ms. Any
            // exception, such as no server set or refused, counts as not answering.
            return c.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /** Prints the shown texts and web pages below a view. */
    private static void print(View v, String indent) {
        // WebView is tested first, because as a ViewGroup it would otherwise be walked; its URL is
        // printed even when it is hidden.
        if (v instanceof WebView) {
            System.out.println(indent + "[web page] " + ((WebView) v).getUrl());
        } else if (v.getVisibility() != View.VISIBLE) {
            return;
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Children get the same indent, so the output is a flat list.
                print(g.getChildAt(i), indent);
            }
        }
    }
}
