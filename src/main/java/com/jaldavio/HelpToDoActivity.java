/*
 * Lists a user's questions in three groups picked by a radio group (unanswered, unfinished and
 * finished), each loaded page by page from its own server address. Every load goes through
 * setRadio, which sends the shared key_value parameters (user_id, token, page). On success it
 * parses the reply's "data" array into maps and posts them to handler; on failure it posts "false"
 * to errcode_handler. handler appends to resultdata, which the adapter holds by reference, so
 * clearing or extending it changes what the list shows after notifyDataSetChanged. pagenum and
 * R_button_select are shared by the tab switch, pull-to-refresh and load-more paths, and must be
 * set before setRadio is called.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class HelpToDoActivity extends Activity implements XListView.IXListViewListener {
	/**
	 * One parameter set is reused for every request. put replaces a key's value, so a later call
	 * only needs to change the page, and user_id and token stay from earlier puts.
	 */
	private RequestParams key_value = new RequestParams();
	private XListView mListView;   //下拉刷新list
	private RadioGroup radio_question; //单选
	private RadioButton radio_question_one; //单选
	private RadioButton radio_question_now;
	private RadioButton radio_question_already;  
    private Handler mHandler;
	private MyAdapter adapter;
	private String user_id; //用户UID
	private String token;//用户权限
	private String avatar; //头像地址
	SharedPreferences sp;

	private String R_button_select = "1";  //radio_button选择 1：未回答问题，  2：未完成问题，  3:已完成问题
	private int pagenum = 1;  //下拉刷新页码数
	private int request = 0;  // counts the requests; a reply to any but the latest is dropped
	private boolean q_one_load = false;
	private boolean q_now_load = false;
	private boolean q_already = false;

	/**
	 * Rows shown by the list. The adapter is given this same list, so clearing it here also
	 * empties the adapter's data.
	 */
	private List<Map<String, Object>> resultdata = new ArrayList<Map<String, Object>>();// 接收json数据list
	/**
	 * Runs on the main thread with one parsed page. Page 1 binds the accumulated list to the
	 * adapter and closes the progress dialog opened by setRadio; later pages only refresh the view
	 * and end the footer's loading state. Example: a tab switch sets pagenum to 1 and clears
	 * resultdata, so the reply's rows become the whole list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
			resultdata.addAll(list);
			if (pagenum == 1) {  //第一次加载
				adapter.setData(resultdata);
			    mListView.setAdapter(adapter);
			    adapter.notifyDataSetChanged();
			    dialog.dismiss();
			}else{
			    adapter.notifyDataSetChanged();
			    mListView.stopLoadMore();
			}
		}
	};

	private Handler errcode_handler = new Handler() {  //网络连接失败
		public void handleMessage(Message msg) {
			String status = (String) msg.obj;
			Log.d("455454", "455445" + status);
			// A failed request and an empty, "null" or unreadable body send "false"; any other
			// value leaves the dialog up. The footer stops, and a failed page is asked for again.
			if (status.equals("false")) {
				dialog.dismiss();
				mListView.stopLoadMore();
				// Worked case: load-more raised pagenum from 2 to 3 and page 3 failed, so pagenum
				// goes back to 2 and the next load-more computes 3 again.
				if (pagenum > 1) {
					pagenum--;
				}
				Toast.makeText(HelpToDoActivity.this, "网络连接失败，请确认网络连接后重试", Toast.LENGTH_SHORT).show();
			}
		}
	};
	private ProgressDialog dialog;  //进度条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);       //隐藏标题栏
        setContentView(R.layout.helpto_main);
        sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		init();
		initEvent();
	}

	public void onResume() {   // umeng数据统计
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	void init() {   //初始化
		// Missing login values fall back to the string "none", which is then sent as is.
		user_id = sp.getString("Login_UID", "none");
		token = sp.getString("Login_TOKEN", "none");
		avatar = sp.getString("avatar", "none");
		radio_question = (RadioGroup) findViewById(R.id.radio_question); //单选
	    radio_question_one = (RadioButton) findViewById(R.id.question_one); //单选
		radio_question_now = (RadioButton) findViewById(R.id.question_now); //单选
	    radio_question_already = (RadioButton) findViewById(R.id.question_already); //单选
        mListView = (XListView) findViewById(R.id.q_expert_xlist);    //请求列表
		mListView.setPullLoadEnable(true);   //设置加载更多可见
		mListView.setXListViewListener(this);
	    dialog = new ProgressDialog(this);
		dialog.setMessage("正在下载，请稍后......");
	    // The adapter has no data until the first page arrives; handler calls setData and attaches
	    // it to the list at that point.
	    adapter = new MyAdapter(this);
	    mHandler = new Handler();
	}

	void initEvent() {

		Log.d("user_id", user_id);
		key_value.put("user_id", user_id);
		key_value.put("token", token);
		key_value.put("page", "1");
		// Starts on tab 1 with page 1. The click and tab listeners are set after this first
		// request is sent.
		String PRODUCT_URL = IpConfig.getUri("getQuestion_one");  //请求地址
		setRadio(PRODUCT_URL);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { //实现list点击事件
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// Click positions run one ahead of adapter indices; the range check ignores
					// clicks that land on no data row.
					int pos = position - 1;
					if (pos >= 0 && pos < adapter.list.size()) {
						// The tab selected at click time decides the target screen and which row
						// fields are passed. Tab 1 opens the chat with the current user as
						// answerer; tabs 2 and 3 open the same detail screen and pass the tab
						// along.
						if (R_button_select.equals("1")) {  //点击未回答cell
							Intent intent = new Intent();
					    	intent.putExtra("answer_user_id", user_id);
					    	intent.putExtra("question_id", adapter.list.get(pos).get("id").toString());
					    	intent.putExtra("ask_user_id", adapter.list.get(pos).get("user_id").toString());
					    	intent.putExtra("an_avatar", avatar);
					    	intent.putExtra("qu_avatar", adapter.list.get(pos).get("avatar").toString());					    	
					    	intent.putExtra("question_context", adapter.list.get(pos).get("question_context").toString());
					    	intent.putExtra("add_time", adapter.list.get(pos).get("add_time").toString());
					    	intent.setClass(HelpToDoActivity.this, ChatActivity.class);
					    	startActivity(intent);
						}else if (R_button_select.equals("2")) { //点击未完成  cell
						   	Intent intent = new Intent();
					    	intent.putExtra("question_id", adapter.list.get(pos).get("id").toString());
					    	intent.putExtra("ask_user_id", adapter.list.get(pos).get("user_id").toString());
					    	intent.putExtra("Insurance_Type", adapter.list.get(pos).get("Insurance_Type").toString());
					    	intent.putExtra("mobile_area", adapter.list.get(pos).get("mobile_area").toString());
					    	intent.putExtra("question_context", adapter.list.get(pos).get("question_context").toString());
					    	intent.putExtra("add_time", adapter.list.get(pos).get("add_time").toString());	
					    	intent.putExtra("avatar", adapter.list.get(pos).get("avatar").toString());
					    	intent.putExtra("mobile", adapter.list.get(pos).get("mobile").toString());
					    	intent.putExtra("R_button_select", R_button_select);
					    	intent.setClass(HelpToDoActivity.this, QInfoCustomerActivity.class);
					    	startActivity(intent);						    						
					    }else if (R_button_select.equals("3")) { //点击已完成cell
					    	Intent intent = new Intent();
					    	intent.putExtra("question_id", adapter.list.get(pos).get("id").toString());
					    	intent.putExtra("ask_user_id", adapter.list.get(pos).get("user_id").toString());
					    	intent.putExtra("Insurance_Type", adapter.list.get(pos).get("Insurance_Type").toString());
					    	intent.putExtra("mobile_area", adapter.list.get(pos).get("mobile_area").toString());
					    	intent.putExtra("question_context", adapter.list.get(pos).get("question_context").toString());
					    	intent.putExtra("add_time", adapter.list.get(pos).get("add_time").toString());	
					    	intent.putExtra("avatar", adapter.list.get(pos).get("avatar").toString());
					    	intent.putExtra("mobile", adapter.list.get(pos).get("mobile").toString());
					    	intent.putExtra("R_button_select", R_button_select);
					    	intent.setClass(HelpToDoActivity.this, QInfoCustomerActivity.class);
					    	startActivity(intent);						    		
					    }					    	
					}						    
			}
		});
		// Each tab change restarts at page 1 and reloads from that tab's address. R_button_select
		// is set first because the click, refresh and load-more code all read it.
		radio_question.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  //选择不同radioButton,请求不同数据
	    	@Override
	        public void onCheckedChanged(RadioGroup group, int checkedId) {
	    		switch(checkedId)
		        {
		  	        case R.id.question_one:
		  	        	R_button_select = "1";
		  	        	setOneList();
		  	        	break;
		  	        case R.id.question_now:
		  	        	R_button_select = "2";
		  	        	setNowList();
		  	            break;
		  	        case R.id.question_already:
		  	        	R_button_select = "3";
		  	        	setAlreadyList();		  	        
		  	            break;
		            }
	          }
	        });		
	}

	private void setOneList() {	 //选择未回答问题，请求数据 	
		resultdata.clear();	
		pagenum = 1;	
		key_value.put("user_id", user_id);
		key_value.put("token", token);
		key_value.put("page", "1");
		String PRODUCT_URL = IpConfig.getUri("getQuestion_one");
		setRadio(PRODUCT_URL);
	}
	private void setNowList() {	 //选择未完成问题，请求数据	
		resultdata.clear();
		pagenum = 1;
		// Only page is set here; user_id and token remain in key_value from earlier puts.
		key_value.put("page", "1");
		String PRODUCT_URL = IpConfig.getUri("getQuestionList");
		setRadio(PRODUCT_URL);
	}	
	
	private void setAlreadyList() {	 //选择已回答问题，请求数据
		resultdata.clear();		
		pagenum = 1;
		key_value.put("user_id", user_id);
		key_value.put("token", token);
		key_value.put("page", "1");
		String PRODUCT_URL = IpConfig.getUri("getQuestion_aleady");
		setRadio(PRODUCT_URL);
	}
	/**
	 * Sends one GET with the current key_value to url. The progress dialog is shown only for page
	 * 1, which matches handler and errcode_handler closing it. sent holds this call's number, and
	 * onSuccess compares it with request before parsing.
	 */
	private void setRadio(String url){
		if (pagenum == 1) {
		    dialog.show();  //启动进度条对话框	
		}		
		final int sent = ++request;
		AsyncHttpClient client = new AsyncHttpClient();
		// Cookies, when there are any, go with the request; a fresh session has none, and the
		// server goes by the token.
		if (CookieUtil.getCookies() != null) {  	//拿到cookie值		
			Log.d("CookieTure", "Util.getCookies() 不是空的 ");
			// A new store is filled on each request from CookieUtil's cookies, turned into an
			// array for addCookies.
			BasicCookieStore bcs = new BasicCookieStore();
			bcs.addCookies(CookieUtil.getCookies()
					.toArray(new Cookie[CookieUtil.getCookies().size()]));
			client.setCookieStore(bcs);
		}
	    	client.get(url, key_value,new AsyncHttpResponseHandler() {  //发起http 请求
				// Network and HTTP errors post "false" so the error handler closes the dialog and
				// stops the footer.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] errorResponse, Throwable e) {
					Log.e("error", "获取数据异常 ", e);
					String status = "false";
					Message message = Message.obtain();
					message.obj = status;
					errcode_handler.sendMessage(message);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] response) {
						if (sent != request) {
							return;
						}
						//拿到json对象
						String jsonString = new String(response);
						Log.d("onSuccess", "onSuccess json = " + jsonString);
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						try {
						    Log.d("44444", jsonString);
					    	// Example: a body {"data":[{"id":5,...}]} gives one map per array
					    	// element, with every key copied. A body with no "data" array throws
					    	// and ends in the catch below.
					    	if ((jsonString != null && !jsonString.equals(""))&& !jsonString.equals("null")) {
					    		JSONObject jsonObject = new JSONObject(jsonString);
					    		JSONArray dataList = jsonObject.getJSONArray("data");
					    		for (int i = 0; i < dataList.length(); i++) {
					    			JSONObject jsonObject2 = dataList.getJSONObject(i);
					    			Map<String, Object> map = new HashMap<String, Object>();
									Iterator<String> iterator = jsonObject2.keys();
									while (iterator.hasNext()) {
										String key = iterator.next();
										Object value = jsonObject2.get(key);
										map.put(key, value);
									}
									list.add(map);
					    		}

				    	     	// The list is posted to handler rather than applied here, so
				    	     	// resultdata and the view are changed only on the handler's
				    	     	// thread.
				    	     	Message message = Message.obtain();
				    	    	message.obj = list;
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
	 * Draws each question row from a map keyed by the server's field names. list starts null, so
	 * setData must run before the list view asks for getCount.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;

		Context context = null;

		private List<Map<String, Object>> list = null;// listview实现

		public MyAdapter(Context context) {

	        this.context = context;
		    layoutInflater = LayoutInflater.from(context);

        }

		public void setData(List<Map<String, Object>> list) {
			this.list = list;
	    }

	    public int getCount() {

			return list.size(); // 为列表项的个数

		}

		public Object getItem(int position) {

			return list.get(position);

		}

		/**
		 * The row position doubles as its id.
		 */
		public long getItemId(int position) {

			return position;

		}

		/**
		 * Reuses convertView when one is given, so every label's visibility and the image are set
		 * on each call to replace what an earlier row left.
		 */
		public View getView(int position, View convertView, ViewGroup parent) { 		
		   	if (convertView == null) { //加载布局		   	
			       convertView = layoutInflater.inflate(R.layout.q_expert_item, null);			
		      }
			// 通过findviewById()方法实例R.layout.q_expert_item中的各个组件
			TextView q_content = (TextView) convertView.findViewById(R.id.q_content);
			TextView q_time = (TextView) convertView.findViewById(R.id.q_time);		    
		    TextView q_user_name = (TextView) convertView.findViewById(R.id.q_user_name);	
		    TextView q_green_text = (TextView) convertView.findViewById(R.id.q_green_text);
		    TextView q_red_text = (TextView) convertView.findViewById(R.id.q_red_text);
		    TextView q_orange_text = (TextView) convertView.findViewById(R.id.q_orange_text);
		    TextView q_blue_text = (TextView) convertView.findViewById(R.id.q_blue_text);
			String mobile = list.get(position).get("mobile").toString();
			// Keeps the last four characters; for example, mobile "…1234" with area "X" gives
			// "X1234咨询:".
			String mobilecut = mobile.substring(mobile.length() - 4, mobile.length());
			String mobile_area = list.get(position).get("mobile_area").toString();
			q_user_name.setText(mobile_area + mobilecut + "咨询:");
	        int i=0;              //将险种字符串按逗号分割
		    String Insurance_Type = list.get(position).get("Insurance_Type").toString();
		    String split = ",";
	    	// Example: "A,B,C" yields three tokens, so i becomes 3, three labels show and blue is
	    	// hidden. Five or more tokens fall through to the last branch, which hides all four
	    	// labels.
	    	StringTokenizer token = new StringTokenizer(Insurance_Type, split);
		    String[] Ins_Str = new String[token.countTokens()];
	        while (token.hasMoreTokens()) {
	            	Ins_Str[i++] = token.nextToken().toString();
		    }
	        if (i == 4){     //判断有几个险种,设置标签控件
	            	q_green_text.setVisibility(View.VISIBLE);
	            	q_red_text.setVisibility(View.VISIBLE);
	            	q_orange_text.setVisibility(View.VISIBLE);
	            	q_blue_text.setVisibility(View.VISIBLE);
	    		    q_green_text.setText(Ins_Str[0]);
	    		    q_red_text.setText(Ins_Str[1]);
	    		    q_orange_text.setText(Ins_Str[2]);
	    		    q_blue_text.setText(Ins_Str[3]);	    		    
	    		}else if (i == 3){
			        q_green_text.setVisibility(View.VISIBLE);
	            	q_red_text.setVisibility(View.VISIBLE);
	            	q_orange_text.setVisibility(View.VISIBLE);
	            	q_blue_text.setVisibility(View.GONE); 	            	
			        q_green_text.setText(Ins_Str[0]);
			        q_red_text.setText(Ins_Str[1]);
			        q_orange_text.setText(Ins_Str[2]);  
		        }else if (i == 2){
			        q_green_text.setVisibility(View.VISIBLE);
	            	q_red_text.setVisibility(View.VISIBLE);
	            	q_orange_text.setVisibility(View.GONE);
	            	q_blue_text.setVisibility(View.GONE); 	            	
			        q_green_text.setText(Ins_Str[0]);
			        q_red_text.setText(Ins_Str[1]);
			    }else if (i == 1){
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
			    }else {		
		            q_green_text.setVisibility(View.GONE);
	            	q_red_text.setVisibility(View.GONE);
	            	q_orange_text.setVisibility(View.GONE);
	            	q_blue_text.setVisibility(View.GONE);	
		    	}
			q_content.setText(list.get(position).get("question_context").toString());
			q_time.setText(list.get(position).get("add_time").toString());
			CircleImage imageView = (CircleImage) convertView
					.findViewById(R.id.q_image);
					// Tests this row's avatar; a row without one is cleared, so a recycled row shows
					// no other question's picture.
					if (list.get(position).get("avatar").toString().length() >= 6) { // 如果头像已经保存
				ImageLoader.getInstance().displayImage(
						list.get(position).get("avatar").toString(), imageView);
			} else {
				ImageLoader.getInstance().displayImage(null, imageView);
			}
				 return convertView;
		}
	}
	/**
	 * Restarts the current tab at page 1. The URL is chosen from R_button_select as in the tab
	 * listener, and any value other than "1" or "2" uses the finished-questions address.
	 */
	private void getRefreshItem() {	
		Log.d("444444", pagenum+"");
		pagenum = 1;
		resultdata.clear(); 	
		key_value.put("page", "1");
		String PRODUCT_URL;
		if (R_button_select == "1"){
			PRODUCT_URL = IpConfig.getUri("getQuestion_one");
		}else if (R_button_select == "2"){
			PRODUCT_URL = IpConfig.getUri("getQuestionList");
		}else {
			PRODUCT_URL = IpConfig.getUri("getQuestion_aleady");
		}
	
		setRadio(PRODUCT_URL);	
    }

	/**
	 * Asks for the next page of the current tab; if that page fails, errcode_handler lowers
	 * pagenum again.
	 */
	private void getLoadMoreItem() {
		pagenum = pagenum + 1;
		Log.d("555555", pagenum+"");
		key_value.put("page", pagenum+"");
		String PRODUCT_URL;
		if (R_button_select == "1"){
			PRODUCT_URL = IpConfig.getUri("getQuestion_one");
		}else if (R_button_select == "2"){
			PRODUCT_URL = IpConfig.getUri("getQuestionList");
		}else {
			PRODUCT_URL = IpConfig.getUri("getQuestion_aleady");
		}
	
		setRadio(PRODUCT_URL);	
	}

	/**
	 * After a 2000 ms delay, restarts at page 1. resultdata is already cleared by then, so
	 * notifyDataSetChanged shows an empty list until the reply arrives, and the header and footer
	 * stop at once rather than when the reply comes.
	 */
	public void onRefresh() {  //下拉刷新
		mHandler.postDelayed(new Runnable() {
			public void run() {
				getRefreshItem();
				adapter.notifyDataSetChanged();
				mListView.stopLoadMore();
				onLoad();
			}
		}, 2000);
	}

	/**
	 * The page number rises only when the delayed runnable runs, 2000 ms after the pull.
	 */
	public void onLoadMore() {   //上拉加载更多
		mHandler.postDelayed(new Runnable() {
			public void run() {	
				getLoadMoreItem();
			}
		}, 2000);
	}

	/**
	 * Ends both pull states and sets the header's last-refresh text.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

}
