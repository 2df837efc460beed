/*
 * Shows shipment tracking in a WebView. onCreate reads the company and tracking number extras and
 * loads a tracking page with them as query parameters. MyWebViewClient keeps navigation inside the
 * view and swaps in a no-network layout when the host can't be resolved.
 */
package com.rallarex.android.gulala.controller.order;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 功能：    物流信息公布界面
 */
public class LogicsticsInfoActivity extends BaseActivity {

    @ViewInject(id = R.id.webview)
    private WebView webview;

    @ViewInject(id = R.id.no_wifi)
    private LinearLayout noWifiLl;

    private String logisticsNo;
    private String logisticscompany;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_info);
        logisticsNo = getIntent().getStringExtra("logisticsNo");
        logisticscompany = getIntent().getStringExtra("logisticscompany");
        queryLogisticsInfo();

    }

    private void queryLogisticsInfo(){
        //查询物流
        MyWebViewClient webViewClient = new MyWebViewClient();

        //设置支持js和本地跳转
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(webViewClient);

        // Uri.encode percent-escapes both values, so a space or "&" in a company name becomes %20
        // or %26 and cannot split the query.
        webview.loadUrl("http://api.shop.example/logistics/logistics_tracking.htm?logisticscompany="+Uri.encode(logisticscompany)+"&logisticsNo="+Uri.encode(logisticsNo));
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load followed links itself instead of handing them
            // to another app.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // -2: 无法解析主机，视为无网络
            if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                // Only a failed host lookup swaps the views; other error codes leave the WebView
                // showing.
                webview.setVisibility(View.GONE);
                noWifiLl.setVisibility(View.VISIBLE);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
