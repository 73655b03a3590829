/*
 * Lets the user add a comment to a spherical photo and post it, either by returning the choices to
 * the calling screen or by uploading here. The launcher builds the intent with the image and
 * thumbnail paths; onCreate reads them and onResume shows a thumbnail. Pressing Post either
 * finishes with RESULT_OK and the note, hashtag flag and privacy as extras, or starts
 * AsyncPostTask. That task runs five upload stages in the background and advances a progress
 * dialog one step per stage. It then stores the result in static fields and the application
 * object, or shows a failure dialog. Static fields are shared between the activity, the task and
 * the dialogs, so only one post runs at a time.
 */
package cn.galvitro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.galvitro.R;
import cn.galvitro.ThetaApplication;
import cn.galvitro.api.ThetaApiConnector;
import com.galvitro.api.ThetaApiException;
import com.galvitro.api.entity.CreatePostResult;
import com.galvitro.api.entity.Credentials;
import com.galvitro.api.entity.InitiateSphericalphotoUploadResult;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.sphere.ShareStatus;
import com.galvitro.util.ImageUtility;
import com.galvitro.view.CircleProgressBar;
import com.galvitro.view.dialog.SimpleProgressDialog;
import com.galvitro.view.dialog.ThetaDialogFragment;
import cn.galvitro.view.post.Comment;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.galvitro.thetaexiflibrary.ExifReadException;
import com.galvitro.thetaexiflibrary.ExifReader;
import com.galvitro.thetaexiflibrary.entity.JpegImageData;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;
import com.galvitro.activity.PostUtil;
import com.galvitro.activity.ThetaBaseActivity;

public class PostActivity extends ThetaBaseActivity {

    /**
     * Intent extra keys. The first three carry the launch arguments; the last three carry the
     * result back when the post is made by the caller.
     */
    public static final String EXTRA_NAME_IMAGE_FILE_NAME      = "EXTRA_NAME_IMAGE_FILE_NAME";
    public static final String EXTRA_NAME_THUMB_FILE_NAME      = "EXTRA_NAME_THUMB_FILE_NAME";
    public static final String EXTRA_NAME_POST_IN_POST_SCREEN  = "EXTRA_NAME_POST_IN_POST_SCREEN";
    public static final String EXTRA_NAME_NOTE                 = "note";
    public static final String EXTRA_NAME_HASH_TAG             = "hashTagOn";
    public static final String EXTRA_NAME_PRIVACY              = "privacy";

    public static final String         NOTE_SEPARATOR          = " ";
    public static final String         ACTIVITY_PATH           = "post";
    private static final String        PRIVACY_UNLISTED        = "unlisted";
    private static final String        PRIVACY_PUBLIC          = "public";
    /**
     * Maximum comment length, passed to the Comment view in onCreate.
     */
    private static final int           MAX_LENGTH_COMMENT      = 256;
    /**
     * Static state shared across activity instances and the nested dialogs. postTask is the
     * running upload, which the progress dialog's cancel button reaches. The other fields keep the
     * last successful upload's URIs, note and edit URL until the next one.
     */
    private static       AsyncPostTask postTask               = null;
    private static       ShareStatus     currentStatus           = ShareStatus.ShowSphere;
    private static       String          sphereUri               = null;
    private static       String          thumbnailUri            = null;
    private static       String          note                    = null;
    private static       String          putThetaUrl             = null;
    private static       String          curUploadedFilePath     = "";

    /**
     * Per-instance launch arguments, read from the intent in onCreate.
     */
    private String     imageFileName;
    private String     thumbFileName;
    private String     privacySetting;
    private Button     btnPost;
    private boolean    postInPostScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Ends with a default RESULT_CANCELED result that carries the launch intent. Leaving by
        // back reports a cancel, and only the Post button in caller-posting mode replaces it with
        // RESULT_OK.
        setContentView(R.layout.activity_post);
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Intent intent = getIntent();
        imageFileName = intent.getStringExtra(EXTRA_NAME_IMAGE_FILE_NAME);
        thumbFileName = intent.getStringExtra(EXTRA_NAME_THUMB_FILE_NAME);
        postInPostScreen = intent.getBooleanExtra(EXTRA_NAME_POST_IN_POST_SCREEN, false);
        setResult(RESULT_CANCELED, intent);

