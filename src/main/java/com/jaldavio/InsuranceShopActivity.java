/*
 * Builds an insurance mall screen from two chained HTTP JSON requests: a grid of category icons
 * and four promotional image tiles. onCreate binds the preferences and calls init, which wires the
 * views, builds a progress dialog, sets the grid listener and starts fetchIcon. fetchIcon parses
 * its reply into iconLists and posts a result code to icon_handler. icon_handler then starts
 * fetchPicture, whose reply fills listPictures and is reported to picture_handler, which fills the
 * tiles or shows a toast. Grid and tile clicks read these two lists by fixed index and open other
 * activities, some of them only for users whose stored login values pass a check.
 */
package com.jaldavio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldavio.adapter.InsuranceShopGridAdapter;
import com.jaldavio.bean.InsuranceShopBean;
import com.example.android_atuoviewpager.MyGridView;
import com.example.utils.IpConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：保险商城的界面
 * 
 */
public class InsuranceShopActivity extends Activity implements View.OnClickListener {

	private TextView top_title;
	private ImageView iv_back,iv_right,iv_banner,iv_spread_fee,iv_hot_sale,iv_season_recommend;
	private MyGridView gv_shop_category;
	private TextView tv_spread_fee,tv_hot_sale,tv_season_recommend;
	private Dialog dialog;
	/**
	 * loginString and type are read once in init, so a later login changes them only when the
	 * activity is created again.
	 */
	private String loginString;
	/**
	 * Each entry is inserted at the index given by its order field minus one, so grid position n
	 * shows the entry whose order is n+1.
	 */
	private ArrayList<InsuranceShopBean> iconLists = new ArrayList<InsuranceShopBean>();
	/**
	 * Filled in response order; index 0 feeds the banner, 1 the spread fee tile, 2 the hot sale
	 * tile and 3 the season recommend tile.
	 */
	private ArrayList<InsuranceShopBean> listPictures = new ArrayList<InsuranceShopBean>();
	private String type="";

