/*
 * Checks a server for a newer build and walks the user through installing it. run, which does
 * network I/O and so belongs on a background thread, downloads the update XML and compares its
 * version with the running app's version name. It then posts a message that the handler turns into
 * the update dialog. Choosing to update shows a progress dialog, downloads the APK on a new thread
 * through UpdateAPP and then opens the system package installer. The updateInfo field is written
 * by run and read later by the dialog and the download.
 */
package com.galvitro.sns.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.FileProvider;
import android.widget.Toast;

import com.galvitro.R;
import cn.galvitro.ThetaApplication;
import com.galvitro.thetalibrary.objects.UpdateInfo;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

/**
 * 用于升级的工具类
 */
public class UpdateCheckVersionTask implements Runnable {
    /* 更新介绍 */
    private UpdateInfo updateInfo;
    /**
     * Set to true once a differing server version has been found and the dialog shown. Because it
     * is static, it stays set for every instance for the life of the process.
     */
    public static boolean isNewVersion;
    /* 下载出错 */
    private final int DOWN_ERROR = 4;
    private static final int GET_UNDATAINFO_ERROR = 2;

    /* 上下文 */
    private Context context;

    /* 获取当前程序的版本号 */
    private String localVersion;

    private static final int UPDATA_CLIENT = 1;

    public UpdateCheckVersionTask(Context context) {
        this.context = context;
    }

    /**
     * The handler is created without a Looper argument, so it binds to the Looper of the thread
     * that constructs this task. Construct the task on the main thread so the dialog and the toast
     * run there.
     */
    Handler handler = new Handler() {
        /* (non-Javadoc)
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATA_CLIENT:
                    showUpdataDialog();  //对话框通知用户升级程序

                    isNewVersion = true;
                    break;
                case DOWN_ERROR:
                    //下载apk失败
                    Toast.makeText(context, context.getResources().getString(R.string.update_app_download_error), Toast.LENGTH_LONG).show();
                    break;

            }
        }
    };

    /**
     * Returns false for a null context or when there is no active network; otherwise it returns
     * whether the active network reports itself available.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    @Override
    public void run() {
        try {
            String path = context.getResources().getString(R.string.update_app_serverurl);
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);            //连接到服务器并获取内容
            // Any failure here goes to the catch below, including a timeout from the 5000 ms
            // connect limit or a parse error.
            updateInfo = UpdateAPP.getUpdataInfo(conn.getInputStream());
            //检测本地版本是否一致
            localVersion = ThetaApplication.getInstance().getVersionName();
            //如果版本号相同，没有必要提醒用户更新
            if (updateInfo.getVersion().equals(localVersion)) {
                Timber.i("No need to upgrade with the same version number");
            } else {
                Timber.i("Different version numbers, prompt the user to upgrade");
                //版本号不同的话，显示对话框
                Message msg = new Message();
                msg.what = UPDATA_CLIENT;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            //待处理
            Message msg = new Message();
            msg.what = GET_UNDATAINFO_ERROR;
            handler.sendMessage(msg);
            e.printStackTrace();
        }
    }

    /**
     * Reads updateInfo, so it must run only after run has filled that field in; the UPDATA_CLIENT
     * message ensures this.
     */
    protected void showUpdataDialog() {
        UpdateDialog.Builder builer = new UpdateDialog.Builder(context);
        builer.setTitle(context.getResources().getString(R.string.update_app_dialog_title));
        //当点确定按钮时从服务器上下载 新的apk 然后安装
        //当点取消按钮时不做任何操作
        //实现点确定的点击事件
        builer.setMessage(updateInfo.getDescription());
        builer.setPositiveButton(context.getResources().getString(R.string.update_app_immediately), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Timber.i("Download apk, update");
                downLoadApk();
                dialog.dismiss();
            }
        });
        //实现取消按钮的点击事件
        builer.setNegativeButton(context.getResources().getString(R.string.updata_not_temporarily), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        UpdateDialog dialog = builer.create();
        dialog.show();
    }

    protected void downLoadApk() {
        final ProgressDialog pd;
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(context.getResources().getString(R.string.update_app_downloading));
        pd.show();
        // getFileFromServer blocks on the network and the disk, so it runs on its own thread; the
        // progress dialog was already created and shown on the calling thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = UpdateAPP.getFileFromServer(updateInfo.getUrl(), pd);
                    // Waits three seconds after the download ends before opening the installer,
                    // while the progress dialog is still showing.
                    sleep(3000);
                    installApk(file);
                    pd.dismiss(); //结束掉进度条对话框
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = DOWN_ERROR;
                    pd.dismiss();
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    //安装apk
    protected void installApk(File file) {
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri contentUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N on, file URIs cannot be handed to other apps, so a FileProvider
            // content URI is built instead. The authority string must match a provider declared in
            // the manifest.
            contentUri = FileProvider.getUriForFile(context,
                    "cn.galvitro.authorities.fileprovider", file);
        } else {
            contentUri = Uri.fromFile(file);
        }
        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");

        context.startActivity(intent);
    }
}
