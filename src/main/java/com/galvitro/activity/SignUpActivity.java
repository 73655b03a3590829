/*
 * Lets a user who signed in with Facebook, Weibo or Twitter pick an account name and register it.
 * A static startView overload builds the launch intent carrying the SNS token. If the app is in
 * the background, it stores that launch in onActivityStartListener for later. onCreate rejects
 * launches that lack the needed token, prefills the name and shows a confirmation dialog. The
 * completion button, wired in onCreateOptionsMenu, runs AsyncSignUpTask, which calls
 * ThetaApiConnector.signUp off the UI thread and, on success, hands the token, name and redirect
 * target to AsyncGetAccessTokenTask.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.galvitro.R;
import com.galvitro.api.ThetaApiConnector;
import com.galvitro.api.ThetaApiException;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.view.dialog.SimpleProgressDialog;
import com.galvitro.view.dialog.ThetaDialogFragment;
import com.galvitro.weibolibrary.http.AccessToken;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * SNS sign-up screen.
 */
public class SignUpActivity extends LoginActivity {
  /**
   * Extra keys written by the startSignUpView builders and read back in onCreate and the
   * completion click handler, so both sides must use the same constants.
   */
  private static final String EXTRA_NAME_FACEBOOK_ACCESS_TOKEN = "facebookAccessToken";
  private static final String EXTRA_NAME_FACEBOOK_USER_NAME = "facebookUserName";
  private static final String EXTRA_NAME_TWITTER_ACCESS_TOKEN = "twitterAccessToken";
  private static final String EXTRA_NAME_WEIBO_ACCESS_TOKEN = "weiboAccessToken";
  private static final String EXTRA_NAME_WEIBO_USER_NAME = "weiboUserName";

  /**
   * Completion button taken from the activity layout; it stays null until onCreateOptionsMenu
   * runs.
   */
  protected ToggleButton btnComplete;

  /** View input character change event handler */
  private TextWatcher watchHandler = new TextWatcher() {
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Do nothing
    }

