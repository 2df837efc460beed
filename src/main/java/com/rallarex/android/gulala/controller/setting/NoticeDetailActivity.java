/*
 * Loads the address passed as the "noticeUrl" extra into a WebView with JavaScript enabled. Its
 * WebViewClient swaps the WebView for the no-wifi layout when a host lookup fails, and other load
 * errors leave the WebView showing.
 */
package com.rallarex.android.gulala.controller.setting;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class NoticeDetailActivity extends BaseActivity {

	@ViewInject(id = R.id.webview)
	private WebView webview;

	@ViewInject(id = R.id.no_wifi)
	private LinearLayout noWifiLl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);

		MyWebViewClient webViewClient = new MyWebViewClient();
		String noticeUrl = getIntent().getStringExtra("noticeUrl");
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(webViewClient);
		webview.loadUrl(noticeUrl);
	}
	
	class MyWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Only a failed host lookup switches the views, but the superclass handler still runs
			// for every error code.
			if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
				webview.setVisibility(View.GONE);
				noWifiLl.setVisibility(View.VISIBLE);
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
