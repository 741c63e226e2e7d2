/*
 * Shows one policy's details from the server in three collapsible sections. onCreate reads the
 * policy_code extra and the stored user id and token. init binds the views, and initEvent starts
 * the request through setdata and wires the back button and the section headers. setdata parses
 * the reply's message array into a list of maps and passes it to handler. handler fills each
 * TextView from the map entry whose key equals that view's resource id name.
 */
package com.jaldavio;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.utils.CookieUtil;
import com.example.utils.IpConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.json.JSONArray;
import org.json.JSONObject;

public class PolicyInfoActivity extends Activity {
	private TextView box_time, box_num, box_company, applicant_name,
			applicant_sex, applicant_type, applicant_num, insured_name,
			insured_sex, insured_type, insured_num, major_name, major_type,
			major_basic_money, major_deadline, major_pay, major_frequency,
			major_pay_term, beneficiary_type;
	/**
	 * Each flag is true while its section is expanded and shows an up arrow. All three sections
	 * start expanded.
	 */
	private Boolean arrow1_up = true, arrow2_up = true, arrow3_up = true;
	private ImageView policy_info_back, p_i_arrow1, p_i_arrow2, p_i_arrow3;
	private RelativeLayout p_i_relat1, p_i_relat2, p_i_relat3,
			applicant_insured_rel, major_additional_rel, beneficiary_rel;
	SharedPreferences sp;
	private String user_id, token, policy_code;
	private RequestParams key_value = new RequestParams();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏窗口标题栏
		setContentView(R.layout.policy_info_main);
		sp = this.getSharedPreferences("userInfo", MODE_PRIVATE);
		// This extra is sent to the server as customer_id in initEvent.
		policy_code = this.getIntent().getStringExtra("policy_code");
		// Missing login values default to "none" and are sent as they are.
		user_id = sp.getString("Login_UID", "none");
		token = sp.getString("Login_TOKEN", "none");

