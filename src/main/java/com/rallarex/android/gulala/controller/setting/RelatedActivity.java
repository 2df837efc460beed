package com.rallarex.android.gulala.controller.setting;

import android.os.Bundle;
import android.webkit.WebView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.URL;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 关于拉拉淘
 */
public class RelatedActivity extends BaseActivity {
	@ViewInject(id = R.id.webview)
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_related);
		webview.loadUrl(URL.HOME_WEB);
	}
}
