/*
 * Drives a MainActivity built by Robolectric through its WebView and checks what it does: its
 * settings and start page, scripts injected again after load and on progress, asset responses for
 * matched requests, how links with other schemes leave the app, the JavaScript bridge, and the
 * back key. Each test gets a fresh activity from the field initialisers. The shadow WebView
 * records loads, clients and back calls, so the tests read results from it rather than from a
 * rendered page.
 */
package com.ralrivia.h5app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.ralrivia.wzpfzsq.R;

import java.io.InputStream;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so the WebView and its clients
     * exist before the next two fields read them; those fields depend on this one coming first.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final ShadowWebView webView = shadowOf(activity.webView);
    private final WebViewClient client = webView.getWebViewClient();

    /**
     * Every method of this proxy returns the parsed Uri, so only getUrl gives a usable answer; it
     * lets the tests reach the request overloads of the client methods as well as the String ones.
     */
    private static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    /**
     * Reads a whole asset so the bytes a response streams can be compared with the file it should
     * serve; try-with-resources closes the stream.
     */
    private byte[] asset(String name) throws Exception {
        try (InputStream stream = activity.getAssets().open(name)) {
            return stream.readAllBytes();
        }
    }

    @Test
    public void opensTheEventPageWithItsSettings() {
        assertSame(activity.webView, activity.findViewById(R.id.activity_main_webview));
        assertTrue(activity.webSettings.getJavaScriptEnabled());
        assertTrue(activity.webSettings.getDomStorageEnabled());
        assertEquals(WebSettings.LOAD_NO_CACHE, activity.webSettings.getCacheMode());
        // The start URL must match exactly, query included.
        assertEquals("https://yxhhd2.5054399.com/2019/zsqmb/?hd_id=1", webView.getLastLoadedUrl());
    }

    @Test
    public void injectsScriptsOnPageFinishedAndOnProgress() {
        // The expected load is the second injected script wrapped in an immediately invoked
        // function as a javascript: URL; after onPageFinished it must be the last URL loaded.
        String foot = "javascript:(function() { " + activity.injectedScripts.get(1) + " })()";
        client.onPageFinished(activity.webView, webView.getLastLoadedUrl());
        assertEquals(foot, webView.getLastLoadedUrl());
        // After a plain page load, progress at 50 must inject the same script again, so the last
        // URL switches back from the page to the script.
        activity.webView.loadUrl("https://yxhhd2.5054399.com/2019/zsqmb/");
        webView.getWebChromeClient().onProgressChanged(activity.webView, 50);
        assertEquals(foot, webView.getLastLoadedUrl());
    }

    @Test
    public void servesMappedAssetsAndLeavesOtherRequestsToTheNetwork() throws Exception {
        // String overload: a name ending in jquery.js still matches with a query after it, and the
        // response allows any origin.
        WebResourceResponse script = client.shouldInterceptRequest(activity.webView, "https://cdn.example/js/jquery.js?v=3");
        assertEquals("text/javascript", script.getMimeType());
        assertEquals("*", script.getResponseHeaders().get("Access-Control-Allow-Origin"));
        assertArrayEquals(asset("jquery.js"), script.getData().readAllBytes());

        // Request overload: the fragment is ignored, this image name maps to top_background.jpg,
        // and the response carries status 200.
        WebResourceResponse image = client.shouldInterceptRequest(activity.webView,
                request("https://img.example/ma~641_191228151525_8TY1.jpeg#top"));
        assertEquals("image/jpeg", image.getMimeType());
        assertEquals(200, image.getStatusCode());
        assertArrayEquals(asset("top_background.jpg"), image.getData().readAllBytes());

        // Unmatched names in either overload, and a data: URL, give null, so the WebView fetches
        // them itself.
        assertNull(client.shouldInterceptRequest(activity.webView, "https://img.example/other.jpeg"));
        assertNull(client.shouldInterceptRequest(activity.webView, request("https://img.example/other.js")));
        assertNull(client.shouldInterceptRequest(activity.webView, "data:image/png;base64,iVBORw0KGgo="));
    }

    @Test
    public void keepsWebLinksAndHandsOtherSchemesToApps() {
        // An https link stays in the WebView, shown by false.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request("https://yxhhd2.5054399.com/next")));

        // A scheme with a browsable VIEW handler registered is handed out, and its intent carries
        // exactly FLAG_ACTIVITY_NEW_TASK.
        Intent handled = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=game"));
        handled.addCategory(Intent.CATEGORY_BROWSABLE);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(handled, new ResolveInfo());
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "market://details?id=game"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=game"), started.getData());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());

        // A scheme nothing resolves is still consumed with true but starts nothing.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("nobody://here")));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // This scheme resolves too, yet it is consumed without starting anything, so some schemes
        // are refused even when a handler exists.
        Intent blocked = new Intent(Intent.ACTION_VIEW, Uri.parse("zhihu://answers/1"));
        blocked.addCategory(Intent.CATEGORY_BROWSABLE);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(blocked, new ResolveInfo());
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "zhihu://answers/1"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // ftp has no handler registered and still launches a VIEW intent for the same URI.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "ftp://files.example/game.apk"));
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("ftp://files.example/game.apk"), started.getData());
    }

    @Test
    public void bridgeOpensTheDownloadLink() throws Exception {
        // The bridge is found by its registered name and its method is called by reflection, since
        // the test holds it only as an Object.
        Object bridge = webView.getJavascriptInterface("CcJs");
        bridge.getClass().getMethod("toCCplay").invoke(bridge);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://downloads.example/packages/app.apk"), started.getData());
        // Only the new-task bit is required; other flags may also be set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void backGoesBackInHistoryElseCloses() {
        // With history, back calls goBack once and the activity stays open.
        webView.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Without history the goBack count stays at 1 and back finishes the activity.
        webView.setCanGoBack(false);
        activity.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }
}
