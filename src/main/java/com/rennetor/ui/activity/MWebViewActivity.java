/*
 * Shows a URL in a full-screen WebView with JavaScript on. The title, URL and share fields come
 * from intent extras, which the static helpers fill in. An empty URL closes the screen at once.
 * Image addresses are wrapped in a small HTML page rather than loaded directly. The page load
 * callbacks switch the base class between loading, content and error layouts. Retry reloads the
 * same URL. The WebView is paused with the activity and torn down in onDestroy.
 */
package com.rennetor.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rennetor.R;
import com.rennetor.base.NetActivity;
import com.rennetor.network.http.packet.ResultData;
import com.rennetor.utils.StringUtil;

@SuppressLint("JavascriptInterface")
public class MWebViewActivity extends NetActivity implements View.OnClickListener {
	/**
	 * Extra keys shared by the start helpers and onCreate, so the names must match in both places.
	 */
	private static String KEY_TITLE = "title";
	private static String KEY_URL = "url";
	private static String KEY_SHARE_URL = "shareUrl";
	private static String KEY_SHARE_LOGO = "shareLogo";
	WebView web = null;
	private String title = "";
	/**
	 * Always overwritten in onCreate by the url extra, which may be null.
	 */
	private String url = "http://www.site.example";
    private String shareLogoUrl;
    private String shareUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		url = intent.getStringExtra(KEY_URL);
		title = intent.getStringExtra(KEY_TITLE);
        shareUrl = intent.getStringExtra(KEY_SHARE_URL);
        shareLogoUrl = intent.getStringExtra(KEY_SHARE_LOGO);
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		// An empty or missing URL closes the screen before any WebView is built; web stays null in
		// that case.
		if (StringUtil.isEmptyString(url)) {
			finish();
		} else {
			web = new WebView(this);
			setContentView(web);
			setTitleView(title, null);

			WebSettings set = web.getSettings();
			set.setJavaScriptEnabled(true);
			set.setSupportZoom(false);
			web.setWebViewClient(new WebViewClient() {
				@Override
				public void onLoadResource(WebView view, String url) {
					super.onLoadResource(view, url);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Loading starts and ends move the base layout between the loading state and
					// the content; a load error shows the error layout, from which onRetryClick
					// reloads.
					showContentLayout();
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					showLoadingLayout();
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					showErrorLayout();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return super.shouldOverrideUrlLoading(view, url);
				}
			});

			web.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onReceivedTitle(WebView view, String title) {
					// The page's own title replaces the title passed in the extras, both in the
					// field and in the title bar.
					MWebViewActivity.this.title = title;
					setTitleView(title, null);
				}
			});
			// Exposes an AndroidJs instance to page scripts under the name "android".
			web.addJavascriptInterface(new AndroidJs(), "android");
			if (!url.startsWith("http")) {
				url = "http://" + url;
			}
			if (!TextUtils.isEmpty(url)) {
				String urlstr = url.toLowerCase();
				if (urlstr.lastIndexOf(".png") < 1 && urlstr.lastIndexOf(".jpg") < 1 && urlstr.lastIndexOf(".jpeg") < 1) {
					web.loadUrl(url);
				} else {
					// 图片地址直接包在一个页面里显示
					String data = "<html><body><center><img src='" + TextUtils.htmlEncode(url) + "'/></center></body></html>";
					web.loadDataWithBaseURL(url, data, "text/html", "utf-8", "");
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		web.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		web.onPause();
	}

	public static void startWebView(Context c, String title, String url) {
		Intent it = new Intent(c, MWebViewActivity.class);
		it.putExtra(KEY_TITLE, title);
        it.putExtra(KEY_URL, url);
        c.startActivity(it);
	}

    public static void startWebView(Context c, String title, String url,String shareUrl,String logoUrl) {
        c.startActivity(getShareIntent(c,title,url,shareUrl,logoUrl));
    }
    /**
     * Builds the intent without starting it, so callers can add extras first; the two-field
     * startWebView leaves both share extras unset.
     */
    public static Intent getShareIntent(Context c, String title, String url,String shareUrl,String logoUrl) {
        Intent it = new Intent(c, MWebViewActivity.class);
        it.putExtra(KEY_TITLE, title);
        it.putExtra(KEY_URL, url);
        it.putExtra(KEY_SHARE_URL,shareUrl);
        it.putExtra(KEY_SHARE_LOGO,logoUrl);
        return it;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.backBtn:
				finish();
				break;
		}
	}

	public class AndroidJs {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (web != null) {
			web.onPause();
			web.stopLoading();
			// The WebView is detached from its parent before destroy and then cleared, so the
			// lifecycle calls that check web for null skip it afterwards.
			if (web.getParent() instanceof ViewGroup) {
				((ViewGroup) web.getParent()).removeView(web);
			}
			web.destroy();
			web = null;
		}
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {

	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
	}

	@Override
	public void onRetryClick() {
		showLoadingLayout();
		web.loadUrl(url);
	}
}
