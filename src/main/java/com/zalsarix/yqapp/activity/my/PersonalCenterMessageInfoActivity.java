/*
 * Shows two message fragments, one for the user's messages and one for system messages, stacked in
 * the same container and switched with show and hide rather than replace. Both fragments are
 * created once in onCreate with the stored token. The two tab buttons send "my" or "system" to
 * changeFragment, which recolours the tabs and their underlines and toggles which fragment is
 * visible.
 */
package com.zalsarix.yqapp.activity.my;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心---消息页面
 */
public class PersonalCenterMessageInfoActivity extends Activity {
    private Button btnMyMessage;
    private Button btnSystemMessage;
    private TextView tvMyMessageLine;
    private TextView tvSystemMessageLine;
    /**
     * Index 0 holds the user's-messages fragment and index 1 the system one. changeFragment relies
     * on this order.
     */
    private List<Fragment> listFragment = new ArrayList<Fragment>();
    /**
     * Read once from the "mPref" preferences. It may be null if no token is stored, and it is
     * passed unchanged to both fragments.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The two message fragments are made anew below, so saved fragments are not restored on
        // re-creation (they would lie under the new pair).
        super.onCreate(null);
        setContentView(R.layout.activity_message_personal_center);
        initView();
        initFragment();
    }

    private void initFragment() {
        token = getSharedPreferences("mPref", Context.MODE_PRIVATE).getString("token", null);
        listFragment.add(new MyMessageFragment(token));
        listFragment.add(new SystemMessageFragment(token));
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // Both fragments go into one container, so the show and hide calls below decide which one
        // is seen. Here the user's messages start visible.
        fragmentTransaction.add(R.id.fl_personal_message_center_my, listFragment.get(0))
                .add(R.id.fl_personal_message_center_my, listFragment.get(1));
        fragmentTransaction.show(listFragment.get(0)).hide(listFragment.get(1));
        fragmentTransaction.commit();
    }

    private void initView() {
        Utils utils = new Utils();
        utils.createActionBar(this, "消息");
        btnMyMessage = (Button) findViewById(R.id.btn_my_message);
        btnMyMessage.setOnClickListener(listener);
        btnSystemMessage = (Button) findViewById(R.id.btn_system_message);
        btnSystemMessage.setOnClickListener(listener);
        tvMyMessageLine = (TextView) findViewById(R.id.tv_my_message_line);
        tvSystemMessageLine = (TextView) findViewById(R.id.tv_system_message_line);
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_my_message:
                    changeFragment("my");
                    break;
                case R.id.btn_system_message:
                    changeFragment("system");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Any type other than "my" takes the system branch. Each call builds a new fading transaction
     * that touches only visibility, so both fragments keep their state across switches.
     */
    protected void changeFragment(String type) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        if (type.equals("my")) {
            btnMyMessage.setTextColor(getResources().getColor(R.color.green));
            btnSystemMessage.setTextColor(Color.BLACK);
            tvMyMessageLine.setBackgroundColor(getResources().getColor(R.color.green));
            tvSystemMessageLine.setBackgroundColor(getResources().getColor(R.color.transparent));
            fragmentTransaction.show(listFragment.get(0)).hide(listFragment.get(1));
            fragmentTransaction.commit();
        } else {
            btnMyMessage.setTextColor(Color.BLACK);
            btnSystemMessage.setTextColor(getResources().getColor(R.color.green));
            tvMyMessageLine.setBackgroundColor(getResources().getColor(R.color.transparent));
            tvSystemMessageLine.setBackgroundColor(getResources().getColor(R.color.green));
            fragmentTransaction.hide(listFragment.get(0)).show(listFragment.get(1));
            fragmentTransaction.commit();
        }
    }
}
