/*
 * Lets a signed-in user enter a title, description and comma-separated tags for a stored video
 * file and upload it through YoukuUploader. onCreate reads a token, file name and user name from
 * the "youkuData" preferences, builds one progress notification and wires two click listeners. The
 * upload listener checks the form locally, then hands two parameter maps to the uploader, whose
 * callbacks update the notification and show toasts. The user-name listener offers a sign-out that
 * blanks the stored credentials. The notification fields are shared by showNotification and the
 * callbacks, so onCreate must have run before any upload starts.
 */
package cn.galvitro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvitro.R;
import cn.galvitro.youkuUploader.IUploadResponseHandler;
import cn.galvitro.youkuUploader.YoukuUploader;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Share the movie to Youku.
 */
public class ShareMovieActivity extends Activity{

	/**
	 * Read from string resources in onCreate and passed to the uploader; they stay null until
	 * then.
	 */
	private String CLIENT_ID ;
	private String CLIENT_SECRET ;

	private YoukuUploader uploader;
	private Button uploadButton = null;
	private TextView userName;
	private EditText title;
	private EditText description;
	private EditText tags;
	/**
	 * access_token, filename and name come from the "youkuData" preferences and read as "none"
	 * when a key was never stored; the code sends them on as they are.
	 */
	private String access_token;
	private String filename;
	/**
	 * Copies of the form fields taken at each upload click, so the request uses the text as it
	 * stood when the button was pressed.
	 */
	private String upTitle;
	private String upDescription;
	private String upTags;
	private String name;

	private NotificationManager nm;
	private Notification notification;
	/**
	 * One fixed id makes each notify call replace the same status-bar entry instead of adding a
	 * new one, and lets onFinished cancel it.
	 */
	private int notification_id = 19172439;

