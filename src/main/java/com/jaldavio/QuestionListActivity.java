/*
 * Shows a paged list of questions fetched as JSON from the server, and opens a detail screen for a
 * tapped one. onCreate runs init and then initEvent, which seeds key_value with page 1 and starts
 * the first MyTask. Each MyTask posts key_value in the background and turns the data array into
 * maps. Back on the UI thread it appends them to resultdata, which MyAdapter shares by reference.
 * A pull-down resets pagenum and resultdata and fetches page 1 again, while a pull-up raises
 * pagenum and fetches the next page; both first wait two seconds through mHandler.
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

public class QuestionListActivity extends Activity implements XListView.IXListViewListener{

	private XListView mListView;
	private MyAdapter adapter;
	/**
	 * Created in init on the UI thread, so the delayed refresh and load-more runnables also run on
	 * that thread.
	 */
	private Handler mHandler;
	private ImageView question_bulb;
	/**
	 * Shown only while page 1 loads, and dismissed in MyTask.onPostExecute.
	 */
	private ProgressDialog dialog;
	SharedPreferences sp;
	/**
	 * Holds one entry, the page parameter at index 0. initEvent adds it and later loads replace it
	 * with set(0), so initEvent must run before any refresh or load-more.
	 */
	private List<NameValuePair> key_value = new ArrayList<NameValuePair>();
	/**
	 * Page number of the latest request. A value of 1 tells MyTask to show the dialog and reattach
	 * the adapter.
	 */
	private int pagenum = 1;
	/**
	 * All rows loaded so far, across pages. After the first setData, MyAdapter holds this same
	 * list, so appending here and calling notifyDataSetChanged updates the view.
	 */
	private List<Map<String, Object>> resultdata = new ArrayList<Map<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.question_main);
		
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		init();
		initEvent();
	}
	
	void init()
	{
		question_bulb = (ImageView) findViewById(R.id.question_bulb);
		// Only Login_TYPE "02" makes the bulb visible. A missing value defaults to "none" and
		// leaves the layout's visibility unchanged.
		if (sp.getString("Login_TYPE", "none").equals("02")) {
			question_bulb.setVisibility(View.VISIBLE);
		}
		mListView = (XListView) findViewById(R.id.question_xlist);
		// Enables the pull-up footer that triggers onLoadMore.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);	
		dialog = new ProgressDialog(this);  
        dialog.setMessage("正在下载，请稍后......");  
		adapter = new MyAdapter(this);
		mHandler = new Handler();
	}
	
	void initEvent()
	{
		//设置向前跳转按钮
		question_bulb.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent();
				intent.setClass(QuestionListActivity.this, ClientQuestionActivity.class);
				startActivity(intent);
			}
		}); 
		// Creates the single page entry that getRefreshItem and getLoadMoreItem later overwrite.
		key_value.add(new BasicNameValuePair("page", "1"));
		String PRODUCT_URL = IpConfig.getUri("getQuestionList");
		new MyTask().execute(PRODUCT_URL);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Clicked positions run one ahead of adapter rows, so position 3 maps to row 2.
				// Position 0 becomes -1, fails the range check and does nothing.
				position = position-1;
				if (position >= 0 && position < adapter.list.size()) {  
					Intent intent = new Intent();
					// Each listed key is read from the row map and passed on as a string extra for
					// QuestionInfoActivity.
					intent.putExtra("question_id", adapter.list.get(position).get("id").toString() );
					intent.putExtra("ask_user_id", adapter.list.get(position).get("user_id").toString() );
					intent.putExtra("Insurance_Type", adapter.list.get(position).get("Insurance_Type").toString() );
					intent.putExtra("mobile_area", adapter.list.get(position).get("mobile_area").toString() );
					intent.putExtra("question_context", adapter.list.get(position).get("question_context").toString() );
					intent.putExtra("add_time", adapter.list.get(position).get("add_time").toString() );
					intent.putExtra("avatar", adapter.list.get(position).get("avatar").toString() );
					intent.putExtra("mobile", adapter.list.get(position).get("mobile").toString() );
					intent.setClass(QuestionListActivity.this, QuestionInfoActivity.class);
					startActivity(intent);
				}
			}       
			
		});
	}
	
	private void getRefreshItem() {
		Log.d("444444",String.valueOf(pagenum));
		// Resets to page 1 and empties the shared list before the request, so the response
		// replaces the rows instead of extending them.
		pagenum=1;
		resultdata.clear();
		key_value.set(0, new BasicNameValuePair("page", "1"));
		String PRODUCT_URL = IpConfig.getUri("getQuestionList");
		new MyTask().execute(PRODUCT_URL);
		
	}

	private void getLoadMoreItem() {
		// Raised before the request; MyTask lowers it again if the request fails.
		pagenum++;
		Log.d("555555",String.valueOf(pagenum));
		key_value.set(0, new BasicNameValuePair("page", String.valueOf(pagenum)));
		String PRODUCT_URL = IpConfig.getUri("getQuestionList");
		new MyTask().execute(PRODUCT_URL);
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// After two seconds this starts the page-1 reload. notifyDataSetChanged runs before the
		// task returns, so the list shows empty until onPostExecute refills resultdata.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getRefreshItem();
				adapter.notifyDataSetChanged();
				mListView.stopLoadMore();
				// Closes both the header and the footer and stamps the refresh time.
				onLoad();
			}
		}, 2000);
	}

	// 上拉加载更多
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The footer is stopped later by MyTask.onPostExecute, once this page arrives.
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
	 * Binds each row map to a q_xlistview_item view. Its list stays null until setData, which
	 * MyTask calls with resultdata for page 1.
	 */
	public class MyAdapter extends BaseAdapter {
		Context context = null;
		private LayoutInflater layoutInflater;
		private List<Map<String, Object>> list = null;

		public MyAdapter(Context context) {
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
		}
		
		public void setData(List<Map<String, Object>> list) {
		    this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View v;
		    if (convertView == null) {
		    	// Reuses a recycled row when one is given, so every field below must be set again.
		    	v = layoutInflater.inflate(R.layout.q_xlistview_item, null);
		    } else {
		        v = convertView;
		    }
		 
			TextView q_content = (TextView) v.findViewById(R.id.q_content);
			TextView q_time = (TextView) v.findViewById(R.id.q_time);
			TextView q_user_name = (TextView) v.findViewById(R.id.q_user_name);
			TextView q_green_text = (TextView) v.findViewById(R.id.q_green_text);
			TextView q_red_text = (TextView) v.findViewById(R.id.q_red_text);
			TextView q_orange_text = (TextView) v.findViewById(R.id.q_orange_text);
			TextView q_blue_text = (TextView) v.findViewById(R.id.q_blue_text);
			String mobile = list.get(position).get("mobile").toString();
			// Shows mobile_area followed by the last four characters of mobile; for example,
			// mobile "5551234" contributes "1234".
			String mobilecut = mobile.substring(mobile.length() - 4, mobile.length());
			String mobile_area = list.get(position).get("mobile_area").toString();
			q_user_name.setText(mobile_area+mobilecut+"咨询:");
			
			//显示保险类型标签
			String Insurance_Type = list.get(position).get("Insurance_Type").toString();
			String split = ",";
			// Splits Insurance_Type on commas and skips empty pieces, so "a,,b" yields two tokens.
			StringTokenizer token = new StringTokenizer(Insurance_Type,split);
			String[] Ins_Str = new String[token.countTokens()];
			int i = 0;
			while (token.hasMoreTokens()){
				Ins_Str[i] = token.nextToken().toString();
				i++;
			}
			// The token count decides how many colored tags show, in the order green, red, orange,
			// blue. Each branch sets all four visibilities because a recycled view may still show
			// another row's tags. For "a,b,c", green shows a, red b, orange c, and blue is hidden.
			// A count of zero or more than four hides every tag.
			if (i == 4) {
				q_green_text.setVisibility(View.VISIBLE);
				q_red_text.setVisibility(View.VISIBLE);
				q_orange_text.setVisibility(View.VISIBLE);
				q_blue_text.setVisibility(View.VISIBLE);
				
				q_green_text.setText(Ins_Str[0]);
				q_red_text.setText(Ins_Str[1]);
				q_orange_text.setText(Ins_Str[2]);
				q_blue_text.setText(Ins_Str[3]);
			}
			else if (i == 3) {
				q_green_text.setVisibility(View.VISIBLE);
				q_red_text.setVisibility(View.VISIBLE);
				q_orange_text.setVisibility(View.VISIBLE);
				q_blue_text.setVisibility(View.GONE);
				
				q_green_text.setText(Ins_Str[0]);
				q_red_text.setText(Ins_Str[1]);
				q_orange_text.setText(Ins_Str[2]);
			}
			else if (i == 2) {
				q_green_text.setVisibility(View.VISIBLE);
				q_red_text.setVisibility(View.VISIBLE);
				q_orange_text.setVisibility(View.GONE);
				q_blue_text.setVisibility(View.GONE);
				
				q_green_text.setText(Ins_Str[0]);
				q_red_text.setText(Ins_Str[1]);
			}
			else if (i == 1) {
				if (Ins_Str[0] == null || Ins_Str[0].equals("") ) {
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
			}
			else {
				q_green_text.setVisibility(View.GONE);
				q_red_text.setVisibility(View.GONE);
				q_orange_text.setVisibility(View.GONE);
				q_blue_text.setVisibility(View.GONE);
			}
			
			q_content.setText(list.get(position).get("question_context").toString());
			q_time.setText(list.get(position).get("add_time").toString());
			
			//异步下载图片
			CircleImage imageView = (CircleImage) v.findViewById(R.id.q_image);
	        String icon_url = list.get(position).get("avatar").toString();
	        // Only avatar URLs of five or more characters are loaded.
	        if (icon_url != null && icon_url.length() >= 5) {
	        	ImageLoader.getInstance().displayImage(icon_url, imageView);
			} else {
				// an empty uri clears what a recycled row showed
				ImageLoader.getInstance().displayImage(null, imageView);
			}
			return v;
		}
	}
	
	/**
	 * Fetches one page with the current key_value and merges it into resultdata. failed records
	 * whether doInBackground caught an exception.
	 */
	public class MyTask extends AsyncTask<String,Void, List<Map<String, Object>>>{
		private boolean failed;
		
		@Override
		protected void onPreExecute() {  
			super.onPreExecute();
			// Only the first page shows the blocking dialog; later pages rely on the list footer.
			if (pagenum == 1) {
				dialog.show();  
			}
		}
		
		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			// Runs off the UI thread and reads the shared key_value as it stands when the task
			// runs.
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			try{
				// Any failure in the request or JSON parsing is logged, its rows are dropped, and
				// onPostExecute says so.
				String jsonString = NetUtils.postRequest(params[0],  key_value);
				Log.d("55555", jsonString);
				JSONObject jsonObject = new JSONObject(jsonString);
				JSONArray jsonArray  = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					// Copies every key of the row object into a map, keeping the raw JSON values;
					// getView and the click handler call toString on them.
					Iterator<String> iterator = jsonObject2.keys();
					while(iterator.hasNext()){
						String key = iterator.next();
						Object value = jsonObject2.get(key);
						map.put(key, value);
					}
					list.add(map);
				}
			}catch(Exception e){
				e.printStackTrace();
				list.clear();
				failed = true;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			// After a failure the result is empty, so nothing is appended.
			resultdata.addAll(result);
			// Page 1 attaches the adapter to resultdata afresh and closes the dialog; later pages
			// only notify the adapter and close the footer.
			if (pagenum == 1) {
				adapter.setData(resultdata);
				mListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				dialog.dismiss(); 
			}
			else {
				adapter.notifyDataSetChanged();
				mListView.stopLoadMore();
			}
			if (failed) {
				// The failed page is asked for again on the next pull.
				Toast.makeText(QuestionListActivity.this, "网络连接失败，请确认网络连接后重试", Toast.LENGTH_SHORT).show();
				// With pagenum 3 this sets it back to 2, and the next load-more raises it to 3
				// again. Page 1 is never lowered.
				if (pagenum > 1) {
					pagenum--;
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports the resumed session to the MobclickAgent analytics, paired with onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
