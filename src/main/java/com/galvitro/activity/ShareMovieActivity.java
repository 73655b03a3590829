/*
 * Uploads a video to Youku with the account data stored in the "youkuData" shared preferences, and
 * a form for the title, description and tags. onCreate reads the access token, file name and
 * account name, builds a notification with a custom layout that holds a progress bar, and gets an
 * uploader from YoukuUploader.getInstance. Tapping the account name offers to sign out, which
 * resets the stored tokens and closes the screen. Tapping upload checks the form locally and then
 * hands the token and the fields to the uploader. The uploader's callbacks drive the
 * notification's progress bar, show toasts, log analytics events, and map error codes in failure
 * responses to string resources.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.util.FirebaseTracking;
import com.galvitro.youkuUploader.IUploadResponseHandler;
import com.galvitro.youkuUploader.YoukuUploader;

import java.util.HashMap;

import org.json.JSONObject;

import timber.log.Timber;

public class ShareMovieActivity extends Activity {
    /**
     * Sent as the only access parameter of each upload; it holds "none" when the preferences have
     * no stored token.
     */
    private String access_token;
    /**
     * Passed to the uploader as "file_name"; it is read from the preferences, not from the launch
     * intent.
     */
    private String filename;
    private String name;
    /**
     * The client credentials come from string resources and are passed to
     * YoukuUploader.getInstance.
     */
    private String CLIENT_ID;
    private String CLIENT_SECRET;
    private TextView userName;
    private Button uploadButton = null;
    private String TAG = "ShareMovieActivity";

    private EditText title;
    private EditText description;
    private EditText tags;

    /**
     * Form values captured when upload is tapped; validation reads them, and then they fill the
     * upload parameter map.
     */
    private String upTitle;
    private String upDescription;
    private String upTags;
    private YoukuUploader uploader;
    /**
     * The upload notification is posted and cancelled under this ID, so each repost replaces the
     * one already shown.
     */
    private int notification_id = 19172439;
    private NotificationManager nm;
    /**
     * Built once in onCreate; each callback updates the R.id.pb progress bar in its contentView
     * and then reposts it.
     */
    private Notification notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_movie);
        CLIENT_ID = getString(R.string.client_id);
        CLIENT_SECRET = getString(R.string.client_secret);
        TextView textView = (TextView) findViewById(R.id.help_info);
        // LinkMovementMethod makes the links in the help text clickable.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // Missing keys read as "none", the same value the sign-out dialog writes back, so "none"
        // stands for no stored value.
        SharedPreferences sharedPreferences = getSharedPreferences("youkuData", Context.MODE_PRIVATE);
        access_token = sharedPreferences.getString("access_token", "none");
        filename = sharedPreferences.getString("filename", "none");
        name = sharedPreferences.getString("name", "none");
        userName = (TextView) findViewById(R.id.info);
        userName.setText(name);

        uploadButton = (Button) findViewById(R.id.btn_upload);
        title = (EditText) findViewById(R.id.title);
        description = (EditText) findViewById(R.id.description);
        tags = (EditText) findViewById(R.id.tags);

        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The legacy constructor sets the icon, ticker text and timestamp; the RemoteViews
        // assigned below replace the standard content with the custom progress layout.
        notification = new Notification(R.mipmap.ic_launcher, getString(R.string.upload_text), System.currentTimeMillis());
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.acitivity_notification);
        notification.contentView = remoteViews;

        // The uploader gets the application context, not the activity.
        uploader = YoukuUploader.getInstance(CLIENT_ID, CLIENT_SECRET, getApplicationContext());
        bindEvents();
    }

    /**
     * Called last in onCreate, because both listeners use views and fields that must be found
     * first.
     */
    private void bindEvents() {
        userListener userListener = new userListener();
        userName.setOnClickListener(userListener);
        realUploadButtonListener realUploadButtonListener = new realUploadButtonListener();
        uploadButton.setOnClickListener(realUploadButtonListener);
    }

    /**
     * Posting again under the same ID updates the shown notification in place rather than adding
     * another one.
     */
    public void showNotification() {
        nm.notify(notification_id, notification);
    }

    /**
     * Shows the stored account name; confirming sign-out overwrites the stored tokens with "none"
     * and closes the screen.
     */
    class userListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder Builder = new AlertDialog.Builder(ShareMovieActivity.this);
            Builder.setTitle(android.R.string.ok);
            Builder.setMessage(getString(R.string.user_info) + name);
            Builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences sharedPreferences = getSharedPreferences("youkuData", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("access_token", "none");
                    editor.putString("refresh_token", "none");
                    editor.putString("refresh_token", "none");
                    // commit() writes synchronously before finish(), so the next read of the
                    // preferences sees the reset values.
                    editor.commit();
                    finish();
                }
            });
            Builder.setNegativeButton(android.R.string.cancel, null);
            Builder.show();
        }
    }
    class realUploadButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            upTitle = title.getText().toString();
            upDescription = description.getText().toString();
            upTags = tags.getText().toString();

            // The checks run in order and stop at the first failure with a toast; they use the
            // same messages as the matching server error codes handled in onFailure.
            if (upTitle.length() == 0) {
                Toast.makeText(ShareMovieActivity.this, getString(R.string.TitleCannotBeEmpty), Toast.LENGTH_SHORT).show();
                return;
            }

            if (upTags.length() == 0) {
                Toast.makeText(ShareMovieActivity.this, getString(R.string.TagsMustNotBeEmpty), Toast.LENGTH_SHORT).show();
                return;
            }

            // This measures the whole tags text, not each tag: "a" is rejected here, but "a,b"
            // (three characters) passes.
            if (upTags.length() < 2) {
                Toast.makeText(ShareMovieActivity.this, getString(R.string.TagIsLessThan2Letters), Toast.LENGTH_SHORT).show();
                return;
            }

            // counter gives the number of comma-separated pieces, so "a,b" counts 2; ten or more
            // pieces are rejected, and at most nine pass.
            if (counter(upTags) >= 10) {
                Toast.makeText(ShareMovieActivity.this, getString(R.string.MoreThan10TagsSpecified), Toast.LENGTH_SHORT).show();
                return;
            }


            // The token and the form fields go in separate maps, and the uploader receives both
            // together with the response handler.
            HashMap<String, String> accessTokenParams = new HashMap<String, String>();
            accessTokenParams.put("access_token", access_token);

            HashMap<String, String> uploadParams = new HashMap<String, String>();
            uploadParams.put("title", upTitle);
            uploadParams.put("tags", upTags);
            uploadParams.put("file_name", filename);
            uploadParams.put("description", upDescription);

            // Every result reaches the user only through these callbacks; the click handler itself
            // returns straight after starting the upload.
            uploader.upload(accessTokenParams, uploadParams, new IUploadResponseHandler() {
                @Override
                public void onStart() {
                    Timber.v(TAG, "onStart");
                }

                @Override
                public void onSuccess(JSONObject response) {
                    Timber.v(TAG, response.toString());
                    // Success fills the bar to 100 of 100 and reposts the notification, then shows
                    // a toast and logs an analytics event with no parameters.
                    notification.contentView.setProgressBar(R.id.pb, 100, 100, false);
                    showNotification();
                    Toast.makeText(ShareMovieActivity.this, getString(R.string.share_success), Toast.LENGTH_LONG).show();

                    FirebaseTracking.track(getApplicationContext(), "share_image_to_Youku_success", null);
                }

                @Override
                public void onProgressUpdate(int percent) {
                    Timber.v(TAG, percent + "");
                    // Each update sets the bar to percent out of 100 and reposts the notification
                    // under the same ID.
                    notification.contentView.setProgressBar(R.id.pb, 100, percent, false);
                    showNotification();
                    finish();
                }

                // Logs a failure event, then searches the whole JSON text of the response for
                // known codes; the first match picks the toast, and a response with none of the
                // codes shows no message. Because contains matches anywhere in the text, a number
                // found in any field can select a message, and the short codes 50002 and 1002 are
                // tested only after all the nine-digit ones.
                @Override
                public void onFailure(JSONObject response) {
                    FirebaseTracking.track(getApplicationContext(), "share_image_to_Youku_fail", null);
                    Timber.v(TAG, response.toString());
                    String error = response.toString();
                    if (error.contains("120010101")) {
                        Toast.makeText(ShareMovieActivity.this, getString(R.string.TitleCannotBeEmpty), Toast.LENGTH_LONG).show();
                    }
                    //标题不能多于60个字符
                    else if (error.contains("120010102")) {
                        Toast.makeText(ShareMovieActivity.this, getString(R.string.TitleCannotBeMoreThan60Characters), Toast.LENGTH_LONG).show();
                    }
                    //上传失败，标题包含禁止发布的内容
                    else if (error.contains("120010104")) {
                        Toast.makeText(ShareMovieActivity.this, getString(R.string.BannedContentInTitle), Toast.LENGTH_LONG).show();
                    }
                    //上传失败，请不要重复上传相同的视频
                    else if (error.contains("120010111")) {
                        Toast.makeText(ShareMovieActivity.this, getString(R.string.DuplicatedUploadingByTheSameUser), Toast.LENGTH_LONG).show();
                    }
                    //标签不能为空
                    else if (error.contains("120010121")) {
                        Toast.makeText(ShareMovieActivity.this, getString(R.string.TagsMustNotBeEmpty), Toast.LENGTH_LONG).show();
                    }
                    //最多不能超过10个标签
                    else if (error.contains("120010122")) {
                        Toast.makeText(ShareMovieActivity.this, getString(R.string.MoreThan10TagsSpecified), Toast.LENGTH_LONG).show();
                    }
                    //标签中包含敏感词汇
                    else if (error.contains("120010123")) {
                        Toast.makeText(ShareMovieActivity.this, getString(R.string.SensitiveWordsInTags), Toast.LENGTH_LONG).show();
                    }
                    //单个标签长度不能少于2个字符
                    else if (error.contains("120010124")) {
                        Toast.makeText(ShareMovieActivity.this, getString(R.string.TagIsLessThan2Letters), Toast.LENGTH_LONG).show();
                    }
                    //单个标签长度不能超过12个字符
                    else if (error.contains("120010125")) {
                        Toast.makeText(ShareMovieActivity.this, getString(R.string.TagIsLongerThan12Letters), Toast.LENGTH_LONG).show();
                    }
                    //上传失败，描述包含禁止发布的内容
                    else if (error.contains("120010141")) {
                        Toast.makeText(ShareMovieActivity.this, getString(R.string.BannedContentInDescription), Toast.LENGTH_LONG).show();
                    }
                    //视频描述过长
                    else if (error.contains("120010142")) {
                        Toast.makeText(ShareMovieActivity.this, getString(R.string.DiscriptionTooLong), Toast.LENGTH_LONG).show();
                    }
                    //120010205	非法的上传会话id
                    else if (error.contains("120010205")) {
                        Toast.makeText(ShareMovieActivity.this, getString(R.string.InvalidUploadSessionId), Toast.LENGTH_LONG).show();
                    }
                    //120010210	超过最大上传任务限制
                    else if (error.contains("120010210")) {
                        Toast.makeText(ShareMovieActivity.this, getString(R.string.HitMaxUploadTaskLimit), Toast.LENGTH_LONG).show();
                    }
                    //120010211	内部数据库错误
                    else if (error.contains("120010211")) {
                        Toast.makeText(ShareMovieActivity.this, getString(R.string.InternalDBError), Toast.LENGTH_LONG).show();
                    }

                    //120010212	内部存储错误
                    else if (error.contains("120010212")) {
                        Toast.makeText(ShareMovieActivity.this, getString(R.string.InternalMemoryError), Toast.LENGTH_LONG).show();
                    }
                    //120010219	优酷资源不可用
                    else if (error.contains("120010219")) {
                        Toast.makeText(ShareMovieActivity.this, getString(R.string.ResourceUnavailable), Toast.LENGTH_LONG).show();
                    }
                    //120010221	请勿重复操作
                    else if (error.contains("120010221")) {
                        Toast.makeText(ShareMovieActivity.this, getString(R.string.DuplicatedOperation), Toast.LENGTH_LONG).show();
                    }
                    //120010223	过期的上传token
                    else if (error.contains("120010223")) {
                        Toast.makeText(ShareMovieActivity.this, getString(R.string.ExpiredUploadToken), Toast.LENGTH_LONG).show();
                    }
                    //120010224	错误请求
                    else if (error.contains("120010224")) {
                        Toast.makeText(ShareMovieActivity.this, getString(R.string.BadRequest), Toast.LENGTH_LONG).show();
                    }
                    //120010218	CRC校验错误
                    else if (error.contains("120010218")) {
                        Toast.makeText(ShareMovieActivity.this, getString(R.string.CRCCheckError), Toast.LENGTH_LONG).show();
                    }
                    //120010225	Hash校验错误
                    else if (error.contains("120010225")) {
                        Toast.makeText(ShareMovieActivity.this, getString(R.string.HashCheckError), Toast.LENGTH_LONG).show();
                    }
                    //120010151	非法的上传任务
                    else if (error.contains("120010151")) {
                        Toast.makeText(ShareMovieActivity.this, getString(R.string.InvalidUploadTask), Toast.LENGTH_LONG).show();
                    }
                    //120010152	插入视频信息错误
                    else if (error.contains("120010152")) {
                        Toast.makeText(ShareMovieActivity.this, getString(R.string.InsertVideoMetainfoError), Toast.LENGTH_LONG).show();
                    }
                    //连接错误
                    else if (error.contains("50002")) {
                        Toast.makeText(ShareMovieActivity.this, getString(R.string.ConnectionException), Toast.LENGTH_LONG).show();
                    }
                    //请求的服务地址发生服务异常
                    else if (error.contains("1002")) {
                        Toast.makeText(ShareMovieActivity.this, getString(R.string.ServiceExceptionOccured), Toast.LENGTH_LONG).show();
                    }

                }

                // Removes the upload notification by its ID once the uploader reports that it is
                // done, so the bar set on success is not left behind.
                @Override
                public void onFinished() {
                    Timber.v(TAG, "onFinished");
                    nm.cancel(notification_id);

                }
            });
        }
    }

    /**
     * Returns the number of elements produced by split(","), which drops trailing empty strings:
     * "a,b," counts 2, ",a" counts 2, "a,,b" counts 3, and an empty string counts 1.
     */
    public static int counter(String str) {
        int counter = 0;
        String[] strlist = str.split(",");
        for (int i = 0; i < strlist.length; i++) {
            counter++;
        }
        return counter;
    }

}
