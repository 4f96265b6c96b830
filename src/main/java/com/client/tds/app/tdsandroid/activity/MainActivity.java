/*
 * Hosts a web app in a single AdvancedWebView. onCreate wires the views, configures the WebView,
 * sets the stored cookie for homeUrl and loads it. Page titles drive the header: the title is
 * shown, and the back arrow and in-WebView back navigation are enabled only for titles outside a
 * fixed list. Some titles clear all cookies and one title reapplies the stored cookie. Load
 * failures switch to an error layout whose tap reloads the failing URL, and the loading indicator
 * stays until progress reaches 100. The back key goes back in the WebView, or, when that is
 * disabled, takes two presses within two seconds to exit.
 */
package com.client.tds.app.tdsandroid.activity;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.ALog;
import com.client.tds.app.tdsandroid.R;
import com.client.tds.app.tdsandroid.util.DisplayUtils;
import com.client.tds.app.tdsandroid.util.StringUtils;
import com.victor.loading.rotate.RotateLoading;

import im.delight.android.webview.AdvancedWebView;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, AdvancedWebView.Listener {
    /**
     * Set by the first back press and cleared by exitHandler two seconds later; static, so every
     * instance of this activity shares it.
     */
    private static boolean isExit = false;
    private ImageView backButton;
    private TextView titleView;
    private RotateLoading loadingView;
    private AdvancedWebView webView;
    private LinearLayout errorLayout;

    private String homeUrl;
    /**
     * Written only by isUnknownTitle; both the back key and the back arrow check it before going
     * back in the WebView.
     */
    private boolean canGoBack = false;
    private boolean initialized = false;

    /**
     * Private preferences file that holds one cookie string under "webviewCookie".
     */
    private SharedPreferences cookiePrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Start page; navigateTo may replace it, and saveCookies and isHomeOrigin read its current
        // value.
        homeUrl = "https://wallet-portal.example/";

        cookiePrefs = getSharedPreferences("cookie", MODE_PRIVATE);

        webView = findViewById(R.id.webview);
        titleView = findViewById(R.id.tv_title);
        backButton = findViewById(R.id.iv_back);
        loadingView = findViewById(R.id.rl_loading);
        errorLayout = findViewById(R.id.ll_error);

        backButton.setOnClickListener(this);

        // Registers this activity for the AdvancedWebView listener callbacks implemented at the
        // end of the class.
        webView.setListener(this, this);

        // The page starts visible with the error layout hidden, and the spinner stays up until
        // onProgressChanged reports 100.
        errorLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        showLoading();

        // Settings and the stored cookie are applied before the first load, so the first request
        // can carry the cookie.
        configureWebView();
        saveCookies();
        webView.loadUrl(homeUrl);

        ALog.b("NavigationBar高度:" + DisplayUtils.getNavigationBarHeight(this));
    }

    private void configureWebView() {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setNeedInitialFocus(true);

        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Database and app cache paths live under the app's cache directory.
        String dir = getCacheDir().getAbsolutePath() + "/databaseCache ";
        String appCacheDir = getCacheDir().getAbsolutePath() + "/appCache ";
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(dir);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(appCacheDir);

        // Before KitKat, images start switched off; onProgressChanged turns them back on once a
        // page reaches 100.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(webSettings.getMixedContentMode());
        }

        // Geolocation is enabled here, but each origin's permission is decided in
        // MyWebChromeClient through isHomeOrigin.
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationDatabasePath(this.getApplicationContext().getDir("database", MODE_PRIVATE).getPath());
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new PageClient());
    }

    /**
     * Called once from onCreate; hideLoading undoes it when a page reaches full progress.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.a();
    }

    private void hideLoading() {
        loadingView.b();
        loadingView.setVisibility(View.GONE);
    }

    private void showWebView() {
        errorLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    private void showErrorView() {
        errorLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    /**
     * Any message clears isExit; handleBackPress posts one with a 2000 ms delay.
     */
    Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /**
     * For back key events other than ACTION_UP, this goes back in the WebView or runs the exit
     * check, returns false and skips super. Every other key goes to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
            if (canGoBack) {
                webView.goBack();
            } else {
                handleBackPress();
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Example: a first press at 0 ms sets isExit and shows a toast. A second press before the
     * message at 2000 ms finishes the activity and ends the process; after that, the flag is
     * cleared and the cycle restarts.
     */
    private void handleBackPress() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
            exitHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * Also sets canGoBack to the returned value, so calling it changes back behavior. A null title
     * matches nothing and counts as unknown.
     */
    private boolean isUnknownTitle(String title) {
        String[] knownTitles = {"共振", "登录", "创建", "钱包", "TDS 钱包", "生态", "设置", "社区", "网页无法打开"};
        for (int i = 0; i < knownTitles.length; i++) {
            if (StringUtils.equalsNullSafe(title, knownTitles[i])) {
                canGoBack = false;
                return false;
            }
        }
        canGoBack = true;
        return true;
    }

    /**
     * Every title here is also in the isUnknownTitle list, so these pages always have back
     * navigation off.
     */
    private boolean isAuthTitle(String title) {
        String[] authTitles = {"共振", "登录", "创建"};
        for (int i = 0; i < authTitles.length; i++) {
            if (StringUtils.equalsNullSafe(title, authTitles[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the cookie string that navigateTo stored and sets it on the CookieManager for the
     * current homeUrl; with nothing stored, an empty string is set.
     */
    private void saveCookies() {
        ALog.b("保存cookie");
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        String cookieVal = cookiePrefs.getString("webviewCookie", "");

        //对当前域名设置保存的新cookies.
        cookieManager.setCookie(homeUrl, cookieVal);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Loads a link without "http" or "www" as the new home URL, unless it is a local file or
     * content URL. Returns whether it was loaded here.
     */
    private boolean navigateTo(String url) {
        if (url != null) {
            String scheme = Uri.parse(url).getScheme();
            // Any URL containing "http" or "www", or with a file or content scheme, is left to the
            // WebView and returns false.
            if (!url.contains("http") && !url.contains("www")
                    && !"file".equalsIgnoreCase(scheme) && !"content".equalsIgnoreCase(scheme)) {
                // The loaded URL becomes the new homeUrl, which changes what saveCookies and
                // isHomeOrigin use afterwards.
                homeUrl = url;
                webView.loadUrl(url);

                // The cookie is read right after loadUrl is issued and replaces the previously
                // stored entry.
                String webCookie = CookieManager.getInstance().getCookie(url);
                cookiePrefs.edit().putString("webviewCookie", webCookie).apply();
                return true;
            }
        }
        return false;
    }

    /**
     * Empties the whole cookie preferences file, then removes session cookies and all cookies from
     * the WebView's cookie store.
     */
    private void clearCache() {
        ALog.b("清除缓存");
        cookiePrefs.edit().clear().apply();
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * WebViewClient that routes load errors to the error view and lets navigateTo take over some
     * link loads.
     */
    private class PageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String url) {
            ALog.b("onPageFinished() url:" + url);

            super.onPageFinished(webView, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            ALog.b("onPageError  code:" + errorCode + "====description:" + description + "====failingUrl:" + failingUrl);
            // Only host lookup, connect and timeout errors switch to the error view; other codes
            // are only logged.
            if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT) {
                showErrorPage(failingUrl);
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // Only 404 and 500 of the main document switch to the error view. A tap on the error
            // view then reloads the request's URL.
            int statusCode = errorResponse.getStatusCode();
            ALog.b("onReceivedHttpError() statusCode:" + statusCode);
            //这个方法在6.0才出现
            if ((404 == statusCode || 500 == statusCode) && request.isForMainFrame()) {
                showErrorPage(request.getUrl().toString());
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            ALog.b("onReceivedSslError()");
            // Every SSL error cancels the load, and no error view is shown for it.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            ALog.b("shouldOverrideUrlLoading() url:" + url);
            // If navigateTo loaded the URL itself, true stops the WebView from loading it a second
            // time; otherwise the base result decides.
            return navigateTo(url) || super.shouldOverrideUrlLoading(view, url);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grant geolocation to pages of the home origin without remembering the decision
            callback.invoke(origin, isHomeOrigin(origin), false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Only full progress hides the spinner, and also turns on image loading where
            // configureWebView left it off.
            if (newProgress == 100) {
                hideLoading();
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            ALog.b("onReceivedTitle() title:" + title);
            if (title != null) {
                // Titles that look like URLs or blank pages are ignored, leaving the header, back
                // arrow and cookies as they were.
                if (title.contains("http") || title.contains("blank") || title.contains("www")) {
                    return;
                }

                titleView.setText(title);
                // isUnknownTitle also sets canGoBack, so the back arrow and the back key follow
                // the same title.
                if (isUnknownTitle(title)) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.GONE);
                }

                // Auth titles wipe all cookies; the single fixed title in the else branch
                // reapplies the stored cookie through saveCookies.
                if (isAuthTitle(title)) {
                    clearCache();
                } else if (StringUtils.equalsNullSafe(title, "钱包")) {
                    saveCookies();
                }
            }
        }
    }

    /**
     * Host and scheme must match ignoring case, and ports must be equal. Uri.getPort is -1 when no
     * port is written, so a homeUrl without a port against an origin with :443 compares -1 with
     * 443 and is not home.
     */
    private boolean isHomeOrigin(String origin) {
        if (origin == null || homeUrl == null) {
            return false;
        }
        Uri home = Uri.parse(homeUrl);
        Uri requested = Uri.parse(origin);
        return home.getHost() != null
                && home.getHost().equalsIgnoreCase(requested.getHost())
                && home.getScheme() != null
                && home.getScheme().equalsIgnoreCase(requested.getScheme())
                && home.getPort() == requested.getPort();
    }

    /**
     * Each call replaces the error layout's click listener, so a tap always reloads the most
     * recent failing URL and shows the WebView again.
     */
    private void showErrorPage(String failingUrl) {
        showErrorView();
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWebView();
                webView.loadUrl(failingUrl);
            }
        });
    }

    @Override
    public void onClick(View view) {
        ALog.b("onClick()");
        // The back arrow goes back only while canGoBack is set; taps on other views are only
        // logged.
        if (view.getId() == R.id.iv_back && canGoBack) {
            ALog.b("onClick() iv_back");
            webView.goBack();
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        ALog.b("onPageStarted() url:" + url);
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    /**
     * Unlike PageClient.onReceivedError, this shows the error page for every error code.
     */
    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        ALog.b("onPageError() errorCode:" + errorCode);
        ALog.b("onPageError() description:" + description);
        ALog.b("onPageError() failingUrl:" + failingUrl);
        showErrorPage(failingUrl);
    }

    @Override
    public void a(String s) {

    }

    @Override
    public void b(String s) {

    }
}
