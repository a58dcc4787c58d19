/*
 * Builds the sign-in screen: account and password fields, a login button, links to password
 * recovery and registration, and three third-party login entries. Every click goes through one
 * onClick that dispatches on view id. A password login posts both values as a JSON body. When the
 * server answers with code "1", it saves the returned token in the "mPref" preferences under
 * "token" and opens the personal center. The root view consumes all touches so nothing behind this
 * fragment can be tapped.
 */
package com.zalsarix.yqapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalsarix.yqapp.Constant.Constant;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.activity.my.ForgetPasswordActivity;
import com.zalsarix.yqapp.activity.my.PersonalCenterActivity;
import com.zalsarix.yqapp.activity.my.PersonalRegistrationStep1Activity;
import com.zalsarix.yqapp.wxapi.ThirdQQ;
import com.zalsarix.yqapp.wxapi.ThirdWechat;
import com.zalsarix.yqapp.wxapi.ThirdWeibo;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的fragment
 */
public class MyFragment extends Fragment implements View.OnClickListener,
        View.OnTouchListener {

    /**
     * The root inflated in onCreateView; initView finds every child through it, so it must be
     * assigned first.
     */
    private View view;
    /**
     * Despite its name, this field holds the account name that login sends as userName.
     */
    private EditText etPass; //输入账号的editText;
    private EditText etPassword; //输入密码的editText
    private Button btnLogin; //登陆的按钮
    private TextView tvForget; //忘记密码
    private TextView tvRegistration; //注册
    private LinearLayout llQQLogin; //qq登陆
    private LinearLayout llSinaLogin; // 新浪登陆
    private LinearLayout llWeixinLogin; // 微信登陆

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my, null);
        view.setOnTouchListener(this);
        initView();
        return view;
    }

    /**
     * 绑定组件，并设置点击事件
     */
    private void initView() {
        etPass = (EditText) view.findViewById(R.id.et_pass);
        etPassword = (EditText) view.findViewById(R.id.et_password);
        btnLogin = (Button) view.findViewById(R.id.login);
        btnLogin.setOnClickListener(this);
        tvForget = (TextView) view.findViewById(R.id.tv_forget);
        tvForget.setOnClickListener(this);
        tvRegistration = (TextView) view.findViewById(R.id.tv_registration);
        tvRegistration.setOnClickListener(this);
        llQQLogin = (LinearLayout) view.findViewById(R.id.login_QQ);
        llQQLogin.setOnClickListener(this);
        llSinaLogin = (LinearLayout) view.findViewById(R.id.login_sina);
        llSinaLogin.setOnClickListener(this);
        llWeixinLogin = (LinearLayout) view.findViewById(R.id.login_weixin);
        llWeixinLogin.setOnClickListener(this);
    }

    /**
     * 点击事件进行处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                // Both values are passed exactly as typed, without trimming; login decides whether
                // they are usable.
                String name = etPass.getText().toString();
                String password = etPassword.getText().toString();

                login(name, password);
                break;
            case R.id.tv_forget:
                startActivity(new Intent(getContext(),
                        ForgetPasswordActivity.class));
                break;
            case R.id.tv_registration:
                startActivity(new Intent(getContext(),
                        PersonalRegistrationStep1Activity.class));
                break;
            case R.id.login_QQ:
                // The QQ and Weibo helpers take the hosting activity and the WeChat helper takes a
                // context; each one runs its own login flow, and nothing here reads a result back.
                ThirdQQ qq = new ThirdQQ(getActivity());
                qq.qqLogin();
                break;
            case R.id.login_sina:
                ThirdWeibo weibo = new ThirdWeibo(getActivity());
                weibo.weiboLogin();
                break;
            case R.id.login_weixin:
                ThirdWechat wechat = new ThirdWechat(getContext());
                wechat.wechatLogin();
                break;
            default:
                break;
        }
    }

    private void login(final String name, String password) {

        // Both fields must pass the Constant.isEmpty check; otherwise no request is made and a
        // toast asks for both values.
        if (!Constant.isEmpty(name) && !Constant.isEmpty(password)) {
            // A new HttpUtils is built for each attempt; its constructor receives 5 * 100000,
            // which is 500000.
            HttpUtils utils = new HttpUtils(5 * 100000);
            String url = "https://audio-api.example/yswApp/customer/userLogin.json";
            RequestParams requestParams = new RequestParams();
            // 对用户输入进行转义，避免破坏JSON结构
            String params = "{\"userName\":" + JSONObject.quote(name) + ",\"password\":" + JSONObject.quote(password)
                    + "}";

            try {
                //解决中文乱码问题
                requestParams.setBodyEntity(new StringEntity(params, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            utils.send(HttpRequest.HttpMethod.POST, url, requestParams,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // No context once the fragment is detached (its screen left before the answer).
                            if (getContext() != null) {
                                Toast.makeText(getContext(), "登录失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> info) {
                            // Returning early keeps the null context away from the preferences,
                            // the intent and the toast below.
                            if (getContext() == null) {
                                return;
                            }
                            try {
                                // Reads a top-level "message" object holding "code" and "text",
                                // plus a top-level "token" on success; any missing field throws
                                // JSONException, which is only logged.
                                JSONObject jsonObject = new JSONObject(info.result);
                                JSONObject message = jsonObject.getJSONObject("message");

                                // Only code "1" counts as success. Code "9" shows the server's
                                // text. Any other code does nothing visible.
                                if (message.getString("code").equals("1")) {
                                    Intent intent = new Intent(getContext(),
                                            PersonalCenterActivity.class);
                                    SharedPreferences sharedPreferences = getContext().getSharedPreferences("mPref", Context.MODE_PRIVATE);
                                    Editor editor = sharedPreferences.edit();
                                    // getString("token") runs before putString, so a reply without
                                    // a token throws before anything is saved or started. commit
                                    // writes synchronously, so the token is stored before the
                                    // personal center opens, and LoveListenFragment reads it from
                                    // the same file and key.
                                    editor.putString("token", jsonObject.getString("token")).commit();
                                    startActivity(intent);
                                } else if (message.getString("code").equals("9")) {
                                    Toast.makeText(getContext(), message.getString("text"), Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            Toast.makeText(getContext(), "用户名或密码不能为空！", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 重写这个类是为了，不让他全屏的时候，点击到背后的其他内容
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
