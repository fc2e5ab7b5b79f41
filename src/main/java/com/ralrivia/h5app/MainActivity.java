/*
 * Hosts one WebView that loads a fixed remote page, rewrites parts of that page by injecting
 * scripts, and answers chosen resource requests from bundled assets instead of the network.
 * onCreate wires the pieces together. A chrome client and the page-finished hook both call
 * runInjectedScripts. The view client's request hooks call interceptAsset, which reads assetMap
 * and attaches extraHeaders. A JavaScript bridge named CcJs is called by the injected markup to
 * open a download link. Other URL schemes go to external apps through intents, except a fixed
 * block list, and back presses walk the WebView history before leaving the activity.
 */
package com.ralrivia.h5app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrivia.wzpfzsq.R;

import dialog.BaseActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends BaseActivity {

    public WebView webView;
    public WebSettings webSettings;
    /**
     * Headers attached to every response that interceptAsset builds; filled once in onCreate with
     * permissive CORS values.
     */
    public HashMap<String, String> extraHeaders = new HashMap<String, String>();

    /**
     * Script bodies run on every progress change and every page finish, each wrapped by
     * runInjectedScripts in its own function.
     */
    public ArrayList<String> injectedScripts = new ArrayList<String>();
    /**
     * Key is a substring that a request path must contain, value is the asset file served instead;
     * e.g. any path containing jquery.js is answered from the asset jquery.js.
     */
    public HashMap<String, String> assetMap = new HashMap<String, String>();

    @Override
    public final void onBackPressed() {
        // Back goes through page history first; the activity only closes once the WebView has no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.activity_main_webview);

        extraHeaders.put("Access-Control-Allow-Origin","*");
        extraHeaders.put("Access-Control-Allow-Headers","Content-Type");

        webSettings = webView.getSettings();
        webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
        webSettings.setAllowFileAccess(true);    // 是否可访问本地文件
        webSettings.setAllowFileAccessFromFileURLs(false);    // 是否允许通过file url加载的Javascript读取其他的本地文件
        webSettings.setAllowUniversalAccessFromFileURLs(false);    // 是否允许通过file url加载的Javascript可以访问其他的源(包括http、https等源)
        webSettings.setAppCacheEnabled(false);   // 是否使用缓存
        webSettings.setLoadsImagesAutomatically(true);    // 是否自动加载图片
        webSettings.setBlockNetworkImage(false);    // 是否阻塞加载网络图片（协议http or https）
        webSettings.setBlockNetworkLoads(false);    // 是否禁止加载网络资源
        webSettings.setDomStorageEnabled(true);    // 设置DOM Storage可用
        webSettings.setJavaScriptEnabled(true);    // 是否允许执行js，默认为false
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);    // 是否允许JS弹出窗口， 默认为false
        webSettings.setLoadWithOverviewMode(true);    // 设置WebView是否使用预览模式加载界面
        webSettings.setUseWideViewPort(true);    // 设置是否支持viewport属性,当值为true，页面布局会按照实际html宽度布局（可以出现横向滚动条），默认为false
        webSettings.setPluginState(WebSettings.PluginState.ON);    // 支持插件
        webSettings.setTextZoom(100);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不读取本地缓存
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW); // 允许https页面加载http资源

        // 页面加载时注入的脚本，替换页面顶部和底部的内容
        injectedScripts.add("document.getElementsByClassName('top cf')[0].innerHTML =    '\\n       王者荣耀最新版\\n        <a class=\"t-btn\" onclick=\"window.CcJs.toCCplay()\">前往示例商店下载&gt;&gt; </a>\\n    ';");
        // Both scripts take element [0] of a class lookup, so they only take effect once the page
        // contains those elements.
        injectedScripts.add("document.getElementsByClassName('foot')[0].innerHTML = '\\n        <ul>\\n            <li>更多实用游戏工具</li>\\n            <li>尽在示例商店APP</li>\\n        </ul>\\n    ';");
        assetMap.put("ma~641_191228151525_8TY1.jpeg","top_background.jpg");
        assetMap.put("jquery.js","jquery.js"); // 裸的jquery

        // 页面加载进度变化时注入脚本
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Fires on every progress tick, so the scripts run many times per load; because
                // they assign innerHTML, repeated runs leave the same result, and early runs may
                // happen before the target elements exist.
                runInjectedScripts(MainActivity.this, view);
            }

        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {

                Log.i("MainActivity", "shouldInterceptRequest " + request.getUrl());

                // A non-null response keeps the WebView from fetching the URL; null falls back to
                // the normal network load.
                WebResourceResponse response = interceptAsset(MainActivity.this, request.getUrl());
                if (response != null) {
                    return response;
                }
                else
                {
                    return super.shouldInterceptRequest(webView, request);
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {

                Log.i("MainActivity", "shouldOverrideUrlLoading " + request.getUrl());

                return super.shouldOverrideUrlLoading(webView, request);

            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // A final pass after loading, so the rewrite also reaches a fully parsed page.
                runInjectedScripts(MainActivity.this, webView);
            }

            // String-URL form of the hook, used by older platform versions; it shares
            // interceptAsset, so both forms serve the same assets.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {

                Log.i("MainActivity", "shouldInterceptRequest url " + url);

                WebResourceResponse response = interceptAsset(MainActivity.this, Uri.parse(url));
                if (response != null) {
                    return response;
                }
                else
                {
                    return super.shouldInterceptRequest(webView, url);
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                Log.i("MainActivity", "shouldOverrideUrlLoading " + url);

                // The "http" prefix also covers https, so every web URL keeps loading inside the
                // WebView.
                if (url.startsWith("http") || url.startsWith("https") ) {
                    return super.shouldOverrideUrlLoading(webView, url);
                }

                // 处理自定义scheme：有应用能打开时交给该应用（下方屏蔽名单中的scheme除外）
                if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")
                        && !url.matches("(?s)(tbopen|zhihu|vipshop|youku|uclink|ucbrowser|newsapp|sinaweibo|suning|pinduoduo|baiduboxapp|qtt):.*") ) {
                    // For a custom scheme outside the block list, matching activities are resolved
                    // first. If one exists it is launched and the URL consumed. If none exists the
                    // method still returns true, so the WebView does not try to load the scheme.
                    // An exception while parsing or launching returns false instead.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing component and selector makes the intent resolve only by action,
                        // category and data.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        if (getApplication().getPackageManager()
                                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                            // A new task is needed because the launch leaves the WebView's page
                            // for another app.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            return true;
                        }
                    } catch (Exception e) {
                        return false;
                    }
                    return true;
                }

                boolean canCallThrid = false;
                boolean tbopen = url.startsWith("tbopen:");
                boolean zhihu = url.startsWith("zhihu:");
                boolean vipshop = url.startsWith("vipshop:");
                boolean youku = url.startsWith("youku:");
                boolean uclink = url.startsWith("uclink:");
                boolean ucbrowser = url.startsWith("ucbrowser:");
                boolean newsapp = url.startsWith("newsapp:");
                boolean weibo = url.startsWith("sinaweibo:");
                boolean suning = url.startsWith("suning:");
                boolean pinduoduo = url.startsWith("pinduoduo:");
                boolean baiduboxapp = url.startsWith("baiduboxapp:");
                boolean qtt = url.startsWith("qtt:");
                if(!tbopen && !zhihu && !vipshop && !youku && !uclink && !ucbrowser && !newsapp && !weibo && !suning  && !pinduoduo && !baiduboxapp && !qtt ){
                    canCallThrid = true;
                }
                if(canCallThrid) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    try {
                        startActivity(intent);
                    }catch (ActivityNotFoundException e){
                    }
                }
                // Both branches consume the URL, so neither ftp nor block-listed URLs load in the
                // WebView.
                return true;

            }

        });

        // Exposed to page scripts as window.CcJs; the injected header link calls toCCplay.
        // Interface methods run on a background thread, not the UI thread.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void toCCplay() {
                try
                {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://downloads.example/packages/app.apk"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MainActivity.this.startActivity(intent);
                }
                catch (Exception e)
                {
                    // Failures are printed and swallowed, so the JavaScript call returns normally.
                    e.printStackTrace();
                }
            }
        }, "CcJs");

        // Every setting and client above must be in place before this call, so the first requests
        // are already intercepted.
        webView.loadUrl("https://yxhhd2.5054399.com/2019/zsqmb/?hd_id=1");

    }

    public static final int zero = 0;

    /**
     * Turns each script into a javascript: URL and loads them in list order, e.g. "a();" becomes
     * "javascript:(function() { a(); })()".
     */
    public static void runInjectedScripts(MainActivity mainActivity, WebView webView) {

        for(String script:mainActivity.injectedScripts)
        {
            String url = "javascript:(function() { " + script + " })()";
            webView.loadUrl(url);
        }

    }

    // 用assets中的本地文件替换路径匹配的网络资源
    public static WebResourceResponse interceptAsset(MainActivity mainActivity, Uri uri) {

        // HashMap keys come in no set order; the first key found in the path that also resolves a
        // MIME type and opens its asset wins.
        for(String assetName:mainActivity.assetMap.keySet())
        {

            // Plain substring test on the path, which excludes query and fragment.
            if (uri.getPath() == null || !uri.getPath().contains(assetName))
                continue;

            try
            {

                String mimeType = "";

                // Any path containing ".js" is served as text/javascript with no further parsing.
                if (uri.getPath().contains(".js"))
                    mimeType = "text/javascript";
                else {
                    // 去掉锚点和参数，取文件名的扩展名
                    String urlString = uri.toString().toLowerCase();
                    if (!TextUtils.isEmpty(urlString)) {
                        int end = urlString.lastIndexOf('#');
                        if (end > 0) {
                            urlString = urlString.substring(0, end);
                        }
                        end = urlString.lastIndexOf('?');
                        if (end > 0) {
                            urlString = urlString.substring(0, end);
                        }
                        end = urlString.lastIndexOf('/');
                        if (end >= 0) {
                            urlString = urlString.substring(end + 1);
                        }
                        if (!urlString.isEmpty()) {
                            end = urlString.lastIndexOf('.');
                            if (end >= 0) {
                                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(urlString.substring(end + 1));
                            }
                        }
                    }
                }

                // isEmpty also covers the null that MimeTypeMap returns for an unknown extension;
                // the key is skipped and the loop tries the rest.
                if (TextUtils.isEmpty(mimeType))
                    continue;

                String asset = mainActivity.assetMap.get(assetName);

                // The WebView reads the stream. A missing asset throws here, lands in the catch,
                // and the loop moves on.
                InputStream stream = mainActivity.getResources().getAssets().open(asset);

                // Status 200 with reason "ok"; the encoding is given as an empty string.
                return new WebResourceResponse(
                        mimeType, "",
                        200, "ok",
                        mainActivity.extraHeaders, stream);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Null means no mapping applied, and the callers fall back to the network.
        return null;

    }

}
