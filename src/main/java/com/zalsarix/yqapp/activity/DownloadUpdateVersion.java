/*
 * Downloads an update package to external storage while showing its progress in a custom
 * notification. It then starts the system installer only when the file proves to be this app,
 * signed with the same certificates. createNotification must be called before downloadApk, because
 * it sets contentView, notification and notificationManager, which every download callback uses.
 * The notification id is R.layout.notification throughout, so each update replaces the same entry
 * and cancel removes it. When a download fails or the check fails, the file is deleted, the
 * notification is cancelled and a toast is shown.
 */
package com.zalsarix.yqapp.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalsarix.yqapp.R;

import java.io.File;
import java.util.Arrays;

public class DownloadUpdateVersion {
    private RemoteViews contentView;
    private Notification notification;
    private NotificationManager notificationManager;
    private PendingIntent pendingIntent;
    private Activity mActivity;

    public DownloadUpdateVersion(Activity activity) {
        mActivity = activity;
    }

    // 创建notification
    @SuppressWarnings("deprecation")
    protected void createNotification(String appName) {
        // The deprecated constructor takes the icon, the ticker text and the time; the
        // @SuppressWarnings covers it.
        notification = new Notification(R.drawable.ic_launcher, "更新通知",
                System.currentTimeMillis());
        // The entry is removed when the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        contentView = new RemoteViews(mActivity.getPackageName(),
                R.layout.notification);
        contentView.setTextViewText(R.id.tv_app_name, appName + "正在下载...");
        contentView.setTextViewText(R.id.tv_progress, "0%");
        // The bar is determinate, with maximum 100 and progress 0, so it can be driven in percent.
        contentView.setProgressBar(R.id.progressbar, 100, 0, false);

        notification.contentView = contentView;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        pendingIntent = PendingIntent.getActivity(mActivity, 0, intent, 0);
        notification.contentIntent = pendingIntent;
        notificationManager = (NotificationManager) mActivity
                .getSystemService(mActivity.NOTIFICATION_SERVICE);
        notificationManager.notify(R.layout.notification, notification);
    }

    // 下载安装包
    protected void downloadApk(String downUrl, String appName) {
        // Only mounted external storage is written to; otherwise the user gets a toast and nothing
        // is downloaded.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            HttpUtils httpUtils = new HttpUtils();
            // The file name is the name passed in; for example, a name of 2.1 gives
            // /ysdt/Update/2.1 under the external storage root.
            final String target = Environment.getExternalStorageDirectory()
                    + "/ysdt/Update/" + appName;
            httpUtils.download(downUrl, target,
                    new RequestCallBack<File>() {

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onLoading(long total, long current,
                                boolean isUploading) {
                            super.onLoading(total, current, isUploading);
                            // Multiplying before dividing keeps the percent exact in long
                            // arithmetic: current 500000 of total 2000000 gives 50000000 / 2000000
                            // = 25, whereas dividing first would give 0.
                            contentView.setTextViewText(R.id.tv_progress,
                                    current * 100 / total + "%");
                            contentView.setProgressBar(R.id.progressbar, 100,
                                    (int) (current * 100 / total), false);
                            // The changed views are set back and posted again under the same id;
                            // otherwise the notification on screen would not change.
                            notification.contentView = contentView;
                            notificationManager.notify(R.layout.notification,
                                    notification);

                        }

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            // The downloaded file is checked before install, and a mismatch is
                            // handled like a failed download.
                            if (!hasInstalledAppSignature(target)) {
                                File file = new File(target);
                                if (file.exists())
                                    file.delete();
                                notificationManager
                                        .cancel(R.layout.notification);
                                Toast.makeText(mActivity, "下载失败",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            // NEW_TASK lets the installer start in its own task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(
                                    Uri.fromFile(new File(target)),
                                    "application/vnd.android.package-archive");
                            mActivity.startActivity(intent);
                            // Posted again under the same id, so the finished entry stays until it
                            // is tapped.
                            notification.flags = Notification.FLAG_AUTO_CANCEL;
                            notificationManager.notify(R.layout.notification,
                                    notification);

                        }

                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            // Removes any partly written file, so a later attempt starts clean.
                            File file = new File(target);
                            if (file.exists())
                                file.delete();
                            notificationManager
                                    .cancel(R.layout.notification);
                            Toast.makeText(mActivity, "下载失败",
                                    Toast.LENGTH_SHORT).show();

                        }
                    });

        } else {
            Toast.makeText(mActivity, "请先安装SD卡", Toast.LENGTH_SHORT).show();
        }

    }

    // 校验安装包与当前应用的包名和签名一致
    private boolean hasInstalledAppSignature(String apkPath) {
        PackageManager pm = mActivity.getPackageManager();
        // Returns null when the file cannot be parsed as a package; the package must also carry
        // this app's package name.
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || !mActivity.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(
                    mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the two signature arrays element by element, so both count
            // and order must match.
            return installed.signatures != null
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // If this app's own package info cannot be found, the package is rejected.
            return false;
        }
    }
}
