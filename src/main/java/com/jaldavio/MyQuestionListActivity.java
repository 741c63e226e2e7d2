/*
 * Shows the signed-in user's own questions as a paged list with pull-to-refresh and
 * pull-to-load-more, and opens a question's detail screen when a row is tapped. The user id and
 * token from the "userInfo" preferences go into one shared RequestParams, and setdata sends it as
 * an async GET with the current "page". A parsed page goes to handler, which appends it to
 * resultdata, the list the adapter reads. Every failure goes to errcode_handler, which rolls
 * pagenum back. Both handlers branch on pagenum, so getRefreshItem and getLoadMoreItem must set it
 * before each request starts.
 */
package com.jaldavio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.utils.CircleImage;
import com.example.utils.CookieUtil;
import com.example.utils.IpConfig;
import com.example.xlistview.XListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the XListView listener so the list's header and footer pulls arrive as onRefresh and
 * onLoadMore.
 */
public class MyQuestionListActivity extends Activity implements XListView.IXListViewListener {

	private XListView mListView;
	private MyAdapter adapter;
	private Handler mHandler;
	/**
	 * Reused for every request: token and user_id are set once in initEvent, and only "page" is
	 * overwritten after that.
	 */
	private RequestParams key_value = new RequestParams();
	/**
	 * The 1-based page last requested. A value of 1 makes setdata show the dialog and makes
	 * handler attach the adapter.
	 */
	private int pagenum = 1;
	private int request = 0; // counts the requests; a reply to any but the latest is dropped
	private ProgressDialog dialog;
	/**
	 * The same list instance is handed to the adapter by setData, so addAll and clear here show up
	 * after notifyDataSetChanged.
	 */
	private List<Map<String, Object>> resultdata = new ArrayList<Map<String, Object>>();

	private ImageView my_q_back;

