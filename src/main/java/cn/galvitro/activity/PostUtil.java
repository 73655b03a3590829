/*
 * Drives sharing of a sphere image. ShareSettingDialog asks whether to keep the current
 * composition, saves the answer in the static isDesignatedComposition, switches off the camera
 * network and calls startPostActivity. That method prepares the file to send, either composed by
 * the renderer or as a plain private copy, then runs StartPostActivityTask when logged in or
 * startLoginActivity otherwise. StartPostActivityTask reads the same static flag to decide whether
 * to build a thumbnail before calling PostActivity.startView. SNSPostFailureDialog reports errors,
 * and createPrivateFile writes text such as generateMetadata output to a private file.
 */
package cn.galvitro.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import cn.galvitro.R;
import cn.galvitro.eventlistener.OnCreateThumbBitmapListener;
import cn.galvitro.impl.ThumbnailMakerInterface;
import cn.galvitro.util.NetworkSwitcher;
import cn.galvitro.view.dialog.ThetaDialogFragment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Sharing processing tool.<br>
 * Tool for performing sharing processing including display of dialog
 */
public class PostUtil {

  /**
   * Encoding used by createPrivateFile when writing metadata text.
   */
  private static final String CHARSET_UTF8 = "UTF-8";
  public static final String EXTRA_NAME_REDIRECT_TO = "redirectTo";

  public static final String ERROR_NO_AUTHENTICATION = "b2b52c28-1206f231 4ef6906d-2ed74fb5";

  public static final String SPHERE_IMAGE_FILENAME = "SPHERE_IMAGE_FILENAME";

  public static final String ACTIVITY_HOST = "sphere";

  protected static final String REDIRECT_TO_POST = "post";

  /**
   * Fixed private file name, so each createPrivateFile call overwrites the previous metadata.
   */
  private static final String METADATA_FILENAME = "metadata.txt";

  private static final int TWITTER_CHARACTER_LIMIT = 140;

  /**
   * Static and shared by all callers; startPostActivity sets it to the path of the source image,
   * not of the copy that is sent.
   */
  public static String curUploadingFileName = "";

  private ThetaBaseActivity thetaBaseActivity;
  private String redirectDestinationAfterLogin;
  /**
   * Passed on to StartPostActivityTask and then to PostActivity.startView; fixed at construction.
   */
  private final boolean postInPostScreen;

  public PostUtil(ThetaBaseActivity activity, String redirectDestinationAfterLogin,
                  boolean postInPostScreen) {
    this.thetaBaseActivity = activity;
    this.redirectDestinationAfterLogin = redirectDestinationAfterLogin;
    this.postInPostScreen = postInPostScreen;
  }

  public boolean getPostInPostScreen() {
    return this.postInPostScreen;
  }

  public String getRedirectDestinationAfterLogin() {
    return this.redirectDestinationAfterLogin;
  }

  /**
   * Written by the dialog choice and read later by StartPostActivityTask, so it holds the most
   * recent choice across all instances; false until a choice is made.
   */
  private static boolean isDesignatedComposition = false;

  /**
   * Shared setting dialog.
   */
  public static class ShareSettingDialog extends ThetaDialogFragment {

    /**
     * Inputs live in static fields rather than the argument Bundle, so every instance sees the
     * values from the latest newInstance call, and newInstance must run before the dialog is
     * shown.
     */
    private static ThetaBaseActivity thetaBaseActivity;
    private static ThumbnailMakerInterface renderer;
    private static File file;
    private static boolean postInPostScreen;
    private static String redirectDestinationAfterLogin;

    public ShareSettingDialog() {

    }

