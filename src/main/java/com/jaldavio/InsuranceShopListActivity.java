/*
 * Shows a list of insurance products fetched as JSON from an endpoint built from
 * IpConfig.getUri("getInsuranceShopList") followed by the "param" extra. onCreate reads the title
 * and param extras, and init then wires the views, a loading dialog and the click handlers before
 * calling fetchData. The response callback fills the shared list field and posts a result code to
 * data_handler. The handler dismisses the dialog and either binds a BigDiseaseAdapter over that
 * list or shows a toast. Tapping an item opens a native detail screen or a web page, chosen by the
 * item's is_url flag.
 */
package com.jaldavio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldavio.adapter.BigDiseaseAdapter;
import com.jaldavio.bean.BigDiseaseInsuranceBean;
import com.example.utils.IpConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class InsuranceShopListActivity extends Activity {

	private ImageView iv_back, iv_right;
	private TextView top_title;

	private ListView big_disease_xlist;
	private String title = "";
	/**
	 * Starts as the raw "param" extra; init replaces it with the full request address.
	 */
	private String url = "";
	/**
	 * Only fetchData's success callback adds to this list, and both the adapter and the click
	 * handler read it by position, so a row's position is its index here. Nothing clears it, so a
	 * second successful fetch would append to the existing items.
	 */
	private ArrayList<BigDiseaseInsuranceBean> list = new ArrayList<BigDiseaseInsuranceBean>();
	private BigDiseaseAdapter adapter;

	/**
	 * Shown by fetchData and dismissed by every branch of data_handler.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_big_disease_insurance);
		Intent intent1 = getIntent();
		title = intent1.getStringExtra("title");
		url = intent1.getStringExtra("param");
		init();
	}

	private void init() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		top_title = (TextView) findViewById(R.id.tv_text);
		iv_right = (ImageView) findViewById(R.id.iv_right);

		top_title.setText(title);
		// INVISIBLE rather than GONE, so the right icon still takes up its space in the title bar.
		iv_right.setVisibility(View.INVISIBLE);
		big_disease_xlist = (ListView) findViewById(R.id.big_disease_xlist);

		dialog = new Dialog(InsuranceShopListActivity.this,
				R.style.progress_dialog);
		dialog.setContentView(R.layout.progress_dialog);
		dialog.setCancelable(true);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) dialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("卖力加载中...");

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InsuranceShopListActivity.this.finish();
			}
		});
		big_disease_xlist
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// arg2 is the clicked row position, used directly as the index into list.
						BigDiseaseInsuranceBean model=list.get(arg2);
						// An is_url of 0 opens the native product detail screen. Any other value
						// opens InsuranceShopWebActivity, which reads these four extras, including
						// the "biref" key spelled the same way on both sides.
						if (model.getIs_url()==0) {
							Intent intent = new Intent(InsuranceShopListActivity.this,
									RecProductDetailActivity.class);
							// The product_id extra is left out when the id is null or empty, for
							// example when the item's param array was empty.
							if (!TextUtils.isEmpty(model.getId()))
								intent.putExtra("product_id",
										model.getId());
							Log.i("传过去的product_id----------------------", String.valueOf(model.getId()));
							InsuranceShopListActivity.this.startActivity(intent);
						}else {
							Intent intent1 = new Intent(InsuranceShopListActivity.this,
									InsuranceShopWebActivity.class);
							intent1.putExtra("url", model.getUrl());
							intent1.putExtra("title", model.getTitle());
							intent1.putExtra("biref", model.getBrief());
							intent1.putExtra("img", model.getImg());
					
							InsuranceShopListActivity.this.startActivity(intent1);
						}
						
					}
				});
		// The extra is appended as-is, so it must carry whatever query text the endpoint needs; a
		// missing extra appends the text "null".
		url = IpConfig.getUri("getInsuranceShopList") + url;
		Log.i("list的url----------------------", url);
		fetchData(url);
	}

	/**
	 * The field initializer runs while the activity is being constructed, so this Handler is tied
	 * to the main thread and may touch views. The codes are 0 for data ready, 1 for network
	 * failure, 2 for an empty or "null" body and 3 for a parse error.
	 */
	private Handler data_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0: {
				dialog.dismiss();
				// The adapter is built only here, after the callback has finished filling list.
				adapter = new BigDiseaseAdapter(list,
						InsuranceShopListActivity.this);

				big_disease_xlist.setAdapter(adapter);

			}
				break;
			case 1: {
				dialog.dismiss();
				Toast.makeText(InsuranceShopListActivity.this, "网络连接失败",
						Toast.LENGTH_SHORT).show();
			}
				break;
			case 2: {
				dialog.dismiss();
				Toast.makeText(InsuranceShopListActivity.this, "获取数据失败",
						Toast.LENGTH_SHORT).show();
			}
				break;
			case 3: {
				dialog.dismiss();
				Toast.makeText(InsuranceShopListActivity.this, "获取数据失败",
						Toast.LENGTH_SHORT).show();
			}
				break;
			}
		}
	};

	private void fetchData(String param) {
		// The dialog is shown before the request, and each result code dismisses it.
		dialog.show();

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(param, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				Log.e("error", "获取数据异常 ", e);
				Message msg = new Message();
				msg.what = 1;
				data_handler.sendMessage(msg);

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] data) {
				// Decodes the bytes with the platform default charset.
				String json = new String(data);
				Log.d("icon数据-----------", "onSuccess json = " + json);
				try {
					JSONObject jsonObj;
					Log.d("44444", json);
					// An empty body or the literal text "null" goes to code 2 without being
					// parsed.
					if (json != null && !json.equals("") && !json.equals("null")) {
						jsonObj = new JSONObject(json);
						// A missing key or a wrong type throws JSONException, which is handled as
						// code 3. Beans added before the failure stay in list.
						JSONArray dataObj = jsonObj.getJSONArray("data");

						for (int i = 0; i < dataObj.length(); i++) {
							JSONObject item = (JSONObject) dataObj.get(i);
							BigDiseaseInsuranceBean bean = new BigDiseaseInsuranceBean();
							bean.setBrief(item.getString("brief"));
							bean.setImg(item.getString("img"));
							bean.setIs_url(item.getInt("is_url"));
							bean.setPrice(item.getString("price"));
							bean.setTitle(item.getString("title"));
							bean.setUrl(item.getString("url"));
							// The id is the second element of the first inner array, so param
							// [["id","42"]] gives "42". Each pass reads that same element, and an
							// empty param leaves the id unset.
							JSONArray arry = item.getJSONArray("param");
							for (int y = 0; y < arry.length(); y++) {
								bean.setId(arry.getJSONArray(0).get(1).toString());

							}
							list.add(bean);
						}

						// Sent only after every item has been added, so the handler sees the
						// complete list.
						Message msg = new Message();
						msg.what = 0;
						data_handler.sendMessage(msg);

					} else {

						Message msg = new Message();
						msg.what = 2;
						data_handler.sendMessage(msg);

					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 3;
					data_handler.sendMessage(msg);

				}

			}
		});
	}
}
