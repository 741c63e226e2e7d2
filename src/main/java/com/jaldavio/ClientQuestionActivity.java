/*
 * First question screen: the user picks whose insurance the question is about, and that choice is
 * sent on as an insuranceObject code. The option for the user's own insurance first asks for sex
 * in an action sheet. The five family-member options pass a single space as sex and go straight to
 * ClientQTwoActivity. The direct-question option jumps to ClientQFourActivity, so the later
 * screens receive only the extras set here.
 */
package com.jaldavio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zf.iosdialog.widget.ActionSheetDialog;

public class ClientQuestionActivity extends Activity {

	/**
	 * Each text view is one option; the codes below are fixed per view, from "01" for one_step_my
	 * through "08" for one_direct.
	 */
	private TextView one_step_my,one_step_father,one_step_mother,one_step_husband,one_step_wife,one_step_son
	,one_step_daughter,one_direct;
	private ImageView q_one_step_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.question_one);

		init();
		initEvent();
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

	  void init(){
		  one_step_my  = (TextView) findViewById(R.id.one_step_my);
		  one_step_father  = (TextView) findViewById(R.id.one_step_father);
		  one_step_mother = (TextView) findViewById(R.id.one_step_mother);
		  one_step_husband = (TextView) findViewById(R.id.one_step_husband);
		  one_step_wife = (TextView) findViewById(R.id.one_step_wife);
		  one_step_son = (TextView) findViewById(R.id.one_step_son);
		  one_step_daughter = (TextView) findViewById(R.id.one_step_daughter);
		  one_direct = (TextView) findViewById(R.id.one_direct);
		  q_one_step_back = (ImageView) findViewById(R.id.q_one_step_back);
	  }

	  void initEvent() {
		  q_one_step_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		//跳转到二级问题
			//我
			one_step_my.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
		// The sheet cannot be dismissed by the back key, but a touch outside it closes it. Closing
		// it that way opens no screen, so the user stays here.
		new ActionSheetDialog(ClientQuestionActivity.this).builder().setTitle("请选择性别").setCancelable(false).setCanceledOnTouchOutside(true).
				addSheetItem("男性", ActionSheetDialog.SheetItemColor.Blue,new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent intent = new Intent();
		                // Both sheet items send insuranceObject "01" and differ only in sex: "01"
		                // for the first item, "02" for the second.
		                intent.putExtra("insuranceObject", "01");
						intent.putExtra("sex", "01");
				        intent.setClass(ClientQuestionActivity.this, ClientQTwoActivity.class);
						startActivity(intent);
					}
				}).addSheetItem("女性", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent intent = new Intent();
		                intent.putExtra("insuranceObject", "01");
						intent.putExtra("sex", "02");
				        intent.setClass(ClientQuestionActivity.this, ClientQTwoActivity.class);
						startActivity(intent);}
					}).show();
		
				}
			});
			//父亲
			one_step_father.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
	                // The family-member options always send a single-space sex value rather than
	                // omitting the extra. The later screens and the posted request therefore carry
	                // " " instead of null.
	                intent.putExtra("insuranceObject", "02");
					intent.putExtra("sex", " ");
			        intent.setClass(ClientQuestionActivity.this, ClientQTwoActivity.class);
					startActivity(intent);
				}
			});
			//母亲
			one_step_mother.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
	                intent.putExtra("insuranceObject", "03");
					intent.putExtra("sex", " ");
			        intent.setClass(ClientQuestionActivity.this, ClientQTwoActivity.class);
					startActivity(intent);
				}
			});
			//老公
			one_step_husband.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
	                intent.putExtra("insuranceObject", "04");
					intent.putExtra("sex", " ");
			        intent.setClass(ClientQuestionActivity.this, ClientQTwoActivity.class);
					startActivity(intent);
				}
			});
			//老婆
			one_step_wife.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
	                intent.putExtra("insuranceObject", "05");
					intent.putExtra("sex", " ");
			        intent.setClass(ClientQuestionActivity.this, ClientQTwoActivity.class);
					startActivity(intent);
				}
			});
			//儿子
			one_step_son.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
	                intent.putExtra("insuranceObject", "06");
					intent.putExtra("sex", " ");
			        intent.setClass(ClientQuestionActivity.this, ClientQTwoActivity.class);
					startActivity(intent);
				}
			});
			//女儿
			one_step_daughter.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
	                intent.putExtra("insuranceObject", "07");
					intent.putExtra("sex", " ");
			        intent.setClass(ClientQuestionActivity.this, ClientQTwoActivity.class);
					startActivity(intent);
				}
			});
			//直接提问
			one_direct.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// A direct question uses code "08" and opens the last step without a sex extra,
					// skipping the type and income steps.
					Intent intent = new Intent();
	                intent.putExtra("insuranceObject", "08");
	                intent.setClass(ClientQuestionActivity.this, ClientQFourActivity.class);
					// This screen stays on the back stack, so the back arrow on the final screen
					// returns here.
					startActivity(intent);
				}
			});
	}

}
