/*
 * Shows a captured spherical photo in the sphere viewer and, when the launch intent carries a
 * photo path, renders an animation from the image in the background. onCreate reads that path,
 * measures the image bounds and hands the output size to createAnimationPhoto, which starts
 * EncodeSurfaceAnimationAsyncTask. The task's callbacks save the output to the gallery, send a
 * tracking event and then either show AnimationDoneDialog or finish the activity. The static
 * startView helpers launch at once when the app is in the foreground; otherwise they park the
 * launch in the shared onActivityStartListener. The field mEncodeSurfaceAnimationAsyncTask is
 * shared by the launch code and the callbacks.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;

import com.welnetec.thetaplus.EncodeSurfaceAnimationAsyncTask;
import com.welnetec.thetaplus.animation.ViewPointGenerator;
import cn.galvitro.R;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.entity.StorageLocation;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.util.FileUtil;
import com.galvitro.util.FirebaseTracking;
import com.galvitro.util.StorageLocationUtil;
import com.galvitro.view.dialog.ThetaDialogFragment;
import com.galvitro.view.sphere.ScreenHelper;

import java.io.File;
import java.io.FileInputStream;

import timber.log.Timber;

public class CameraSphereViewActivity extends SphereViewBaseActivity {

    /**
     * Route string returned by getRedirectDestinationAfterLogin so a login flow can come back to
     * this screen.
     */
    public static final String ACTIVITY_PATH = "sphere/cameraview";

    /**
     * Destination of the animation output, read from the launch intent; when it is null, onCreate
     * starts no animation.
     */
    private String pictureFilePath;
    /**
     * Set in createAnimationPhoto and cleared by onCancel and onError; onComplete checks it so a
     * dropped or cancelled task does nothing on completion.
     */
    private EncodeSurfaceAnimationAsyncTask mEncodeSurfaceAnimationAsyncTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_no_menu_sphereview);

        Intent data = getIntent();

        // Same extra key that startViewSphereViewActivity writes;
        // startViewSphereViewActivityForResult never sets it, so that launch only views the photo.
        pictureFilePath = data.getStringExtra("SHARED_PREFERENCE_KEY_ANIMATION_PHOTO_PATH");

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_sphere);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // The custom logo layout replaces the title, which the next two calls hide and show
        // respectively.
        actionBar.setCustomView(R.layout.sphereview_logo);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        if (pictureFilePath != null) {
            // try-with-resources closes the stream on every path, including a failed decode or an
            // exception thrown below.
            try (FileInputStream inputStream = new FileInputStream(pictureFilePath)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds only the header is read into outWidth and outHeight, and
                // no pixel memory is allocated.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, options);
                int width = 1200;
                // Integer math, for example outWidth 4000 and outHeight 2000 give 1200 * 4000 /
                // 2000 = 2400. An outHeight of 0 throws ArithmeticException, which the catch below
                // logs, so no animation starts.
                int height = width * options.outWidth / options.outHeight;
                // imageFilePath comes from the base class and is the source image; pictureFilePath
                // is where the animation is written.
                createAnimationPhoto(imageFilePath, pictureFilePath, width, height);
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        btnHeaderVR = (ImageButton) findViewById(R.id.btn_vr_up);
        // The VR button is wired only when the head-tracking sensor exists. Otherwise it is hidden
        // and the field is nulled, so the ScreenHelper calls below receive null for it.
        if (headTrackingManager.hasRequiredSensor()) {
            btnHeaderVR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChangeViewDialog dialog = new ChangeViewDialog();
                    dialog.showAllowingStateLoss(getFragmentManager());
                }
            });
            btnHeaderVR.setVisibility(View.INVISIBLE);
        } else {
            btnHeaderVR.setVisibility(View.GONE);
            btnHeaderVR = null;
        }
        // The post-status area is hidden in this viewer on every start.
        postStatusArea.setVisibility(View.INVISIBLE);
    }

    /**
     * Left empty so that no hint is shown in this viewer.
     */
    @Override
    protected void showHintView() {

    }

    /**
     * Launch CameraSphereViewActivity
     *
     * @param activity  Launch Activity
     * @param imageFileName filename to be displayed
     * @param currentPhotoPath current photo path
     */
    public static void startView(final Activity activity, final String imageFileName, final String currentPhotoPath) {
        // The static listener holds only one pending launch, so a second background call replaces
        // the first before it runs.
        if (isApplicationForeground(activity)) {
            startViewSphereViewActivity(activity, imageFileName, currentPhotoPath);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startViewSphereViewActivity(activity, imageFileName, currentPhotoPath);
                }
            };
        }
    }

    private static void startViewSphereViewActivity(Activity activity, String imageFileName, String currentPhotoPath) {
        Intent intent = new Intent(activity, CameraSphereViewActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("SPHERE_IMAGE_FILENAME", imageFileName);
        // The animation path is added only when present, so onCreate sees null and skips encoding
        // otherwise.
        if (currentPhotoPath != null) {
            intent.putExtra("SHARED_PREFERENCE_KEY_ANIMATION_PHOTO_PATH", currentPhotoPath);
        }
        activity.startActivity(intent);
    }

    /**
     * Launch CameraSphereViewActivity for a result
     *
     * @param activity Launch Activity
     * @param imageFileName File name
     * @param requestCode Request code
     */
    public static void startViewForResult(final Activity activity, final String imageFileName, final int requestCode) {
        if (isApplicationForeground(activity)) {
            startViewSphereViewActivityForResult(activity, imageFileName, requestCode);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startViewSphereViewActivityForResult(activity, imageFileName, requestCode);
                }
            };
        }
    }

    private static void startViewSphereViewActivityForResult(Activity activity, String imageFileName, int requestCode) {
        Intent intent = new Intent(activity, CameraSphereViewActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("SPHERE_IMAGE_FILENAME", imageFileName);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The resolution view is passed only for single-texture rendering with texture reduction; in
     * every other case ScreenHelper gets null.
     */
    protected void initLightsOutMode() {
        ScreenHelper.initScreenMode(this, currentStatus, postStatusArea, btnHeaderVR, glView,
                !renderer.isMultiTexture() && renderer.isTextureReduction() ? resolution : null, animeFadeout);
    }

    @Override
    protected void setLightsOutMode(boolean lightsOut) {
        ScreenHelper.setScreenMode(this, currentStatus, postStatusArea, btnHeaderVR, glView,
                !renderer.isMultiTexture() && renderer.isTextureReduction() ? resolution : null, animeFadeout,
                bottomBar, lightsOut, headTrackingManager.isStarted());
    }

    /**
     * Long presses are ignored in this viewer.
     */
    @Override
    void setLongPress(boolean isLongPress) {
    }

    /**
     * Reads srcImageFile and writes the encoded animation to dstImageFile, reporting progress
     * through callBackTask.
     */
    private void createAnimationPhoto(String srcImageFile, final String dstImageFile, final int outputWidth, final int outputHeight) {
        File imageFile = new File(srcImageFile);
        // Indices 0 to 1 and 4 to 5 both carry the output size and indices 2 to 3 are zero; the
        // array is passed as the task's execute parameters.
        Integer[] viewSettings = new Integer[6];
        viewSettings[0] = outputWidth;
        viewSettings[1] = outputHeight;
        viewSettings[2] = 0;
        viewSettings[3] = 0;
        viewSettings[4] = outputWidth;
        viewSettings[5] = outputHeight;

        EncodeSurfaceAnimationAsyncTask.CallBackTask callBackTask =
                new EncodeSurfaceAnimationAsyncTask.CallBackTask() {

                    @Override
                    public void onComplete() {
                        // Exits early if onCancel or onError already cleared the task or if it was
                        // cancelled.
                        if (mEncodeSurfaceAnimationAsyncTask == null || mEncodeSurfaceAnimationAsyncTask.isCancelled()) {
                            return;
                        }

                        FileUtil.saveAnimationImageToGallery(getApplicationContext(), dstImageFile,
                                StorageLocation.getInstance(getApplicationContext()));

                        final CameraFirmVersion directoryEntity = new CameraFirmVersion();
                        // Tracking runs only when a model name is known; the payload is "m:"
                        // followed by the model name from its thirteenth character on.
                        final String modelName = directoryEntity.getModelName();
                        if (modelName != null) {
                            String formatValue = "m:" + modelName.substring(12);
                            Bundle param = new Bundle();
                            param.putString("data", formatValue);
                            FirebaseTracking.track(getApplicationContext(), "take_animation_photo", param);
                        }
                        // Both the OK button and cancelling this dialog finish the activity.
                        AnimationDoneDialog dialog = AnimationDoneDialog.newInstance();
                        dialog.showAllowingStateLoss(getFragmentManager());
                    }

                    @Override
                    public void onCancel() {
                        // Cancels and nulls the task so a late onComplete returns early, still
                        // saves whatever was written to the gallery, then closes the screen.
                        mEncodeSurfaceAnimationAsyncTask.cancel(true);
                        mEncodeSurfaceAnimationAsyncTask = null;
                        FileUtil.saveAnimationImageToGallery(getApplicationContext(), dstImageFile,
                                StorageLocation.getInstance(getApplicationContext()));
                        finish();
                    }

                    @Override
                    public void onError() {
                        // Handled the same way as onCancel: stop, save the output to the gallery,
                        // finish.
                        mEncodeSurfaceAnimationAsyncTask.cancel(true);
                        mEncodeSurfaceAnimationAsyncTask = null;
                        FileUtil.saveAnimationImageToGallery(getApplicationContext(), dstImageFile,
                                StorageLocation.getInstance(getApplicationContext()));
                        finish();
                    }

                    @Override
                    public void onCopyFile(String src, String dst) {
                        // Moves src to dst, using the SD-card setting of the current storage
                        // location, then updates the media index for dst.
                        Context context = getApplicationContext();
                        StorageLocation storageLocation = StorageLocation.getInstance(context);
                        boolean externalSd = StorageLocationUtil.isSaveToSdCard(context, storageLocation);
                        FileUtil.renameFile(src, dst, context, externalSd);
                        FileUtil.updateExternalMedia(context, dst);
                    }
                };

        // Uses preset animation 1 from the shared ViewPointGenerator; the second argument is
        // passed as null.
        mEncodeSurfaceAnimationAsyncTask = new EncodeSurfaceAnimationAsyncTask(this,
                null,
                ViewPointGenerator.sharedInstance(getApplicationContext()).getPresetAnimation(1),
                imageFile,
                dstImageFile,
                callBackTask);

        // THREAD_POOL_EXECUTOR runs the task in parallel instead of on AsyncTask's default serial
        // executor.
        mEncodeSurfaceAnimationAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, viewSettings);
    }

    public static class AnimationDoneDialog extends ThetaDialogFragment {
        public static AnimationDoneDialog newInstance() {
            AnimationDoneDialog fragment = new AnimationDoneDialog();
            // An empty arguments bundle; the dialog reads nothing from it.
            Bundle args = new Bundle();
            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setMessage(R.string.create_animation_photo_done);
            builder.setPositiveButton(R.string.btn_label_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            });
            return builder.create();
        }
        @Override
        public void onCancel(DialogInterface dialog) {
            // Back or an outside touch also finishes the host, matching the OK button.
            getActivity().finish();
        }
    }

    @Override
    protected String getRedirectDestinationAfterLogin() {
        return CameraSphereViewActivity.ACTIVITY_PATH;
    }
}
