/*
 * Starts the sharing of an image and builds the text that goes with a post. ShareSettingDialog
 * offers three choices: the designated composition, the file as it is, or (outside China) a
 * Facebook share. The choice is stored in the static flags isDesignatedComposition and
 * isShareFacebook, and after a network switch succeeds, startPostActivity reads them. On the
 * Facebook path it opens FacebookDialog and sends the media-scanned image to the chosen app.
 * Otherwise it prepares an image file and either runs StartPostActivityTask when logged in or
 * starts login with a redirect back to posting. Static helpers build length-limited tweet and
 * Weibo text and write a private metadata file.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import androidx.appcompat.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import cn.galvitro.R;
import cn.galvitro.ThetaApplication;
import com.galvitro.eventlistener.OnCreateThumbBitmapListener;
import com.galvitro.impl.ThumbnailMakerInterface;
import com.galvitro.util.LocalizationUtil;
import com.galvitro.util.NetworkSwitcher;
import com.galvitro.view.IconListAdapter;
import com.galvitro.view.dialog.ThetaDialogFragment;
import com.twitter.twittertext.TwitterTextConfiguration;
import com.twitter.twittertext.TwitterTextParseResults;
import com.twitter.twittertext.TwitterTextParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;
import cn.galvitro.activity.PostActivity;

/**
 * Utility class for posting process.
 * The code related to redirect for social networks login is included in this class.
 */
public class PostUtil {

    public static final String ACTIVITY_HOST = "sphere";

    public static final String ERROR_NO_AUTHENTICATION = "b2b52c28-1206f231 4ef6906d-2ed74fb5";
    /**
     * redirect service name after login
     */
    public static final String EXTRA_NAME_REDIRECT_TO = "redirectTo";

    /**
     * Value stored under EXTRA_NAME_REDIRECT_TO in the extras that startLoginActivity passes to
     * the login screen.
     */
    protected static final String REDIRECT_TO_POST  = "post";

    /**
     * Used twice in startLoginActivity: as an extras key and as the query parameter name in the
     * redirect URI, both carrying the image's absolute path.
     */
    public static final String SPHERE_IMAGE_FILENAME = "SPHERE_IMAGE_FILENAME";

    /**
     * Applied by makeWeiboNote as a plain character count; makeTweetNote does not use it and
     * relies on the twitter-text configuration instead.
     */
    private static final int TWITTER_CHARACTER_LIMIT = 140;        // Number of characters which can be posted to twitter

    /**
     * Shared by every PostUtil user because it is static. ShareSettingDialog sets it to true for
     * item 0 and false for item 1. Item 2 leaves the earlier value in place, and
     * StartPostActivityTask reads it again when it runs.
     */
    private static boolean isDesignatedComposition;
    /**
     * Set to true only when the Facebook item is chosen; startPostActivity clears it first thing,
     * so a single choice leads to a single Facebook share.
     */
    private static boolean isShareFacebook;

    /**
     * The activity the instance overload of makeTweetNote passes to the static version.
     */
    private ThetaBaseActivity thetaBaseActivity;
    private String redirectDestinationAfterLogin;
    private final boolean postInPostScreen;


    public PostUtil(ThetaBaseActivity thetaBaseActivity, String redirectDestinationAfterLogin, boolean postInPostScreen) {
        this.thetaBaseActivity = thetaBaseActivity;
        this.redirectDestinationAfterLogin = redirectDestinationAfterLogin;
        this.postInPostScreen = postInPostScreen;
    }

    public boolean getPostInPostScreen() {
        return postInPostScreen;
    }

    public String getRedirectDestinationAfterLogin() {
        return redirectDestinationAfterLogin;
    }

    /**
     * The only package allowed into the Facebook share list and the only one that makes
     * isFacebookEnabled return true.
     */
    private final static String COM_FACEBOOK_KATANA = "com.facebook.katana";