	SharedPreferences sp;
	private String user_id, token;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myquestion);
		// Missing keys come back as "none", and that value is then sent to the server as the token
		// or user id.
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		init();
		initEvent();
	}

	void init() {
		sp.getString("Login_TYPE", "none");
		mListView = (XListView) findViewById(R.id.my_q_xlist);
		// Without this the footer is never offered, and onLoadMore is never called.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在下载，请稍后......");
		// The adapter has no list until the first page arrives, and it is only attached to the
		// list view at that point.
		adapter = new MyAdapter(this);
		mHandler = new Handler();
		my_q_back = (ImageView) findViewById(R.id.my_q_back);
	}

	void initEvent() {

		user_id = sp.getString("Login_UID", "none");
		token = sp.getString("Login_TOKEN", "none");

		key_value.put("token", token);
		key_value.put("user_id", user_id);
		key_value.put("page", "1");
		// The first request, for page 1, starts here, so the dialog shows as soon as the screen
		// opens.
		String PRODUCT_URL = IpConfig.getUri("getMyQuestionList");
		setdata(PRODUCT_URL);

		my_q_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The list's first position comes before the first data row, so positions
						// are shifted down by one. The range check drops taps that land before or
						// after the data rows.
						position = position - 1;
						if (position >= 0
								&& position < adapter.list.size()) {
							Intent intent = new Intent();// 创建Intent对象
							// Each extra is the row value's toString, so every row must carry all
							// eight keys used here.
							intent.putExtra("question_id", adapter.list.get(position)
									.get("id").toString());
							intent.putExtra("ask_user_id", adapter.list.get(position)
									.get("user_id").toString());
							intent.putExtra("Insurance_Type", adapter.list.get(position)
									.get("Insurance_Type").toString());
							intent.putExtra("mobile_area", adapter.list.get(position)
									.get("mobile_area").toString());
							intent.putExtra("question_context", adapter.list.get(position)
									.get("question_context").toString());
							intent.putExtra("add_time", adapter.list.get(position)
									.get("add_time").toString());
							intent.putExtra("avatar", adapter.list.get(position)
									.get("avatar").toString());
							intent.putExtra("mobile", adapter.list.get(position)
									.get("mobile").toString());
							intent.putExtra("R_button_select", "0");
							intent.setClass(MyQuestionListActivity.this,
									QInfoCustomerActivity.class);
							startActivity(intent);
						}
					}
				});
	}

	/**
	 * Adds a parsed page to resultdata. On page 1 it binds and attaches the adapter and closes the
	 * dialog; on later pages it only refreshes and stops the footer. For example, 10 rows already
	 * shown plus a page 2 of 10 leaves 20 rows.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
			resultdata.addAll(list);
			if (pagenum == 1) {
				adapter.setData(resultdata);
				mListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			} else {
				adapter.notifyDataSetChanged();
				mListView.stopLoadMore();
			}
		};
	};
	
	private Handler errcode_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 得到msg携带过来的数据
			@SuppressWarnings("rawtypes")
			Map map = (Map) msg.obj;
			// In this class the map always holds the String "1003".
			String errcode = (String) map.get("errcode");
			Log.d("455454", "455445"+errcode);
			// Only a non-"0" code closes the dialog. This class only ever sends "1003". The footer
			// stops too, and the page that brought nothing is asked for again on the next pull.
			if (!errcode.equals("0")) {
				// 出现加载出错
				dialog.dismiss();
				mListView.stopLoadMore();
				// Keeps pagenum at least 1. For example, a failed load-more of page 3 sets it back
				// to 2, so the next pull asks for page 3 again.
				if (pagenum > 1) {
					pagenum--;
				}
			}
		};
	};

	private void setdata(String url) {
		// Each call takes a new id. For example, if a refresh raises request to 3 while page 2's
		// call (id 2) is in flight, that later reply fails the check in onSuccess and is dropped.
		final int sent = ++request;

		if (pagenum == 1) {
			// Only the first load and refreshes use the blocking dialog; load-more relies on the
			// footer instead.
			dialog.show();
		}

		// A new client is created for each request, so cookies are only carried over through the
		// copy below.
		AsyncHttpClient client = new AsyncHttpClient();
		// Stored cookies, when there are any, are copied into a new store for this client; a fresh
		// session has none, and the server goes by the token.
		if (CookieUtil.getCookies() != null) {
			Log.d("CookieTure", "Util.getCookies() 不是空的 ");
			// 得到cookiestore
			BasicCookieStore bcs = new BasicCookieStore();
			// 把保存信息的cookies添加进bcs
			bcs.addCookies(CookieUtil.getCookies().toArray(
					new Cookie[CookieUtil.getCookies().size()]));
			// 将cookiestore绑定到client
			client.setCookieStore(bcs);
		}
			
			 // Sends token, user_id and page from key_value as query parameters.
			 client.get(url, key_value, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						Log.e("error", "获取数据异常 ", e);
						Toast.makeText(MyQuestionListActivity.this, "网络连接失败，请确认网络连接后重试", Toast.LENGTH_SHORT)
								.show();
						// Every network failure is reported as code 1003, so the dialog closes and
						// the page count rolls back.
						Map<String, String> errcode_map = new HashMap<String, String>();
						errcode_map.put("errcode", "1003");
						Message message = Message.obtain();
						message.obj = errcode_map;
						errcode_handler.sendMessage(message);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						if (sent != request) {
							return;
						}
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

						// The body is decoded with the platform's default charset.
						String jsonString = new String(response);

						Log.d("onSuccess", "onSuccess json = " + jsonString);
						Map<String, String> errcode_map = new HashMap<String, String>();
						try {
							// An empty body or the literal text "null" is handled like a network
							// failure, with the same toast.
							if (!jsonString.equals("")&&!jsonString.equals("null")) {

								JSONObject jsonObject1 = new JSONObject(
										jsonString);
								// A missing "data" key throws here, and the catch block reports it
								// as 1003.
								JSONArray dataList = jsonObject1
										.getJSONArray("data");
								// An empty page also counts as an error so that pagenum rolls
								// back, but this branch shows no toast.
								if (dataList.length() >= 1) {

									for (int i = 0; i < dataList.length(); i++) {

										JSONObject jsonObject2 = dataList
												.getJSONObject(i);
										Map<String, Object> map = new HashMap<String, Object>();
										Iterator<String> iterator = jsonObject2
												.keys();
										// Copies every key of the row. The values keep their JSON
										// types, which is why readers call toString on them.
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
								} else {
									errcode_map.put("errcode", "1003");
									Message message = Message.obtain();
									message.obj = errcode_map;
									errcode_handler.sendMessage(message);
								}
							}else{
								errcode_map.put("errcode", "1003");
								Toast.makeText(MyQuestionListActivity.this,
										"网络连接失败，请确认网络连接后重试", Toast.LENGTH_SHORT).show();
								Message message = Message.obtain();
								message.obj = errcode_map;
								errcode_handler.sendMessage(message);
							}
						} catch (Exception e) {
							e.printStackTrace();
							errcode_map.put("errcode", "1003");
							Toast.makeText(MyQuestionListActivity.this,
									"网络连接失败，请确认网络连接后重试", Toast.LENGTH_SHORT).show();
							Message message = Message.obtain();
							message.obj = errcode_map;
							errcode_handler.sendMessage(message);
						}
					}

				});
	}

	/**
	 * Clears the old rows before asking for page 1, so handler's page-1 branch rebinds the adapter
	 * to fresh data only.
	 */
	private void getRefreshItem() {
		Log.d("444444", pagenum + "");
		pagenum = 1;
		resultdata.clear();

		key_value.put("page", "1");
		String PRODUCT_URL = IpConfig.getUri("getMyQuestionList");
		setdata(PRODUCT_URL);

	}

	/**
	 * Moves to the next page before sending. errcode_handler undoes the move if the page fails or
	 * comes back empty.
	 */
	private void getLoadMoreItem() {
		pagenum += 1;
		Log.d("555555", pagenum + "");
		key_value.put("page", pagenum + "");
		String PRODUCT_URL = IpConfig.getUri("getMyQuestionList");
		setdata(PRODUCT_URL);
	}

	@Override
	public void onRefresh() {
		// Runs two seconds after the pull. The header is stopped right after the request starts,
		// without waiting for the reply.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getRefreshItem();
				// resultdata was just cleared, so the list shows empty until page 1 arrives.
				adapter.notifyDataSetChanged();
				mListView.stopLoadMore();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// The footer is stopped later by handler or errcode_handler, not here.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getLoadMoreItem();
			}
		}, 2000);
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	/**
	 * Builds one row view per question map, showing a masked caller line, up to four insurance
	 * tags, the text, the time and the avatar.
	 */
	public class MyAdapter extends BaseAdapter {
		Context context = null;
		private List<Map<String, Object>> list = null;
		private LayoutInflater layoutInflater;

		public MyAdapter(Context context) {
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
		}

		public void setData(List<Map<String, Object>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// Valid only after setData has been called; handler does this before it attaches the
			// adapter.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Reuses a recycled row when one is given, and sets every field again below.
			if (convertView == null) {
				view = layoutInflater.inflate(R.layout.q_xlistview_item, null);

			} else {
				view = convertView;
			}

			TextView q_content = (TextView) view.findViewById(R.id.q_content);
			TextView q_time = (TextView) view.findViewById(R.id.q_time);
			TextView q_user_name = (TextView) view.findViewById(R.id.q_user_name);
			TextView q_green_text = (TextView) view.findViewById(R.id.q_green_text);
			TextView q_red_text = (TextView) view.findViewById(R.id.q_red_text);
			TextView q_orange_text = (TextView) view.findViewById(R.id.q_orange_text);
			TextView q_blue_text = (TextView) view.findViewById(R.id.q_blue_text);
			
			String mobile = list.get(position).get("mobile").toString();
			// Keeps the last four characters of the number, so a value shorter than four throws.
			// For example, mobile "13812345678" with area "X" shows "X5678咨询:".
			String mobilecut = mobile
					.substring(mobile.length() - 4, mobile.length());
			String mobile_area = list.get(position).get("mobile_area").toString();
			q_user_name.setText(mobile_area+mobilecut+"咨询:");
			
			String Insurance_Type=list.get(position).get("Insurance_Type").toString();
			int i = 0;
	        String split = ",";
	        String Ins_Str[];
	        // Splits on commas and skips empty pieces. For example, "A,,B" gives 2 tokens, and i
	        // ends as the token count.
	        StringTokenizer token = new StringTokenizer(Insurance_Type,split);
	        Ins_Str = new String[token.countTokens()];

	        while(token.hasMoreTokens()){         
	            Ins_Str[i]=token.nextToken().toString();
	            i++;
	        }
			// Tags fill green, red, orange and blue in order, and every unused slot is hidden
			// because rows are recycled.
			if (i ==4) {
				q_green_text.setVisibility(View.VISIBLE);
				q_red_text.setVisibility(View.VISIBLE);
				q_orange_text.setVisibility(View.VISIBLE);
				q_blue_text.setVisibility(View.VISIBLE);
				q_green_text.setText(Ins_Str[0]);
	            q_red_text.setText(Ins_Str[1]);
	            q_orange_text.setText(Ins_Str[2]);
	            q_blue_text.setText(Ins_Str[3]);
				
			}else if (i ==3) {
				q_green_text.setVisibility(View.VISIBLE);
				q_red_text.setVisibility(View.VISIBLE);
				q_orange_text.setVisibility(View.VISIBLE);
				q_blue_text.setVisibility(View.GONE);
				q_green_text.setText(Ins_Str[0]);
	            q_red_text.setText(Ins_Str[1]);
	            q_orange_text.setText(Ins_Str[2]);
			}else if (i ==2) {
				q_green_text.setVisibility(View.VISIBLE);
				q_red_text.setVisibility(View.VISIBLE);
				q_orange_text.setVisibility(View.GONE);
				q_blue_text.setVisibility(View.GONE);
				q_green_text.setText(Ins_Str[0]);
	            q_red_text.setText(Ins_Str[1]);
			}else if (i == 1) {
				if(Ins_Str[0] == null || Ins_Str[0].equals("")){
					q_green_text.setVisibility(View.GONE);
					q_red_text.setVisibility(View.GONE);
					q_orange_text.setVisibility(View.GONE);
					q_blue_text.setVisibility(View.GONE);
				}
				// A single tag shows only in the green slot.
				q_green_text.setVisibility(View.VISIBLE);
				q_red_text.setVisibility(View.GONE);
				q_orange_text.setVisibility(View.GONE);
				q_blue_text.setVisibility(View.GONE);
				q_green_text.setText(Ins_Str[0]);
	           
			}else{
				// Reached for zero tokens (an empty or all-comma value) and for more than four;
				// all four tags are hidden.
				q_green_text.setVisibility(View.GONE);
				q_red_text.setVisibility(View.GONE);
				q_orange_text.setVisibility(View.GONE);
				q_blue_text.setVisibility(View.GONE);
			}
			q_content.setText(list.get(position).get("question_context")
					.toString());
			q_time.setText(list.get(position).get("add_time").toString());
			CircleImage imageView = (CircleImage) view
					.findViewById(R.id.q_image);

			// The avatar value is used as the image address for the circular view.
			ImageLoader.getInstance().displayImage(
					list.get(position).get("avatar").toString(), imageView);

			return view;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
