/*
 * Sets up the main page. After loading the layout, it opens the gesture check on top when the
 * "setting_g_show" preference in "ActivityInfo" is not blank, then wires the search button and six
 * screen buttons. The analytics library is told of each resume and pause.
 */
package com.jaldavio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;

/**
 * The main page: a button for each screen that no other screen opens, and the question search.
 * When a gesture lock is set, it is asked for first.
 */
public class AllPageActivity extends Activity {

	private EditText all_search_edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_page);
		SharedPreferences sp = getSharedPreferences("ActivityInfo", Context.MODE_PRIVATE);
		// GestureVerifyActivity blanks setting_g_show before it comes back here.
		if (!sp.getString("setting_g_show", "").equals("")) {
			startActivity(new Intent(this, GestureVerifyActivity.class));
		}
		all_search_edit = (EditText) findViewById(R.id.all_search_edit);
		findViewById(R.id.all_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AllPageActivity.this, QuestionSearchActivity.class);
				// Read when the button is pressed, so the latest typed text is sent, even if
				// empty.
				intent.putExtra("question", all_search_edit.getText().toString());
				startActivity(intent);
			}
		});
		openOnClick(R.id.all_question_list, QuestionListActivity.class);
		openOnClick(R.id.all_help_to_do, HelpToDoActivity.class);
		openOnClick(R.id.all_my_question, MyQuestionListActivity.class);
		openOnClick(R.id.all_shop, InsuranceShopActivity.class);
		openOnClick(R.id.all_sex, MySexActivity.class);
		openOnClick(R.id.all_login, LoginActivity2.class);
	}

	/**
	 * Shared by the six buttons; each button captures its own class, so each click opens its own
	 * screen.
	 */
	private void openOnClick(int id, final Class<? extends Activity> screen) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AllPageActivity.this, screen));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume and onPause calls are paired for the analytics library.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