    /**
     * Get the Facebook activities that support Intent.ACTION_SEND
     *
     * @param context
     * @return If nothing activity then zero size.
     */
    private static List<Item> createFacebookItems(final Context context) {

        // Items first go into a TreeSet, so the returned list follows Item's natural ordering and
        // any items that compare equal are kept once.
        PackageManager pm = context.getPackageManager();
        List<Item> items;

        SortedSet<Item> serviceNames = new TreeSet<Item>();

        // Acts as an allow list: ACTION_SEND image handlers from any other package are skipped.
        List<String> permitPK = new ArrayList<String>();
        permitPK.add(COM_FACEBOOK_KATANA);

        List<ResolveInfo> installed = getIntentActivities(pm);

        for (ResolveInfo info : installed) {
            if(permitPK.contains(info.activityInfo.packageName)) {
                // Each kept activity becomes an Item with its icon, label and an explicit
                // ComponentName, so the one the user picks can be targeted directly.
                serviceNames.add(new Item(
                        info.loadIcon(pm),
                        info.loadLabel(pm).toString(),
                        new ComponentName(info.activityInfo.packageName, info.activityInfo.name)
                ));
            }
        }

        items = new ArrayList<Item>(serviceNames);
        return items;
    }

    /**
     * Lists every activity that accepts ACTION_SEND with an image MIME type; createFacebookItems
     * and isFacebookEnabled both filter this same list.
     */
    private static List<ResolveInfo> getIntentActivities(final PackageManager pm) {

        //Intent to send image file
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        return pm.queryIntentActivities(intent, 0);
    }

    /**
     * True when at least one of those image share activities belongs to the Facebook package; the
     * loop visits every entry, and the result is the same however many match.
     */
    public static boolean isFacebookEnabled(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> installed = getIntentActivities(pm);

        List<String> permitPK = new ArrayList<String>();
        permitPK.add(COM_FACEBOOK_KATANA);

        boolean isInstalled = false;

        for (ResolveInfo info : installed) {
            if(permitPK.contains(info.activityInfo.packageName)) {
                isInstalled = true;
            }
        }
        return isInstalled;
    }

