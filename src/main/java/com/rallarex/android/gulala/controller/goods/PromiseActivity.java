/*
 * Shows a page in a WebView, choosing the section by appending the "web" intent extra after the
 * page's '#'. JavaScript and built-in zoom are enabled and caching is off, so every visit fetches
 * fresh content. If the host cannot be resolved, the WebView is hidden and the no-network layout
 * is shown instead.
 */
package com.rallarex.android.gulala.controller.goods;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;
import com.rallarex.android.utils.PrintUtils;

import net.tsz.afinal.annotation.view.ViewInject;

public class PromiseActivity extends BaseActivity {
	@ViewInject(id=R.id.webView)
	private WebView webView;
	@ViewInject(id=R.id.no_wifi)
	private LinearLayout noWifiLl;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promise);
		setWebView();
	}
	private void setWebView() {
		MyWebViewClient webViewClient = new MyWebViewClient();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
		// With no "web" extra, string concatenation appends the text "null" after the '#'.
		webView.loadUrl("http://m.shop.example/introduction.html#"+mActivity.getIntent().getStringExtra("web"));
		webView.setWebViewClient(webViewClient);
		// Logs the same address that was loaded.
		PrintUtils.log("http://m.shop.example/introduction.html#"+mActivity.getIntent().getStringExtra("web"));
	}
	
	class MyWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// host lookup failed: show the offline notice instead of the page
			if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
				// Other error codes leave the WebView visible with whatever it rendered.
				webView.setVisibility(View.GONE);
				noWifiLl.setVisibility(View.VISIBLE);
			}
			// The default handling still runs after the views are swapped.
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
