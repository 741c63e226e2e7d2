/*
 * Shows one question passed in through the launching Intent, loads its answers from the server and
 * lets the signed-in user post a reply. onCreate reads the extras and the stored login id, then
 * init binds the views and starts MyTask, which posts question_id in the background, sends the
 * answer count to handler and hands the answer list to MyAdapter. A reply is posted on a plain
 * Thread and its result goes to answer_handler; errcode "0" clears the input and runs a fresh
 * MyTask to reload the list. Tapping an answer opens ChatActivity, and a touch outside a focused
 * EditText hides the keyboard.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class QuestionInfoActivity extends Activity {
	private EditText answer_edit;  //回复
	private ImageView q_back;   //返回
	private ListView listView;  //列表
	private TextView answer_num;  //有多少人解答
	private ProgressDialog dialog;
	private MyAdapter adapter;
	private Button answer_send;  //发送
	private RelativeLayout answer_edit_rel;  //回复区
	private RelativeLayout info_text_rel;   //你的问题静态页
	private SharedPreferences sp;
	private SharedPreferences sp2;
	private String user_id;
	/**
	 * Request parameters for every MyTask run. Only init adds to it, once, so the reload after a
	 * reply posts the same single question_id pair.
	 */
	private List<NameValuePair> key_value = new ArrayList<NameValuePair>();
	private String question_id;
	private String mobile_area;
	private String Insurance_Type;
	private String question_context;
	private String add_time;
	private String avatar;
	private String mobile;
	private String ask_user_id;
	 @Override  
	    public void onCreate(Bundle savedInstanceState) {  
	        super.onCreate(savedInstanceState);  
	        requestWindowFeature(Window.FEATURE_NO_TITLE); 
	        setContentView(R.layout.q_info_customer);  
	        Intent intent = getIntent();
	        question_id = intent.getStringExtra("question_id");
	        mobile_area = intent.getStringExtra("mobile_area");
	        Insurance_Type = intent.getStringExtra("Insurance_Type");
	        question_context = intent.getStringExtra("question_context");
	        add_time = intent.getStringExtra("add_time");
	        avatar = intent.getStringExtra("avatar");
	        mobile = intent.getStringExtra("mobile");
	        ask_user_id = intent.getStringExtra("ask_user_id");
		 sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		 sp2 = getSharedPreferences("Login_state", MODE_PRIVATE);
		 // When no login id is stored this falls back to "none", and that string is posted as the
		 // reply's user_id.
		 user_id = sp.getString("Login_UID", "none");
	    init();
	    initEvent();
	 }
	 
	 void init(){
		 answer_edit = (EditText) findViewById(R.id.answer_edit);
		 answer_send = (Button) findViewById(R.id.answer_send);
		 answer_num = (TextView) findViewById(R.id.answer_num);
		 q_back = (ImageView) findViewById(R.id.q_back);
		 dialog = new ProgressDialog(this);
		 dialog.setMessage("正在下载，请稍后......");
		 adapter = new MyAdapter(this);
		 answer_edit_rel = (RelativeLayout) findViewById(R.id.answer_edit_rel);
		 info_text_rel = (RelativeLayout) findViewById(R.id.info_text_rel);
		 listView = (ListView) findViewById(R.id.q_info_list);
		 // This must come before execute, because doInBackground reads key_value.
		 key_value.add(new BasicNameValuePair("question_id", question_id));
		 String PRODUCT_URL = IpConfig.getUri("getQuestion_info");
			MyTask mytask = new MyTask();
			mytask.execute(PRODUCT_URL);
		 // The question header is filled while the answer request is still running; the list only
		 // gets its adapter later, in onPostExecute.
		 initquestioninfo();
		 
	 }
	 
	 void initquestioninfo (){
	info_text_rel.setVisibility(View.GONE);		 			 
	TextView q_content = (TextView) findViewById(R.id.q_content);   //你的问题内容
	TextView q_time = (TextView) findViewById(R.id.q_time);         //你的问题时间
	TextView q_user_name = (TextView)findViewById(R.id.q_user_name);
	TextView q_green_text = (TextView)findViewById(R.id.q_green_text);
	TextView q_red_text = (TextView)findViewById(R.id.q_red_text);   //保险类型
	TextView q_orange_text = (TextView)findViewById(R.id.q_orange_text);
	TextView q_blue_text = (TextView)findViewById(R.id.q_blue_text);
	// Keeps the last four characters of mobile, so "13800001234" gives "1234", shown after
	// mobile_area. mobile must hold at least four characters.
	String mobilecut = mobile.substring(mobile.length()-4, mobile.length());
	q_user_name.setText(mobile_area+mobilecut+"咨询:");
	String Ins_Str[] = null;
	String split = ",";
	// StringTokenizer skips empty tokens, so "a,,b" yields two tokens. The count i decides how
	// many of the four tag views show: for example, "car,life,health" gives i=3, which shows
	// green, red and orange and hides blue.
	StringTokenizer token = new StringTokenizer(Insurance_Type, split);
	Ins_Str = new String[token.countTokens()];
	int i=0;
	while(token.hasMoreTokens()){
		Ins_Str[i] = token.nextToken().toString(); 
		i++;
	}
	 
	if (i==4){
		q_green_text.setVisibility(View.VISIBLE);
		q_red_text.setVisibility(View.VISIBLE);
		q_orange_text.setVisibility(View.VISIBLE);
		q_blue_text.setVisibility(View.VISIBLE);
		q_green_text.setText(Ins_Str[0]);
		q_red_text.setText(Ins_Str[1]);
		q_orange_text.setText(Ins_Str[2]);
		q_blue_text.setText(Ins_Str[3]);
	}else if (i==3){
		q_green_text.setVisibility(View.VISIBLE);
		q_red_text.setVisibility(View.VISIBLE);
		q_orange_text.setVisibility(View.VISIBLE);
		q_blue_text.setVisibility(View.GONE);
		q_green_text.setText(Ins_Str[0]);
		q_red_text.setText(Ins_Str[1]);
		q_orange_text.setText(Ins_Str[2]);
	}else if (i==2){
		q_green_text.setVisibility(View.VISIBLE);
		q_red_text.setVisibility(View.VISIBLE);
		q_orange_text.setVisibility(View.GONE);
		q_blue_text.setVisibility(View.GONE);
		q_green_text.setText(Ins_Str[0]);
		q_red_text.setText(Ins_Str[1]);
	}else if(i==1){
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
	
	q_content.setText(question_context);
	q_time.setText(add_time);
	// The answer's name, answer_user_id and avatar come from the server map at the same position
	// in adapter.list, which is also the row order in the ListView.
	listView.setOnItemClickListener(new OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Intent intent = new Intent();
			Log.d("1212", adapter.list.get(position).get("name").toString());
			intent.putExtra("chatname",adapter.list.get(position).get("name").toString());
			intent.putExtra("answer_user_id",adapter.list.get(position).get("answer_user_id").toString());
			intent.putExtra("question_id", question_id);
			intent.putExtra("ask_user_id", ask_user_id);
			intent.putExtra("an_avatar", adapter.list.get(position).get("avatar").toString());
			intent.putExtra("qu_avatar", avatar);
			intent.putExtra("question_context", question_context);
			intent.putExtra("add_time", add_time);
			intent.setClass(QuestionInfoActivity.this, ChatActivity.class);
			startActivity(intent);
		}
	});
	CircleImage imageView = (CircleImage) findViewById(R.id.q_image);
	// An avatar shorter than five characters, or null, leaves the layout's default image in place.
	if (avatar != null && avatar.length()>=5) {
		ImageLoader.getInstance().displayImage(
				avatar, imageView);
	}
	 }
	 
	 
	 /**
	  * Created while the activity is constructed on the main thread, so messages that MyTask sends
	  * from its background thread are handled here on the UI thread.
	  */
	 private Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				Map<String, String> map = (Map<String, String>) msg.obj;
				 String totalCount = map.get("totalCount");
				 answer_num.setText(totalCount+"人解答");
			            }
			        };
	 void initEvent(){
		 q_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		 
		 answer_send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The text is read on the UI thread before the worker starts, because the worker
				// must not touch views. Empty text is still sent.
				final String answer_context = answer_edit.getText().toString();
				Log.d("44545", answer_context+777);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						String path = IpConfig.getUri("getQuestion_myanswer");
						 List<NameValuePair> params= new ArrayList<NameValuePair>();
						 Map<String, String> map = new HashMap<String, String>();
						 params.add(new BasicNameValuePair("user_id", user_id));
						 params.add(new BasicNameValuePair("question_id", question_id));
						 params.add(new BasicNameValuePair("answer_context", answer_context));
						 String jsonString = CookieNetUtils.postRequest(path, params);
						 JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(jsonString);
								Log.d("5555555", jsonObject+"");
								String errcode = jsonObject.getString("errcode");
								map.put("errcode", errcode);
								Message message = Message.obtain();
								message.obj = map;
								// A reply that cannot be parsed counts as a refusal, and the typed
								// text stays.
								answer_handler.sendMessage(message);
							} catch (JSONException e) {
								e.printStackTrace();
								// "-1" marks a reply that could not be parsed, and it falls into
								// the Toast branch of answer_handler.
								map.put("errcode", "-1");
								Message message = Message.obtain();
								message.obj = map;
								answer_handler.sendMessage(message);
							}
						
					}
				}).start();
			
			}
		});
	 }
	 /**
	  * Only errcode "0" counts as success. Any other code clears nothing, so the user can resend.
	  */
	 private Handler answer_handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				Map<String, String> map = (Map<String, String>) msg.obj;
				 String errcode = map.get("errcode");
				 if(errcode.equals("0")){
					 answer_edit.setText("");
					 String PRODUCT_URL = IpConfig.getUri("getQuestion_info");
						// A new task instance is needed because an AsyncTask can be executed only
						// once.
						MyTask mytask = new MyTask();
						mytask.execute(PRODUCT_URL);
				 }else{
					 Toast.makeText(QuestionInfoActivity.this, "回答失败", Toast.LENGTH_SHORT).show();
				 }
			            }
			        };
	 
	 public class MyTask extends AsyncTask<String, Void, List<Map<String, Object>>>{

		 @Override
		protected void onPreExecute() {
			 super.onPreExecute();
			 // The dialog shows on every load, including reloads after a reply, and onPostExecute
			 // dismisses it.
			 dialog.show();
		}
		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			// result is never null. doInBackground returns its list even after an exception, so a
			// failed load shows an empty list or only the answers parsed before the error.
			adapter.setData(result);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			dialog.dismiss();
		}

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<String, String> textmap = new HashMap<String, String>(); 
			try {
				// Blocking network call, so it runs here off the UI thread. Both the first load
				// and the reloads post the same key_value.
				String jsonString = CookieNetUtils.postRequest(params[0], key_value);
				JSONObject jsonObject = new JSONObject(jsonString);
				String data = jsonObject.getString("data");
				Log.d("45454", jsonString);
				// getString turns a JSON null into the text "null", so that case and an empty
				// value are both normalised to "0" for the count label.
				String totalCount = jsonObject.getString("totalCount");
				if(totalCount==null||totalCount.equals("")||totalCount.equals("null")){
					totalCount = "0";
				}
				textmap.put("totalCount", totalCount);
				 Message message = Message.obtain();
				 message.obj = textmap;
				 // The count is sent before answer_info is parsed, so the label can update even if
				 // the answer array later fails to parse.
				 handler.sendMessage(message);
				// "data" is read as text and parsed again as an object. getString also returns the
				// text of a nested object, so this handles both forms.
				JSONObject dataObject = new JSONObject(data);
				JSONArray answerList = dataObject.getJSONArray("answer_info");
				for(int i = 0;i<answerList.length();i++){
					JSONObject jsonObject2 = answerList.getJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();				
					// Every key of each answer is copied unchanged. getView and the click listener
					// then expect the keys name, answer_context, add_time, avatar and
					// answer_user_id.
					for (Iterator<String> iterator = jsonObject2.keys(); iterator.hasNext();) {
						String key = iterator.next();
						Object value = jsonObject2.get(key);
						map.put(key, value);
					}
					list.add(map);
				}
				return list;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return list;
		}
		 
	 }
	 
	 /**
	  * list stays null until setData. getCount would fail before that, so the adapter is attached
	  * to the ListView only in onPostExecute, after setData.
	  */
	 public class MyAdapter extends BaseAdapter{
		 Context context = null;
			private List<Map<String, Object>> list = null;  
			private LayoutInflater layoutInflater;  
		public void setData(List<Map<String, Object>> list ){
			this.list = list;
		}
		public MyAdapter(Context context){
				this.context = context;
				layoutInflater = LayoutInflater.from(context);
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
		
			// Recycled rows are reused. Every field is set again below, so a reused row never
			// keeps another answer's text or image.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.q_info_item, null);
			} 
			TextView answer_username = (TextView) convertView.findViewById(R.id.answer_username);
			TextView answer_content = (TextView) convertView.findViewById(R.id.answer_content);
			TextView answer_time = (TextView) convertView.findViewById(R.id.answer_time);
			// A key missing from the answer map throws here. A JSON null value is stored as
			// JSONObject.NULL, whose toString gives "null".
			answer_username.setText(list.get(position).get("name").toString());
			answer_content.setText(list.get(position).get("answer_context").toString());
			answer_time.setText(list.get(position).get("add_time").toString());
			ImageView imageView = (ImageView) convertView.findViewById(R.id.answer_icon);
			ImageLoader.getInstance().displayImage(
					list.get(position).get("avatar").toString(), imageView);
			return convertView;
		}
		 
	 
	 }

	 @Override
	    public void onResume() {
	    	super.onResume();
	    	// Analytics session tracking; onResume and onPause must stay paired.
	    	MobclickAgent.onResume(this);
	    }
		@Override
	    public void onPause() {
	    	super.onPause();
	    	MobclickAgent.onPause(this); 
	    }

	 @Override
	    public boolean dispatchTouchEvent(MotionEvent ev) {
	          boolean dispatchTouchEvent;
	          // 获得当前得到焦点的View
	          if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	               View v = getCurrentFocus();
	               if (isShouldHideInput(v, ev)) {

	                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	                    if (imm != null) {
	                         imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	                    }
	               }
	               dispatchTouchEvent = super.dispatchTouchEvent(ev);
	          } else {
	               if (getWindow().superDispatchTouchEvent(ev)) {
	                    dispatchTouchEvent = true;
	               } else {
	                    dispatchTouchEvent = onTouchEvent(ev);
	               }
	          }
	          return dispatchTouchEvent;
	    }

	    /**
	     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
	     */
	    public boolean isShouldHideInput(View v, MotionEvent event) {
	          // The focused view's window position and size form a box. For a view at left 20 and
	          // top 300, 200 wide and 50 high, the keyboard stays up only for x in (20, 220) and y
	          // in (300, 350). The inequalities are strict, so a touch exactly on the edge counts
	          // as outside.
	          if (v != null && (v instanceof EditText)) {
	               int[] leftTop = { 0, 0 };
	               // 获取输入框当前的location位置
	               v.getLocationInWindow(leftTop);
	               int left = leftTop[0];
	               int top = leftTop[1];
	               int bottom = top + v.getHeight();
	               int right = left + v.getWidth();
	               if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
	                    // 点击的是输入框区域，保留点击EditText的事件
	                    return false;
	               } else {
	                    return true;
	               }
	          }
	          // A null focus, or a focused view that is not an EditText, never hides the keyboard.
	          return false;
	     }
}
