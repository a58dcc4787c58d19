/*
 * Shared helpers used across the app. The instance methods drive UI and network work: share popup,
 * play-count ping, third-party login, feeding the play fragment, screen width and the custom
 * action bar. The static methods cover network state, text files in one fixed app directory,
 * SharedPreferences access and ID number and date checks. writeFile and readFile use the same
 * directory, so a file written whole by one is read back by the other as its last line.
 * loginServer stores its token with putSharedString, which getSharedString reads with the same
 * file name and key.
 */
package com.zalsarix.yqapp.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.my.PersonalCenterActivity;
import com.zalsarix.yqapp.fragment.PlayFragment;
import com.zalsarix.yqapp.wxapi.ThirdQQ;
import com.zalsarix.yqapp.wxapi.ThirdWechat;
import com.zalsarix.yqapp.wxapi.ThirdWeibo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /** 分享到各个平台 */
    public void shareMenu(final Activity activity, View v, final String title, final String description,
                          final String targetUrl, final String imageUrl, final String audioUrl) {
        // One listener serves all five buttons and branches on the clicked view id. QQ and Qzone
        // shares run on the calling thread; WeChat, Moments and Weibo shares run on a new thread.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (v.getId() == R.id.share_qq) {
                    if (audioUrl == null) {
                        // A null audioUrl picks the image-and-text share; otherwise the audio
                        // share is used.
                        new ThirdQQ(activity).shareImageTextQQFriend(title, description, targetUrl, imageUrl);
                    } else {
                        new ThirdQQ(activity).shareAudioQQFriend(title, description, targetUrl, imageUrl, audioUrl);

                    }

                } else if (v.getId() == R.id.share_qzone) {
                    new ThirdQQ(activity).shareImageTextQzone(title, description, targetUrl, imageUrl);
                } else {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            if (v.getId() == R.id.share_wechat) {
                                if (audioUrl == null) {
                                    // share_wechat passes 0 as the last argument and share_moments
                                    // passes 1; otherwise the two branches are alike.
                                    new ThirdWechat(activity).shareWebToWechat(title, description, imageUrl,
                                            targetUrl, 0);

                                } else {
                                    new ThirdWechat(activity).shareMusicToWechat(title, description, imageUrl,
                                            audioUrl, 0);
                                }

                            } else if (v.getId() == R.id.share_moments) {

                                if (audioUrl == null) {
                                    new ThirdWechat(activity).shareWebToWechat(title, description, imageUrl,
                                            targetUrl, 1);
                                } else {
                                    new ThirdWechat(activity).shareMusicToWechat(title, description, imageUrl,
                                            audioUrl, 1);

                                }

                            } else if (v.getId() == R.id.share_weibo) {
                                if (audioUrl == null) {
                                    new ThirdWeibo(activity).shareToWeibo(title, description, imageUrl,
                                            targetUrl, false);
                                } else {
                                    // With audio, audioUrl takes the place of targetUrl and the
                                    // flag is true.
                                    new ThirdWeibo(activity).shareToWeibo(title, description, imageUrl,
                                            audioUrl, true);
                                }

                            }
                        }

                    }).start();
                }
            }
        };

        View view = LayoutInflater.from(activity).inflate(R.layout.share_item, null);
        view.findViewById(R.id.share_qq).setOnClickListener(listener);
        view.findViewById(R.id.share_qzone).setOnClickListener(listener);
        view.findViewById(R.id.share_wechat).setOnClickListener(listener);
        view.findViewById(R.id.share_moments).setOnClickListener(listener);
        view.findViewById(R.id.share_weibo).setOnClickListener(listener);

        // The last argument makes the popup focusable so it takes key and touch input while shown.
        final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(v);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch go on to the popup's normal handling.
                return false;
            }
        });


    }

    /** 每次打开或者翻页时 播放量 +1 */
    public void playingPlus(String id) {
        // The body is built by string concatenation as a single-quoted object holding the id. Both
        // callbacks are empty, so the server reply and any failure are ignored.
        RequestParams params = new RequestParams();
        try {
            StringEntity entity = new StringEntity("{'id':'" + id + "'}");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = null;
        // The static flag in MainActivity chooses the sound-novel endpoint; any other playback
        // uses the item endpoint.
        if (MainActivity.isPlayedSoundNoval) {
            url = "http://app.example/yswApp/SoundNoval/play.json";

        } else {
            url = "http://app.example/yswApp/item/play.json";
        }
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    /** 第三方登陆与app自己的账户系统进行交互 */
    public void loginServer(final Activity activity, String parameter) {
        // The parameter string is sent unchanged as a UTF-8 body.
        RequestParams params = new RequestParams();
        try {
            StringEntity entity = new StringEntity(parameter, "UTF-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Connection timeout of 20000 ms (1000 * 20).
        HttpUtils http = new HttpUtils(1000 * 20);
        http.send(HttpRequest.HttpMethod.POST, "http://app.example/yswApp/customer/thirdPartyLogin.json", params,
                new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    // A reply without "token" throws JSONException here. It is caught, so nothing
                    // is stored, no screen opens and no toast shows.
                    String token = jsonObject.getString("token");
                    // 将获得的token存入sharedpreferens文件中
                    Utils.putSharedString(activity, "mPref", "token", token);
                    // Runs only after the token is stored, so the personal centre can read it at
                    // once.
                    activity.startActivity(new Intent(activity, PersonalCenterActivity.class));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** 切换音频播放，由于声音小说 和 教程音频 的播放列表数据源不一样,所以这里进行切换,方便播放fragment中的写法 */
    public void setPlayFragmentData(final String title, final int position, final ArrayList<?> list,
                                    final int type, final String img) {
        // The anonymous listener captures the arguments, so the fragment reads them through its
        // getters. notifyDataSetChanged must follow so the fragment picks up the new source.
        MainActivity.playFragment.setPlayDataListener(new PlayFragment.PlayDataListener() {

            @Override
            public String getTitle() {
                return title;
            }

            @Override
            public int getPosition() {
                return position;
            }

            @Override
            public List<?> getPlayList() {
                return list;
            }

            @Override
            public int getListType() {
                return type;
            }

            @Override
            public String getImgUrl() {
                return img;
            }
        });
        MainActivity.playFragment.notifyDataSetChanged();
    }

    // 得到屏幕的宽度
    public int getWinth(Activity activity) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Width in pixels of the default display the activity's window manager reports.
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /** 判断网络的连接方式 */
    public static int NetworkStateJudgment(Context context) {
        // Returns -1 when there is no connectivity service or no connected active network.
        // Otherwise it returns the ConnectivityManager type, e.g. TYPE_WIFI or TYPE_MOBILE.
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn == null) {
            return -1;
        }
        NetworkInfo info = conn.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();

    }

    public static void writeFile(String s, String fileName, boolean isAdd) throws IOException {

        // isAdd true appends to the file; false truncates it first. The name is joined to a fixed
        // directory, which must exist.
        FileWriter fw = new FileWriter("/data/data/com.zalsarix.yqapp/aloe/" + fileName, isAdd);
        BufferedWriter bw = new BufferedWriter(fw);
        bw.write(s);

        // Closing the BufferedWriter flushes the buffered text to the file.
        bw.close();
        fw.close();

    }

    /** 返回文件的最后一行 */
    public static String readFile(String fileName) throws Exception {
        // s starts empty, so an empty file gives "". A missing file throws FileNotFoundException
        // from FileReader.
        String s = "";
        String line;
        FileReader fr = new FileReader("/data/data/com.zalsarix.yqapp/aloe/" + fileName);
        BufferedReader br = new BufferedReader(fr);
        // Each line replaces the previous one, so only the last line is returned.
        while ((line = br.readLine()) != null) {

            s = line;
        }

        br.close();
        fr.close();

        return s;
    }

    /**
     * SharedPreferences试用
     */
    public static void putSharedFile(Context context, String fileName, String[] param) {
        // Needs an even count of at least two. Any odd array, e.g. of three items, writes nothing
        // at all.
        if (param.length <= 1 || param.length % 2 != 0) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // 参数按 键,值 成对排列
        for (int i = 0; i < param.length; i++) {
            // ++i moves to the value and the loop's i++ moves to the next key. E.g.
            // ["a","1","b","2"] stores a=1 and b=2.
            editor.putString(param[i], param[++i]);
        }
        // commit writes synchronously before the method returns.
        editor.commit();
    }

    public static void putSharedInt(Context context, String fileName, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        sp.edit().putInt(key, value).commit();

    }

    public static void putSharedString(Context context, String fileName, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();

    }

    public static String getSharedString(Context context, String fileName, String key) {

        if (context != null) {

            SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            // A missing key and a null context both give "", so callers cannot tell them apart.
            return sp.getString(key, "");
        }
        return "";
    }

    public static int getSharedInt(Context context, String fileName, String key) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // A missing key reads as 0.
        return sp.getInt(key, 0);

    }

    // 自定义actionbar
    public void createActionBar(final Activity activity, String showText) {
        ActionBar ab = activity.getActionBar();
        // Only the custom view is shown, so the title and the back action come from actionbar1.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayShowCustomEnabled(true);
        ab.setCustomView(R.layout.actionbar1);
        TextView t = (TextView) ab.getCustomView()
                .findViewById(R.id.action_title);
        t.setText(showText);
        ab.getCustomView().findViewById(R.id.action_cancel)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The cancel button in the custom view closes the activity that owns the
                        // bar.
                        activity.finish();
                    }
                });

    }

    /**
     * 判断用户添加的身份证号码的准确性
     */
    public static boolean isIdcardNumber(String idcardNumber) {

        if (idcardNumber == null) {
            return false;
        }

        // Upper-casing first lets a lower-case x pass as the final check character.
        idcardNumber = idcardNumber.toUpperCase();

        // 号码必须是18位,前17位是数字，最后一位可以是数字或者大写字母X
        if (!idcardNumber.matches("(\\d{18})|(\\d{17}X)")) {
            return false;
        }

        // 截取前六位
        String region = idcardNumber.substring(0, 6);
        // 截取年月日
        String birthday = idcardNumber.substring(6, 14);
        // 校验码
        String vcodes = idcardNumber.substring(17);
        // 地区在110000--659004之间，还有其他特殊的值如兵部、航天等等
        if (region.compareTo("110000") < 0) {
            return false;
        }
        if (region.compareTo("659004") > 0 && !region.equals("710000")
                && !region.equals("810000") && !region.equals("820000")) {
            return false;
        }

        // 输验生日合法性,年月日之间加上"-"
        String checkBirthday = birthday.substring(0, 4)
                + "-"
                + birthday.substring(4, 6)
                + "-"
                + birthday.substring(6);
        if (!isDate(checkBirthday)) {
            return false;
        }

        // 检验校验码
        int[] weight = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        char[] digits = idcardNumber.toCharArray();
        // Each of the first 17 digits times its weight is added up; the regex already ensures
        // these are all digits.
        for (int i = 0; i < 17; ++i) {
            sum += Integer.parseInt(String.valueOf(digits[i])) * weight[i];
        }
        int mode = sum % 11;

        String vcodeTrue = null;
        String[] seqCode = {"1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2"};
        // The remainder indexes seqCode, e.g. a sum of 123 gives 123 % 11 = 2 and the expected
        // last character "X".
        vcodeTrue = seqCode[mode];

        return vcodeTrue.equals(vcodes);
    }

    /**
     * 判断输入日期是否合法
     */
    public static boolean isDate(String value) {
        if (value == null) {
            return false;
        }
        // 初始化表达式
        Pattern pattern = Pattern.compile("(\\d{4})\\-(\\d{1,2})\\-(\\d{1,2})");
        Matcher matcher = pattern.matcher(value);

        // 如果匹配成功，则说明格式正确
        if (matcher.matches()) {
            int year = Integer.parseInt(matcher.group(1));
            // 闰年
            boolean isLeap = year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
            int month = Integer.parseInt(matcher.group(2));
            int day = Integer.parseInt(matcher.group(3));
            if (month < 1 || month > 12) {
                return false;
            }
            if (day < 1 || day > 31) {
                return false;
            }
            if (month == 4 || month == 6 || month == 9 || month == 11) {
                // These months have 30 days, so day 31 is rejected.
                if (day >= 31) {
                    return false;
                }
            }
            if (month == 2) {
                // February allows 29 days in a leap year and 28 otherwise.
                if (isLeap ? day > 29 : day > 28) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

}
