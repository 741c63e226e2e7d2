/*
 * Shows a page-by-page, pull-to-refresh list of questions fetched from the server. Each request
 * posts the question text from the launching intent along with a page number. onCreate builds the
 * views and request parameters, then initEvent starts the first MyTask for page 1. onRefresh and
 * onLoadMore later reset or advance pagenum and start more tasks. Each task turns the response's
 * "data" array into maps appended to resultdata, the same list the adapter renders, so clearing or
 * growing it changes what the list shows.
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
import com.example.utils.IpConfig;
import com.example.utils.NetUtils;
import com.example.xlistview.XListView;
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
import org.json.JSONObject;

public class QuestionSearchActivity extends Activity implements
		XListView.IXListViewListener {

	private XListView mListView;
	private Handler mHandler;
	private String question;
	SharedPreferences sp;
	/**
	 * Parameters posted with every fetch. init puts the question at index 0 and initEvent puts the
	 * page at index 1; the refresh and load-more paths overwrite index 1 by position.
	 */
	private List<NameValuePair> key_value = new ArrayList<NameValuePair>();
	private MyAdapter adapter;
	/**
	 * Page last requested, starting at 1. MyTask shows the progress dialog and reattaches the
	 * adapter only when it is 1, and steps it back when a later page fails.
	 */
	private int pagenum = 1;
	/**
	 * Every row loaded so far across pages. After the first page the adapter holds this same list
	 * object, so its contents drive the list view directly.
	 */
	private List<Map<String, Object>> resultdata = new ArrayList<Map<String, Object>>();
	private ProgressDialog dialog;
	private ImageView question_bulb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.q_search_main);
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		Intent intent = this.getIntent();
		question = intent.getStringExtra("question");
		init();
		initEvent();
	}

	/**
	 * Must run before initEvent, because initEvent adds the page parameter after the question
	 * added here and uses the list view and dialog created here.
	 */
	void init() {
		key_value.add(new BasicNameValuePair("question", question));
		question_bulb = (ImageView) findViewById(R.id.question_bulb);
		mListView = (XListView) findViewById(R.id.question_xlist);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在下载，请稍后......");
		adapter = new MyAdapter(this);
		mHandler = new Handler();
	}

	void initEvent() {
		question_bulb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(QuestionSearchActivity.this,
						ClientQuestionActivity.class);
				startActivity(intent);
			}
		});
		// This entry becomes index 1 of key_value; getRefreshItem and getLoadMoreItem replace that
		// slot later.
		key_value.add(new BasicNameValuePair("page", "1"));
		String PRODUCT_URL = IpConfig.getUri("getQuestionList");
		// First fetch; pagenum is 1, so the task shows the dialog and attaches the adapter when it
		// finishes.
		new MyTask().execute(PRODUCT_URL);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// the list header takes position 0
				position = position - 1;
				// Ignores taps whose shifted position falls outside the loaded rows, such as the
				// header's -1.
				if (position >= 0 && position < adapter.list.size()) {
					Intent intent = new Intent();
					// Every row map must hold all eight keys read here, since get returns null for
					// an absent key and toString would then throw.
					intent.putExtra("question_id", adapter.list.get(position)
							.get("id").toString());
					intent.putExtra("ask_user_id", adapter.list.get(position)
							.get("user_id").toString());
					intent.putExtra("Insurance_Type",
							adapter.list.get(position).get("Insurance_Type")
									.toString());
					intent.putExtra("mobile_area", adapter.list.get(position)
							.get("mobile_area").toString());
					intent.putExtra("question_context",
							adapter.list.get(position).get("question_context")
									.toString());
					intent.putExtra("add_time",
							adapter.list.get(position).get("add_time")
									.toString());
					intent.putExtra("avatar",
							adapter.list.get(position).get("avatar")
									.toString());
					intent.putExtra("mobile", adapter.list.get(position)
							.get("mobile").toString());
					intent.setClass(QuestionSearchActivity.this,
							QuestionInfoActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Restarts from page 1 by clearing resultdata, which the adapter also holds. The list
	 * therefore empties at once until the new task appends page 1 again.
	 */
	private void getRefreshItem() {
		Log.d("444444", pagenum + "");
		pagenum = 1;
		resultdata.clear();
		// Replaces the page slot in place, which relies on it sitting at index 1 after the
		// question.
		key_value.set(1, new BasicNameValuePair("page", "1"));
		String PRODUCT_URL = IpConfig.getUri("getQuestionList");
		new MyTask().execute(PRODUCT_URL);
	}

	private void getLoadMoreItem() {
		// Advanced before the request, so onPreExecute sees a page above 1 and skips the dialog.
		// After page 1 this asks for page 2, and if that fails MyTask sets pagenum back to 1.
		pagenum++;
		Log.d("555555", pagenum + "");
		key_value.set(1, new BasicNameValuePair("page", pagenum + ""));
		String PRODUCT_URL = IpConfig.getUri("getQuestionList");
		new MyTask().execute(PRODUCT_URL);
	}

	@Override
	public void onRefresh() {
		// Runs on the UI thread after 2000 ms. The refresh indicator is stopped right after the
		// task starts, not when its data arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getRefreshItem();
				// resultdata was just cleared, so this shows an empty list until the task
				// finishes.
				adapter.notifyDataSetChanged();
				mListView.stopLoadMore();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// Stopping the footer's loading state is left to MyTask.onPostExecute, which calls
		// stopLoadMore for pages above 1.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getLoadMoreItem();
			}
		}, 2000);
	}

	/**
	 * Ends both the refresh and load-more states and passes the refresh-time text to the list.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	/**
	 * list stays null until setData. The adapter is attached to the list view only in
	 * onPostExecute, after setData, so getCount does not meet a null list there.
	 */
	public class MyAdapter extends BaseAdapter {

		Context context = null;
		private List<Map<String, Object>> list = null;
		private LayoutInflater layoutInflater;

		public MyAdapter(Context aContext) {
			this.context = aContext;
			layoutInflater = LayoutInflater.from(context);
		}

		public void setData(List<Map<String, Object>> list) {
			this.list = list;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View aView = convertView;
			// Rows are recycled, so every branch below sets all four tag views' visibility rather
			// than keeping whatever a reused row last showed.
			if (convertView == null) {
				aView = layoutInflater.inflate(R.layout.q_xlistview_item,
						null);
			}

			TextView q_content = (TextView) aView.findViewById(R.id.q_content);
			TextView q_time = (TextView) aView.findViewById(R.id.q_time);
			TextView q_user_name = (TextView) aView
					.findViewById(R.id.q_user_name);
			TextView q_green_text = (TextView) aView
					.findViewById(R.id.q_green_text);
			TextView q_red_text = (TextView) aView
					.findViewById(R.id.q_red_text);
			TextView q_orange_text = (TextView) aView
					.findViewById(R.id.q_orange_text);
			TextView q_blue_text = (TextView) aView
					.findViewById(R.id.q_blue_text);

			// Only the last four characters of the mobile number follow the area; for example
			// "12345678" shows "5678". The number needs at least four characters or substring
			// throws.
			String mobile = list.get(position).get("mobile").toString();
			String mobilecut = mobile.substring(mobile.length() - 4,
					mobile.length());

			String mobile_area = list.get(position).get("mobile_area")
					.toString();

			q_user_name.setText(mobile_area + mobilecut + "咨询:");
			String Insurance_Type = list.get(position).get("Insurance_Type") 
					.toString();

			String split = ",";
			// Insurance_Type is a comma-separated list whose tags fill the green, red, orange and
			// blue views in order. StringTokenizer skips empty pieces, so "a,,b" counts as two
			// tokens.
			StringTokenizer token = new StringTokenizer(Insurance_Type, split);
			String[] Ins_Str = new String[token.countTokens()];
			int i = 0;

			while (token.hasMoreTokens()) {
				Ins_Str[i] = token.nextToken().toString();
				i++;
			}
			// For example, "a,b,c" gives i == 3: three tags shown and blue hidden. Zero tokens, or
			// five or more, reach the last branch and hide all four.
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
			q_content.setText(list.get(position).get("question_context")
					.toString());

			q_time.setText(list.get(position).get("add_time").toString());

			CircleImage imageView = (CircleImage) aView
					.findViewById(R.id.q_image);
			String icon_url = list.get(position).get("avatar").toString();

			// A value shorter than five characters is treated as no avatar.
			if (icon_url != null && icon_url.length() >= 5) {
				ImageLoader.getInstance().displayImage(icon_url, imageView);
			} else {
				// an empty uri clears what a recycled row showed
				ImageLoader.getInstance().displayImage(null, imageView);
			}

			return aView;
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and read pagenum at those moments, not
	 * when the page parameter was set.
	 */
	public class MyTask extends AsyncTask<String, Void, List<Map<String, Object>>> {
		/**
		 * Set only by the catch in doInBackground. Each request uses a new task instance, so it
		 * starts false every time.
		 */
		private boolean failed;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (pagenum == 1) {
				dialog.show();
			}
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			// On a refresh resultdata was already cleared, so page 1 is not doubled; a failed task
			// adds nothing.
			resultdata.addAll(result);
			// Page 1, on first load or refresh, hands resultdata to the adapter, attaches it and
			// closes the dialog opened in onPreExecute. Later pages only notify and stop the
			// footer's loading state.
			if (pagenum == 1) {
				adapter.setData(resultdata);
				mListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			} else {
				adapter.notifyDataSetChanged();
				mListView.stopLoadMore();
			}
			if (failed) {
				// The failed page is asked for again on the next pull.
				Toast.makeText(QuestionSearchActivity.this, "网络连接失败，请确认网络连接后重试", Toast.LENGTH_SHORT).show();
				// Keeps pagenum at least 1.
				if (pagenum > 1) {
					pagenum--;
				}
			}
		}

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			try {
				// Any failure while fetching or parsing is caught. The task then returns no rows,
				// so onPostExecute always gets a non-null list, and says it failed.
				String jsonString = NetUtils.postRequest(params[0], key_value);
				Log.d("55555", jsonString);
				JSONObject jsonObject = new JSONObject(jsonString);

				// Each element of "data" becomes a map of every key in that JSON object, with
				// values as org.json returns them; numbers, for example, stay numbers until the
				// adapter calls toString.
				JSONArray dataList = jsonObject.getJSONArray("data");

				for (int i = 0; i < dataList.length(); i++) {
					JSONObject jsonObject2 = dataList
							.getJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();

					@SuppressWarnings("unchecked")
					Iterator<String> iterator = jsonObject2.keys();

					while (iterator.hasNext()) {
						String key = iterator.next();
						Object value = jsonObject2.get(key);
						map.put(key, value);
					}
					list.add(map);
				}
				return list;
			} catch (Exception e) {
				e.printStackTrace();
				// Drops rows parsed before the failure, so one bad element leaves the whole page
				// empty.
				list.clear();
				failed = true;
			}
			return list;
		}
	}

	// 友盟统计
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call in onPause, so each resume of the screen is
		// matched by a pause.
		MobclickAgent.onResume(this);

	}

	// 友盟统计
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
