/*
 * Second question screen: the user ticks any of six insurance type checkboxes, and the chosen
 * codes are joined into one space-separated string. Each checkbox listener keeps its own fragment
 * string up to date, and the next button concatenates the fragments in a fixed order from 01 to
 * 06, whatever order they were ticked in. It then forwards the result, with the insuranceObject
 * and sex received from the first screen, to ClientQThreeActivity.
 */
package com.jaldavio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class ClientQTwoActivity extends Activity {

	private ImageView q_two_step_back;
	private Button two_step_in;
	private CheckBox two_step_check01,two_step_check02,two_step_check03,two_step_check04,two_step_check05,two_step_check06;
	/**
	 * Each fragment is either empty or a space followed by its two-digit code, so checkstr can be
	 * rebuilt from the current checkbox states at any time.
	 */
	private String checkstr01 = "",checkstr02 = "",checkstr03 = "",checkstr04 = "",checkstr05 = "",checkstr06 = "",checkstr = "";
	private String insuranceObject;
	private String sex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.question_two);
		
		Intent intent = getIntent();
		insuranceObject = intent.getStringExtra("insuranceObject");
		sex = intent.getStringExtra("sex");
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
		  two_step_check01  = (CheckBox) findViewById(R.id.two_step_check01);
		  two_step_check02  = (CheckBox) findViewById(R.id.two_step_check02);
		  two_step_check03  = (CheckBox) findViewById(R.id.two_step_check03);
		  two_step_check04  = (CheckBox) findViewById(R.id.two_step_check04);
		  two_step_check05  = (CheckBox) findViewById(R.id.two_step_check05);
		  two_step_check06  = (CheckBox) findViewById(R.id.two_step_check06);
		  q_two_step_back = (ImageView) findViewById(R.id.q_two_step_back);
		  two_step_in  = (Button) findViewById(R.id.two_step_in);
	  }

	  void initEvent() {
		  q_two_step_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
			// Every listener sets its fragment on check and clears it on uncheck, so ticking and
			// unticking the same box leaves no trace.
			two_step_check01.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				if(checked){
                     checkstr01 = " 01";
				}else {
					checkstr01 = "";
				}
				}
			});
			two_step_check02.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				if(checked){
                     checkstr02 = " 02";
				}else {
					checkstr02 = "";
				}
				}
			});
			two_step_check03.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				if(checked){
                     checkstr03 = " 03";
				}else {
					checkstr03 = "";
				}
				}
			});
			two_step_check04.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				if(checked){
                     checkstr04 = " 04";
				}else {
					checkstr04 = "";
				}
				}
			});
			two_step_check05.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				if(checked){
                     checkstr05 = " 05";
				}else {
					checkstr05 = "";
				}
				}
			});
			two_step_check06.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				if(checked){
                     checkstr06 = " 06";
				}else {
					checkstr06 = "";
				}
				}
			});
		
		//跳转到三级问题
			two_step_in.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// For example, ticking 05 and then 02 gives " 02 05", and removing the first
					// character leaves "02 05". A non-empty result is always at least three
					// characters, so the length check only rejects the case where nothing is
					// ticked.
					checkstr = checkstr01+checkstr02+checkstr03+checkstr04+checkstr05+checkstr06;
					if(checkstr.equals("") ||checkstr.length()<2){
						Toast.makeText(ClientQTwoActivity.this, "请输入保险类型", Toast.LENGTH_LONG).show();

					}else{
						//去掉多余的第一个空格
						checkstr = checkstr.substring(1, checkstr.length());
						Intent intent = new Intent();
		                intent.putExtra("insuranceObject", insuranceObject);
						intent.putExtra("sex", sex);
						// The receiving screens send this string unchanged as the insuranceType
						// parameter.
						intent.putExtra("insuranceType", checkstr);
						intent.setClass(ClientQTwoActivity.this, ClientQThreeActivity.class);
						startActivity(intent);
					}
				}
			});
		
	}

}
