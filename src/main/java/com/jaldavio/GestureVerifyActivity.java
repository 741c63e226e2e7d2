/*
 * Shows a gesture-pattern unlock screen that checks a drawn pattern against the one saved under
 * "gesture_pw" in the "ActivityInfo" preferences. On creation it broadcasts an "open" message,
 * reads the intent extras, builds the views and wires the two text links. A correct pattern
 * broadcasts "close" with the stored pattern and display setting, then finishes. Wrong patterns
 * count down an attempt budget. Running out of attempts, or tapping either link, calls jump(),
 * which wipes stored user data and returns to AllPageActivity.
 */
package com.jaldavio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wujay.fund.common.PowerKeyObserver;
import com.wujay.fund.widget.GestureContentView;
import com.wujay.fund.widget.GestureDrawline;

public class GestureVerifyActivity extends Activity implements View.OnClickListener {

    public static final String PARAM_PHONE_NUMBER = "PARAM_PHONE_NUMBER";

    public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";

    private RelativeLayout mTopLayout;

    private ImageView mImgUserLogo;

    private TextView mTextTip;

    private FrameLayout mGestureContainer;

    private GestureContentView mGestureContentView;

    private TextView mTextForget;

    private int mParamIntentCode;

    private String mParamPhoneNumber = null;

    private TextView mTextOther;
    private PowerKeyObserver mPowerKeyObserver;
    private long mExitTime = 0;

