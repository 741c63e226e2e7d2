/*
 * Lets the user pick a sex from a drop-down list and send it to the server. onCreate opens the
 * userInfo and otherinfo preferences, init binds the views, and initEvent loads the credentials
 * and stored sex code into key_value and wires the clicks. A pick in the popup updates posi and
 * the sex parameter. Submit sends key_value through setdata, whose reply goes to handler or
 * errcode_handler. When errcode is "0", the sent code is saved in otherinfo and the screen closes.
 */
package com.jaldavio;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.iosalertview.CustomDialog;
import com.example.utils.CookieUtil;
import com.example.utils.IpConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.json.JSONObject;

public class MySexActivity extends Activity {

	private ImageView mysex_back;
	private TextView sex_edit;
	private Button mysex_submit;
	private RelativeLayout sex_rel;
	private PopupWindow popupWindow;
	private LinearLayout layout;
	private ListView listViewSpinner;
	private SharedPreferences sp, sp2;
	private View p_view;
	private String token, user_id, old_code, relation;
	/**
	 * code and sex are parallel arrays. Index 0 pairs 男士 with "01", index 1 pairs 女士 with "02",
	 * and index 2 is the cancel entry, whose "00" the item listener never puts into the request.
	 */
	private String[] code = { "01", "02", "00" }, sex = { "男士", "女士", "取消" };
	/**
	 * Index into code and sex of the last pick made on this screen. -1 means no pick, so the
	 * stored code is what gets sent and saved back.
	 */
	private int posi = -1;
	/**
	 * Query parameters for the change request. initEvent fills them, list picks change them, and
	 * every submit reuses them.
	 */
	private RequestParams key_value = new RequestParams();

	List<Map<String, String>> Companylist = new ArrayList<Map<String, String>>();
	/**
	 * Handles the parsed reply from setdata, and only errcode "0" counts as success. On success
	 * the sent code is written under "sex" in otherinfo and the activity finishes. Any other value
	 * shows a failure toast and keeps the screen open. For example, posi 1 stores "02", and posi
	 * -1 writes old_code back unchanged.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Map<String, String> map = (Map<String, String>) msg.obj;
			String errcode = map.get("errcode");
			if (errcode.equals("0")) {
				if (posi == -1) {
					SharedPreferences.Editor editor2 = sp2.edit();
					editor2.putString("sex", old_code);
					editor2.commit();
				} else {
					SharedPreferences.Editor editor2 = sp2.edit();
					editor2.putString("sex", code[posi]);
					editor2.commit();
				}

				finish();
			} else {
				Toast.makeText(MySexActivity.this, "性别修改失败！", Toast.LENGTH_LONG)
						.show();
			}
		}
	};
	/**
	 * Only the "false" status, sent for a failed request or an empty, "null" or unreadable reply
	 * body, shows the network toast.
	 */
	private Handler errcode_handler = new Handler() {
		public void handleMessage(Message msg) {
			String status = (String) msg.obj;
			Log.d("455454", "455445" + status);
			if (status.equals("false")) {
				Toast.makeText(MySexActivity.this, "网络连接失败，请确认网络连接后重试",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Builds a new popup on every call, lists the sex labels in it and anchors it under p_view.
	 * The item listener closes the popup and drops the reference after any choice.
	 */
	private void showPopupWindow() {

		// 获取自定义布局文件dialog.xml的视图
		layout = (LinearLayout) LayoutInflater.from(MySexActivity.this)
				.inflate(R.layout.dialog, null);
		listViewSpinner = (ListView) layout.findViewById(R.id.lv_dialog);
		listViewSpinner.setAdapter(new ArrayAdapter<String>(MySexActivity.this,
				R.layout.text, R.id.tv_text, sex));
		popupWindow = new PopupWindow(MySexActivity.this);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setWidth(getResources().getDimensionPixelSize(
				R.dimen.sex_p_width));
		popupWindow.setHeight(getResources().getDimensionPixelSize(
				R.dimen.sex_p_height));
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setContentView(layout);
		// The negative x offset shifts the popup left of p_view by half the popup's own width.
		popupWindow.showAsDropDown(p_view, -getResources()
				.getDimensionPixelSize(R.dimen.sex_p_width) / 2, 0);

		// ListView item选择监听
		listViewSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				parent.setVisibility(View.VISIBLE);
				// Position 2 is cancel and leaves posi, the label and key_value as they were. Any
				// other position, such as 1, shows 女士, sets posi to 1 and puts "02" as the sex to
				// send.
				switch (position) {
				case 2:
					popupWindow.dismiss();
					popupWindow = null;
					break;
				default:
					sex_edit.setText(sex[position]);
					Log.d("code", code[position]);
					posi = position;
					key_value.put("sex", code[position]);
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mysex);
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		sp2 = getSharedPreferences("otherinfo", Context.MODE_PRIVATE);
		init();
		initEvent();
	}

	void init() {
		sex_rel = (RelativeLayout) findViewById(R.id.sex_rel);
		mysex_back = (ImageView) findViewById(R.id.mysex_back);
		sex_edit = (TextView) findViewById(R.id.sex_edit);
		p_view = findViewById(R.id.p_view);
		sex_edit.setText(relation);
		mysex_submit = (Button) findViewById(R.id.mysex_submit);
	}

	/**
	 * Must run after init, because it uses the views init bound. Missing preferences fall back to
	 * "none", so the label reads 未知.
	 */
	void initEvent() {
		user_id = sp.getString("Login_UID", "none");
		token = sp.getString("Login_TOKEN", "none");
		old_code = sp2.getString("sex", "none");
		if (old_code.equals("01")) {
			sex_edit.setText("男士");
		} else if (old_code.equals("02")) {
			sex_edit.setText("女士");
		} else {
			sex_edit.setText("未知");
		}

		// Seeds the request with the stored code, so a submit without a new pick still sends a sex
		// value.
		key_value.put("sex", old_code);
		key_value.put("token", token);
		key_value.put("user_id", user_id);
		sex_rel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow();
			}

		});
		mysex_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});

