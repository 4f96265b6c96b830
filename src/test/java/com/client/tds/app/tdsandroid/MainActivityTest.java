/*
 * Drives MainActivity under Robolectric by calling the WebViewClient and WebChromeClient it
 * installed on its WebView, then checks the views, settings, cookies, toasts and loads that
 * follow. start builds a fresh activity for each test and takes those clients from the
 * ShadowWebView. The helpers fake a back key press, a main-frame or sub-resource request and an
 * HTTP response, and granted captures what the geolocation callback answers. Cookies live in the
 * process-wide CookieManager and in a preference file, so tests seed and read both.
 */
package com.client.tds.app.tdsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.client.tds.app.tdsandroid.activity.MainActivity;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Page events are delivered through the WebView's own clients, as the engine would. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Expected both as the fallback load for links and as the only origin granted geolocation; the
     * origins passed to granted carry no trailing slash.
     */
    private static final String HOME = "https://wallet-portal.example/";

    private MainActivity activity;
    private WebView webView;
    private ShadowWebView shadowWebView;
    private WebViewClient client;
    private WebChromeClient chrome;
    private SharedPreferences prefs;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webview);
        shadowWebView = shadowOf(webView);
        // Every test runs with canGoBack true, so any back path that skips goBack does so because
        // of the page title, not because history is empty.
        shadowWebView.setCanGoBack(true);
        client = shadowWebView.getWebViewClient();
        chrome = shadowWebView.getWebChromeClient();
        // The preference file and the "webviewCookie" key the activity saves its cookie under, so
        // tests can seed the value and read it back.
        prefs = activity.getSharedPreferences("cookie", MainActivity.MODE_PRIVATE);
    }

    /** The back key arms a static 2 s exit window: let it close so no later press exits. */
    @After
    public void closeExitWindow() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void progressAt100StopsTheSpinnerAndTurnsImagesOn() {
        View loading = activity.findViewById(R.id.rl_loading);
        // Switched off first, so the step to 100 can be seen switching it back on.
        webView.getSettings().setLoadsImagesAutomatically(false);

        // Below 100 nothing changes: the spinner stays visible and images stay off.
        chrome.onProgressChanged(webView, 80);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertFalse(webView.getSettings().getLoadsImagesAutomatically());

        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, loading.getVisibility());
        assertTrue(webView.getSettings().getLoadsImagesAutomatically());
    }

    @Test
    public void titlesSetTheTitleBarAndTheBackButton() {
        TextView title = activity.findViewById(R.id.tv_title);
        View back = activity.findViewById(R.id.iv_back);

        chrome.onReceivedTitle(webView, "转账记录");
        assertEquals("转账记录", title.getText().toString());
        assertEquals(View.VISIBLE, back.getVisibility());

        // This title hides the back button that the previous title showed.
        chrome.onReceivedTitle(webView, "TDS 钱包");
        assertEquals("TDS 钱包", title.getText().toString());
        assertEquals(View.GONE, back.getVisibility());

        chrome.onReceivedTitle(webView, "转账记录");
        // The button follows the latest title only: a back-showing title followed by this one
        // leaves it hidden.
        chrome.onReceivedTitle(webView, "网页无法打开");
        assertEquals(View.GONE, back.getVisibility());

        for (String ignored : new String[] {"https://x.example/a", "about:blank", "www.x.example", null}) {
            chrome.onReceivedTitle(webView, ignored);
            assertEquals("网页无法打开", title.getText().toString());
            assertEquals(View.GONE, back.getVisibility());
        }
    }

    @Test
    public void authTitlesWipeCookiesAndTheWalletRestoresTheSavedOne() {
        CookieManager cookies = CookieManager.getInstance();
        // CookieManager is a process-wide singleton; clearing it first means getCookie results
        // depend only on this test.
        cookies.removeAllCookie();
        prefs.edit().putString("webviewCookie", "sid=7").commit();
        cookies.setCookie(HOME, "sid=7");

        // This title leaves cookies alone. The next one wipes both the cookie store and the saved
        // copy in preferences.
        chrome.onReceivedTitle(webView, "设置");
        assertEquals("sid=7", cookies.getCookie(HOME));

        chrome.onReceivedTitle(webView, "登录");
        assertNull(cookies.getCookie(HOME));
        assertFalse(prefs.contains("webviewCookie"));

        // A value saved after the wipe is the one the wallet title must put back, so the restore
        // reads the preference when the title arrives.
        prefs.edit().putString("webviewCookie", "sid=9").commit();
        chrome.onReceivedTitle(webView, "钱包");
        assertEquals("sid=9", cookies.getCookie(HOME));
    }

    @Test
    public void backStepsTheWebViewBackWhenItCan() {
        chrome.onReceivedTitle(webView, "转账记录");

        // With a non-home title, both the key and the title-bar button call goBack, as the
        // shadow's counter shows, and no toast appears.
        pressBack();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        activity.findViewById(R.id.iv_back).performClick();
        assertEquals(2, shadowWebView.getGoBackInvocations());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void backWithoutHistoryAsksForASecondPressWithin2Seconds() {
        chrome.onReceivedTitle(webView, "钱包");
        // On this title the click must not call goBack either; the counter is still 0 at the end.
        activity.findViewById(R.id.iv_back).performClick();

        // The first press only opens the exit window and shows the toast.
        pressBack();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());

        // After 2 s of main-looper time the window has closed. This press counts as a first press
        // again: a second toast appears and the activity does not finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pressBack();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        assertEquals(0, shadowWebView.getGoBackInvocations());
    }

    @Test
    public void loadErrorsShowTheErrorViewAndATapRetriesTheLatestUrl() {
        View error = activity.findViewById(R.id.ll_error);

        // Only the URL of the latest error is kept for retry. Clicking the error view hides it,
        // shows the WebView again and loads that URL.
        client.onReceivedError(webView, WebViewClient.ERROR_UNKNOWN, "unknown", "https://a.example/1");
        assertShowsError(true);
        error.performClick();
        assertShowsError(false);
        assertEquals("https://a.example/1", shadowWebView.getLastLoadedUrl());

        // Neither a main-frame 403 nor a 404 on a non-main-frame request shows the error view.
        client.onReceivedHttpError(webView, request("https://a.example/2", true), response(403));
        assertShowsError(false);
        client.onReceivedHttpError(webView, request("https://a.example/logo.png", false), response(404));
        assertShowsError(false);
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", "https://a.example/3");
        assertShowsError(true);
        // A main-frame 404 replaces the retry URL left by the host-lookup error, so the click
        // loads /4.
        client.onReceivedHttpError(webView, request("https://a.example/4", true), response(404));
        error.performClick();
        assertEquals("https://a.example/4", shadowWebView.getLastLoadedUrl());
        // A main-frame 500 switches a visible WebView to the error view.
        client.onReceivedHttpError(webView, request("https://a.example/5", true), response(500));
        assertShowsError(true);
        error.performClick();
        assertShowsError(false);
        assertEquals("https://a.example/5", shadowWebView.getLastLoadedUrl());
    }

    @Test
    public void certificateErrorsCancelTheLoad() {
        SslErrorHandler handler = new SslErrorHandler();
        // The handler is cancelled even with a null SslError, and proceed is never called.
        client.onReceivedSslError(webView, handler, null);
        assertTrue(shadowOf(handler).wasCancelCalled());
        assertFalse(shadowOf(handler).wasProceedCalled());
    }

    @Test
    public void linksWithoutHttpOrWwwBecomeTheHomeUrl() {
        // Links starting with https or www are left to the WebView (false) and load nothing here,
        // so the last load is still the home URL from startup.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://other.example/page"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "www.other.example/page"));
        assertEquals(HOME, shadowWebView.getLastLoadedUrl());
        client.shouldOverrideUrlLoading(webView, "file:///sdcard/Download/readme.html");
        assertEquals(HOME, shadowWebView.getLastLoadedUrl());

        // Other schemes are loaded as given, and the cookie for that URL is saved under the
        // preference key at the same time.
        CookieManager.getInstance().setCookie("tds://wallet/home", "sid=5");
        client.shouldOverrideUrlLoading(webView, "tds://wallet/home");
        assertEquals("tds://wallet/home", shadowWebView.getLastLoadedUrl());
        assertEquals("sid=5", prefs.getString("webviewCookie", null));
    }

    @Test
    public void geolocationIsGrantedToTheHomeOriginOnly() {
        // A grant needs an exact match of scheme, host and default port; http and :8443 on the
        // same host are refused.
        assertTrue(granted("https://wallet-portal.example"));
        assertFalse(granted("http://wallet-portal.example"));
        assertFalse(granted("https://other.example"));
        assertFalse(granted("https://wallet-portal.example:8443"));
    }

    private boolean granted(String origin) {
        // Slot 0 holds allow and slot 1 holds retain. A lambda can write into an effectively final
        // array but not to local variables.
        boolean[] answer = new boolean[2];
        chrome.onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> {
            assertEquals(origin, o);
            answer[0] = allow;
            answer[1] = retain;
        });
        // The grant is never remembered. If the callback were never invoked, answer[0] would stay
        // false and count as refused.
        assertFalse(answer[1]);
        return answer[0];
    }

    private void pressBack() {
        // Calls onKeyDown directly with only a down event, skipping the normal key dispatch.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private void assertShowsError(boolean error) {
        // The error view and the WebView are always expected to have opposite visibility.
        assertEquals(error ? View.VISIBLE : View.GONE, activity.findViewById(R.id.ll_error).getVisibility());
        assertEquals(error ? View.GONE : View.VISIBLE, webView.getVisibility());
    }

    private static WebResourceResponse response(int status) {
        // The body stream is null; these tests depend only on the status code and the request.
        return new WebResourceResponse("text/html", "utf-8", status, "status", Collections.emptyMap(), null);
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // Only the URL and the main-frame flag vary; every other answer is fixed for a plain GET
        // without a gesture or a redirect.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
