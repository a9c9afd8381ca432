/*
 * Web page viewer on the resource play base. It accepts http and https online, and bindResource
 * loads the path into a WebView with JavaScript, zoom and wide viewport enabled. Links open inside
 * the same view, and back steps through the WebView history before closing.
 */
package com.allanor.nettrmp.android.activity.common;

import android.annotation.SuppressLint;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allanor.nettrmp.android.R;

public class ResourcesPlayHtmlActivity extends ResourcesPlayBaseActivity {

	private WebView mWebView;

	@Override
	public void setLayout() {
		setContentView(R.layout.activity_play_html);
	}

	@Override
	public void initView() {
		dealTitle("网页浏览", true, "");
	}

	@Override
	protected String onLineWarningText()
	{
		return "将在移动网络下浏览网页，是否继续";
	}

	@Override
	protected boolean supportScheme(String scheme)
	{
		// Case is ignored, so "HTTPS" is accepted as well.
		if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
			return true;
		return false;
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void bindResource()
	{
		mWebView = (WebView) findViewById(R.id.html_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		// Returning true after loadUrl keeps every followed link inside this WebView and adds it
		// to the history that onBackPressed walks.
		mWebView.setWebViewClient(new WebViewClient(){       
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//重写此方法 
                view.loadUrl(url); 
                return true;  
            }
        }); 
		// Loads whatever path the base class resolved, local or online.
		mWebView.loadUrl(resourcesPath);
	}
	
	@Override
	public void onBackPressed() {
		// Back steps through the page history; on the first page (or before the page loads) it
		// closes the screen.
		if (mWebView != null && mWebView.canGoBack())
			mWebView.goBack();
		else
			super.onBackPressed();
	}
}