	SharedPreferences sp;
	/**
	 * Resolved when the activity object is constructed; icon_handler passes it to fetchPicture
	 * after every icon result code.
	 */
	String mall_show_icon = IpConfig.getUri("getMallShowIcon");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_insuarnce_shop);
		// sp must be set before init, which reads the login values from it.
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		init();
	}

	private void init() {
		loginString = sp.getString("Login_STATE", "none");
		type = sp.getString("Login_TYPE", "none");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		top_title = (TextView) findViewById(R.id.tv_text);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		gv_shop_category = (MyGridView) findViewById(R.id.gv_shop_category);
		iv_banner = (ImageView)findViewById(R.id.iv_banner);
		iv_spread_fee = (ImageView)findViewById(R.id.iv_spread_fee);
		iv_hot_sale = (ImageView)findViewById(R.id.iv_hot_sale);
		iv_season_recommend = (ImageView)findViewById(R.id.iv_season_recommend);
		tv_spread_fee = (TextView)findViewById(R.id.tv_spread_fee);
		tv_hot_sale = (TextView)findViewById(R.id.tv_hot_sale);
		tv_season_recommend = (TextView)findViewById(R.id.tv_season_recommend);
		top_title.setText(R.string.insurance_shop);
		iv_right.setVisibility(View.INVISIBLE);
		iv_back.setOnClickListener(this);
		iv_banner.setOnClickListener(this);
		iv_spread_fee.setOnClickListener(this);
		iv_hot_sale.setOnClickListener(this);
		iv_season_recommend.setOnClickListener(this);

		// Shown by fetchIcon and dismissed only in picture_handler, so it stays up across both
		// requests.
		dialog = new Dialog(this,R.style.progress_dialog);
		dialog.setContentView(R.layout.progress_dialog);
		dialog.setCancelable(true);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) dialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("卖力加载中...");

		gv_shop_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// A single Intent is shared by every click on the grid.
			Intent intent = new Intent();

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each case indexes iconLists by position, so the list must hold at least
				// position+1 entries when the tile is tapped.
				switch (position) {
				case 0:
					// With no stored login, position 0 opens the login screen; otherwise the
					// entry's url is used as an activity class name inside this package.
					if(loginString.equals("none")){
						intent.setClass(InsuranceShopActivity.this,LoginActivity2.class);
						startActivity(intent);
					}else {
					    intent.setClassName(InsuranceShopActivity.this, iconLists.get(position).getUrl());
					    startActivity(intent);
					}
					break;
				case 1:
					// Unlike loginString and type, the Login_CERT value is read again on every
					// click.
					String user_state = sp.getString("Login_CERT", "none");
					//如果是已经登录并且是认证的保险专家就可以进入
					if(!loginString.equals("none") && !type.equals("02") && user_state.equals("00")){
						intent.putExtra("param", iconLists.get(1).getParam());
						intent.putExtra("title", iconLists.get(1).getName());
						intent.setClass(InsuranceShopActivity.this,
								InsuranceShopListActivity.class);
						startActivity(intent);
						}else {
							Toast.makeText(InsuranceShopActivity.this, "该功能仅限认证的保险专家使用", Toast.LENGTH_SHORT).show();
						}	
					break;
				case 2:
						// Positions 2 to 7 need no login; each passes its entry's param query
						// string and name to the list screen.
						intent.putExtra("param", iconLists.get(2).getParam());
						intent.putExtra("title", iconLists.get(2).getName());
						intent.setClass(InsuranceShopActivity.this,
								InsuranceShopListActivity.class);
						startActivity(intent);
					break;
				case 3:
					intent.putExtra("param", iconLists.get(3).getParam());
					intent.putExtra("title", iconLists.get(3).getName());
					intent.setClass(InsuranceShopActivity.this,
							InsuranceShopListActivity.class);
					startActivity(intent);
					break;
				case 4:
					intent.putExtra("param", iconLists.get(4).getParam());
					intent.putExtra("title", iconLists.get(4).getName());
					intent.setClass(InsuranceShopActivity.this,
							InsuranceShopListActivity.class);
					startActivity(intent);
					break;
				case 5:
					intent.putExtra("param", iconLists.get(5).getParam());
					intent.putExtra("title", iconLists.get(5).getName());
					intent.setClass(InsuranceShopActivity.this,
							InsuranceShopListActivity.class);
					startActivity(intent);
					break;
				case 6:
					intent.putExtra("param", iconLists.get(6).getParam());
					intent.putExtra("title", iconLists.get(6).getName());
					intent.setClass(InsuranceShopActivity.this,
							InsuranceShopListActivity.class);
					startActivity(intent);
					break;
				case 7:
					intent.putExtra("param", iconLists.get(7).getParam());
					intent.putExtra("title", iconLists.get(7).getName());
					intent.setClass(InsuranceShopActivity.this,
							InsuranceShopListActivity.class);
					startActivity(intent);
					break;

				default:
					break;
				}

			}
		});

			// Starts the chain: the icon request leads to the picture request, which dismisses the
			// dialog.
			String mall_icon = IpConfig.getUri("getMallIcon");
			Log.i("mall_icon-----------",mall_icon);
			fetchIcon(mall_icon);

	}


	/**
	 * 获取保险商城的图标
	 * 
	 */

		private void fetchIcon(final String url) {
		// The dialog is shown here and not in fetchPicture, which relies on it still being open.
		dialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
								  Throwable arg3) {
				// Network failure is reported as code 1; icon_handler still goes on to the picture
				// request.
				Log.e("error", "获取数据异常 ", arg3);
				Message msg = new Message();
				msg.what = 1;
				icon_handler.sendMessage(msg);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String j = new String(arg2);
				Log.d("icon数据-----------", "onSuccess json = " + j);
				try {
					Log.d("44444", j);
					// An empty body or the literal text null is reported as code 2.
					if (j == null || j.equals("") || j.equals("null")) {
						Message msg = new Message();
						msg.what = 2;
						icon_handler.sendMessage(msg);
					} else {
						JSONObject jsonObject = new JSONObject(j);
						JSONArray dataList = jsonObject.getJSONArray("data");
						String param = "";
						// Each element of data becomes one bean; a missing key makes getString or
						// getInt throw, which ends the parse as code 3.
						for (int i = 0; i < dataList.length(); i++) {
							JSONObject obj = (JSONObject) dataList.get(i);
							InsuranceShopBean bean = new InsuranceShopBean();
							bean.setOrder(obj.getString("order"));
							bean.setName(obj.getString("name"));
							bean.setLogo(obj.getString("logo"));
							bean.setBrief(obj.getString("brief"));
							bean.setIs_url(obj.getInt("is_url"));
							bean.setUrl(obj.getString("url"));
							param = "";
							//加载参数
							JSONArray array = obj.getJSONArray("param");
							// Each param element is a two-item array turned into key=value
							// followed by an ampersand, so [["a","1"],["b","2"]] gives "a=1&b=2&"
							// with the trailing ampersand kept.
							for (int m = 0;m<array.length();m++)
							{
								JSONArray array1 = array.getJSONArray(m);
								param=param+array1.get(0).toString()+"="+array1.get(1).toString()+"&";
							}
							bean.setParam(param);
							String order = obj.getString("order");
							// add(index, bean) needs the list to hold at least index entries, so
							// orders 1, 2, 3 fill indices 0, 1, 2; an order that arrives before
							// the lower ones throws, and the catch reports code 3. Orders outside
							// 1 to 8 are not added.
							if (order.equals("1")) {
								iconLists.add(0,bean);
							} else if (order.equals("2")) {
								iconLists.add(1,bean);
							} else if (order.equals("3")) {
								iconLists.add(2,bean);
							} else if (order.equals("4")) {
								iconLists.add(3,bean);
							} else if (order.equals("5")) {
								iconLists.add(4,bean);
							} else if (order.equals("6")) {
								iconLists.add(5,bean);
							} else if (order.equals("7")) {
								iconLists.add(6,bean);
							} else if (order.equals("8")) {
								iconLists.add(7,bean);
							}

						}
						// Code 0 is sent only after every element was parsed.
						Message msg = new Message();
						msg.what = 0;
						icon_handler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					// Any exception from parsing or insertion becomes code 3.
					msg.what = 3;
					icon_handler.sendMessage(msg);
				}

			}
			});
			}

	/**
	 * 描述：图片展示
	 * 
	 * @param url
	 */
	private void fetchPicture(final String url) {
		// No dialog call here; the one opened by fetchIcon is closed by picture_handler.
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url,new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				Log.e("error", "获取数据异常 ", error);
				Message message = new Message();
				// The codes here differ from fetchIcon: 3 means network failure, 1 an empty body,
				// 2 a parse error or too few pictures.
				message.what = 3;
				picture_handler.sendMessage(message);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				String j = new String(responseBody);
				Log.d("picture--------------", "onSuccess json = " + j);
				try {

					Log.d("44444", j);
					if (j == null || j.equals("") || j.equals("null")) {
						Message message = new Message();
						message.what = 1;
						picture_handler.sendMessage(message);
					} else {
						JSONObject jsonObject = new JSONObject(j);
						JSONArray dataList = jsonObject.getJSONArray("data");
						for (int i = 0; i < dataList.length(); i++) {
							// Each outer entry carries a title and a nested data array whose
							// fields fill the same bean.
							JSONObject jsonObject2 = dataList.getJSONObject(i);
							InsuranceShopBean bean = new InsuranceShopBean();
							// The outer title becomes the tile caption, while the inner title set
							// below is passed to the web screen.
							bean.setName(jsonObject2.getString("title"));
							JSONArray array1 = jsonObject2.getJSONArray("data");
							for(int w=0;w<array1.length();w++){
								JSONObject obj = (JSONObject) array1.get(0);
								bean.setBrief(obj.getString("biref"));
								bean.setIs_url(obj.getInt("is_url"));
								bean.setTitle(obj.getString("title"));
								bean.setLogo(obj.getString("img"));
								bean.setUrl(obj.getString("url"));
								bean.setShareLogo(obj.getString("logo"));
								JSONArray arr = obj.getJSONArray("param");
								for(int y=0;y<arr.length();y++){
									// The id is the second item of the first param pair.
									bean.setId(arr.getJSONArray(0).get(1).toString());
								}
							}
							// One bean per outer entry, appended in response order, so
							// listPictures index equals the entry's position in data.
							listPictures.add(bean);

						}
						// Fewer than the four pictures the page shows counts as a parse error.
						Message message = new Message();
						message.what = listPictures.size() >= 4 ? 0 : 2;
						picture_handler.sendMessage(message);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Message message = new Message();
					// Any JSON error becomes code 2.
					message.what = 2;
					picture_handler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * Every code from 0 to 3 starts the picture request, so the dialog is dismissed even when the
	 * icons failed; only code 0 sets the grid adapter, so on failure the grid stays empty.
	 */
	private Handler icon_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// 显示图片
					fetchPicture(mall_show_icon);
					// The picture request is asynchronous, so starting it before the adapter is
					// set does not delay the grid.
					InsuranceShopGridAdapter adapter = new InsuranceShopGridAdapter(
							iconLists, InsuranceShopActivity.this);
					gv_shop_category.setAdapter(adapter);

					break;
				case 1:
					fetchPicture(mall_show_icon);
					break;
				case 2:
					fetchPicture(mall_show_icon);
					break;
				case 3:
					fetchPicture(mall_show_icon);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Every code from 0 to 3 dismisses the progress dialog before updating the screen.
	 */
	private Handler picture_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					dialog.dismiss();
                    //显示文字
					tv_spread_fee.setText(listPictures.get(1).getName());
					tv_hot_sale.setText(listPictures.get(2).getName());
					tv_season_recommend.setText(listPictures.get(3).getName());
					//显示图片
					ImageLoader.getInstance().displayImage(IpConfig.getIp3() + listPictures.get(0).getLogo(), iv_banner);
					ImageLoader.getInstance().displayImage(IpConfig.getIp3() + listPictures.get(1).getLogo(), iv_spread_fee);
					ImageLoader.getInstance().displayImage(IpConfig.getIp3() + listPictures.get(2).getLogo(), iv_hot_sale);
					ImageLoader.getInstance().displayImage(IpConfig.getIp3() + listPictures.get(3).getLogo(), iv_season_recommend);
					break;
				// Code 1 comes from an empty body or the text null.
				case 1:
					dialog.dismiss();
					Toast.makeText(InsuranceShopActivity.this, "网络连接失败",
							Toast.LENGTH_SHORT).show();
					break;
				// Code 2 covers both a parse error and fewer than four pictures.
				case 2:
					dialog.dismiss();
					Toast.makeText(InsuranceShopActivity.this, "获取数据失败",
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					dialog.dismiss();
					Toast.makeText(InsuranceShopActivity.this, "获取数据失败",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};


	@Override
	public void onClick(View v) {
		// The image tiles index listPictures directly, so until the picture request has filled it
		// they do nothing.
		if (v.getId() != R.id.iv_back && listPictures.size() < 4) {
			return;
		}
		switch (v.getId()) {
			// Indices match the ones set in picture_handler.
			case R.id.iv_banner:
				// Each web tile passes the picture's url, title, brief and share logo; the extra
				// key biref matches the JSON key read in fetchPicture.
				Intent intent = new Intent(this,InsuranceShopWebActivity.class);
				intent.putExtra("url", listPictures.get(0).getUrl());
				intent.putExtra("title", listPictures.get(0).getTitle());
				intent.putExtra("biref", listPictures.get(0).getBrief());
				intent.putExtra("img", listPictures.get(0).getShareLogo());
				startActivity(intent);
				break;
			case R.id.iv_spread_fee:
				Intent intent1 = new Intent(this,InsuranceShopWebActivity.class);
				intent1.putExtra("url", listPictures.get(1).getUrl());
				intent1.putExtra("title", listPictures.get(1).getTitle());
				intent1.putExtra("biref", listPictures.get(1).getBrief());
				intent1.putExtra("img", listPictures.get(1).getShareLogo());
				startActivity(intent1);
				break;
			case R.id.iv_hot_sale:
				Log.i("点击了热销------------","-----------热销");
				Intent intent4 = new Intent(this,InsuranceShopWebActivity.class);
				intent4.putExtra("url", listPictures.get(2).getUrl());
				intent4.putExtra("title", listPictures.get(2).getTitle());
				intent4.putExtra("biref", listPictures.get(2).getBrief());
				intent4.putExtra("img", listPictures.get(2).getShareLogo());
				startActivity(intent4);
				break;
			case R.id.iv_season_recommend:
				// The season tile applies the same three login checks as grid position 1, reading
				// Login_CERT again at click time.
				String user_state = sp.getString("Login_CERT", "none");
				//如果是已经登录并且是认证的保险专家就可以进入
				if(!loginString.equals("none") && !type.equals("02") && user_state.equals("00")){
					// When is_url is not 0, a permitted click does nothing.
					if (listPictures.get(3).getIs_url() == 0) {
						// 产品详情url=false的话跳转到原生界面
						Intent intent2 = new Intent(this, RecProductDetailActivity.class);
						// With an empty id the detail screen starts without product_id.
						if (!TextUtils.isEmpty(listPictures.get(3).getId())) {
							intent2.putExtra("product_id", listPictures.get(3).getId());
						}
						Log.i("传过去的product_id----------------------",String.valueOf(listPictures.get(3).getId()));
						startActivity(intent2);
					}
					}else {
						Toast.makeText(InsuranceShopActivity.this, "该功能仅限认证的保险专家使用", Toast.LENGTH_SHORT).show();
					}
				break;
			case R.id.iv_back:
				// The back button is exempt from the listPictures guard, so it works before the
				// pictures load.
				finish();
				break;

			default:
				break;
		}

	}

}
