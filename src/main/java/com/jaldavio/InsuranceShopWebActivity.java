/*
 * Displays a product page in a WebView and lets the user share it to WeChat, WeChat Moments, QQ
 * and Sina through the Umeng social SDK. onCreate reads the url, img, title and biref extras and
 * prefixes the page and image paths with IpConfig.getIp3(). It then calls init, which sets up the
 * views and loads the page, and after that initShare, which builds the share content from those
 * same fields. All of this completes inside onCreate, so the share button's openShare call finds
 * the content already set. dispatchTouchEvent pins the horizontal touch position so the page
 * cannot be dragged sideways.
 */
package com.jaldavio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.utils.IpConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 
 * 产品的web页是这个类
 */
public class InsuranceShopWebActivity extends Activity {

	private ImageView iv_back, iv_right;
	private TextView top_title;
	private WebView wbTemplate;
	private String url = "";
	private Dialog dialog;

	/**
	 * These four fields feed every share content built in initShare. forward_url is the address
	 * shared as the link.
	 */
	private String resultLogo = "";
	private String resultTitle = "";
	private String resultDescription = "";
	private String forward_url = "";
	/**
	 * Holds the x coordinate of the last ACTION_DOWN, which is reused for every move event that
	 * follows.
	 */
	private int x;

	/**
	 * initShare registers platforms and content on this service, and the share button's openShare
	 * call reads them.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_insurance_shop_web);
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		resultLogo = intent.getStringExtra("img");
		resultTitle = intent.getStringExtra("title");
		resultDescription = intent.getStringExtra("biref");
		// Copies the raw relative path before url is rewritten, so both the link and the page get
		// the base prefix exactly once.
		forward_url = url;
		// The page and its image are relative paths under IpConfig.getIp3(), and the shared link
		// is the page itself. A missing extra is concatenated as the text "null", giving ".../null".
		url = IpConfig.getIp3() + "/" + url;
		resultLogo = IpConfig.getIp3() + "/" + resultLogo;
		forward_url = IpConfig.getIp3() + "/" + forward_url;
		Log.i("url----------------------", url);
		Log.i("resultLogo----------------------", resultLogo);
		init();
		initShare();
	}

	/**
	 * Each platform handler is added to the SDK, and setPlatforms then sets which targets the
	 * share panel lists.
	 */
	private void initShare() {
		// 客户端分享
		String appID = "YOUR_WECHAT_APP_ID";
		String appSecret = "YOUR_WECHAT_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(InsuranceShopWebActivity.this,
				appID, appSecret);
		// Plain WeChat and Moments use two separate handlers with the same credentials;
		// setToCircle(true) marks the second one as Moments.
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(
				InsuranceShopWebActivity.this, appID, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// 添加QQ平台
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(
				InsuranceShopWebActivity.this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();

		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA);

		// 分享到QQ
		QQShareContent qqcontent = new QQShareContent();
		qqcontent.setShareContent(resultDescription);
		qqcontent.setTargetUrl(forward_url);
		qqcontent.setTitle(resultTitle);
		qqcontent.setShareImage(new UMImage(InsuranceShopWebActivity.this,
				resultLogo));
		mController.setShareMedia(qqcontent);

		// 分享到新浪
		SinaShareContent sinacontent = new SinaShareContent();
		// Sina content has no separate target URL, so the link is appended directly to the text
		// with no separator between description and address.
		sinacontent.setShareContent(resultDescription + forward_url);
		sinacontent.setShareImage(new UMImage(InsuranceShopWebActivity.this,
				resultLogo));
		mController.setShareMedia(sinacontent);

		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(resultDescription);
		Log.d("54545", String.valueOf(resultDescription));
		Log.d("54545", forward_url);
		Log.d("54545", resultLogo);
		weixinContent.setTitle(resultTitle);
		Log.d("999999", forward_url + "777");
		weixinContent.setTargetUrl(forward_url);
		weixinContent.setShareImage(new UMImage(InsuranceShopWebActivity.this,
				resultLogo));
		mController.setShareMedia(weixinContent);

		// Moments content repeats the WeChat title, text, link and image.
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(resultDescription);
		circleMedia.setTitle(resultTitle);
		circleMedia.setTargetUrl(forward_url);

		circleMedia.setShareImage(new UMImage(InsuranceShopWebActivity.this,
				resultLogo));
		mController.setShareMedia(circleMedia);

	}

	private void init() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		top_title = (TextView) findViewById(R.id.tv_text);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		// iv_right serves as the share button here, while the list screen hides it.
		iv_right.setBackgroundResource(R.drawable.share);
		// The header text is fixed; the "title" extra is used only in the share content.
		top_title.setText("建议书");
		dialog = new Dialog(InsuranceShopWebActivity.this,
				R.style.progress_dialog);
		dialog.setContentView(R.layout.progress_dialog);
		dialog.setCancelable(true);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) dialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("卖力加载中...");
		// 模版显示控件
		wbTemplate = (WebView) findViewById(R.id.wb_make_insurance_template);

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InsuranceShopWebActivity.this.finish();
			}
		});
		iv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mController.openShare(InsuranceShopWebActivity.this /* 传入的Activity */, false);

			}
		});

		WebSettings settings = wbTemplate.getSettings();
		settings.setJavaScriptEnabled(true);
		// The page is laid out at its own viewport width and then zoomed out to fit the screen
		// width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// This only defers to the default, so JavaScript alerts behave as they would without an
		// override.
		wbTemplate.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		// The dialog is shown whenever a page load starts in this view and dismissed when it
		// finishes or reports an error.
		wbTemplate.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				dialog.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dialog.dismiss();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				dialog.dismiss();

			}
		});
		// The page is loaded last, so both clients above are installed before loading begins.
		wbTemplate.loadUrl(url);

	}

	/**
	 * 在activity中重写该方法，固定触摸的横坐标以禁止横向滑动
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A touch-down at x=120 followed by a move to (300, 450) is delivered as (120, 450), so
		// child views see only vertical movement. Up events and all other actions pass through
		// unchanged.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x = (int) ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			ev.setLocation(x, ev.getY());
			break;
		default:
			break;
		}
		// The event, possibly relocated, always continues through normal dispatch, so taps and
		// vertical scrolling still work.
		return super.dispatchTouchEvent(ev);
	}
}
