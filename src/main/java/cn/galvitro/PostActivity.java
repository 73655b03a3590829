/*
 * Lets the user add a comment to one captured image before posting it, and returns the choice to
 * the caller through the activity result. The screen shows the image as a round thumbnail (from a
 * given thumbnail file or from the image's EXIF thumbnail), a comment field with a live count of
 * remaining characters, a hash-tag switch and the current Wi-Fi name. The result is
 * RESULT_CANCELED with the launching intent unless the post button is pressed, which returns
 * RESULT_OK with the image path, comment, hash-tag flag and privacy choice. The hash-tag switch
 * and the privacy choice live in the app's private shared preferences, so both persist between
 * posts; SettingPrivacyDialog writes the privacy value that the post button reads.
 */
package cn.galvitro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvitro.eventlistener.OnActivityStartListener;
import cn.galvitro.lib.rexif.ExifReadException;
import cn.galvitro.lib.rexif.ExifReader;
import cn.galvitro.lib.rexif.entity.JpegImageData;
import cn.galvitro.util.ImageUtility;
import cn.galvitro.util.WifiController;
import cn.galvitro.view.CircleProgressBar;
import cn.galvitro.view.ThetaDialogFragment;
import cn.galvitro.view.ThumbnailFrameLayout;

import java.io.File;
import java.io.IOException;

/**
 * Callers launch it through startView, which uses startActivityForResult with REQUEST_CODE_POST
 * and passes the image and optional thumbnail paths as extras.
 */
public class PostActivity extends ThetaBaseActivity {

	public static final String ACTIVITY_PATH = "post";
	private static final String SHARED_PREFERENCE_KEY_HASH_TAG = "hash_tag_switch";
	private static final String PRIVACY_PUBLIC = "public";
	private static final String PRIVACY_UNLISTED = "unlisted";
	public static final String EXTRA_NAME_IMAGE_FILE_NAME = "EXTRA_NAME_IMAGE_FILE_NAME";
	public static final String EXTRA_NAME_THUMB_FILE_NAME = "EXTRA_NAME_THUMB_FILE_NAME";
	public static final String EXTRA_NAME_NOTE = "note";
	public static final String EXTRA_NAME_HASH_TAG = "hashTagOn";
	public static final String EXTRA_NAME_PRIVACY = "privacy";
	public static final String NOTE_SEPARATOR = " ";
	/**
	 * Comment limit in characters; with the hash tag on, the separator and tag also count against
	 * it.
	 */
	private static final int MAX_LENGTH_COMMENT = 256;

