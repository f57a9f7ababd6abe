/*
 * Checks the static image-URL rewrite on the app class and its use by the goods description tab.
 * The expected mirror is computed in the test the same way the assertions assume: the absolute
 * hash of the given string modulo 3 indexes replaceImages. The host is swapped for that mirror,
 * the path is kept and the size suffix is appended. The second test attaches the description
 * fragment to a bare activity, gives it HTML, loads it, and reads back what its WebView was last
 * handed.
 */
package app.bellatro.cn.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.fragment.GoodsDetailTextAndImgFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Image URLs of the known hosts go to a mirror with a size suffix; the goods description's images too. */
@RunWith(RobolectricTestRunner.class)
public class ReplaceImageTest {

    @Test
    public void knownHostsGoToAMirrorPickedByTheUrlOthersStayAsTheyAre() {
        String url = "http://img.shop.example/goods/1.jpg";
        String mirrored = BellatroApp.getReplaceImage(url, "/m169");
        // The index is derived rather than hard-coded: Math.abs of the URL's hashCode, modulo 3,
        // gives 0, 1 or 2. The test therefore holds whichever of the three mirrors this URL maps
        // to.
        String mirror = BellatroApp.replaceImages[Math.abs(url.hashCode()) % 3];
        assertEquals("http://" + mirror + "/goods/1.jpg/m169", mirrored);
        // A second call for the same URL must give the identical string, so the mirror depends
        // only on the URL and on no counter or random pick.
        assertEquals(mirrored, BellatroApp.getReplaceImage(url, "/m169"));
        String upload = "http://upload.shop.example/p/2.png";
        assertEquals("http://" + BellatroApp.replaceImages[Math.abs(upload.hashCode()) % 3] + "/p/2.png/s11",
                BellatroApp.getReplaceImage(upload, "/s11"));
        // Other hosts (the server's own uploads) and empty values: unchanged, no suffix.
        assertEquals("http://127.0.0.1:8080/files/upload-1.jpg", BellatroApp.getReplaceImage("http://127.0.0.1:8080/files/upload-1.jpg", "/m"));
        // Empty input comes back empty, with no suffix added.
        assertEquals("", BellatroApp.getReplaceImage("", "/m169"));
    }

    @Test
    public void descriptionImagesAreRewrittenLiterallyBeforeTheTextTabShowsThem() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GoodsDetailTextAndImgFragment tab = new GoodsDetailTextAndImgFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
        // Commit alone is asynchronous; running the pending transactions here creates the
        // fragment's view, which is read further down.
        host.getSupportFragmentManager().executePendingTransactions();

        // "+" and "?" would be regular-expression syntax; the URL must be replaced as it is written.
        String src = "src=\"http://www.cdn.example/a+b.jpg";
        tab.setHtmlCode("<p>看图</p><img " + src + "\"><img src=\"http://127.0.0.1/x.png\">");
        tab.loadUrl();
        WebView web = (WebView) tab.getView().findViewById(R.id.fragment_base_web_content);
        String shown = shadowOf(web).getLastLoadData().data;
        // The hash is taken over the whole attribute text, including the src=" prefix, not over
        // the bare URL, because that is the text the rewrite hashes inside the HTML.
        String mirror = BellatroApp.replaceImages[Math.abs(src.hashCode()) % 3];
        assertEquals("<p>看图</p><img src=\"http://" + mirror + "/a+b.jpg/m\"><img src=\"http://127.0.0.1/x.png\">", shown);
        assertTrue(web.getSettings().getDefaultTextEncodingName().equals("UTF-8"));
    }
}
