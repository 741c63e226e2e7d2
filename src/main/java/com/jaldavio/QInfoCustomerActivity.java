/*
 * Shows one question handed over in the launching Intent, loads its answers from the server and
 * lists them, and lets a qualifying user post an answer. onCreate reads the extras and the saved
 * login values, then init() binds the views, decides whether the answer editor shows, puts
 * question_id into key_value and starts MyTask. MyTask posts key_value in the background, sends
 * the answer count to handler, and gives one map per answer to MyAdapter. Sending an answer posts
 * on a new thread; on success answer_handler runs a fresh MyTask with the same key_value,
 * refreshing the count and the list. Tapping a row opens ChatActivity with that answer's and the
 * question's details.
 */
package com.jaldavio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sortlistview.ClearEditText;
import com.example.utils.CircleImage;
import com.example.utils.CookieNetUtils;
import com.example.utils.IpConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QInfoCustomerActivity extends Activity {

	private ImageView q_back;
	private ClearEditText answer_edit; // 我的回答编辑框
	private RelativeLayout answer_edit_rel, info_text_rel;// 回答编辑区域
	private Button answer_send;// 回答按钮
	private TextView answer_num;
	private String question_id;// 问题ID
	private String question_context;// 问题
	private String mobile_area;// 姓名
	private String avatar;// 用户头像
	private String Insurance_Type;// 险种
	private String add_time;// 提问日期
	private String mobile;// 用户手机
	private String R_button_select = "0";// reddot
	private ListView listView;
	private MyAdapter adapter;
	private ProgressDialog dialog;
	private String user_id;
	private SharedPreferences sp, sp2;
	private String ask_user_id;// 提问人id

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.q_info_customer);
		// 获取传来的intent值
		Intent intent = getIntent();
		question_id = intent.getStringExtra("question_id");// 问题ID
		mobile_area = intent.getStringExtra("mobile_area");// 姓名
		Insurance_Type = intent.getStringExtra("Insurance_Type");// 险种
		question_context = intent.getStringExtra("question_context");// 提问内容
		add_time = intent.getStringExtra("add_time");// 提问日期
		avatar = intent.getStringExtra("avatar");// 用户头像
		mobile = intent.getStringExtra("mobile");// 用户手机
		// The value "2" is one of the three conditions in init() that decide whether the answer
		// editor is shown.
		R_button_select = intent.getStringExtra("R_button_select");// reddot or button
		ask_user_id = intent.getStringExtra("ask_user_id");// 提问人id
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		sp2 = getSharedPreferences("Login_state", Context.MODE_PRIVATE);
		// Falls back to "none" when no login is stored, and that value is then sent as user_id
		// with a posted answer.
		user_id = sp.getString("Login_UID", "none");
		init();
		initEvent();
	}

	void init() {
		answer_edit = (ClearEditText) findViewById(R.id.answer_edit);
		answer_send = (Button) findViewById(R.id.answer_send);
		answer_num = (TextView) findViewById(R.id.answer_num);
		q_back = (ImageView) findViewById(R.id.q_back);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在下载，请稍后......");

		adapter = new MyAdapter(this);
		answer_edit_rel = (RelativeLayout) findViewById(R.id.answer_edit_rel);
		info_text_rel = (RelativeLayout) findViewById(R.id.info_text_rel);
		String state = sp.getString("Login_CERT", "none");
		String type = sp.getString("Login_TYPE", "none");
		// 当为跟单身份，并且不是发单人才能回复
		if (R_button_select.equals("2") && state.equals("00") && !type.equals("02")) {
			answer_edit_rel.setVisibility(View.VISIBLE);
		} else {
			info_text_rel.setVisibility(View.GONE);

		}

		listView = (ListView) findViewById(R.id.q_info_list);
		// Added once here; every MyTask run, including the refresh after a posted answer, posts
		// this same list.
		key_value.add(new BasicNameValuePair("question_id", question_id));
		String PRODUCT_URL = IpConfig.getUri("getQuestion_info");
		// listView and adapter are already set above, and onPostExecute needs both when the task
		// finishes.
		new MyTask().execute(PRODUCT_URL);

		// 显示问题信息
		initquestioninfo();
	}

	void initquestioninfo() {
		TextView q_content = (TextView) findViewById(R.id.q_content);
		TextView q_time = (TextView) findViewById(R.id.q_time);
		TextView q_user_name = (TextView) findViewById(R.id.q_user_name);
		TextView q_green_text = (TextView) findViewById(R.id.q_green_text);
		TextView q_red_text = (TextView) findViewById(R.id.q_red_text);
		TextView q_orange_text = (TextView) findViewById(R.id.q_orange_text);
		TextView q_blue_text = (TextView) findViewById(R.id.q_blue_text);

		// 姓名+手机后四位
		String mobilecut = mobile
				.substring(mobile.length() - 4, mobile.length());
		q_user_name.setText(mobile_area + mobilecut + "咨询:");
		int i = 0;
		// StringTokenizer skips empty fields, so "A,,B" gives two tags. The token count sizes the
		// array and ends up in i; "A,B,C" shows green, red and orange and hides blue. More than
		// four tags falls to the final else and hides all four.
		StringTokenizer st = new StringTokenizer(Insurance_Type, ",");
		String[] Ins_Str = new String[st.countTokens()];
		while (st.hasMoreTokens()) {
			Ins_Str[i] = st.nextToken().toString();
			i++;
		}
		if (i == 4) {
			q_green_text.setVisibility(View.VISIBLE);
			q_red_text.setVisibility(View.VISIBLE);
			q_orange_text.setVisibility(View.VISIBLE);
			q_blue_text.setVisibility(View.VISIBLE);
			q_green_text.setText(Ins_Str[0]);
			q_red_text.setText(Ins_Str[1]);
			q_orange_text.setText(Ins_Str[2]);
			q_blue_text.setText(Ins_Str[3]);
		} else if (i == 3) {
			q_green_text.setVisibility(View.VISIBLE);
			q_red_text.setVisibility(View.VISIBLE);
			q_orange_text.setVisibility(View.VISIBLE);
			q_blue_text.setVisibility(View.GONE);
			q_green_text.setText(Ins_Str[0]);
			q_red_text.setText(Ins_Str[1]);
			q_orange_text.setText(Ins_Str[2]);
		} else if (i == 2) {
			q_green_text.setVisibility(View.VISIBLE);
			q_red_text.setVisibility(View.VISIBLE);
			q_orange_text.setVisibility(View.GONE);
			q_blue_text.setVisibility(View.GONE);
			q_green_text.setText(Ins_Str[0]);
			q_red_text.setText(Ins_Str[1]);
		} else if (i == 1) {
			if (Ins_Str[0] == null || Ins_Str[0].equals("")) {
				q_green_text.setVisibility(View.GONE);
				q_red_text.setVisibility(View.GONE);
				q_orange_text.setVisibility(View.GONE);
				q_blue_text.setVisibility(View.GONE);
			}
			q_green_text.setVisibility(View.VISIBLE);
			q_red_text.setVisibility(View.GONE);
			q_orange_text.setVisibility(View.GONE);
			q_blue_text.setVisibility(View.GONE);
			q_green_text.setText(Ins_Str[0]);
		} else {
			q_green_text.setVisibility(View.GONE);
			q_red_text.setVisibility(View.GONE);
			q_orange_text.setVisibility(View.GONE);
			q_blue_text.setVisibility(View.GONE);
		}

		q_content.setText(question_context);
		q_time.setText(add_time);
		// 给ListView绑定点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// 点击后，启动ChatActivity
				Intent intent = new Intent();
				// Each row map comes from an answer object in the server reply and must hold
				// "name", "answer_user_id" and "avatar", because toString is called on them.
				Log.d("1212",
						adapter.list.get(position).get("name")
								.toString());
				intent.putExtra("chatname", adapter.list.get(position).get("name")
						.toString());
				intent.putExtra("answer_user_id",
						adapter.list.get(position).get("answer_user_id")
								.toString());
				intent.putExtra("question_id", question_id);
				intent.putExtra("ask_user_id", ask_user_id);
				intent.putExtra("an_avatar", adapter.list.get(position)
						.get("avatar").toString());
				intent.putExtra("qu_avatar", avatar);
				intent.putExtra("question_context", question_context);
				intent.putExtra("add_time", add_time);
				// ChatActivity gets both sides of the thread: the answerer's name, id and avatar,
				// and the asker's id, avatar and question.
				intent.setClass(QInfoCustomerActivity.this, ChatActivity.class);
				startActivity(intent);
			}

		});
		CircleImage imageView = (CircleImage) findViewById(R.id.q_image);
		// An avatar shorter than five characters counts as none, and the layout's default image
		// stays.
		if (avatar != null && avatar.length() >= 5) {
			ImageLoader.getInstance().displayImage(avatar, imageView);
		}
	}

	void initEvent() {
		q_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				QInfoCustomerActivity.this.finish();
			}
		});
		answer_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Read on the main thread before the worker starts; the final copy is what the
				// worker sends.
				final String answer_context = answer_edit.getText()
						.toString();
				Log.d("44545", answer_context + "777");

				// The post runs off the main thread, and its result reaches the UI only through
				// answer_handler. A reply that is not the expected JSON counts as a refusal.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 将耗时的操作放在这
						String path = IpConfig.getUri("getQuestion_myanswer");
						List<NameValuePair> key_valuepage = new ArrayList<NameValuePair>();
						Map<String, String> map = new HashMap<String, String>();
						key_valuepage
								.add(new BasicNameValuePair("user_id", user_id));
						key_valuepage.add(new BasicNameValuePair("question_id",
								question_id));
						key_valuepage.add(new BasicNameValuePair(
								"answer_context", answer_context));
						// 把参数传递给服务器并返回json串
						String str = CookieNetUtils.postRequest(path,
								key_valuepage);
						try {
							JSONObject jstr = new JSONObject(str);
							Log.d("5555555", jstr + "");
							// Kept as a string, because answer_handler compares it with "0".
							String errcode = jstr.getString("errcode");
							map.put("errcode", errcode);
							Message msg = Message.obtain();
							msg.obj = map;
							answer_handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							map.put("errcode", "-1");
							Message msg = Message.obtain();
							msg.obj = map;
							answer_handler.sendMessage(msg);
						}

					}
				}).start();

			}
		});
	}

	// 回答结果回调
	private Handler answer_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String errcode = (String) ((Map<String, Object>) msg.obj)
					.get("errcode");
			// "0" is the only success code; the "-1" set on a parse failure and any other code
			// show the failure toast.
			if (errcode.equals("0")) {
				// 回答成功，需要刷新头部以及回答区域
				answer_edit.setText("");
				String PRODUCT_URL = IpConfig.getUri("getQuestion_info");
				// An AsyncTask instance runs only once, so each refresh needs a new MyTask.
				new MyTask().execute(PRODUCT_URL);
			} else {
				// 回答失败
				Toast.makeText(QInfoCustomerActivity.this, "回答失败", Toast.LENGTH_SHORT).show();
			}
		}

	};

	// 请求参数封装
	private List<NameValuePair> key_value = new ArrayList<NameValuePair>();// 请求参数

	// 自定义线程操作
	public class MyTask extends AsyncTask<String, Void, List<Map<String, Object>>> {
		@Override
		protected void onPreExecute() {
			// The dialog is created in init(), so a task must not start before that.
			super.onPreExecute();
			// 在开启异步任务的时候加载进度条
			dialog.show();
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			// Runs on the main thread. result is never null: on any failure doInBackground returns
			// the list built so far, possibly empty.
			super.onPostExecute(result);
			// 将获取的值传给Adapter在Listview上显示
			adapter.setData(result);
			// Setting the adapter again after setData is what first attaches it; MyAdapter's list
			// stays null until setData runs.
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			dialog.dismiss();
		}

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			// 定义集合存放每次获取的值并返回
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<String, String> textmap = new HashMap<String, String>();
			try {
				// 请求指定URL地址
				String str = CookieNetUtils.postRequest(params[0], key_value);
				JSONObject jstr = new JSONObject(str);
				// getString returns the nested "data" object as JSON text, which is parsed again
				// below.
				String data = jstr.getString("data");
				Log.d("45454", str);
				// 获取回答数量
				String totalCount = jstr.getString("totalCount");
				// org.json turns a JSON null into the string "null", so a missing count becomes
				// "0" and the label reads "0人解答".
				if (totalCount == null || totalCount.equals("")
						|| totalCount.equals("null")) {
					totalCount = "0";
				}
				textmap.put("totalCount", totalCount);
				Message msg = Message.obtain();
				msg.obj = textmap;
				// Sent before the answers are parsed, so the count label updates even if the list
				// parsing below fails; a failure before this point leaves the label unchanged.
				handler.sendMessage(msg);
				// 获取data的json串
				JSONObject jsonObject = new JSONObject(data);
				// 获取回答列表
				JSONArray array = jsonObject.getJSONArray("answer_info");
				// 循环获取每条回答
				for (int j = 0; j < array.length(); j++) {
					JSONObject itemObject = array.getJSONObject(j);
					Map<String, Object> map = new HashMap<String, Object>();
					// Copies every key of the answer as org.json returns it; a JSON null is stored
					// as JSONObject.NULL, whose toString is "null".
					Iterator<String> it = itemObject.keys();
					while (it.hasNext()) {
						String key = it.next();
						Object value = itemObject.get(key);
						map.put(key, value);
					}
					list.add(map);
				}
			} catch (Exception e) {
				// 发生异常打印异常
				e.printStackTrace();
			}
			return list;
		}
	}
	
	// 回调接口
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Created on the main thread, so this runs there and may touch answer_num.
			String totalCount = (String) ((Map<String, Object>) msg.obj)
					.get("totalCount");
			// Example: totalCount "3" shows "3人解答".
			answer_num.setText(totalCount + "人解答");
		}

	};

	// ******************************adapter************************************

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		Context context = null;
		private List<Map<String, Object>> list = null;

		public MyAdapter(Context context) {
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
		}

		/**
		 * Keeps the given list itself, not a copy. A non-empty list hides info_text_rel; an empty
		 * one leaves its visibility alone.
		 */
		public void setData(List<Map<String, Object>> written_users) {
			this.list = written_users;
			if (list.size()>0) {
				info_text_rel.setVisibility(View.GONE);
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row's position serves as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				// Inflated only when no recycled row is given; every field below is rewritten, so
				// a reused row keeps no text from its last answer.
				v = layoutInflater.inflate(R.layout.q_info_item, null);
			}
			TextView username = (TextView) v.findViewById(R.id.answer_username);
			TextView content = (TextView) v.findViewById(R.id.answer_content);
			TextView time = (TextView) v.findViewById(R.id.answer_time);
			username.setText(list.get(position).get("name").toString());
			content.setText(list.get(position).get("answer_context").toString());
			time.setText(list.get(position).get("add_time").toString());
			// 回答列表用户头像加载
			CircleImage imageView = (CircleImage) v
					.findViewById(R.id.answer_icon);
			// The row's own avatar; a row without one is cleared, so a recycled row shows no
			// other answerer's picture.
			if (list.get(position).get("avatar").toString().length() >= 5) {
				ImageLoader.getInstance().displayImage(
						list.get(position).get("avatar").toString(), imageView);
			} else {
				ImageLoader.getInstance().displayImage(null, imageView);
			}
			return v;
		}
	}

	// *****************************adapter**************************************

	// *****焦点***************************************************************************************

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics agent records each time this screen is in
		// the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 点击编辑框其他地方收起键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The check runs only on ACTION_DOWN and then dispatches normally, so the tap still
		// reaches its target.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					// v is non-null here, because isShouldHideInput returns true only for a
					// focused EditText.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			// Compares the touch with the view's rectangle in window coordinates. Edges count as
			// outside: with left 0 and width 300, x 150 keeps the keyboard while x 300 hides it.
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		// No focus, or focus on anything but an EditText, leaves the keyboard as it is.
		return false;
	}

	// *****焦点****************************************************************************************

}
