/*
 * Collects the answers gathered by the earlier question screens, adds the stored login values and
 * an optional free-text question, and posts them all to the server. onCreate reads the intent
 * extras and the saved preferences first; only then do init and initEvent find the views and
 * attach listeners. The submit click sends the request asynchronously, and the reply is turned
 * into a Message. A parsed reply goes to handler, which decides success or failure by its errcode;
 * a failed request, an empty body or bad JSON goes to errcode_handler, which shows the network
 * error toast.
 */
package com.jaldavio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.utils.CookieUtil;
import com.example.utils.IpConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientQFourActivity extends Activity {

	private ImageView q_four_step_back,edit_arrow;
	private Button four_step_submit;
	private EditText four_step_edit;
	private String insuranceObject;
	private String sex;
	private String insuranceType;
	private String annualIncome;
	private String user_id;
	private String user_type;
	private String mobile;
	private String token;
	/**
	 * Tracks whether the supplementary text box is shown; it starts false, and the submit click
	 * adds the typed text to the request only while it is true.
	 */
	private Boolean edit_open = false;
	private SharedPreferences sp;
	private SharedPreferences sp2;
	/**
	 * Receives only the String "false". This is sent when the request fails or the reply body is
	 * empty, "null" or not the expected JSON, and it shows the network error toast.
	 */
	private Handler errcode_handler = new Handler() {
		public void handleMessage(Message msg) {
				String status = (String)msg.obj;
				Log.d("455454", "455445"+status);
				if(status.equals("false")){
					Toast.makeText(ClientQFourActivity.this, "网络连接失败，请确认网络连接后重试", Toast.LENGTH_SHORT).show();
				}
			}};
			
	/**
	 * Receives a map that holds only the server's errcode. Code "0" opens AllPageActivity with
	 * FLAG_ACTIVITY_CLEAR_TOP, so if that screen is already on the back stack, the question
	 * screens above it are closed. Any other code shows the failure toast and leaves the user here
	 * to submit again.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Map<String, String> map = (Map<String, String>) msg.obj;
			String errcode = map.get("errcode");
			Log.d("455454", "455445"+errcode);
            if(errcode.equals("0")){
            	
    			Intent intent = new Intent();
    			intent.setClass(ClientQFourActivity.this, AllPageActivity.class);
    			// 清空以前的页面
    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(intent);
    			Toast.makeText(ClientQFourActivity.this, "提问成功", Toast.LENGTH_SHORT).show();
            }	else {
				Toast.makeText(ClientQFourActivity.this, "提问失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.question_direct);
		
		Intent intent = getIntent();
		// These extras come from ClientQThreeActivity. When this screen is opened straight from
		// the first question screen, only insuranceObject is set, and getStringExtra returns null
		// for the other three.
		insuranceObject = intent.getStringExtra("insuranceObject");
		sex = intent.getStringExtra("sex");
		insuranceType = intent.getStringExtra("insuranceType");
		annualIncome =intent.getStringExtra("annualIncome");
		
		// Login values are read once, at creation. A key that was never saved yields the literal
		// "none", and that value is then posted as it is.
		sp=this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		user_id = sp.getString("Login_UID", "none");
		user_type = sp.getString("Login_TYPE", "none");
		token = sp.getString("Login_TOKEN", "none");
		mobile = sp.getString("USER_NAME", "none");
		
		// init must run before initEvent, because the listeners are attached to the views that
		// init looks up.
		init();
		initEvent();
	}
	  @Override
	  public void onResume() {
	    super.onResume();
	    // Paired with the call in onPause, so the analytics session can count the time spent on
	    // this screen.
	    MobclickAgent.onResume(this);
	  }
	  @Override
	  public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
		}
	  void init(){
		  q_four_step_back = (ImageView) findViewById(R.id.q_four_step_back);
		  four_step_edit  = (EditText) findViewById(R.id.four_step_edit);
		  four_step_submit  = (Button) findViewById(R.id.four_step_submit);
		  edit_arrow = (ImageView) findViewById(R.id.edit_arrow);
	  }

	  void initEvent() {
		  q_four_step_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		  //展开或缩回补充信息编辑框
		  edit_arrow.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//判断是第一次点击,还是第二次点击
					if(edit_open == false){
						//展开编辑框
                        four_step_edit.setVisibility(View.VISIBLE);
                        // The flag mirrors the box's visibility, so the next click on the arrow
                        // takes the other branch and collapses it.
                        edit_open = true;

					}else{
						//缩回编辑框
	                    four_step_edit.setVisibility(View.GONE);
	                    // GONE, not INVISIBLE, so the collapsed box also gives up its space in the
	                    // layout.
	                    edit_open = false;
					}
				}
			  });
		//提交提问
		four_step_submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The text is always read, but it is only put into the request below while
				// edit_open is true, so text typed and then collapsed is not sent.
				String Context = four_step_edit.getText().toString();  //提出疑问问题
				String url = IpConfig.getUri("getQuestion_edit");  //保险问题Question
				// A new client and parameter set are built on every click. The post is
				// asynchronous, so the click returns at once, and the result arrives later through
				// the response handler.
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams(); 
				params.put("insuranceObject", insuranceObject);
				params.put("sex", sex);
				params.put("user_id", user_id);
				params.put("user_type", user_type);
				params.put("insuranceType", insuranceType);
				params.put("annualIncome", annualIncome);
				params.put("mobile", mobile);
				params.put("token", token);
				if(edit_open == true){
				params.put("Context", Context);
				}
				// Stored cookies, when there are any, are copied into a fresh store attached to this
				// client before posting; a fresh session has none, and the server goes by the token.
				if (CookieUtil.getCookies() != null) {
    				Log.d("CookieTure", "Util.getCookies() 不是空的 ");
    				BasicCookieStore bcs = new BasicCookieStore();
    				bcs.addCookies(CookieUtil.getCookies()
    						.toArray(new Cookie[CookieUtil.getCookies().size()]));
    				client.setCookieStore(bcs);
				}
    				// Both callbacks report back only by posting Messages to the two Handlers.
    				// Those Handlers were created on the main thread, so the toasts and the
    				// activity start run there.
    				client.post(url, params, new AsyncHttpResponseHandler() {

    					@Override
    					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
    	    				Log.e("error", "获取数据异常 ", e);
    	    				String status = "false";
    	    				Message message = Message.obtain();
							message.obj = status;
							errcode_handler.sendMessage(message);
    	    				
    					}

    					@Override
    					public void onSuccess(int statusCode, Header[] headers,byte[] response) {
    						// Decoded with the platform default charset.
    						String jsonString = new String(response);			
							Log.d("onSuccess", "onSuccess json = " + jsonString);
							Map<String, String> map = new HashMap<String, String>();
							JSONObject jsonObject;
							try {
								// An empty body or the literal text "null" is treated like a
								// failed request and goes to errcode_handler rather than to the
								// JSON parser.
								if (jsonString != null&& !jsonString.equals("")
										&& !jsonString.equals("null")) {
									jsonObject = new JSONObject(jsonString);
									// 得到返回状态信息
									String status = jsonObject.getString("status");
									Log.d("post", "" + jsonObject);
									String errcode = jsonObject.getString("errcode");
									// Both branches forward errcode in the same way, so the
									// outcome shown is decided by errcode alone. For example, a
									// reply of {"status":"true","errcode":"0"} reaches the success
									// path in handler.
									if (status.equals("true")) {
										map.put("errcode",errcode);
										Message message = Message.obtain();
										message.obj = map;
										handler.sendMessage(message);
									} else {
										map.put("errcode", errcode);
										Message message = Message.obtain();
										message.obj = map;
										handler.sendMessage(message);
									}
								} else {
									String status = "false";
		    	    				Message message = Message.obtain();
									message.obj = status;
									errcode_handler.sendMessage(message);
									
								}

							} catch (JSONException e) {
								e.printStackTrace();
								Message message = Message.obtain();
								message.obj = "false";
								errcode_handler.sendMessage(message);
							}
    					}
    					
    				});
			}
		});
	}

}
