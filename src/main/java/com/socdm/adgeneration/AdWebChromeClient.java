/*
 * Web chrome client for the ad WebView: it forwards page console output to the Android log and
 * answers each request for a new window with a fresh WebView.
 */
package com.socdm.adgeneration;

import android.os.Message;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class AdWebChromeClient extends WebChromeClient {
    public final ADG adg;

    public AdWebChromeClient(ADG adg2) {
        this.adg = adg2;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d("ADG", consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
        // Returning true marks the console message as handled.
        return true;
    }

    @Override
    public final boolean onCreateWindow(WebView webView, boolean z, boolean z2, Message message) {
        // The new WebView gets an AdWebViewClient in mode 0, whose onPageFinished only does the
        // default work; it is handed back through the message's WebViewTransport, which
        // sendToTarget delivers.
        WebView webView2 = new WebView(webView.getContext());
        webView2.setWebViewClient(new AdWebViewClient(this.adg, 0));
        WebView.WebViewTransport webViewTransport = (WebView.WebViewTransport) message.obj;
        webViewTransport.setWebView(webView2);
        message.sendToTarget();
        super.onCreateWindow(webView, z, z2, message);
        // true tells the WebView that a window was created.
        return true;
    }
}