	/**
	 * Path of the image being posted; also used to read the EXIF thumbnail when no thumbnail file
	 * is given.
	 */
	private String imageFileName;
	/**
	 * Optional thumbnail path; when null, the thumbnail comes from the image's EXIF data instead.
	 */
	private String thumbFileName;
	private EditText commentEditText;
	private Switch hashTagSwitch;
	private TextView hashTag;
	private Button btnPost;
	private String privacySetting;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.activity_post);
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		imageFileName = intent.getStringExtra(EXTRA_NAME_IMAGE_FILE_NAME);
		thumbFileName = intent.getStringExtra(EXTRA_NAME_THUMB_FILE_NAME);
		// Any exit other than the post button, such as back, reports RESULT_CANCELED to the
		// caller.
		setResult(Activity.RESULT_CANCELED, intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		final SharedPreferences preference = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);

		hashTagSwitch = (Switch) findViewById(R.id.switch_hash_tag);
		// The switch starts from the saved preference, off if never set, and the tag label is
		// shown only while it is on.
		boolean hashTagOn = preference.getBoolean(SHARED_PREFERENCE_KEY_HASH_TAG, false);
		hashTagSwitch.setChecked(hashTagOn);

		hashTag = (TextView) findViewById(R.id.text_hash_tag);
		hashTag.setVisibility(hashTagOn ? View.VISIBLE : View.INVISIBLE);
		// Each toggle is saved to preferences at once and updates the remaining count, since the
		// tag takes part of the character limit.
		hashTagSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				SharedPreferences.Editor e = preference.edit();
				e.putBoolean(SHARED_PREFERENCE_KEY_HASH_TAG, isChecked);
				e.commit();
				hashTag.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
				updateCommentCount();
			}
		});

		commentEditText = (EditText) findViewById(R.id.photo_comment);
		// Only afterTextChanged does work: the remaining count is recomputed after every edit of
		// the comment.
		commentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence paramCharSequence, final int param1, final int param2, final int param3) {
			}

			@Override
			public void beforeTextChanged(final CharSequence paramCharSequence, final int param1, final int param2, final int param3) {
			}

			@Override
			public void afterTextChanged(final Editable paramEditable) {
				updateCommentCount();
			}
		});

		LinearLayout wifiLayout = (LinearLayout) findViewById(R.id.wifi_status);
		TextView t = (TextView) wifiLayout.findViewById(R.id.setting_list_text);
		t.setText(R.string.text_wifi_status);
		final WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		// A null SSID means no Wi-Fi connection, shown as the disconnected text instead.
		String ssid = WifiController.getSSID(wifiManager);
		if (ssid == null) {
			ssid = getString(R.string.text_wifi_status_disconnected);
		}
		TextView wifiStatus = (TextView) wifiLayout.findViewById(R.id.setting_list_status);
		wifiStatus.setText(ssid);

		setThumbnail();

	}

	/**
	 * Picks the thumbnail source: a given thumbnail file is used as is; otherwise the image's EXIF
	 * thumbnail is cut to a circle; without a usable thumbnail the area is hidden, and with no
	 * image file the screen closes.
	 */
	private void setThumbnail() {
		ImageView image = (ImageView) findViewById(R.id.post_thumb);
		if (thumbFileName != null) {
			Drawable drawble = Drawable.createFromPath(thumbFileName);
			image.setImageDrawable(drawble);
		} else {
			final File file = new File(imageFileName);
			if (file.exists()) {
				ExifReader exif = null;

				try {
					// Either read failure, IO or EXIF, hides the thumbnail area and stops here,
					// leaving the comment field filling the row.
					exif = new ExifReader(file);
				} catch (IOException e1) {
					Log.d("PostActivity", "failed to load thumb.", e1);
					hideThumbnailLayout();
					return;
				} catch (ExifReadException e1) {
					Log.d("PostActivity", "failed to load thumb.", e1);
					hideThumbnailLayout();
					return;
				}

				JpegImageData jpegImageData = exif.getThumbnail();

				if (jpegImageData != null) {
					byte[] dataObject = jpegImageData.getData();
					Bitmap circleThumb = ImageUtility.createCircleThumb(dataObject);
					Drawable thumb = new BitmapDrawable(getResources(), circleThumb);
					image.setImageDrawable(thumb);
					// The circular anti-alias ring is shown only for the EXIF-based circle
					// thumbnail.
					CircleProgressBar antiAlias = (CircleProgressBar) findViewById(R.id.circle_anti_alias);
					antiAlias.setVisibility(View.VISIBLE);
				} else {
					hideThumbnailLayout();
				}
			} else {
				// Without the image file there is nothing to post, so the screen closes and the
				// cancelled result set in onCreate stands, with a general error toast.
				finish();
				Toast.makeText(getApplicationContext(), getString(R.string.general_error_occurred), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * GONE, unlike INVISIBLE, frees the thumbnail's space; the comment area is then sized to a
	 * quarter of the screen width, e.g. 1080 px wide gives 270 px high, with common_padding on the
	 * left and right.
	 */
	private void hideThumbnailLayout() {
		ThumbnailFrameLayout thumb = (ThumbnailFrameLayout) findViewById(R.id.circle_thumb_layout);
		thumb.setVisibility(View.GONE);

		FrameLayout photoCommentLayout = (FrameLayout) findViewById(R.id.photo_comment_layout);

		Point p = new Point();
		((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getSize(p);
		int windowWidth = p.x;
		photoCommentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, windowWidth / 4));

		final float padding = getResources().getDimension(R.dimen.common_padding);

		photoCommentLayout.setPadding((int) padding, 0, (int) padding, 0);
	}

	public static void startView(final Activity activity, final String imageFileName, final String thumbFileName) {

		if (isApplicationForeground(activity)) {
			// In the background the launch is deferred through the shared static start listener,
			// as in the other screens.
			startViewPost(activity, imageFileName, thumbFileName);
		} else {
			onActivityStartListener = new OnActivityStartListener() {
				@Override
				public void onStartActivity() {
					startViewPost(activity, imageFileName, thumbFileName);
				}
			};
		}

	}

	private static void startViewPost(final Activity activity, final String imageFileName, final String thumbFileName) {
		final Intent intent = new Intent(activity, PostActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(EXTRA_NAME_IMAGE_FILE_NAME, imageFileName);
		intent.putExtra(EXTRA_NAME_THUMB_FILE_NAME, thumbFileName);

		// The result comes back to the launching activity under REQUEST_CODE_POST.
		activity.startActivityForResult(intent, REQUEST_CODE_POST);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu_post, menu);

		MenuItem menuItem = menu.findItem(R.id.post_button);
		View v = menuItem.getActionView();
		// The post button lives in the action view of the menu item, so it only exists after the
		// menu is created; the updateCommentCount call below then sets its initial enabled state.
		btnPost = (Button) v.findViewById(R.id.btn_post);
		btnPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// A fresh intent carries the result; the privacy value defaults to public when the
				// dialog was never used.
				Intent intent = new Intent();
				intent.putExtra(EXTRA_NAME_IMAGE_FILE_NAME, imageFileName);
				intent.putExtra(EXTRA_NAME_NOTE, commentEditText.getText().toString());

				intent.putExtra(EXTRA_NAME_HASH_TAG, hashTagSwitch.isChecked());
				intent.putExtra(EXTRA_NAME_PRIVACY, getSharedPreferences("RICOH_THETA", MODE_PRIVATE).getString("privacy_choice", PRIVACY_PUBLIC));

				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		updateCommentCount();

		return true;
	}

	@Override
	protected void processAfterNetworkSwitching() {
	}

	/**
	 * Remaining = 256 minus the comment length, minus the separator (1 character) and tag text
	 * when the switch is on; e.g. 240 typed characters with a 10-character tag leave 256 - 240 -
	 * 11 = 5.
	 */
	private void updateCommentCount() {
		TextView textCount = (TextView) findViewById(R.id.text_count);
		int inputedLength = commentEditText.length();
		int inputableLength = MAX_LENGTH_COMMENT - inputedLength;
		if (hashTagSwitch.isChecked()) {
			String hashTag = getString(R.string.text_hash_tag);
			inputableLength -= ((NOTE_SEPARATOR).length() + hashTag.length());
		}

		textCount.setText(String.valueOf(inputableLength));
		// Below zero the count turns red and posting is disabled; at exactly zero posting is still
		// allowed.
		if (inputableLength < 0) {
			textCount.setTextColor(Color.RED);
			btnPost.setEnabled(false);
		} else {
            textCount.setTextColor(getResources().getColor(R.color.text));
			btnPost.setEnabled(true);
		}
	}

	private void onSettingPrivacyDialogClicked() {
	}

	private void updateSettingPrivacy() {
	}

	/**
	 * Single-choice dialog for the post privacy, public or unlisted, stored under the
	 * privacy_choice preference.
	 */
	public static class SettingPrivacyDialog extends ThetaDialogFragment {

		private static final int PRIVACY_PUBLIC_INDEX = 0;
		private static final int PRIVACY_UNLISTED_INDEX = 1;
		private PostActivity postActivity;

		@Override
		public void onAttach(final Activity activity) {
			super.onAttach(activity);
			// The host must be a PostActivity; the cast fails for any other activity, and the
			// reference is used to report the choice back.
			postActivity = (PostActivity) activity;
		}

		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState) {
			final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("RICOH_THETA", MODE_PRIVATE);
			final SharedPreferences.Editor editor = sharedPreferences.edit();

			// The saved value preselects its row: only an exact unlisted value selects index 1,
			// anything else, including no value, selects public.
			int defaultSettingIndex = 0;
			String privacy = sharedPreferences.getString("privacy_choice", PRIVACY_PUBLIC);
			if (PRIVACY_UNLISTED.equals(privacy)) {
				defaultSettingIndex = PRIVACY_UNLISTED_INDEX;
			}

			String[] selectArray = {

					getString(R.string.text_privacy_public),
					getString(R.string.text_privacy_unlisted),

			};

			return new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog)).setIcon(R.drawable.ic_launcher)
					.setTitle(R.string.text_privacy)
					.setSingleChoiceItems(selectArray, defaultSettingIndex, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							// Only index 1 stores unlisted; any other index falls through to
							// public. The choice is committed at once, then the dialog closes and
							// the activity is told.
							switch (which) {
							case PRIVACY_UNLISTED_INDEX:
								editor.putString("privacy_choice", PRIVACY_UNLISTED);
								editor.commit();
								break;
							case PRIVACY_PUBLIC_INDEX:
							default:
								editor.putString("privacy_choice", PRIVACY_PUBLIC);
								editor.commit();
								break;
							}
							dismissAllowingStateLoss();
							postActivity.onSettingPrivacyDialogClicked();
						}
					}).create();
		}

	}

}