        Comment comment = (Comment) findViewById(R.id.comment);
        // The Comment view enforces the 256-character limit itself.
        comment.setMaxLengthComment(MAX_LENGTH_COMMENT);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The preferences handle is read here but not used further in this method. The wifi status
        // view is redrawn and the thumbnail reloaded on every resume.
        SharedPreferences preferences = getSharedPreferences("RICOH_THETA", Activity.MODE_PRIVATE);
        findViewById(R.id.wifi_status).invalidate();

        setThumbnail();
    }

    /**
     * Picks the thumbnail source. An explicit thumbnail path is decoded straight into a Drawable.
     * Otherwise the EXIF thumbnail embedded in the image file is read and drawn as a circle. If
     * the image file does not exist, the activity finishes with a generic error toast.
     */
    private void setThumbnail() {
        ImageView post_thumb = (ImageView) this.findViewById(R.id.post_thumb);
        if(thumbFileName != null) {
            Drawable d = Drawable.createFromPath(thumbFileName);
            post_thumb.setImageDrawable(d);
        } else {
            File thumbFile = new File(imageFileName);
            if(thumbFile.exists()) {
                ExifReader exifreader;
                try {
                    // Both read failures are handled the same way: log, clear the Comment
                    // thumbnail and stop, leaving post_thumb unchanged.
                    exifreader = new ExifReader(thumbFile);
                } catch(IOException e) {
                    Timber.e(e, "failed to load thumb.");
                    ((Comment) findViewById(R.id.comment)).setThumbnail(null);
                    return;
                } catch(ExifReadException e) {
                    Timber.e(e, "failed to load thumb.");
                    ((Comment) findViewById(R.id.comment)).setThumbnail(null);
                    return;
                }

                JpegImageData jpegImageData = exifreader.getThumbnail();

                if(jpegImageData != null) {
                    // Only the EXIF-thumbnail path shows the circular progress bar.
                    Bitmap bmp = ImageUtility.createCircleThumb(jpegImageData.getData());
                    post_thumb.setImageDrawable(new BitmapDrawable(getResources(), bmp));
                    CircleProgressBar circleBar = (CircleProgressBar) findViewById(R.id.circle_anti_alias);
                    circleBar.setVisibility(View.VISIBLE);
                } else {
                    ((Comment) findViewById(R.id.comment)).setThumbnail(null);
                }
            } else {
                // finish() only schedules the close, so the toast is still shown afterwards using
                // the application context.
                finish();
                Toast.makeText(getApplicationContext(), getString(R.string.general_error_occurred),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Single-choice dialog for post privacy. The choice is stored under "privacy_choice" in the
     * shared preferences file, and both Post paths read it from there.
     */
    public static class SettingPrivacyDialog extends ThetaDialogFragment {

        private static final int PRIVACY_PUBLIC_INDEX = 0;
        private static final int PRIVACY_UNLISTED_INDEX = 1;
        private PostActivity postActivity;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // Keeps the host so the click handler can call back into it. This requires the host to
            // be a PostActivity, or the cast throws.
            postActivity = (PostActivity) activity;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            SharedPreferences preferences = getActivity().getSharedPreferences("RICOH_THETA", Activity.MODE_PRIVATE);
            final SharedPreferences.Editor editor = preferences.edit();

            // Pre-selects the stored choice. Anything other than the unlisted value, including a
            // missing key, shows Public selected.
            int selected = PRIVACY_PUBLIC_INDEX;
            String privacy = preferences.getString("privacy_choice", PRIVACY_PUBLIC);
            if (PRIVACY_UNLISTED.equals(privacy)) {
                selected = PRIVACY_UNLISTED_INDEX;
            }

            String[] privacyItems = {
                    getString(R.string.text_privacy_public),
                    getString(R.string.text_privacy_unlisted)
            };

            return new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog))
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(R.string.text_privacy)
                    .setSingleChoiceItems(privacyItems, selected, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case PRIVACY_PUBLIC_INDEX:
                                // Index 0 and any unexpected index store public; only index 1
                                // stores unlisted. commit() writes synchronously, so the value is
                                // in place before the dialog is dismissed.
                                default:
                                    editor.putString("privacy_choice", PRIVACY_PUBLIC);
                                    editor.commit();
                                    break;

                                case PRIVACY_UNLISTED_INDEX:
                                    editor.putString("privacy_choice", PRIVACY_UNLISTED);
                                    editor.commit();
                                    break;
                            }
                            // Dismissing with state loss allowed avoids an exception if the click
                            // arrives after the activity saved its state.
                            dismissAllowingStateLoss();
                            postActivity.onSettingPrivacyDialogClicked();
                        }
                    })
                    .create();
        }
    }

    /**
     * Launches at once when the app is in the foreground. Otherwise it stores a listener in
     * onActivityStartListener, and that listener performs the same launch when it is invoked.
     */
    public static void startView(final Activity activity, final String imageFileName, final String thumbFileName, final boolean postInPostScreen) {
        if (isApplicationForeground(activity)) {
            startViewPost(activity, imageFileName, thumbFileName, postInPostScreen);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startViewPost(activity, imageFileName, thumbFileName, postInPostScreen);
                }
            };
        }
    }

    private static void startViewPost(Activity activity, String imageFileName, String thumbFileName, boolean postInPostScreen) {
        // SINGLE_TOP with CLEAR_TOP reuses an existing PostActivity and drops the activities above
        // it rather than stacking a second copy. The result returns to the caller under
        // REQUEST_CODE_POST.
        Intent intent = new Intent(activity, PostActivity.class);;
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(PostActivity.EXTRA_NAME_IMAGE_FILE_NAME, imageFileName);
        intent.putExtra(PostActivity.EXTRA_NAME_THUMB_FILE_NAME, thumbFileName);
        intent.putExtra(PostActivity.EXTRA_NAME_POST_IN_POST_SCREEN, postInPostScreen);
        activity.startActivityForResult(intent, REQUEST_CODE_POST);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        final Comment comment = (Comment) findViewById(R.id.comment);

        // The Post button is wired here, so its listener is attached each time the options menu is
        // created, including after invalidateOptionsMenu in onPostExecute.
        btnPost = (Button) findViewById(R.id.btn_post);
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String note = comment.getText();
                boolean hashTagOn = comment.isHashTagSwitchChecked();
                if (postInPostScreen) {
                    // In post-here mode the privacy is read from preferences at click time and
                    // passed to the task. The task's constructor also registers itself in
                    // postTask.
                    privacySetting = getSharedPreferences("RICOH_THETA", Activity.MODE_PRIVATE).getString("privacy_choice", PRIVACY_PUBLIC);
                    postTask = new AsyncPostTask(imageFileName, note, privacySetting, hashTagOn, PostActivity.this);
                    postTask.execute();
                } else {
                    // In caller-posting mode nothing is uploaded. The raw note, without the
                    // default text or hashtag added, goes back to the caller with the privacy
                    // string.
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_NAME_IMAGE_FILE_NAME, imageFileName);
                    intent.putExtra(EXTRA_NAME_NOTE, note);
                    intent.putExtra(EXTRA_NAME_HASH_TAG, hashTagOn);
                    intent.putExtra(EXTRA_NAME_PRIVACY, getSharedPreferences("RICOH_THETA", Activity.MODE_PRIVATE).getString("privacy_choice", PRIVACY_PUBLIC));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        comment.setOnCommentCountChangeListener(new Comment.OnCommentCountChangeListener() {
            @Override
            public void onCommentCountChange(int count) {
                // Runs on every comment length change reported by the Comment view.
                btnPost.setEnabled(count >= 0);
            }
        });

        return true;
    }

    private void updateSettingPrivacy() {
    }

    private void onSettingPrivacyDialogClicked() {
    }

    /**
     * Uploads the image and its metadata, completes the upload and creates the post. It records
     * the failing step's status and error code where the exception carries them. postActivity and
     * postResult are static, so the latest task and its result are visible to the static dialog
     * classes below.
     */
    protected static class AsyncPostTask extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Progress units per stage; the dialog's maximum is five times this value.
         */
        private static final int PROGRESS_RATIO = 1;

        private static PostActivity postActivity = null;
        private static CreatePostResult postResult  = null;
        private        String           imageFileName;
        private        String           note;
        private        String           privacy;
        private        int              statusCode;
        private        boolean          hashTagOn;
        private        boolean          willPostTwitter;
        private        boolean          willPostFacebook;
        private        boolean          isTwitterPostFailed;
        private        boolean          isFacebookPostFailed;
        private        boolean          localHashTagOn;
        private        PostingDialog    postingDialog;
        /**
         * Created up front so the cancel path can show it without allocation and onCancelled can
         * dismiss it.
         */
        private SimpleProgressDialog cancellingDialog = new SimpleProgressDialog();
        private String                  errorCode;

        protected AsyncPostTask(String imageFileName,
                                String note,
                                String privacy,
                                boolean hashTagOn,
                                PostActivity postActivity) {
            this.imageFileName = imageFileName;
            this.note = note;
            this.privacy = privacy;
            this.hashTagOn = hashTagOn;

            // Assigns the static field, so a new task replaces the activity reference used by any
            // earlier one.
            this.postActivity = postActivity;
            PostActivity.postTask = this;
        }

        protected void showSimpleProgressDialog() {
            cancellingDialog.show(postActivity.getFragmentManager(), "SimpleProgressDialog");
        }

        @Override
        protected void onPreExecute() {
            // one step per upload stage
            postingDialog = PostingDialog.newInstance(5 * PROGRESS_RATIO);
            postingDialog.showAllowingStateLoss(postActivity.getFragmentManager());
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Cancellation is checked between stages. A cancel(true) request makes the task return
            // false early, and AsyncTask then calls onCancelled instead of onPostExecute.
            if (isCancelled()) {
                return false;
            }
            InitiateSphericalphotoUploadResult res;
            try {
                res = ThetaApiConnector.initiateSphericalphotoUpload();

            } catch(ThetaApiException e){
                // occurred error , update error Status and Errorcode
                statusCode = e.getStatus();
                errorCode = e.getCode();
                //return false + catch exception reason
                Timber.e("error occurred when initiate sphericalphoto upload.");
                Timber.e(e, "%d : %s", statusCode, errorCode);
                return false;
            }
            // update dialog progress
            publishProgress(PROGRESS_RATIO);
            if (isCancelled()) {
                return false;
            }
            // One credentials object serves the rest of the sequence. The image and metadata
            // uploads share the session date but use different session tokens and content types.
            Credentials credentials = res.getCredentials();
            try {
                ThetaApiConnector.upload(imageFileName,
                        credentials.getSessionDate(), credentials.getSessionToken(),
                        res.getEquirectangular().getUri(),
                        credentials.getContentType());
            } catch (AmazonServiceException ase) {
                statusCode = ase.getStatusCode();
                errorCode = ase.getErrorCode();
                Timber.e("error occurred when put image.");
                Timber.e(ase, "%d : %s", statusCode, errorCode);
                return false;
            } catch (AmazonClientException ace) {
                Timber.e(ace, "error occurred when put image.");
                return false;
            }
            publishProgress(PROGRESS_RATIO);

            try {
                File metaFile;

                Timber.d("metadata uri : %s", res.getMetadata().getUri());
                // The metadata is written to a private file first because upload takes a file
                // path; a failure while creating it surfaces as the IOException below.
                metaFile = PostUtil.createPrivateFile(postActivity, PostUtil.generateMetadata());
                ThetaApiConnector.upload(metaFile.getPath(),
                        credentials.getSessionDate(), credentials.getMetadataSessionToken(),
                        res.getMetadata().getUri(),
                        credentials.getMetadataContentType());
            } catch (AmazonServiceException ase) {
                // occurred error , update error Status and Errorcode
                statusCode = ase.getStatusCode();
                errorCode = ase.getErrorCode();
                //return false + catch exception reason
                Timber.e("error occurred when put metadata.");
                Timber.e(ase, "%d : %s", statusCode, errorCode);
                return false;
            } catch (AmazonClientException ace) {
                Timber.e(ace, "error occurred when put metadata.");
                return false;
            } catch (IOException ie) {
                Timber.e(ie, "error occurred when put metadata.");
                return false;
            }
            publishProgress(PROGRESS_RATIO);
            if (isCancelled()) {
                return false;
            }

            String sphereId;
            try {
                Timber.d("edit : %s", res.getEdit());
                // Finishing the upload returns the sphere id needed by createPost.
                sphereId = ThetaApiConnector.completeSphericalphotoUpload(res.getEdit(), credentials.getSessionToken());
                putThetaUrl = res.getEdit().replaceAll("http://","https://");
                Timber.d("sphereId : %s", sphereId);
            } catch (ThetaApiException e) {
                // occurred error , update error Status and Errorcode
                statusCode = e.getStatus();
                errorCode = e.getCode();
                // return false + catch exception reason
                Timber.e("error occurred when complete sphericalphoto upload.");
                Timber.e(e, "%d : %s", statusCode, errorCode);
                return false;
            }
            publishProgress(PROGRESS_RATIO);
            if (isCancelled()) {
                return false;
            }

            try {
                // Builds the final note. An empty note becomes the default note text; with the
                // hashtag on, a space and the hashtag text are appended. For example "Beach" with
                // the hashtag on becomes "Beach " followed by the hashtag string. The result is
                // written back so onPostExecute uses the same text.
                String note = this.note;
                if (note.equals("")) {
                    note = postActivity.getString(R.string.text_note_default);
                }
                if (hashTagOn) {
                    StringBuilder sb = new StringBuilder();
                    if (!note.isEmpty()) {
                        sb.append(note);
                        sb.append(" ");
                    }
                    sb.append(postActivity.getString(R.string.text_hash_tag));
                    note = sb.toString();
                }
                this.note = note;
                // postResult is static so PostSucceededDialog can read its sphere URI after this
                // task ends.
                postResult = ThetaApiConnector.createPost(null, sphereId, note, privacy, credentials.getSessionToken());
                Timber.d("id : %d", postResult.getId());
                Timber.d("note : %s", postResult.getNote());
                Timber.d("sphere_uri : %s", postResult.getSphereUri());
                Timber.d("thumbnail_uri : %s", postResult.getThumbnailUri());
            } catch (ThetaApiException e) {
                // occurred error , update error Status and Errorcode
                statusCode = e.getStatus();
                errorCode = e.getCode();
                // return false + catch exception reason
                Timber.e("error occurred when create post.");
                Timber.e(e, "%d : %s", statusCode, errorCode);
                return false;
            }
            publishProgress(PROGRESS_RATIO);
            if (isCancelled()) {
                return false;
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the main thread and moves the bar by the published amount, always
            // PROGRESS_RATIO here.
            postingDialog.incrementBy(progress[0]);
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // Copies the final note into the shared static field before the menu is rebuilt.
            postActivity.note = note;
            postActivity.invalidateOptionsMenu();
            // The dialog is dismissed only when it still has a live Dialog, as after recreation
            // the fragment may have none.
            if(postingDialog != null) {
                if(postingDialog.getDialog() != null) {
                    postingDialog.dismissAllowingStateLoss();
                }
            }
            if (isSuccess) {
                // On success the URIs, file path, note and edit URL are kept in this class's
                // statics and in the application object. The share screen is opened with them and
                // the activity then finishes. The activity result stays RESULT_CANCELED on this
                // path.
                sphereUri = postResult.getSphereUri();
                thumbnailUri = postResult.getThumbnailUri();
                curUploadedFilePath = postActivity.imageFileName;

                ShareSDKUtil.showShare(postActivity, sphereUri, thumbnailUri, note, curUploadedFilePath, putThetaUrl);
                currentStatus = ShareStatus.Success;
                ThetaApplication application = ThetaApplication.getInstance();
                application.setCurUploadSphereUri(sphereUri);
                application.setCurUploadThumbnailUri(thumbnailUri);
                application.setCurUploadedFilePath(curUploadedFilePath);
                application.setCurUploadNote(note);
                application.setCurrentStatus(currentStatus);
                application.setCurUploadThetaUrl(putThetaUrl);
                postActivity.finish();
            } else {
                // On failure the activity stays open, so the user can retry with the same comment.
                PostFailedDialog.newInstance().showAllowingStateLoss(postActivity.getFragmentManager());
            }
        }

        @Override
        protected void onCancelled() {
            // Only dismisses the "cancelling" dialog shown by the cancel button; the progress
            // dialog was already dismissed in that click handler.
            if(cancellingDialog != null) {
                if(cancellingDialog.getDialog() != null) {
                    cancellingDialog.dismissAllowingStateLoss();
                }
            }
            isTwitterPostFailed = false;

        }

        /**
         * Simple error message whose Close button only dismisses the dialog.
         */
        public static class PostFailedDialog extends ThetaDialogFragment {

            public static PostActivity.AsyncPostTask.PostFailedDialog newInstance() {
                PostActivity.AsyncPostTask.PostFailedDialog f = new PostActivity.AsyncPostTask.PostFailedDialog();
                Bundle args = new Bundle();
                // An empty arguments bundle; the dialog needs no parameters.
                f.setArguments(args);

                return f;
            }

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));

                builder.setMessage(R.string.text_failed_to_post);
                builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismissAllowingStateLoss();
                    }
                });

                return builder.create();
            }
        }

        /**
         * Offers to open the posted sphere. Both buttons finish the activity, and the positive one
         * needs the static postResult from a successful task.
         */
        public static class PostSucceededDialog extends ThetaDialogFragment {
            public static PostActivity.AsyncPostTask.PostSucceededDialog newInstance() {
                PostActivity.AsyncPostTask.PostSucceededDialog f = new PostActivity.AsyncPostTask.PostSucceededDialog();
                Bundle args = new Bundle();
                f.setArguments(args);

                return f;
            }

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));

                builder.setMessage(R.string.text_post_complete);
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Opens the sphere URI with any app that handles ACTION_VIEW for it, then
                        // closes the post screen.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(postResult.getSphereUri()));
                        postActivity.startActivity(intent);
                        postActivity.finish();
                    }
                });
                builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismissAllowingStateLoss();
                        postActivity.finish();
                    }
                });

                return builder.create();
            }
        }

        /**
         * Non-cancelable progress dialog for the upload. Its Cancel button cancels the shared
         * postTask.
         */
        public static class PostingDialog extends ThetaDialogFragment {

            private static final String KEY_PROGRESS_MAX     = "KEY_PROGRESS_MAX";
            private static final String KEY_CURRENT_PROGRESS = "KEY_CURRENT_PROGRESS";

            /**
             * The maximum is held in a static field, not in the arguments bundle, so newInstance
             * must run before the dialog is created. After recreation the saved maximum and
             * progress are used instead.
             */
            private static int         maxProgress;
            private        ProgressBar progress;

            public static PostActivity.AsyncPostTask.PostingDialog newInstance(int maxProgress) {
                PostActivity.AsyncPostTask.PostingDialog f = new PostActivity.AsyncPostTask.PostingDialog();
                PostActivity.AsyncPostTask.PostingDialog.maxProgress = maxProgress;
                Bundle args = new Bundle();
                f.setArguments(args);

                return f;
            }

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));

                builder.setMessage(R.string.posting_image);
                progress = (ProgressBar) inflater.inflate(R.layout.dialog_posting_on_post_screen, null);
                // Restores the saved max and progress on recreation, so the bar resumes at, say, 3
                // of 5 rather than 0.
                if (savedInstanceState != null) {
                    progress.setMax(savedInstanceState.getInt(KEY_PROGRESS_MAX));
                    progress.setProgress(savedInstanceState.getInt(KEY_CURRENT_PROGRESS));
                } else {
                    progress.setMax(maxProgress);
                }
                // Not cancelable by back or outside touch; the Cancel button is the way out.
                setCancelable(false);
                builder.setView(progress);
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Acts only while the task is RUNNING: it shows the cancelling dialog,
                        // removes this one, then cancels with interruption. A press after the task
                        // finished does nothing.
                        if (AsyncTask.Status.RUNNING == postTask.getStatus()) {
                            postTask.showSimpleProgressDialog();
                            PostActivity.AsyncPostTask.PostingDialog.this.dismissAllowingStateLoss();
                            postTask.cancel(true);
                        }
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false);

                return alertDialog;
            }

            /**
             * Needs onCreateDialog to have run first, since progress is set there.
             */
            private void incrementBy(int len) {
                progress.incrementProgressBy(len);
            }

            @Override
            public void onSaveInstanceState(Bundle outState) {
                super.onSaveInstanceState(outState);
                // Saves max and current progress for the restore branch in onCreateDialog.
                outState.putInt(KEY_PROGRESS_MAX, progress.getMax());
                outState.putInt(KEY_CURRENT_PROGRESS, progress.getProgress());
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                super.onCancel(dialog);
                // If the dialog is cancelled, the running task is cancelled too, through the
                // shared static reference.
                postTask.cancel(true);
            }
        }
    }
}
