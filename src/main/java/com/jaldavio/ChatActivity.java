/*
 * Shows one question's conversation and sends new messages. onCreate turns the intent extras into
 * the three ids every request needs and starts a load. Each press of send starts another ChatTask
 * with the typed text, which posts it to sendChat and then reloads the whole list from
 * getChatList. Both posts go through CookieNetUtils, so the login's cookies go along, and each
 * result replaces the list's adapter.
 */
package com.jaldavio;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.utils.CookieNetUtils;
import com.example.utils.IpConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The messages between a question's asker and one answerer. What the logged-in user sends is
 * stored and the conversation reloads.
 */
public class ChatActivity extends Activity {

	private ListView chat_list;
	private EditText chat_edit;
	private String ask_user_id, an_avatar, qu_avatar;
	private List<NameValuePair> key_value = new ArrayList<NameValuePair>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat);
		Intent intent = getIntent();
		ask_user_id = intent.getStringExtra("ask_user_id");
		an_avatar = intent.getStringExtra("an_avatar");
		qu_avatar = intent.getStringExtra("qu_avatar");
		key_value.add(new BasicNameValuePair("question_id", intent.getStringExtra("question_id")));
		key_value.add(new BasicNameValuePair("ask_user_id", ask_user_id));
		key_value.add(new BasicNameValuePair("answer_user_id", intent.getStringExtra("answer_user_id")));
		((TextView) findViewById(R.id.chat_title)).setText(intent.getStringExtra("chatname"));
		((TextView) findViewById(R.id.chat_question)).setText(
				intent.getStringExtra("question_context") + "\n" + intent.getStringExtra("add_time"));
		chat_list = (ListView) findViewById(R.id.chat_list);
		chat_edit = (EditText) findViewById(R.id.chat_edit);
		findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task each time, since an AsyncTask runs only once.
				new ChatTask().execute(chat_edit.getText().toString());
			}
		});
		// With no argument the task only loads, and clears the already empty field.
		new ChatTask().execute();
	}

	/**
	 * Sends the text it is given, if any, then loads the conversation.
	 */
	private class ChatTask extends AsyncTask<String, Void, List<Map<String, Object>>> {
		/**
		 * Stays true on load-only runs, so no failure toast appears for them.
		 */
		private boolean sent = true;

		@Override
		protected List<Map<String, Object>> doInBackground(String... content) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			try {
				if (content.length > 0) {
					// A copy, so the content pair never lands in key_value and later loads and
					// sends don't carry it.
					List<NameValuePair> params = new ArrayList<NameValuePair>(key_value);
					params.add(new BasicNameValuePair("content", content[0]));
					String reply = CookieNetUtils.postRequest(IpConfig.getUri("sendChat"), params);
					// An empty reply, which is what NetUtils returns on failure, counts as not
					// sent without being parsed.
					sent = reply.length() > 0 && new JSONObject(reply).getString("errcode").equals("0");
				}
				// An empty or non-JSON reply throws here and the loop is skipped, so the list
				// comes back empty.
				JSONArray data = new JSONObject(CookieNetUtils.postRequest(IpConfig.getUri("getChatList"), key_value))
						.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					JSONObject item = data.getJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					Iterator<String> iterator = item.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						map.put(key, item.get(key));
					}
					// Messages from ask_user_id get the asker's avatar; every other sender gets
					// the answerer's.
					map.put("avatar", item.getString("user_id").equals(ask_user_id) ? qu_avatar : an_avatar);
					list.add(map);
				}
			} catch (JSONException e) {
				// Rows parsed before the failing item are kept and still shown.
				Log.e("ChatActivity", "bad reply", e);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> list) {
			if (sent) {
				chat_edit.setText("");
			} else {
				Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
			}
			chat_list.setAdapter(new SimpleAdapter(ChatActivity.this, list, R.layout.q_info_item,
					new String[] { "name", "content", "add_time", "avatar" },
					new int[] { R.id.answer_username, R.id.answer_content, R.id.answer_time, R.id.answer_icon }) {
				@Override
				public void setViewImage(ImageView v, String value) {
					ImageLoader.getInstance().displayImage(value, v);
				}
			});
		}
	}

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