		init();
		initEvent();

	}

	void init() {
		policy_info_back = (ImageView) findViewById(R.id.policy_info_back);
		p_i_relat1 = (RelativeLayout) findViewById(R.id.p_i_relat1);
		p_i_relat2 = (RelativeLayout) findViewById(R.id.p_i_relat2);
		p_i_relat3 = (RelativeLayout) findViewById(R.id.p_i_relat3);

		applicant_insured_rel = (RelativeLayout) findViewById(R.id.applicant_insured_rel);
		major_additional_rel = (RelativeLayout) findViewById(R.id.major_additional_rel);
		beneficiary_rel = (RelativeLayout) findViewById(R.id.beneficiary_rel);

		p_i_arrow1 = (ImageView) findViewById(R.id.p_i_arrow1);
		p_i_arrow2 = (ImageView) findViewById(R.id.p_i_arrow2);
		p_i_arrow3 = (ImageView) findViewById(R.id.p_i_arrow3);

		box_time = (TextView) findViewById(R.id.box_time);
		box_num = (TextView) findViewById(R.id.box_num);
		box_company = (TextView) findViewById(R.id.box_company);

		applicant_name = (TextView) findViewById(R.id.applicant_name);
		applicant_sex = (TextView) findViewById(R.id.applicant_sex);
		applicant_type = (TextView) findViewById(R.id.applicant_type);
		applicant_num = (TextView) findViewById(R.id.applicant_num);

		insured_name = (TextView) findViewById(R.id.insured_name);
		insured_sex = (TextView) findViewById(R.id.insured_sex);
		insured_type = (TextView) findViewById(R.id.insured_type);
		insured_num = (TextView) findViewById(R.id.insured_num);

		major_name = (TextView) findViewById(R.id.major_name);
		major_type = (TextView) findViewById(R.id.major_type);
		major_basic_money = (TextView) findViewById(R.id.major_basic_money);
		major_deadline = (TextView) findViewById(R.id.major_deadline);
		major_pay = (TextView) findViewById(R.id.major_pay);
		major_frequency = (TextView) findViewById(R.id.major_frequency);
		major_pay_term = (TextView) findViewById(R.id.major_pay_term);

		beneficiary_type = (TextView) findViewById(R.id.beneficiary_type);
	}

	/**
	 * Must run after init, because the reply started here writes into the views that init bound.
	 */
	void initEvent() {
		key_value.put("customer_id", policy_code);
		key_value.put("user_id", user_id);
		key_value.put("token", token);
		String PRODUCT_URL = IpConfig.getUri("getPolicyInfo");
		setdata(PRODUCT_URL);
		policy_info_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		// Each header click flips its section between GONE with a down arrow and VISIBLE with an
		// up arrow, then records the new state in the section's flag.
		p_i_relat1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (arrow1_up) {
					p_i_arrow1.setImageResource(R.drawable.arrow_down);
					applicant_insured_rel.setVisibility(View.GONE);
					arrow1_up = false;
				} else {
					p_i_arrow1.setImageResource(R.drawable.arrow_up);
					applicant_insured_rel.setVisibility(View.VISIBLE);
					arrow1_up = true;
				}
			}

		});

		p_i_relat2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (arrow2_up) {
					p_i_arrow2.setImageResource(R.drawable.arrow_down);
					major_additional_rel.setVisibility(View.GONE);
					arrow2_up = false;
				} else {
					p_i_arrow2.setImageResource(R.drawable.arrow_up);
					major_additional_rel.setVisibility(View.VISIBLE);
					arrow2_up = true;
				}
			}

		});

		p_i_relat3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (arrow3_up) {
					p_i_arrow3.setImageResource(R.drawable.arrow_down);
					beneficiary_rel.setVisibility(View.GONE);
					arrow3_up = false;
				} else {
					p_i_arrow3.setImageResource(R.drawable.arrow_up);
					beneficiary_rel.setVisibility(View.VISIBLE);
					arrow3_up = true;
				}
			}

		});
	}

	/**
	 * Fills each field from the row entry named after the field's id, so the view with id box_num
	 * shows the row's "box_num" value. Every row overwrites all fields, so with several rows the
	 * last one wins, and an empty list changes nothing. A key missing from a row shows the text
	 * "null", because String.valueOf of a null Object returns that.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
			TextView[] fields = { box_time, box_num, box_company, applicant_name, applicant_sex, applicant_type,
					applicant_num, insured_name, insured_sex, insured_type, insured_num, major_name, major_type,
					major_basic_money, major_deadline, major_pay, major_frequency, major_pay_term, beneficiary_type };
			for (Map<String, Object> row : list) {
				for (TextView field : fields) {
					field.setText(String.valueOf(row.get(getResources().getResourceEntryName(field.getId()))));
				}
			}
		}
	};

	/**
	 * Cookies, when there are any, go with the request; a fresh session has none, and the server
	 * goes by the token.
	 */
	private void setdata(String url) {
		AsyncHttpClient client = new AsyncHttpClient();
		if (CookieUtil.getCookies() != null) {
			Log.d("CookieTure", "Util.getCookies() 不是空的 ");
			BasicCookieStore bcs = new BasicCookieStore();
			bcs.addCookies(CookieUtil.getCookies().toArray(
					new Cookie[CookieUtil.getCookies().size()]));
			client.setCookieStore(bcs);
		}
			client.get(url, key_value, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
						Throwable e) {
					// A failed request is only logged, so the fields keep the text set in the
					// layout.
					Log.e("error", "获取数据异常 ", e);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] response) {
					String jsonString = new String(response);
					Log.d("onSuccess", "onSuccess json = " + jsonString);
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					try {
						// Expects an object whose data holds an object with a message array.
						// getString returns nested JSON as text, which is then parsed again into
						// dataObject.
						JSONObject jsonObject = new JSONObject(jsonString);
						String data = jsonObject.getString("data");
						JSONObject dataObject = new JSONObject(data);
						Log.d("44444", data);
						JSONArray messageList = dataObject
								.getJSONArray("message");
						for (int i = 0; i < messageList.length(); i++) {
							JSONObject jsonObject2 = messageList
									.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							// Copies every key of one message entry into a map, keeping the JSON
							// value types. Numbers, for example, stay numbers until handler turns
							// them into text.
							Iterator<String> iterator = jsonObject2.keys();
							while (iterator.hasNext()) {
								String key = iterator.next();
								Object value = jsonObject2.get(key);
								map.put(key, value);
							}
							list.add(map);
						}

						Message message = Message.obtain();
						message.obj = list;
						handler.sendMessage(message);

					} catch (Exception e) {
						// Any parse error, such as a missing data or message key, is printed and
						// no message is sent, so no field is filled.
						e.printStackTrace();
					}

				}

			});
	}

	/**
	 * Reports the page to the MobclickAgent analytics on each resume, paired with the call in
	 * onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
