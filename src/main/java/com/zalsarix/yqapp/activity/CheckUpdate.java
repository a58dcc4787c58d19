/*
 * Checks a server for a newer build of the installed app and, if there is one, offers to download
 * it. checkVersion reads the installed versionCode and then POSTs to a fixed update address. The
 * response text goes through handler, whose handleMessage parses the JSON and adds an UpdateDialog
 * carrying name, desc and path only when version_code is higher. The dialog's update button hands
 * name and path to DownloadUpdateVersion. Because handler is created together with this object,
 * the object must be built on a thread that has a Looper, normally the main thread.
 */
package com.zalsarix.yqapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalsarix.yqapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdate {
    private Activity mActivity;
    private static final int UPDATEDIALOG = 1;
    /**
     * Runs on the Looper of the thread that constructed this object; only UPDATEDIALOG messages
     * are acted on, and any other message falls through.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case UPDATEDIALOG:
                String result = (String) msg.obj;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing key or a body that is not JSON throws JSONException, which is
                    // caught below, so no dialog appears.
                    newVersionCode = jsonObject.getInt("version_code");
                    newVersionName = jsonObject.getString("version_name");
                    newVersionDesc = jsonObject.getString("version_desc");
                    newVersionPath = jsonObject.getString("version_path");
                    // Example: installed code 5 and server code 6 show the dialog; an equal or
                    // lower server code does nothing.
                    if (newVersionCode > localVersionCode) {
                        // 弹出更新提示dialog
                        // The dialog is given what it shows and downloads, so that it can be restored on its own.
                        UpdateDialog updateDialog = new UpdateDialog();
                        Bundle args = new Bundle();
                        args.putString("name", newVersionName);
                        args.putString("desc", newVersionDesc);
                        args.putString("path", newVersionPath);
                        updateDialog.setArguments(args);
                        // The answer may come after the activity has saved its state (the user left it).
                        mActivity.getFragmentManager().beginTransaction().add(updateDialog, "updateDialog")
                                .commitAllowingStateLoss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
            }
        };
    };
    private String newVersionName;
    private String newVersionDesc;
    private String newVersionPath;
    private int newVersionCode;
    /**
     * Stays 0 if the package lookup fails, and then any positive server version_code counts as
     * newer.
     */
    private int localVersionCode;

    public CheckUpdate(Activity activity) {
        mActivity = activity;
    }

    // 判断版本号
    public void checkVersion() {
        PackageManager manager = mActivity.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
            localVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String updatePath = "https://www.app-vendor.example/yswApp/download/update.txt";
        // 5000 is the connection timeout in milliseconds.
        HttpUtils utils = new HttpUtils(5000);
        utils.send(HttpRequest.HttpMethod.POST, updatePath, new RequestCallBack<String>() {

            // A failed request is dropped silently: no dialog and no message.
            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                // The body is handed to handler as UPDATEDIALOG, so parsing and showing the dialog
                // happen in handleMessage.
                Message msg = new Message();
                msg.obj = info.result;
                msg.what = UPDATEDIALOG;
                handler.sendMessage(msg);
            }
        });
    }

    public static class UpdateDialog extends DialogFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The back key and outside taps cannot dismiss the dialog; only its two buttons close
            // it.
            setCancelable(false);

            // Theme 0 lets DialogFragment pick the default theme for STYLE_NORMAL.
            int style = DialogFragment.STYLE_NORMAL, theme = 0;
            setStyle(style, theme);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("检测到版本更新");
            builder.setIcon(R.drawable.honey);
            // The body text is the server's version_desc.
            builder.setMessage(getArguments().getString("desc"));
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 下载安装包程序
                    DownloadUpdateVersion updateVersion = new DownloadUpdateVersion(getActivity());
                    // createNotification must run before downloadApk, because the download
                    // callbacks update the notification, view and manager that it creates.
                    updateVersion.createNotification(getArguments().getString("name"));
                    // The version name also serves as the file name of the downloaded package.
                    updateVersion.downloadApk(getArguments().getString("path"), getArguments().getString("name"));
                    dialog.dismiss();
                }
            });
            return builder.create();
        }
    }

}