    private String gesture_pw;
    private String setting_g_show;
    private SharedPreferences sp;
    private SharedPreferences sp2;
    private SharedPreferences sp3;
    private SharedPreferences sp4;
    /**
     * Remaining-attempt counter. Starting at 4, failures one to three show 4, 3 and 2, the fourth
     * shows the last-chance text and drops it to 0, and the fifth failure calls jump().
     */
    private int input_num = 4;
    /**
     * Both the open and close broadcasts use this action, so any receiver must register for this
     * exact string.
     */
    public static final String action = "jason.broadcast.action";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gesture_verify);

        sp=this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        sp2=this.getSharedPreferences("otherinfo", Context.MODE_PRIVATE);
        sp3=this.getSharedPreferences("expertmicro", Context.MODE_PRIVATE);
        sp4=this.getSharedPreferences("ActivityInfo", Context.MODE_PRIVATE);
        // Defaults to an empty string when no pattern has been saved, and is handed to
        // GestureContentView as the pattern to check against.
        gesture_pw = sp4.getString("gesture_pw", "");
        setting_g_show= sp4.getString("setting_g_show", "");
        Intent it = new Intent(action);
        it.putExtra("data", "open");
        sendBroadcast(it);


        // Order matters: setUpViews reads gesture_pw loaded above, and setUpListeners needs the
        // text views that setUpViews finds.
        ObtainExtraData();
        setUpViews();
        setUpListeners();
    }

    /**
     * 获取外部数据
     */
    private void ObtainExtraData() {
        mParamPhoneNumber = getIntent().getStringExtra(PARAM_PHONE_NUMBER);
        // Falls back to 0 when the caller sends no code.
        mParamIntentCode = getIntent().getIntExtra(PARAM_INTENT_CODE, 0);
    }

    /**
     * 初始化控件
     */
    private void setUpViews() {
        mTopLayout = (RelativeLayout) findViewById(R.id.top_layout);
        mImgUserLogo = (ImageView) findViewById(R.id.user_logo);
        mTextTip = (TextView) findViewById(R.id.text_tip);
        mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
        mTextForget = (TextView) findViewById(R.id.text_forget_gesture);
        mTextOther = (TextView) findViewById(R.id.text_other_account);

        // 初始化一个显示各个点的viewGroup
        mGestureContentView = new GestureContentView(this, true, gesture_pw, new GestureDrawline.GestureCallBack() {

            @Override
            public void onGestureCodeInput(String inputCode) {

            }

            @Override
            public void checkedSuccess() {
                // Passes 0 here, while the failure path passes 1300.
                mGestureContentView.clearDrawlineState(0L);

                Intent it = new Intent(action);
                // Limits delivery to receivers inside this app's own package.
                it.setPackage(getPackageName());
                it.putExtra("data", "close");
                it.putExtra("gesture_pw",gesture_pw);
                it.putExtra("setting_g_show",setting_g_show);
                sendBroadcast(it);


                Toast.makeText(GestureVerifyActivity.this, "验证成功", 1000).show();
                finish();

            }

            @Override
            public void checkedFail() {
                mGestureContentView.clearDrawlineState(1300L);

                mTextTip.setVisibility(View.VISIBLE);
                // Shows the count before decrementing, so the message names the attempts left
                // including the next one.
                if(input_num != 0) {
                    mTextTip.setTextColor(mTextTip.getResources().getColor(R.color.gesture_red));
                    mTextTip.setText("密码错误，还可以再输入" + input_num + "次");
                    // Replaces the count message when only one attempt remains.
                    if(input_num == 1){
                        mTextTip.setText("最后的机会咯");
                    }
                    input_num--;
                    Animation shakeAnimation = AnimationUtils.loadAnimation(GestureVerifyActivity.this, R.anim.shake);
                    mTextTip.startAnimation(shakeAnimation);
                }
                else{
                    // Reached only once input_num has already dropped to 0.
                    jump();
                }
            }

        });
        // 设置手势解锁显示到哪个布局里面
        mGestureContentView.setParentView(mGestureContainer);
    }

    /**
     * 设置监听器
     */
    private void setUpListeners() {
        mTextForget.setOnClickListener(this);
        mTextOther.setOnClickListener(this);

    }

    /**
     * 显示手机号码中间四位为*
     */
    private String getProtectedMobile(String mobile) {
        String protectedmobile = "";
        // Masks the middle four digits, for example "13812345678" becomes "138****5678". Input
        // that is empty or shorter than 11 characters gives "", and any characters after the
        // eleventh are dropped.
        if (!TextUtils.isEmpty(mobile) && mobile.length() >= 11) {
            protectedmobile = mobile.subSequence(0, 3) + "****" + mobile.subSequence(7, 11);
        }
        return protectedmobile;
    }

    @Override
    public void onClick(View v) {
        // Both the forgot-gesture and other-account links lead to the same reset in jump().
        switch (v.getId()) {
             case R.id.text_forget_gesture:
             jump();
            break;


            case R.id.text_other_account:
                jump();
            break;
        }
    }
    /**
     * Logs the user out. It broadcasts "close" with the values read in onCreate, empties three
     * preference files, updates the fourth, and reopens AllPageActivity.
     */
    void jump(){
        Intent it = new Intent(action);
        it.setPackage(getPackageName());
        it.putExtra("data", "close");
        it.putExtra("gesture_pw",gesture_pw);
        it.putExtra("setting_g_show",setting_g_show);
        sendBroadcast(it);

        SharedPreferences.Editor editor;
        editor = sp.edit();
        // clear() removes every key in the file, and commit() writes it synchronously before the
        // next step runs.
        editor.clear();
        editor.commit();

        SharedPreferences.Editor editor2;
        editor2 = sp2.edit();
        editor2.clear();
        editor2.commit();

        SharedPreferences.Editor editor3;
        editor3 = sp3.edit();
        editor3.clear();
        editor3.commit();

        // This file is not cleared, so gesture_pw survives. Only "page" is set to 2 and
        // "setting_g_show" is blanked, after the broadcast above already sent the old value.
        SharedPreferences.Editor editor4;
        editor4 = sp4.edit();
        editor4.putInt("page", 2);
        editor4.putString("setting_g_show", "");
        editor4.commit();

        Intent intent = new Intent(GestureVerifyActivity.this, AllPageActivity.class);
        // If AllPageActivity is already in the task, every activity above it is removed instead of
        // a new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
