/*
 * Recharge screen: it shows the coin balance passed in the "coin" extra and lets the user pick a
 * preset amount or type one, then starts payment through ThirdPay. A preset tap highlights that
 * tile through stateToPressed and writes its amount into etMoney. payment reads only etMoney's
 * text, so the highlight never affects the amount that is charged. The record link opens the
 * recharge-record screen.
 */
package com.zalsarix.yqapp.activity.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsarix.yqapp.Constant.Constant;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.alipay.ThirdPay;
import com.zalsarix.yqapp.utils.Utils;

/**
 * 个人中心---充值中心页面
 */
public class PersonalCenterPayCenterActivity extends Activity {
    private TextView tvMoney;
    private TextView tvRecord;
    private TextView tvFive;
    private TextView tvTen;
    private TextView tvTwenty;
    private TextView tvFifty;
    private TextView tvOneHundred;
    private TextView tvTwoHundreds;
    private EditText etMoney;
    private Button btnPayment;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center_pay_center);
        context = this;
        // Could be null if the caller did not pass a "coin" extra; it is shown as-is.
        String coin = getIntent().getStringExtra("coin");
        // The views must be found before initData writes the balance into tvMoney.
        initView();
        initData(coin);
    }

    private void initData(String coin) {
        tvMoney.setText(coin);
    }

    private void initView() {
        Utils utils = new Utils();
        utils.createActionBar(this, "充值中心");
        tvMoney = (TextView) findViewById(R.id.tv_pay_center_money);
        tvRecord = (TextView) findViewById(R.id.tv_pay_center_record);
        tvRecord.setOnClickListener(listener);
        tvFive = (TextView) findViewById(R.id.tv_pay_center_five);
        tvFive.setOnClickListener(listener);
        tvTen = (TextView) findViewById(R.id.tv_pay_center_ten);
        tvTen.setOnClickListener(listener);
        tvTwenty = (TextView) findViewById(R.id.tv_pay_center_twenty);
        tvTwenty.setOnClickListener(listener);
        tvFifty = (TextView) findViewById(R.id.tv_pay_center_fifty);
        tvFifty.setOnClickListener(listener);
        tvOneHundred = (TextView) findViewById(R.id.tv_pay_center_one_hundred);
        tvOneHundred.setOnClickListener(listener);
        tvTwoHundreds = (TextView) findViewById(R.id.tv_pay_center_two_hundreds);
        tvTwoHundreds.setOnClickListener(listener);
        etMoney = (EditText) findViewById(R.id.et_pay_center_money);
        etMoney.setOnClickListener(listener);
        btnPayment = (Button) findViewById(R.id.btn_pay_center_payment);
        btnPayment.setOnClickListener(listener);
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_pay_center_record:
                    startActivity(new Intent(context, PersonalCenterPayRecordActivity.class));
                    break;
                case R.id.tv_pay_center_five:
                    stateToPressed(tvFive);
                    setETMoney("5");
                    break;
                case R.id.tv_pay_center_ten:
                    stateToPressed(tvTen);
                    setETMoney("10");
                    break;
                case R.id.tv_pay_center_twenty:
                    stateToPressed(tvTwenty);
                    setETMoney("20");
                    break;
                case R.id.tv_pay_center_fifty:
                    stateToPressed(tvFifty);
                    setETMoney("50");
                    break;
                case R.id.tv_pay_center_one_hundred:
                    stateToPressed(tvOneHundred);
                    setETMoney("100");
                    break;
                case R.id.tv_pay_center_two_hundreds:
                    stateToPressed(tvTwoHundreds);
                    setETMoney("200");
                    break;
                case R.id.et_pay_center_money:
                    // The input box is made focusable only when it is tapped, then focused and
                    // highlighted like the preset tiles.
                    etMoney.setFocusable(true);
                    etMoney.setFocusableInTouchMode(true);
                    etMoney.requestFocus();
                    stateToPressed(etMoney);
                    break;
                case R.id.btn_pay_center_payment:
                    payment();
                    break;

                default:
                    break;
            }

        }

    };

    /**
     * Resets all six preset tiles and the input box to the normal background, then marks only the
     * given view as pressed. Passing null leaves none marked.
     */
    private void stateToPressed(TextView tv) {
        tvFive.setBackgroundResource(R.drawable.pay_center_text_view_normal);
        tvTen.setBackgroundResource(R.drawable.pay_center_text_view_normal);
        tvTwenty.setBackgroundResource(R.drawable.pay_center_text_view_normal);
        tvFifty.setBackgroundResource(R.drawable.pay_center_text_view_normal);
        tvOneHundred.setBackgroundResource(R.drawable.pay_center_text_view_normal);
        tvTwoHundreds.setBackgroundResource(R.drawable.pay_center_text_view_normal);
        etMoney.setBackgroundResource(R.drawable.pay_center_text_view_normal);
        if (tv != null) {
            tv.setBackgroundResource(R.drawable.pay_center_text_view_pressed);
        }
    }

    /**
     * Accepts only text that parses as an integer of at least 5. For example, "5" and "200" go on
     * to payment, while "4" and "4.5" get the minimum toast. The original string, not the parsed
     * number, is handed to ThirdPay.
     */
    protected void payment() {
        String money = etMoney.getText().toString();
        if (!Constant.isEmpty(money)) {
            // non-integer input is treated like an amount below the minimum
            int amount;
            try {
                amount = Integer.parseInt(money);
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount >= 5) {
                // The amount is passed as the text from etMoney, so a value such as "05" is sent
                // exactly as typed.
                new ThirdPay(this).pay(money);
            } else {
                Toast.makeText(context, "请输入大于等于5的整数", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "充值金额不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces whatever the user has typed with the preset amount.
     */
    private void setETMoney(String money) {
        etMoney.setText(money);
    }
}