	/**
	 * Callback event which is called when the activity is called for the first time.
	 * It performs initialization necessary to display the screen.
	 *
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_movie);

		CLIENT_ID = getString(R.string.client_id);
		CLIENT_SECRET = getString(R.string.client_secret);

		((TextView)findViewById(R.id.help_info)).setMovementMethod(LinkMovementMethod.getInstance());

		// Missing keys yield "none", and sign-out writes "none" back to this same file, so after
		// sign-out the user name shown below is the literal text "none".
		SharedPreferences preferences = getSharedPreferences("youkuData",
				MODE_PRIVATE);
		access_token = preferences.getString("access_token", "none");
		filename = preferences.getString("filename", "none");
		name = preferences.getString("name", "none");

		userName = (TextView) findViewById(R.id.info);

		userName.setText(name);
		uploadButton = (Button) findViewById(R.id.btn_upload);

		title = (EditText) findViewById(R.id.title);
		description = (EditText) findViewById(R.id.description);
		tags = (EditText) findViewById(R.id.tags);
		
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// A single Notification is built once and reused; each callback changes its RemoteViews
		// and posts it again.
		notification = new Notification(R.mipmap.ic_launcher,
				getString(R.string.upload_text),
				System.currentTimeMillis());
		// Custom layout whose progress bar R.id.pb the upload callbacks set.
		notification.contentView = new RemoteViews(getPackageName(),
				R.layout.acitivity_notification);

		// Needs CLIENT_ID and CLIENT_SECRET, so it has to follow the getString calls above.
		uploader = YoukuUploader.getInstance(CLIENT_ID, CLIENT_SECRET,
				getApplicationContext());

		bindEvents();

	}

	/**
	 * Register a listener of uploadButton and userName.
	 */
	private void bindEvents() {
		userName.setOnClickListener(new userListener());
		uploadButton.setOnClickListener(new realuploadButtonListener());
	}
	/**
	 * Display a notification in the status bar.
	 */
	public void showNotification(){
		nm.notify(notification_id, notification);
	}
	/**
	 * Returns the number of tags in the input.
	 */
	public static int counter(String str) {
		// String.split drops trailing empty pieces but keeps inner ones: "a,b,c" gives 3, "a,b,"
		// gives 2, "a,,b" gives 3 and "" gives 1. The loop's result always equals strs.length, and
		// a null str throws.
		String[] strs = str.split(",");
		int count=0;
		for(int i=0; i<strs.length; i++)
			count++;
		return count;
	}
	/**
	 * Click the user name event.
	 */
	class userListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ShareMovieActivity.this);
			builder.setTitle(android.R.string.ok);
			builder.setMessage(getString(R.string.user_info)
					+ name);
			builder.setPositiveButton(getString(R.string.exit),
					new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Only the token, refresh token and name are overwritten with "none";
                            // filename is left as stored. commit writes synchronously, so the
                            // values are saved before finish closes the screen.
                            SharedPreferences sp = getSharedPreferences("youkuData", MODE_PRIVATE);
                            SharedPreferences.Editor editor=sp.edit();
                            editor.putString("access_token", "none");
                            editor.putString("refresh_token", "none");
                            editor.putString("name", "none");
                            editor.commit();
                            finish();
                        }
                    });
			// A null listener just dismisses the dialog.
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.show();
		}

	}

	/**
	 * Click the uploadButton event.
	 */
	class realuploadButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			upTitle = title.getText().toString();
			upDescription = description.getText().toString();
			upTags = tags.getText().toString();

			// The checks run in this order and stop at the first failure, each showing a short
			// toast and skipping the upload.
			if (upTitle.length() == 0) {
				Toast.makeText(ShareMovieActivity.this, getString(R.string.TitleCannotBeEmpty)
						, Toast.LENGTH_SHORT).show();
				return;
			}

			if (upTags.length() == 0) {
				Toast.makeText(ShareMovieActivity.this, getString(R.string.TagsMustNotBeEmpty)
						, Toast.LENGTH_SHORT).show();
				return;
			}

			// This measures the whole tag text, not each tag: "a" is rejected, while "ab,c" passes
			// even though its second tag is one letter long.
			if (upTags.length() < 2) {
				Toast.makeText(ShareMovieActivity.this, getString(R.string.TagIsLessThan2Letters)
						, Toast.LENGTH_SHORT).show();
				return;
			}

			// Ten or more comma-separated pieces are rejected: "t1,t2,...,t10" counts 10 and
			// fails, while nine pieces pass.
			if (counter(upTags) >= 10) {
				Toast.makeText(ShareMovieActivity.this, getString(R.string.MoreThan10TagsSpecified)
						, Toast.LENGTH_SHORT).show();
				return;
			}

			// The token goes in its own map apart from the video metadata; file_name is the
			// filename loaded from preferences in onCreate.
			HashMap<String, String> params = new HashMap<>();
			params.put("access_token", access_token);

			HashMap<String, String> upParams = new HashMap<>();

			upParams.put("title", upTitle);
			upParams.put("tags", upTags);
			upParams.put("file_name", filename);
			upParams.put("description", upDescription);
			uploader.upload(params,upParams,new IUploadResponseHandler(){
                @Override
                public void onStart() {
                    Log.v("Main upload", "onStart");
                }

                @Override
                public void onSuccess(JSONObject data) {
                    Log.v("Main upload onSuccess", data.toString());
                    // Sets the bar to its full value of 100 before posting the notification again.
                    notification.contentView.setProgressBar(R.id.pb, 100, 100, false);
                    showNotification();
                    Toast.makeText(ShareMovieActivity.this,  getString(R.string.share_success), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onProgressUpdate(int percent) {
                    Log.v("Main upload onProgress",percent+"");
                    // Shows the reported percent against a maximum of 100 under the same
                    // notification id, then finishes the activity, so from the first update on the
                    // upload is followed from the status bar.
                    notification.contentView.setProgressBar(R.id.pb, 100, percent, false);
                    showNotification();
                    finish();
                }

                @Override
                public void onFailure(JSONObject error) {
                    Log.v("Failed", error.toString());
                    // The whole JSON text is searched for each code as a substring, and the first
                    // match in this chain wins. The two shorter codes are tested last, so a longer
                    // code earlier in the chain takes precedence when both appear. Error text that
                    // matches none of them shows no toast, only the log line above.
                    String errorInfo = error.toString();

                    if(errorInfo.contains("120010101")) {
                        Toast.makeText(ShareMovieActivity.this,  getString(R.string.TitleCannotBeEmpty), Toast.LENGTH_LONG).show();
                    }
                    else if(errorInfo.contains("120010102")) {
                        Toast.makeText(ShareMovieActivity.this,  getString(R.string.TitleCannotBeMoreThan60Characters), Toast.LENGTH_LONG).show();
                    }
                    else if(errorInfo.contains("120010104")) {
                        Toast.makeText(ShareMovieActivity.this,  getString(R.string.BannedContentInTitle), Toast.LENGTH_LONG).show();
                    }
                    else if(errorInfo.contains("120010111")) {
                        Toast.makeText(ShareMovieActivity.this,  getString(R.string.DuplicatedUploadingByTheSameUser), Toast.LENGTH_LONG).show();
                    }
                    else if(errorInfo.contains("120010121")) {
                        // Several server codes reuse the same messages as the local checks in
                        // onClick.
                        Toast.makeText(ShareMovieActivity.this,  getString(R.string.TagsMustNotBeEmpty), Toast.LENGTH_LONG).show();
                    }
                    else if(errorInfo.contains("120010122")) {
                        Toast.makeText(ShareMovieActivity.this,  getString(R.string.MoreThan10TagsSpecified), Toast.LENGTH_LONG).show();
                    }
                    else if(errorInfo.contains("120010123")) {
                        Toast.makeText(ShareMovieActivity.this,  getString(R.string.SensitiveWordsInTags), Toast.LENGTH_LONG).show();
                    }
                    else if(errorInfo.contains("120010124")) {
                        Toast.makeText(ShareMovieActivity.this,  getString(R.string.TagIsLessThan2Letters), Toast.LENGTH_LONG).show();
                    }
                    else if(errorInfo.contains("120010125")) {
                        Toast.makeText(ShareMovieActivity.this,  getString(R.string.TagIsLongerThan12Letters), Toast.LENGTH_LONG).show();
                    }
                    else if(errorInfo.contains("120010141")) {
                        Toast.makeText(ShareMovieActivity.this,  getString(R.string.BannedContentInDescription), Toast.LENGTH_LONG).show();
                    }
                    else if(errorInfo.contains("120010142")) {
                        Toast.makeText(ShareMovieActivity.this,  getString(R.string.DiscriptionTooLong), Toast.LENGTH_LONG).show();
                    }
                    else if(errorInfo.contains("120010205")) {
                        Toast.makeText(ShareMovieActivity.this,  getString(R.string.InvalidUploadSessionId), Toast.LENGTH_LONG).show();
                    }
                    else if(errorInfo.contains("120010210")) {
                        Toast.makeText(ShareMovieActivity.this,  getString(R.string.HitMaxUploadTaskLimit), Toast.LENGTH_LONG).show();
                    }
                    else if(errorInfo.contains("120010211")) {
                        Toast.makeText(ShareMovieActivity.this,  getString(R.string.InternalDBError), Toast.LENGTH_LONG).show();
                    }
                    else if(errorInfo.contains("120010212")) {
                        Toast.makeText(ShareMovieActivity.this,  getString(R.string.InternalMemoryError), Toast.LENGTH_LONG).show();
                    }
                    else if(errorInfo.contains("120010219")) {
                        Toast.makeText(ShareMovieActivity.this,  getString(R.string.ResourceUnavailable), Toast.LENGTH_LONG).show();
                    }
                    else if(errorInfo.contains("120010221")) {
                        Toast.makeText(ShareMovieActivity.this,  getString(R.string.DuplicatedOperation), Toast.LENGTH_LONG).show();
                    }
                    else if(errorInfo.contains("120010223")) {
                        Toast.makeText(ShareMovieActivity.this,  getString(R.string.ExpiredUploadToken), Toast.LENGTH_LONG).show();
                    }
                    else if(errorInfo.contains("120010224")) {
                        Toast.makeText(ShareMovieActivity.this,  getString(R.string.BadRequest), Toast.LENGTH_LONG).show();
                    }
                    else if(errorInfo.contains("120010218")) {
                        Toast.makeText(ShareMovieActivity.this,  getString(R.string.CRCCheckError), Toast.LENGTH_LONG).show();
                    }
                    else if(errorInfo.contains("120010225")) {
                        Toast.makeText(ShareMovieActivity.this,  getString(R.string.HashCheckError), Toast.LENGTH_LONG).show();
                    }
                    else if(errorInfo.contains("120010151")) {
                        Toast.makeText(ShareMovieActivity.this,  getString(R.string.InvalidUploadTask), Toast.LENGTH_LONG).show();
                    }
                    else if(errorInfo.contains("120010152")) {
                        Toast.makeText(ShareMovieActivity.this,  getString(R.string.InsertVideoMetainfoError), Toast.LENGTH_LONG).show();
                    }
                    else if(errorInfo.contains("50002")) {
                        Toast.makeText(ShareMovieActivity.this,  getString(R.string.ConnectionException), Toast.LENGTH_LONG).show();
                    }
                    else if(errorInfo.contains("1002")) {
                        Toast.makeText(ShareMovieActivity.this,  getString(R.string.ServiceExceptionOccured), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFinished() {
                    Log.v("Main upload", "onFinished");
                    // Removes the progress notification by the id used in showNotification.
                    nm.cancel(notification_id);
                }
            });

		}
	}

}