    /**
     * Shares the image via Facebook, or prepares the image and starts the post screen (or login first).
     *
     * @param file Composition image file
     * @param renderer  thumbnail maker used for the designated composition
     * @throws IOException
     */
    private static void startPostActivity(final boolean isDesignatedComposition,
                                                 final ThetaBaseActivity thetaBaseActivity,
                                                 final ThumbnailMakerInterface renderer,
                                                 final File file,
                                                 final boolean postInPostScreen,
                                                 final String redirectDestinationAfterLogin)
            throws IOException {

            // Every IOException raised in the body, from copying, designateComposition or the
            // explicit throw below, ends in the catch at the bottom and becomes a generic error
            // toast.
            try {
                if(isShareFacebook) {
                    // The flag is cleared before any work, so the next choice of item 0 or 1 takes
                    // the normal post path even if this share fails.
                    isShareFacebook = false;
                    if(isFacebookEnabled(thetaBaseActivity.getApplicationContext())) {

                        // Runs when the user taps an entry in FacebookDialog; the image is shared
                        // through the content Uri the media scanner gives it, sent straight to the
                        // chosen component.
                        FacebookDialog fbDialog = FacebookDialog.newInstance(thetaBaseActivity, new OnChooseListener() {
                            @Override
                            public void onChoose(ComponentName component) {

                                // A file whose path contains SAMPLE is copied to the root of
                                // external storage under the same name, and that copy is what gets
                                // scanned and shared; any other file is scanned where it is.
                                if(file.getPath().contains("SAMPLE")) {
                                    // Copy the sample image to external storage before sharing it.
                                    FileOutputStream outStream = null;
                                    FileInputStream inStream = null;
                                    try {
                                        inStream = new FileInputStream(file.getPath());
                                        // FileOutputStream truncates, so an existing file of the
                                        // same name at that location is replaced.
                                        File outFile = new File(Environment.getExternalStorageDirectory() + "/" + file.getName());
                                        outStream =  new FileOutputStream(outFile);
                                        // The copy runs in BUFFER_SIZE (3072-byte) chunks until
                                        // read returns -1.
                                        byte[] buf = new byte[BUFFER_SIZE];
                                        int len;
                                        while ((len = inStream.read(buf, 0, BUFFER_SIZE)) != -1) {
                                            outStream.write(buf, 0, len);
                                        }
                                        outStream.flush();

                                        // scanFile is asynchronous, so the share intent can only
                                        // be built in the callback, once the scanner has supplied
                                        // the Uri of the copied file.
                                        MediaScannerConnection.scanFile(
                                                thetaBaseActivity.getApplicationContext(),
                                                new String[]{outFile.getPath()},
                                                null,
                                                new MediaScannerConnection.OnScanCompletedListener() {
                                                    @Override
                                                    public void onScanCompleted(String path, Uri uri) {
                                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                                        intent.setType("image/*");
                                                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                                                        // An explicit component sends the intent directly to
                                                        // the picked Facebook activity, with no system
                                                        // chooser.
                                                        intent.setComponent(component);
                                                        thetaBaseActivity.startActivity(intent);
                                                    }
                                                });

                                    } catch (FileNotFoundException e) {
                                        Timber.e(e, "FileNotFoundException:startPostActivity");
                                    } catch (IOException e) {
                                        Timber.e(e, "IOException:startPostActivity");
                                    } finally {
                                        // Failures while closing are only logged; by then the scan
                                        // may already have been requested.
                                        try {
                                            if (inStream != null) {
                                                inStream.close();
                                            }
                                            if (outStream != null) {
                                                outStream.close();
                                            }
                                        } catch (IOException e) {
                                            Timber.e(e, "IOException: closeStream");
                                        }
                                    }
                                } else {

                                    // Scan the file to get a content URI to share.
                                    MediaScannerConnection.scanFile(
                                            thetaBaseActivity.getApplicationContext(),
                                            new String[]{file.getPath()},
                                            null,
                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                @Override
                                                public void onScanCompleted(String path, Uri uri) {
                                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                                    intent.setType("image/*");
                                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                                    intent.setComponent(component);
                                                    thetaBaseActivity.startActivity(intent);
                                                }
                                            });

                                }
                            }
                        });
                        // Shown through the activity's framework fragment manager under the tag
                        // choose_dialog; the share happens later, in the listener above.
                        fbDialog.show(thetaBaseActivity.getFragmentManager(), "choose_dialog");

                    } else {
                        // When no Facebook share activity is installed, the dialog held by
                        // ThetaBaseActivity is shown instead and nothing is shared.
                        ThetaBaseActivity.facebookAppIsInvalid.show();
                    }

                } else {
                    File targetFile;

                    // Not designated: the original file is copied byte for byte into app-private
                    // storage as notDesignatedCompositionfile.jpg. MODE_PRIVATE truncates, so each
                    // share replaces the previous copy.
                    if (!isDesignatedComposition) {

                        BufferedInputStream inStream = null;
                        BufferedOutputStream outStream = null;
                        // This try has no catch. A read or write error closes both streams in
                        // finally, then reaches the outer catch as an IOException.
                        try {

                            inStream = new BufferedInputStream(new FileInputStream(file));
                            outStream = new BufferedOutputStream(
                                    thetaBaseActivity.openFileOutput("notDesignatedCompositionfile.jpg", Context.MODE_PRIVATE));

                            byte[] buf = new byte[4096];
                            int len;

                            while ((len = inStream.read(buf)) != -1) {
                                outStream.write(buf, 0, len);
                            }
                        } finally {
                            if (inStream != null) {
                                try {
                                    inStream.close();
                                } catch (IOException e) {
                                    Timber.e(e, "failed to close InputStream");
                                }
                            }
                            if (outStream != null) {
                                try {
                                    outStream.close();
                                } catch (IOException e) {
                                    Timber.e(e, "failed to close outStream");
                                }
                            }
                        }
                        // Resolves the private copy to its File in the app's files directory; this
                        // is the file that gets posted, not the caller's original.
                        targetFile = thetaBaseActivity.getFileStreamPath("notDesignatedCompositionfile.jpg");
                        if (targetFile == null) {
                            Toast.makeText(thetaBaseActivity.getApplicationContext(), thetaBaseActivity.getString(R.string.general_error_occurred), Toast.LENGTH_LONG).show();
                            throw new IOException();
                        }
                    } else {
                        // get Designated Composition
                        targetFile = renderer.designateComposition(
                                thetaBaseActivity, renderer.getSight(), file);
                    }

                    // Logged in: the task opens the post screen. Otherwise login starts, carrying
                    // the target file's path so posting can resume after login.
                    if (thetaBaseActivity.isLoggedIn()) {
                        new StartPostActivityTask(targetFile, renderer, thetaBaseActivity, postInPostScreen).execute();
                    } else {
                        // Start Post Activity after login success.
                        startLoginActivity(thetaBaseActivity, targetFile, redirectDestinationAfterLogin);
                    }
                }
            } catch (IOException e) {
                // Uses the same generic error string as the null-file branch above.
                Toast.makeText(thetaBaseActivity.getApplicationContext(), R.string.general_error_occurred, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * restart Login Activity.
     *
     * @param thetaBaseActivity instance of ThetaBaseActivity
     * @param file file
     * @param redirectDestinationAfterLogin redirect name
     */
    protected static void startLoginActivity(ThetaBaseActivity thetaBaseActivity, File file, String redirectDestinationAfterLogin) {
        // The redirect target and image path go both into extras and into the URI below, so the
        // login screen gets them either way.
        HashMap<String, String> extras = new HashMap<String, String>();
        extras.put(EXTRA_NAME_REDIRECT_TO, REDIRECT_TO_POST);
        extras.put(SPHERE_IMAGE_FILENAME, file.getAbsolutePath());
        LoginStartActivity.startView(
                thetaBaseActivity,
                thetaBaseActivity.getScheme() +
                        "://" +
                        redirectDestinationAfterLogin +
                        "?" +
                        SPHERE_IMAGE_FILENAME +
                        "=" +
                        file.getAbsolutePath(),
                extras);
    }

    /**
     * Convenience overload that supplies the activity held by this PostUtil.
     */
    public String makeTweetNote(final String inputNote,
                                final boolean includeHashTag,
                                final boolean includeLocalHashTag,
                                final String forImage_name) {
        return makeTweetNote(thetaBaseActivity,
                inputNote,
                includeHashTag,
                includeLocalHashTag,
                forImage_name);
    }

    /**
     * connects MediaNote and Hash tag and returns.
     *
     * @param activity      ThetaBaseActivity
     * @param inputNote     MediaNote that user input
     * @param includeHashTag    Need to include Hash Tag
     * @param includeLocalHashTag    Need to include Local Hash Tag
     * @param forImage_name category of post image
     * @return generated tweet note string
     */
    public static String makeTweetNote(final ThetaBaseActivity activity,
            final String inputNote,
            final boolean includeHashTag,
            final boolean includeLocalHashTag,
            final String forImage_name) {

        // The share parameter is the image name followed by the Twitter tracking suffix resource;
        // it always ends the returned text.
        String shareUrlParam = forImage_name
                + ThetaApplication.getInstance().getString(R.string.param_utm_source_and_medium_twitter);

        String hashTag = activity.getString(R.string.text_hash_tag);
        String localHashTag = activity.getString(R.string.text_local_hash_tag);

        // Change the configuration file according to add/not-add the Hash tag
        StringBuilder path = new StringBuilder("json/twicfg");
        // Chooses the asset from the two flags: both true gives json/twicfg_hash_localhash.json,
        // only hash gives json/twicfg_hash.json, and neither gives json/twicfg.json.
        if (includeHashTag) {
            path.append("_hash");
        }
        if (includeLocalHashTag) {
            path.append("_localhash");
        }
        path.append(".json");

        String childJsonString = readTwiCfg(activity.getApplicationContext(), path.toString());

        TwitterTextConfiguration config = configurationFromJson(childJsonString);

        // The note and share parameter are parsed together, so the parameter's length counts
        // against the configured weighted limit.
        TwitterTextParseResults results = TwitterTextParser.parseTweet(inputNote + " " + shareUrlParam, config);

        // Within the limit, the note and share parameter are returned as they are; hash tags are
        // appended only on the truncating path below.
        if(results.isValid) {
            // the length is under the limit value.
            Timber.d("isValid:true");
            return inputNote + " " + shareUrlParam;
        } else {
            // The range is taken over the combined text; the code treats end as inclusive by
            // adding one.
            int start = results.validTextRange.start;
            int end = results.validTextRange.end;
            Timber.d("tweetRange start:%d/end:%d", start, end);

            // gets the character strings that can enter in Twitter
            String tweetRange = inputNote.substring(start, Math.min(end + 1, inputNote.length()));

            // "tweetRange" + " " + hash tags + " " + share URL parameter
            StringBuilder tweetNote = new StringBuilder(tweetRange);
            if (includeHashTag) {
                tweetNote.append(" ").append(hashTag);
            }
            if (includeLocalHashTag) {
                tweetNote.append(" ").append(localHashTag);
            }
            // The truncated text is rebuilt as kept note, optional hash tag, optional local hash
            // tag and share parameter, each joined by one space.
            tweetNote.append(" ").append(shareUrlParam);
            Timber.d("tweetNote:%s", tweetNote.toString());

            return tweetNote.toString();
        }
    }

    /**
     * Reads a twitter-text configuration file. The library no longer parses one itself, and its
     * weighted ranges can't be set from outside, so those stay the library's default; an unreadable
     * file gives the default configuration.
     */
    private static TwitterTextConfiguration configurationFromJson(String json) {
        // Each setting falls back to the library default when its key is missing or has the wrong
        // type, because optInt and optBoolean take the default as their fallback.
        TwitterTextConfiguration defaults = TwitterTextConfiguration.getDefaultConfig();
        try {
            // Malformed or empty JSON makes this constructor throw JSONException, which leads to
            // the default configuration below.
            JSONObject cfg = new JSONObject(json);
            return new TwitterTextConfiguration.Builder()
                    .setVersion(cfg.optInt("version", defaults.getVersion()))
                    .setMaxWeightedTweetLength(cfg.optInt("maxWeightedTweetLength", defaults.getMaxWeightedTweetLength()))
                    .setScale(cfg.optInt("scale", defaults.getScale()))
                    .setDefaultWeight(cfg.optInt("defaultWeight", defaults.getDefaultWeight()))
                    .setEmojiParsingEnabled(cfg.optBoolean("emojiParsingEnabled", defaults.getEmojiParsingEnabled()))
                    .setTransformedURLLength(cfg.optInt("transformedURLLength", defaults.getTransformedURLLength()))
                    .setRanges(defaults.getRanges())
                    .build();
        } catch (JSONException e) {
            Timber.e(e);
            return defaults;
        }
    }

    /**
     * Reads an asset line by line with the platform default charset and joins the lines without
     * separators, which is harmless for JSON. Any failure is logged, and whatever was read so far
     * is returned, possibly an empty string.
     */
    private static String readTwiCfg(Context context, String fileName) {
        String cfgFileContents = "";
        InputStream is = null;
        BufferedReader br = null;
        try {
            is = context.getAssets().open(fileName);
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                cfgFileContents += line;
            }
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            try {
                // The raw stream is closed before the reader; both closes share one try, so a
                // failure in the first skips the second.
                if (is != null) {
                    is.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        return cfgFileContents;
    }

    /**
     * Convert the file imported into the array of bytes
     *
     * @param file is the file to be loaded
     * @return is the array of bytes what is converted from the file to be loaded
     */
    public static byte[] File2byte(final File file) {
        // Stays null when the file cannot be opened or read, so callers must handle a null result.
        byte[] ret = null;
        try {
            //read file and convert to binary data
            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole file is collected in memory, 1 KiB per read, before being returned as one
            // array.
            byte[] buffer = new byte[1024];
            int size = 0;
            while ((size = in.read(buffer)) != -1) {
                out.write(buffer, 0, size);
            }
            in.close(); // close input file
            out.close(); // close output file
            ret = out.toByteArray(); //byte array that has stored binary data
        } catch (FileNotFoundException e) {
            Timber.e(e);
        } catch (IOException e) {
            Timber.e(e);
        }
        return ret;
    }

    /**
     * Generate comment of Weibo.
     *
     * @param inputString   MediaNote that user input
     * @return generated comment string
     */
    public static String makeWeiboNote(String inputString, String forImage_name) {
        // The limit counts Java chars. Example: a 150-character input and a 10-character name give
        // 161, over is 21, the input is cut to its first 129 characters, and the result is 129 + 1
        // + 10 = 140.
        StringBuilder str = new StringBuilder(inputString).append(" ").append(forImage_name);
        if (str.length() > TWITTER_CHARACTER_LIMIT) {
            // Shorten the user input by the number of excess characters
            int over = str.length() - TWITTER_CHARACTER_LIMIT;
            String front = inputString.substring(0, inputString.length() - over);
            // The builder is cleared and rebuilt so the name and its separating space stay whole
            // and only the user input is cut.
            str.delete(0, str.length());
            return str.append(front).append(" ").append(forImage_name).toString();
        }
        return str.toString();
    }

    /**
     * Write the given string to the private metadata file.
     * @param str         string to write
     * @return the metadata file
     */
    public static File createPrivateFile(ThetaBaseActivity activity, String str) throws IOException {
        // MODE_PRIVATE replaces metadata.txt on each call, so only the most recent metadata is
        // kept.
        FileOutputStream outStream = activity.openFileOutput(
                METADATA_FILENAME,
                Context.MODE_PRIVATE
        );
        // Written as UTF-8 regardless of the platform default; close flushes the writer and closes
        // the underlying stream.
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(outStream, CHARSET_UTF8));
        pw.append(str);
        pw.close();

        File metadataFile = activity.getFileStreamPath(METADATA_FILENAME);
        return metadataFile;
    }

    /**
     * Generate metadata.
     *
     * @return generated metadata string
     */
    public static String generateMetadata() {
        // Metadata is currently an empty JSON object.
        return "{}";
    }

    private static final String CHARSET_UTF8 = "UTF-8";
    private static final String METADATA_FILENAME = "metadata.txt";
    /**
     * Chunk size for the sample-image copy in the Facebook share path.
     */
    static final int BUFFER_SIZE = 3072;

    /**
     * Runs the last step before the post screen: it opens it directly, or first asks the renderer
     * for a thumbnail of the designated composition.
     */
    public static class StartPostActivityTask extends AsyncTask<Void, Void, Void> {

        private static final int THUMB_JPEG_QUALITY = 100;

        private File file;
        private ThumbnailMakerInterface renderer;
        private ThetaBaseActivity thetaBaseActivity;
        private boolean postInPostScreen;

        public StartPostActivityTask(File file,
                                     ThumbnailMakerInterface renderer,
                                     ThetaBaseActivity thetaBaseActivity,
                                     boolean postInPostScreen) {

            this.file = file;
            this.renderer = renderer;
            this.thetaBaseActivity = thetaBaseActivity;
            this.postInPostScreen = postInPostScreen;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The static flag is read when the task runs, not when it is created, so it reflects
            // the latest dialog choice.
            if(!isDesignatedComposition) {
                PostActivity.startView(thetaBaseActivity, file.getAbsolutePath(), null, postInPostScreen);
                return null;
            }

            // Writes the thumbnail bitmap as a quality-100 JPEG to private tempThumbFile.jpg. If
            // that file cannot be opened, thumbPath stays null and the post screen opens without a
            // thumbnail.
            OnCreateThumbBitmapListener listener = new OnCreateThumbBitmapListener() {
                @Override
                public void onCreate(Bitmap bitmap) {
                    FileOutputStream fp = null;
                    String thumbPath = null;
                    try {
                        fp = thetaBaseActivity.openFileOutput("tempThumbFile.jpg", Context.MODE_PRIVATE);
                    } catch (FileNotFoundException e) {
                        Timber.e(e, "failed to create thumbnail");
                    }
                    if (fp != null) {
                        // The bitmap is recycled right after compressing and must not be used
                        // afterward.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, THUMB_JPEG_QUALITY, fp);
                        bitmap.recycle();
                        thumbPath = thetaBaseActivity.getFileStreamPath("tempThumbFile.jpg").getAbsolutePath();
                    }

                    PostActivity.startView(thetaBaseActivity, file.getAbsolutePath(), thumbPath, postInPostScreen);
                }
            };

            // The thumbnail arrives later through the listener, so doInBackground returns at once;
            // the thread onCreate runs on is decided by the renderer.
            renderer.startCreateThumbForPost(listener);
            return null;
        }
    }

    /**
     * Callback FacebookDialog uses to hand over the component the user picked.
     */
    public interface OnChooseListener
    {
        void onChoose(ComponentName component);
    }

    /**
     * Keeps its arguments in static fields rather than the Bundle, so each newInstance call
     * replaces them for every ShareSettingDialog.
     */
    public static class ShareSettingDialog extends ThetaDialogFragment {

        private static ThetaBaseActivity thetaBaseActivity;
        private static ThumbnailMakerInterface renderer;
        private static File file;
        private static boolean postInPostScreen;
        private static String redirectDestinationAfterLogin;

        public static ShareSettingDialog newInstance(final ThetaBaseActivity thetaBaseActivity,
                            final ThumbnailMakerInterface renderer,
                             final File file,
                             final boolean postInPostScreen,
                             final String redirectDestinationAfterLogin) {
            ShareSettingDialog frag = new ShareSettingDialog();
            ShareSettingDialog.renderer = renderer;
            ShareSettingDialog.file = file;
            ShareSettingDialog.thetaBaseActivity = thetaBaseActivity;
            ShareSettingDialog.postInPostScreen = postInPostScreen;
            ShareSettingDialog.redirectDestinationAfterLogin = redirectDestinationAfterLogin;
            Bundle args = new Bundle();
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            String[] list = null;
            // Items 0 and 1 mean the same in both lists; item 2, the Facebook share, exists only
            // outside China.
            if (!LocalizationUtil.isChina()) {
                list = new String[] {
                        getString(R.string.text_share_current_composition),
                        getString(R.string.text_share_no_setting_composition),
                        getString(R.string.text_post_to_facebook)};
            } else {
                list = new String[] {
                        getString(R.string.text_share_current_composition),
                        getString(R.string.text_share_no_setting_composition)};
            }

            builder.setIcon(R.mipmap.ic_launcher)
                    .setTitle(R.string.text_share_composition_setting)
                    .setItems(list, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, final int which) {
                            // The activity is captured before the dialog is dismissed and is used
                            // both for the network switch and for posting.
                            final ThetaBaseActivity activity = (ThetaBaseActivity)getActivity();
                            ShareSettingDialog.this.dismissAllowingStateLoss();
                            // The flags are set before the network switch, so startPostActivity
                            // and the later task see this choice.
                            switch(which) {
                                case 0:
                                    isDesignatedComposition = true;
                                    break;
                                case 1:
                                    isDesignatedComposition = false;
                                    break;
                                case 2:
                                    isShareFacebook = true;
                                    break;
                            }
                            // Posting begins only once the switch to a general network reports
                            // success.
                            activity.switchNetworkToGeneralNetworkIfConnectedOsc(new NetworkSwitcher.SimpleListener() {
                                @Override
                                public void onSuccess() {
                                    try {
                                        // The activity captured in onClick is passed on, not the
                                        // static one, which is destroyed once it is recreated.
                                        startPostActivity(isDesignatedComposition, activity, renderer, file,
                                                postInPostScreen, redirectDestinationAfterLogin);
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
     * The listener is kept in a static field set by newInstance, and the click handler reads it
     * from there.
     */
    public static class FacebookDialog extends ThetaDialogFragment {

        private static Activity activity;
        private static OnChooseListener listener;


        public static FacebookDialog newInstance(final Activity activity, final OnChooseListener listener) {
            FacebookDialog frag = new FacebookDialog();
            FacebookDialog.activity = activity;
            FacebookDialog.listener = listener;

            Bundle args = new Bundle();
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The attached activity, not the static one, which is destroyed or null once the
            // dialog is recreated.
            final Activity activity = getActivity();
            ComponentName component = new ComponentName(activity.getPackageName(), ShareActivity.class.getName());

            // The share targets are recomputed each time the dialog is created, so the list
            // matches what is installed at that moment.
            final List<Item> items= createFacebookItems(activity);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.title_post);
            builder.setAdapter(
                    new IconListAdapter(activity, items),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            dialog.dismiss();
                            // which is the position in the adapter, which follows the order of
                            // items.
                            ComponentName c = items.get(which).getComponent();
                            // If the listener is null, the tap only closes the dialog.
                            if(listener != null) {
                                listener.onChoose(c);
                            }
                        }
                    }
            );

            return builder.create();
        }
    }

    /**
     * The message id is also saved in the arguments, so a copy recreated through the no-argument
     * constructor shows the same message.
     */
    public static class SNSPostFailureDialog extends ThetaDialogFragment {
        private int messageLabelId = 0;

        public SNSPostFailureDialog() {
        }

        public SNSPostFailureDialog( int messageLabelId) {
            this.messageLabelId = messageLabelId;
            Bundle args = new Bundle();
            args.putInt("messageLabelId", messageLabelId);
            setArguments(args);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The saved argument takes precedence; the field's value is used only when the key is
            // absent.
            if (getArguments() != null) {
                messageLabelId = getArguments().getInt("messageLabelId", messageLabelId);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setTitle(R.string.error);
            builder.setMessage(messageLabelId);
            builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, final int which) {
                    //do nothing
                }
            });
            AlertDialog dialog = builder.create();
            // Touches outside the dialog and back presses cannot dismiss it, so the Close button
            // is the only way out.
            dialog.setCanceledOnTouchOutside(false);
            setCancelable(false);
            return dialog;
        }
    }
}
