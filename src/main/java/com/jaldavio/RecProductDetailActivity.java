/*
 * Shows one product. The back button closes the screen, and a GET to getProductDetail with the
 * "product_id" extra fills the title, price, brief and image from the reply's "data" object. A
 * network failure and an unreadable reply each show their own toast and leave the views as the
 * layout had them.
 */
package com.jaldavio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.utils.IpConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The native page of one mall product, fetched by the "product_id" extra.
 */
public class RecProductDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rec_product_detail);
		// INVISIBLE keeps the icon's space, so the title bar keeps its layout.
		findViewById(R.id.iv_right).setVisibility(View.INVISIBLE);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RequestParams params = new RequestParams();
		params.put("product_id", getIntent().getStringExtra("product_id"));
		// Asynchronous; the views are filled only when the reply arrives.
		new AsyncHttpClient().get(IpConfig.getUri("getProductDetail"), params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				Toast.makeText(RecProductDetailActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					JSONObject data = new JSONObject(new String(response)).getJSONObject("data");
					((TextView) findViewById(R.id.tv_text)).setText(data.getString("title"));
					((TextView) findViewById(R.id.detail_price)).setText(data.getString("price"));
					((TextView) findViewById(R.id.detail_brief)).setText(data.getString("brief"));
					// The reply's img is appended to the server base as is, so it must begin with
					// the path separator that the base lacks.
					ImageLoader.getInstance().displayImage(IpConfig.getIp3() + data.getString("img"),
							(ImageView) findViewById(R.id.detail_img));
				} catch (JSONException e) {
					Toast.makeText(RecProductDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
