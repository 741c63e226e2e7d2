/*
 * Third question screen: it takes the annual income as free text and passes it on with the
 * insuranceObject, sex and insuranceType received from the previous screen. The text watcher
 * rejects a lone "0" as the user types, and the next button rejects an empty field before it opens
 * ClientQFourActivity.
 */
package com.jaldavio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class ClientQThreeActivity extends Activity {

	private ImageView q_three_step_back;
	private Button three_step_in;
	private EditText three_step_edit;
	private String insuranceObject;
	private String sex;
	private String insuranceType;
	/**
	 * After each edit, if the whole content is exactly "0", the field is cleared and a toast asks
	 * for a valid income. So a zero cannot be the first character typed, while a value like "10"
	 * is untouched because its length is 2.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {  
		  
        private CharSequence temp;  
        private int editStart ;//起始位置 
        private int editEnd ;//结束位置  

        public void beforeTextChanged(CharSequence s, int start, int count,  
                int after) {  
            temp = s;  
        }  
      
        public void onTextChanged(CharSequence s, int start, int before,  
                int count) {  
              
        }  
      
        public void afterTextChanged(Editable s) {  
            
            String mytext = s.toString();
			int strlength = s.toString().length();
						if (strlength==1 &&mytext.equals("0")) {
							s.clear();
							Toast.makeText(ClientQThreeActivity.this, "请输入正确年薪", Toast.LENGTH_LONG).show();
						}
            
        }  
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.question_three);
		
		Intent intent = getIntent();
		insuranceObject = intent.getStringExtra("insuranceObject");
		sex = intent.getStringExtra("sex");
		insuranceType = intent.getStringExtra("insuranceType");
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
		  three_step_edit  = (EditText) findViewById(R.id.three_step_edit);
		  q_three_step_back = (ImageView) findViewById(R.id.q_three_step_back);
		  three_step_in = (Button) findViewById(R.id.three_step_in);
		  // The watcher is attached here, so it also sees any text set on the field after this
		  // point.
		  three_step_edit.addTextChangedListener(mTextWatcher);
	  }

	  void initEvent() {
		  q_three_step_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		  
		//跳转到四级问题
			three_step_in.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String annualIncome = three_step_edit.getText().toString();
					// Only the empty case is checked here; the value is forwarded as the raw
					// string the user typed.
					if(annualIncome.equals("")){
						Toast.makeText(ClientQThreeActivity.this, "请输入正确年薪", Toast.LENGTH_LONG).show();

					}else{
						// The earlier answers are copied forward, because each step receives them
						// only through its intent extras.
						Intent intent = new Intent();
		                intent.putExtra("insuranceObject", insuranceObject);
						intent.putExtra("sex", sex);
						intent.putExtra("insuranceType", insuranceType);
						intent.putExtra("annualIncome", annualIncome);
				        intent.setClass(ClientQThreeActivity.this, ClientQFourActivity.class);
						startActivity(intent);
					}
				}
			});
		
	}

}
