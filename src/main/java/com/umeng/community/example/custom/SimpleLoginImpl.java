/*
 * Meets the community SDK's login hook by passing the listener to LoginActivity2 through a static
 * field and starting that activity.
 */
package com.umeng.community.example.custom;

import android.content.Context;
import android.content.Intent;

import com.jaldavio.LoginActivity2;
import com.umeng.comm.core.login.AbsLoginImpl;
import com.umeng.comm.core.login.LoginListener;

/**
 * 简单的登录实现：保存登录回调后，通过context启动自定义的登录界面LoginActivity2
 */
public class SimpleLoginImpl extends AbsLoginImpl {

    /**
     * 展示登录界面
     *
     * @param context
     * @param listener
     */
    @Override
    protected void onLogin(Context context, LoginListener listener) {
        // Set before the activity starts; each login call replaces the previous listener.
        LoginActivity2.sLoginListener = listener;
        Intent intent = new Intent(context, LoginActivity2.class);
        context.startActivity(intent);
    }

}