		mysex_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// If there is no pick and the stored code is neither "01" nor "02" (for example
				// "none"), a dialog asks for a choice and nothing is sent.
				if (posi == -1 && !old_code.equals("01")
						&& !old_code.equals("02")) {
					Log.d("444444", "22222");
					CustomDialog.Builder builder = new CustomDialog.Builder(MySexActivity.this);
					builder.setTitle("提示");
					builder.setMessage("请选择性别");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				} else if (posi == 2) {
					Log.d("444444", "555555");
					CustomDialog.Builder builder = new CustomDialog.Builder(MySexActivity.this);
					builder.setTitle("提示");
					builder.setMessage("请选择性别");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				} else {
					// Otherwise the request goes out. With "01" stored and no pick, "01" is sent
					// again.
					String PRODUCT_URL = IpConfig.getUri("change_sex");
					setdata(PRODUCT_URL);
				}

			}

		});
	}

	// 网络
	private void setdata(String url) {
		// Cookies, when there are any, go with the request; a fresh session has none, and the
		// server goes by the token.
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
					Log.e("error", "获取数据异常 ", e);
					// A failed request reports "false" to errcode_handler, which shows the network
					// toast.
					Message message = Message.obtain();
					message.obj = "false";
					errcode_handler.sendMessage(message);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] response) {
					Map<String, String> map = new HashMap<String, String>();
					String jsonString = new String(response);
					Log.d("onSuccess", "onSuccess json = " + jsonString);
					try {
						// An empty or literal "null" body goes to errcode_handler. Otherwise
						// errcode is forwarded. getString throws if "data" or "errcode" is
						// missing, and the catch sends it to errcode_handler too.
						if (jsonString != null && !jsonString.equals("")
								&& !jsonString.equals("null")) {
							JSONObject jsonObject = new JSONObject(jsonString);
							String data = jsonObject.getString("data");
							String errcode = jsonObject.getString("errcode");
							// data is only logged, because handler needs just errcode.
							Log.d("44444", data);
							map.put("errcode", errcode);
							Message message = Message.obtain();
							message.obj = map;
							handler.sendMessage(message);
						} else {
							String status = "false";
							Message message = Message.obtain();
							message.obj = status;
							errcode_handler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message message = Message.obtain();
						message.obj = "false";
						errcode_handler.sendMessage(message);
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
