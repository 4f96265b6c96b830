/*
 * Checks the first screen after a cold start: the Application instance, view visibility, WebView
 * settings and the first URL loaded. The saved cookie is written before the activity is built, so
 * the CookieManager assertion shows that startup copies it onto the home URL. The printed lines
 * give a readable summary of the screen when the test runs alone.
 */
package com.client.tds.app.tdsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.client.tds.app.tdsandroid.activity.MainActivity;
import com.client.tds.app.tdsandroid.app.TdsApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android would (the Application from the manifest, then the launcher
 * activity) and prints what the home screen shows. Run it alone with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheHomeScreen() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("cookie", Context.MODE_PRIVATE).edit()
                .putString("webviewCookie", "sid=42").commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TextView title = activity.findViewById(R.id.tv_title);
        WebView webView = activity.findViewById(R.id.webview);
        View error = activity.findViewById(R.id.ll_error);
        View loading = activity.findViewById(R.id.rl_loading);
        String url = shadowOf(webView).getLastLoadedUrl();
        System.out.println("title: \"" + title.getText() + "\"");
        System.out.println("webview: " + shown(webView) + ", ll_error: " + shown(error)
                + ", rl_loading: " + shown(loading));
        System.out.println("loading: " + url);

        // assertSame: the static instance must be the very object Robolectric created from the
        // manifest.
        assertSame(app, TdsApplication.instance);
        assertTrue(ShadowLog.getLogsForTag("TDS").isEmpty());
        assertTrue(activity.findViewById(R.id.iv_back) != null);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, error.getVisibility());
        // Nothing calls onProgressChanged in this test, so the spinner has not been stopped yet.
        assertEquals(View.VISIBLE, loading.getVisibility());
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertFalse(webView.isVerticalScrollBarEnabled());
        // The cookie is read back through the URL that was loaded, so this passes only if startup
        // set it for that exact URL.
        assertEquals("sid=42", CookieManager.getInstance().getCookie(url));
        assertEquals("https://wallet-portal.example/", url);
    }

    private static String shown(View view) {
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