    /**
     * The fromThetaS argument is stored as postInPostScreen.
     */
    public static ShareSettingDialog newInstance(final ThetaBaseActivity thetaBaseActivity,
                                                 ThumbnailMakerInterface renderer, File file,
                                                 boolean fromThetaS, String redirectDestinationAfterLogin) {
      ShareSettingDialog fragment = new ShareSettingDialog();
      ShareSettingDialog.renderer = renderer;
      ShareSettingDialog.file = file;
      ShareSettingDialog.thetaBaseActivity = thetaBaseActivity;
      ShareSettingDialog.postInPostScreen = fromThetaS;
      ShareSettingDialog.redirectDestinationAfterLogin = redirectDestinationAfterLogin;

      Bundle args = new Bundle();
      fragment.setArguments(args);
      return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      final ContextThemeWrapper contextThemeWrapper =
          new ContextThemeWrapper(getActivity(), R.style.ThetaDialog);
      AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
      // Item 0 keeps the current composition and item 1 uses none; onClick maps the index onto
      // isDesignatedComposition.
      final String[] compositionPolicy = new String[2];
      compositionPolicy[0] = getString(R.string.text_share_current_composition);
      compositionPolicy[1] = getString(R.string.text_share_no_setting_composition);
      builder.setIcon(R.mipmap.ic_launcher)
        .setTitle(R.string.text_share_composition_setting)
        .setItems(compositionPolicy, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The activity is taken before dismissAllowingStateLoss, which dismisses without
            // throwing even after state was saved.
            ThetaBaseActivity activity = (ThetaBaseActivity) getActivity();
            dismissAllowingStateLoss();
            switch (which) {
              case 0:
                isDesignatedComposition = true;
                break;
              case 1:
                isDesignatedComposition = false;
                break;
            }
            // The post starts only from onSuccess, after the network has moved off the camera
            // connection, using the static inputs set by newInstance.
            activity.switchNetworkToGeneralNetworkIfConnectedOsc(
                new NetworkSwitcher.SimpleListener() {
                  @Override
                  public void onSuccess() {
                    try {
                      startPostActivity(isDesignatedComposition, activity,
                          renderer, file, postInPostScreen, redirectDestinationAfterLogin);
                    } catch (IOException e) {
                      Timber.e(e, "failed:startPostActivity");
                    }
                  }
                });
          }
        });
      return builder.create();
    }
  }

  /**
   * Dialog when a failure occurs.
   */
  public static class SNSPostFailureDialog extends ThetaDialogFragment {
    /**
     * The label id is also kept in the arguments so a fragment recreated through the empty
     * constructor can read it back in onCreateDialog.
     */
    private static final String ARG_MESSAGE_LABEL_ID = "messageLabelId";
    private int messageLabelId;

    public SNSPostFailureDialog() {

    }

    public SNSPostFailureDialog(int messageLabelId) {
      this.messageLabelId = messageLabelId;
      Bundle args = new Bundle();
      args.putInt(ARG_MESSAGE_LABEL_ID, messageLabelId);
      setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
      final ContextThemeWrapper contextThemeWrapper =
          new ContextThemeWrapper(getActivity(), R.style.ThetaDialog);
      final AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
      // Without arguments messageLabelId keeps the constructor value, or 0 after the empty
      // constructor.
      if (getArguments() != null && getArguments().containsKey(ARG_MESSAGE_LABEL_ID)) {
        messageLabelId = getArguments().getInt(ARG_MESSAGE_LABEL_ID);
      }
      builder.setTitle(R.string.error).setMessage(messageLabelId);
      builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
        /**
         * Called when the close button is clicked.<br>
         * Nothing by default
         */
        @Override
        public void onClick(final DialogInterface dialog, final int which) {}
      });
      final AlertDialog dialog = builder.create();
      // Neither an outside touch nor the back key closes the dialog; only the close button does.
      dialog.setCanceledOnTouchOutside(false);
      setCancelable(false);
      return dialog;
    }
  }

  /**
   * Start Post Activity.
   */
  private static void startPostActivity(boolean isDesignatedComposition,
                                         ThetaBaseActivity thetaBaseActivity,
                                         ThumbnailMakerInterface renderer,
                                         File file, boolean postInPostScreen,
                                         String redirectDestinationAfterLogin) throws IOException {
    // Any IOException raised inside, while copying or composing, ends in a single error toast
    // inside this method.
    try {
      File fileForTranffer = null;
      // A designated composition lets the renderer produce the file; otherwise the source is
      // copied unchanged.
      if (isDesignatedComposition) {
        fileForTranffer =
            renderer.designateComposition(thetaBaseActivity, renderer.getSight(), file);

      } else {
        InputStream is = null;
        OutputStream os = null;

        // Copies in 4096-byte chunks into a fixed private file, overwriting the copy from any
        // earlier share.
        try {
          is = new BufferedInputStream(new FileInputStream(file));
          os = new BufferedOutputStream(thetaBaseActivity
              .openFileOutput("notDesignatedCompositionfile.jpg", Context.MODE_PRIVATE));
          byte[] buf = new byte[4096];
          int len;
          for (; (len = is.read(buf)) != -1;) {
            os.write(buf, 0, len);
          }
        } finally {
          // Each stream is closed in its own try, so a failure closing one still closes the other.
          if (is != null) {
            try {
              is.close();
            } catch (IOException e) {
              Timber.e(e, "failed to close InputStream");
            }
          }
          if (os != null) {
            try {
              os.close();
            } catch (IOException e) {
              Timber.e(e, "failed to close outStream");
            }
          }
        }
        fileForTranffer = thetaBaseActivity.getFileStreamPath("notDesignatedCompositionfile.jpg");

        // A null path is turned into an IOException so the catch below ends the attempt.
        if (fileForTranffer == null) {
          Toast.makeText(thetaBaseActivity.getApplicationContext(),
              thetaBaseActivity.getString(R.string.general_error_occurred), Toast.LENGTH_LONG)
              .show();
          throw new IOException();
        }
      }

      curUploadingFileName = file.getAbsolutePath();

      // Logged-in users go straight to the post task; others are sent to login with the prepared
      // file.
      if (thetaBaseActivity.isLoggedIn()) {
        new StartPostActivityTask(fileForTranffer, renderer, thetaBaseActivity, postInPostScreen)
            .execute();
      } else {
        startLoginActivity(thetaBaseActivity, fileForTranffer, redirectDestinationAfterLogin);
      }

    } catch (IOException e) {
      Toast.makeText(thetaBaseActivity.getApplicationContext(), R.string.general_error_occurred,
          Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Start Login Activity.
   */
  protected static void startLoginActivity(ThetaBaseActivity thetaBaseActivity, File file,
                                           String redirectDestinationAfterLogin) {

    // Collects the redirect target and the image path, both as a map and as a URL built from the
    // activity scheme and the destination.
    Map<String, String> param = new HashMap<>();
    param.put(PostUtil.EXTRA_NAME_REDIRECT_TO, PostUtil.REDIRECT_TO_POST);
    param.put(PostUtil.SPHERE_IMAGE_FILENAME, file.getAbsolutePath());

    String URL = thetaBaseActivity.getScheme() + "://"
        + redirectDestinationAfterLogin
        + "?SPHERE_IMAGE_FILENAME=" + file.getAbsolutePath();
  }

  /**
   * Task that starts PostActivity
   */
  public static class StartPostActivityTask extends AsyncTask<Void, Void, Void> {

    /**
     * Thumbnail JPEG quality, the maximum 100.
     */
    private static final int THUMB_JPEG_QUALITY = 100;
    private File file;
    private ThumbnailMakerInterface renderer;
    private ThetaBaseActivity thetaBaseActivity;
    private boolean postInPostScreen;

    /**
     * Constructor
     *
     * @param file Post target image file
     */
    public StartPostActivityTask(File file, ThumbnailMakerInterface renderer,
                                 ThetaBaseActivity thetaBaseActivity, boolean postInPostScreen) {
      super();
      this.file = file;
      this.renderer = renderer;
      this.thetaBaseActivity = thetaBaseActivity;
      this.postInPostScreen = postInPostScreen;
    }

    /**
     * Without a designated composition the post screen opens at once with no thumbnail; otherwise
     * it opens from the renderer's thumbnail callback.
     */
    @Override
    protected Void doInBackground(Void... params) {
      if (!isDesignatedComposition) {
        PostActivity.startView(thetaBaseActivity, file.getAbsolutePath(), null, postInPostScreen);
        return null;
      }

      OnCreateThumbBitmapListener onBitmapGetListener = new OnCreateThumbBitmapListener() {

        @Override
        public void onCreate(Bitmap thumbBmp) {
          // The thumbnail goes to a fixed private file; if it cannot be opened tmpFileName stays
          // null and the post screen opens without a thumbnail.
          FileOutputStream fos = null;
          String tmpFileName = null;
          try {
            fos = thetaBaseActivity.openFileOutput("tempThumbFile.jpg", Context.MODE_PRIVATE);
          } catch (FileNotFoundException e) {
            Timber.e(e, "failed to create thumbnail");
          }
          if (fos != null) {
            thumbBmp.compress(Bitmap.CompressFormat.JPEG, THUMB_JPEG_QUALITY, fos);
            // The bitmap is recycled right after compression, so it must not be used after this
            // point.
            thumbBmp.recycle();
            tmpFileName = thetaBaseActivity.getFileStreamPath("tempThumbFile.jpg").getAbsolutePath();
          }

          // Reached in both cases, so the post screen opens even when the thumbnail was not saved.
          PostActivity.startView(thetaBaseActivity, file.getAbsolutePath(), tmpFileName, postInPostScreen);
        }

      };

      renderer.startCreateThumbForPost(onBitmapGetListener);

      return null;
    }

  }

  /**
   * Create a private file.
   */
  public static File createPrivateFile(ThetaBaseActivity thetaBaseActivity, String content)
      throws IOException {

    // Overwrites metadata.txt in private storage on each call.
    FileOutputStream fileOutputStream =
        thetaBaseActivity.openFileOutput(METADATA_FILENAME, Context.MODE_PRIVATE);
    PrintWriter writer = new PrintWriter(new OutputStreamWriter(fileOutputStream, CHARSET_UTF8));
    writer.append(content);
    // Closing the writer flushes the UTF-8 text and closes the file stream beneath it.
    writer.close();
    return thetaBaseActivity.getFileStreamPath(METADATA_FILENAME);
  }

  /**
   * Create metadata.
   */
  public static String generateMetadata() {
    // Always the empty JSON object, with no fields.
    return "{}";
  }

}