    // Receives the text as it was before the edit, so its result can briefly be out of date;
    // afterTextChanged runs next and sets the state from the new text. Example: clearing "a" makes
    // this method enable the button, then afterTextChanged sees "" and disables it.
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      if (btnComplete == null) {
        return;
      }
      if ("".equals(s.toString())) {
        btnComplete.setEnabled(false);
      } else {
        btnComplete.setEnabled(true);
      }
    }

    @Override
    public void afterTextChanged(Editable s) {
      if (btnComplete == null) {
        return;
      }
      if ("".equals(s.toString())) {
        btnComplete.setEnabled(false);
      } else {
        btnComplete.setEnabled(true);
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    // A missing loginWithSNS extra yields null, which falls to the final else and is handled as
    // Twitter.
    LoginSns loginSns = (LoginSns) intent.getSerializableExtra("loginWithSNS");

    // Each SNS needs its token extra, and Twitter also needs INTENT_KEY_SCREEN_NAME; without them
    // the activity finishes before any layout is set.
    if (LoginSns.FACEBOOK.equals(loginSns)) {
      if (intent.getExtras().get(EXTRA_NAME_FACEBOOK_ACCESS_TOKEN) == null) {
        this.finish();
        return;
      }
    } else if (LoginSns.WEIBO.equals(loginSns)) {
      if (intent.getExtras().get(EXTRA_NAME_WEIBO_ACCESS_TOKEN) == null) {
        this.finish();
        return;
      }
    } else {
      if (intent.getExtras().get(EXTRA_NAME_TWITTER_ACCESS_TOKEN) == null
              || intent.getExtras().get("INTENT_KEY_SCREEN_NAME") == null) {
        this.finish();
        return;
      }
    }

    setContentView(R.layout.activity_sign_up);
    EditText editText = (EditText) findViewById(R.id.account_name);

    // The prefilled name comes from a different extra per SNS; Twitter uses INTENT_KEY_NAME.
    String accountName = null;
    if (LoginSns.FACEBOOK.equals(loginSns)) {
      accountName = intent.getStringExtra(EXTRA_NAME_FACEBOOK_USER_NAME);
    } else if (LoginSns.WEIBO.equals(loginSns)) {
      accountName = intent.getStringExtra(EXTRA_NAME_WEIBO_USER_NAME);
    } else {
      accountName = intent.getStringExtra("INTENT_KEY_NAME");
    }

    if (accountName == null) {
      accountName = "";
    }
    
    editText.setText(accountName);
    // Shown on every onCreate that passes the extra checks; its continue button moves focus to the
    // account name field.
    CreateAccountConfirmDialog.newInstance().show(getFragmentManager(), null);
    
    // The watcher is added after setText, so the prefilled name does not fire it; btnComplete is
    // only assigned in onCreateOptionsMenu, and the watcher skips it if it runs before that.
    editText.addTextChangedListener(this.watchHandler);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
  }

  /**
   * No items are inflated here; btnComplete is looked up in the activity layout, and returning
   * true keeps the options menu enabled.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    final EditText editText = (EditText) findViewById(R.id.account_name);
    btnComplete = (ToggleButton) findViewById(R.id.btn_complete);
    btnComplete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // SNS and token are read from getIntent() at click time rather than from values captured
        // in onCreate.
        Intent intent = getIntent();
        LoginSns loginSns = (LoginSns) intent.getSerializableExtra("loginWithSNS");
        // The current field text is sent, including any edits to the prefilled name.
        String accountName = editText.getText().toString();

        if (LoginSns.FACEBOOK.equals(loginSns)) {
          // The Facebook token is a String extra, while the Weibo and Twitter tokens are read back
          // as objects and cast to their token types.
          String facebookAccessToken = intent.getStringExtra(EXTRA_NAME_FACEBOOK_ACCESS_TOKEN);
          new AsyncSignUpTask(facebookAccessToken, accountName).execute();
        } else if (LoginSns.WEIBO.equals(loginSns)) {
          AccessToken weiboAccessToken =
                  (AccessToken) getIntent().getExtras().get(EXTRA_NAME_WEIBO_ACCESS_TOKEN);
          new AsyncSignUpTask(weiboAccessToken, accountName).execute();
        } else {
          twitter4j.auth.AccessToken twitterAccessToken =
                  (twitter4j.auth.AccessToken) getIntent().getExtras().get(EXTRA_NAME_TWITTER_ACCESS_TOKEN);
          new AsyncSignUpTask(twitterAccessToken, accountName).execute();
        }

      }
    });

    return true;
  }
  
  /**
   * call with OnActivityStartListener if application is background
   */
  public static void startView(final Activity activity, final twitter4j.auth.AccessToken token,
      final Intent intent) {
    // In the foreground the sign-up screen starts at once. Otherwise the start is wrapped in a
    // listener and stored in the static onActivityStartListener, replacing any earlier pending
    // start, and it runs when that listener's onStartActivity is called.
    if (isApplicationForeground(activity)) {
      startSignUpView(activity, token, intent);
    } else {
      // The anonymous listener keeps the activity, token and intent until it runs or is replaced.
      onActivityStartListener = new OnActivityStartListener() {
        
        @Override
        public void onStartActivity() {
          startSignUpView(activity, token, intent);
        }
        
      };
    }
  }

  public static void startView(final Activity activity, final String facebookAccessToken,
                               final String name, final Intent intent) {
    // Same foreground check as the Twitter overload, for a Facebook token and display name.
    if (isApplicationForeground(activity)) {
      startSignUpView(activity, facebookAccessToken, name, intent);
    } else {
      onActivityStartListener = new OnActivityStartListener() {

        @Override
        public void onStartActivity() {
          startSignUpView(activity, facebookAccessToken, name, intent);
        }

      };
    }
  }

  public static void startView(final Activity activity, final AccessToken weiboAccessToken,
                               final String name, final Intent intent) {
    // Same foreground check again, for a Weibo token and display name.
    if (isApplicationForeground(activity)) {
      startSignUpView(activity, weiboAccessToken, name, intent);
    } else {
      onActivityStartListener = new OnActivityStartListener() {

        @Override
        public void onStartActivity() {
          startSignUpView(activity, weiboAccessToken, name, intent);
        }

      };
    }
  }

  private static void startSignUpView(Activity activity, twitter4j.auth.AccessToken token,
      Intent intent) {
    // All extras of the caller's intent are copied first and the token is added afterwards, so the
    // token wins over any same-named key. SINGLE_TOP with CLEAR_TOP removes activities above an
    // existing SignUpActivity in the task and delivers the intent to that instance instead of
    // creating another.
    final Intent signUpIntent = new Intent(activity, SignUpActivity.class);
    signUpIntent.putExtras(intent);
    signUpIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    signUpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    signUpIntent.putExtra(EXTRA_NAME_TWITTER_ACCESS_TOKEN, token);
    activity.startActivity(signUpIntent);
  }

  private static void startSignUpView(Activity activity, String facebookAccessToken,
                                     String name, Intent intent) {
    final Intent signUpIntent = new Intent(activity, SignUpActivity.class);
    signUpIntent.putExtras(intent);
    signUpIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    signUpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // loginWithSNS is not set here, so FACEBOOK must already be in the copied extras; otherwise
    // onCreate takes the Twitter branch, finds no Twitter token and finishes.
    signUpIntent.putExtra(EXTRA_NAME_FACEBOOK_ACCESS_TOKEN, facebookAccessToken);
    signUpIntent.putExtra(EXTRA_NAME_FACEBOOK_USER_NAME, name);
    activity.startActivity(signUpIntent);
  }

  private static void startSignUpView(Activity activity, AccessToken weiboAccessToken,
                                         String name, Intent intent) {
    final Intent signUpIntent = new Intent(activity, SignUpActivity.class);
    signUpIntent.putExtras(intent);
    signUpIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    signUpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    signUpIntent.putExtra(EXTRA_NAME_WEIBO_ACCESS_TOKEN, weiboAccessToken);
    signUpIntent.putExtra(EXTRA_NAME_WEIBO_USER_NAME, name);
    // Unlike the other two builders, this one sets loginWithSNS itself, so the caller's intent
    // need not carry it.
    signUpIntent.putExtra("loginWithSNS", LoginSns.WEIBO);
    activity.startActivity(signUpIntent);
  }

  /** Async sign up request sender */
  private class AsyncSignUpTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Each constructor fills only the fields for its own SNS; the rest stay null.
     */
    private twitter4j.auth.AccessToken twitterAccessToken = null;
    private String facebookAccessToken = null;
    private String accountName = null;
    private LoginSns sns = null;

    private AccessToken weiboAccessToken = null;
    private String weiboScreenName = null;

    SimpleProgressDialog dialog;
    /**
     * Stays 201 (HTTP_CREATED) when signUp succeeds, and onPostExecute passes it on as the string
     * "201"; a ThetaApiException replaces it with the server status.
     */
    private int apiStatus = HttpURLConnection.HTTP_CREATED;

    public AsyncSignUpTask(twitter4j.auth.AccessToken twitterAccessToken, String accountName) {
      this.twitterAccessToken = twitterAccessToken;
      this.accountName = accountName;
      this.sns = LoginSns.TWITTER;
    }

    public AsyncSignUpTask(String facebookAccessToken, String accountName) {
      this.facebookAccessToken = facebookAccessToken;
      this.accountName = accountName;
      this.sns = LoginSns.FACEBOOK;
    }

    public AsyncSignUpTask(AccessToken weiboAccessToken, String weiboScreenName) {
      this.weiboAccessToken = weiboAccessToken;
      this.weiboScreenName = weiboScreenName;
      this.sns = LoginSns.WEIBO;
    }

    @Override
    protected void onPreExecute() {
      // Shown on the UI thread before doInBackground and dismissed in onPostExecute whatever the
      // result.
      dialog = new SimpleProgressDialog();
      dialog.show(getFragmentManager(), "SimpleProgressDialog");
    }

    @Override
    protected Boolean doInBackground(Void... param) {
      // Only ThetaApiException is turned into a false result; other exceptions are not caught
      // here.
      try {
        if (LoginSns.FACEBOOK.equals(sns)){
          ThetaApiConnector.signUp(facebookAccessToken, accountName);
        } else if  (LoginSns.WEIBO.equals(sns)){
          // The Weibo constructor stores the name in weiboScreenName instead of accountName.
          ThetaApiConnector.signUp(weiboAccessToken, weiboScreenName);
        } else {
          ThetaApiConnector.signUp(twitterAccessToken, accountName);
        }

      } catch (ThetaApiException e) {
        apiStatus = e.getStatus();
        Timber.e(e, "error occurred when signup.");
        Timber.e("%d : %s", e.getStatus(), e.getCode());

        return false;
      }
      return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      // getDialog() is null when the fragment has no live dialog; dismissAllowingStateLoss does
      // not fail if the activity state was already saved.
      if ((dialog != null) && (dialog.getDialog() != null)) {
        dialog.dismissAllowingStateLoss();
      }

      if (result) {
        Intent intent = getIntent();
        if (LoginSns.FACEBOOK.equals(sns)) {
          String redirectPath = intent.getStringExtra("redirectPath");
          HashMap<String, String> redirectParams = (HashMap<String,String>) intent.getSerializableExtra("redirectParams");

          // Facebook forwards redirectPath and redirectParams from the launch intent unchanged,
          // together with the edited account name.
          new AsyncGetAccessTokenTask(String.valueOf(apiStatus),
                                      redirectPath,
                                      redirectParams, accountName, facebookAccessToken).execute();

        } else if (LoginSns.WEIBO.equals(sns)){
          String redirectPath = intent.getStringExtra("redirectPath");
          String thetaScreenName = weiboScreenName;
          Map<String, String> extraValues = new HashMap<>();
          // The Weibo and Twitter branches call startsWith directly on
          // INTENT_KEY_REDIRECT_ACTIVITY_PATH_AFTER_LGOIN, so the launch intent must carry it. A
          // path beginning with getScheme() + "://sphere" adds redirectTo=post and the image file
          // name; any other path sends an empty map.
          String callActivityPath = intent.getStringExtra("INTENT_KEY_REDIRECT_ACTIVITY_PATH_AFTER_LGOIN");
          if (callActivityPath.startsWith(getScheme() + "://sphere")) {
            extraValues.put("redirectTo", "post");
            extraValues.put("SPHERE_IMAGE_FILENAME", intent.getStringExtra("EXTRA_NAME_IMAGE_FILE_NAME"));
          }
          new AsyncGetAccessTokenTask(String.valueOf(apiStatus), callActivityPath, extraValues, thetaScreenName, weiboAccessToken).execute();
        } else {
          // Here redirectPath holds the INTENT_KEY_SCREEN_NAME extra, and the name passed on is
          // INTENT_KEY_NAME from the intent rather than the field text.
          String redirectPath = intent.getStringExtra("INTENT_KEY_SCREEN_NAME");
          String thetaScreenName = intent.getStringExtra("INTENT_KEY_NAME");

          String callActivityPath = intent.getStringExtra("INTENT_KEY_REDIRECT_ACTIVITY_PATH_AFTER_LGOIN");
          Map<String, String> extraValues = new HashMap<>();
          if (callActivityPath.startsWith(getScheme() + "://sphere")) {
            extraValues.put("redirectTo", "post");
            extraValues.put("SPHERE_IMAGE_FILENAME", intent.getStringExtra("EXTRA_NAME_IMAGE_FILE_NAME"));
          }
          new AsyncGetAccessTokenTask(String.valueOf(apiStatus), callActivityPath, extraValues, redirectPath, thetaScreenName, twitterAccessToken).execute();
        }
      } else {

        // On failure only a toast is shown, and the screen stays open with the entered name.
        Toast.makeText(SignUpActivity.this, R.string.text_failed_to_sign_up, Toast.LENGTH_LONG)
                .show();

      }
    }
  }

  /**
   * Account registration confirmation dialog
   */
  public static class CreateAccountConfirmDialog extends ThetaDialogFragment {

    public static CreateAccountConfirmDialog newInstance() {
      CreateAccountConfirmDialog instance = new CreateAccountConfirmDialog();
      Bundle args = new Bundle();
      instance.setArguments(args);
      return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      AlertDialog.Builder builder =
              new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
      builder.setMessage(R.string.title_create_account_confirm);
      builder.setPositiveButton(R.string.continuation,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                  // The focus request is posted so it runs on a later pass of the main loop, after
                  // this click handling finishes. getActivity() is checked because the fragment
                  // may be detached by then.
                  new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                      if (getActivity() != null) {
                        getActivity().findViewById(R.id.account_name).requestFocus();
                      }
                    }
                  });
                }
              });
      return builder.create();
    }
  }
}
