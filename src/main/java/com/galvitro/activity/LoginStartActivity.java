/*
 * Shows the sign-in method picker with terms-of-use text, and passes the caller's redirect path
 * and params to LoginActivity for whichever SNS row is tapped. The rows stay disabled until the
 * terms checkbox is ticked, and setSNSLogin rebuilds them after every click on that checkbox.
 * Facebook and Twitter are offered only when LocalizationUtil.isChina() is false, while Weibo is
 * always offered. startView, like LoginActivity.startView, holds its launch in
 * onActivityStartListener while the app is in the background.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.galvitro.R;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.util.LocalizationUtil;

import java.util.HashMap;

/**
 * Activity for handling the login using SNS. (Facebook, Twitter, Weibo)
 */
public class LoginStartActivity extends SettingTabBaseActivity {

    /** Uri extra cache */
    private static final String EXTRA_NAME_REDIRECT_PATH = "redirectPath";
    /** Uri param extra cache */
    private static final String EXTRA_NAME_REDIRECT_PARAMS = "redirectParams";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout and the row visibility are set before super.onCreate, so the base setup runs
        // with this content view already in place.
        setContentView(R.layout.activity_login_start);

        final View row_facebook = findViewById(R.id.login_row_facebook);
        final View row_twitter = findViewById(R.id.login_row_twitter);
        // The hidden rows keep GONE, and setSNSLogin builds only the Weibo row, so the same
        // isChina check must hold in both places.
        if (!LocalizationUtil.isChina()) {
            row_facebook.setVisibility(View.VISIBLE);
            row_twitter.setVisibility(View.VISIBLE);
        } else {
            row_facebook.setVisibility(View.GONE);
            row_twitter.setVisibility(View.GONE);
        }

        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView textViewAgreement = (TextView) findViewById(R.id.textview_agreement);
        textViewAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        // createUriWithParamUtm adds the UTM parameters to the terms URL, which is then formatted
        // into the agreement string. Html.fromHtml renders that string, and the LinkMovementMethod
        // set above makes the link clickable.
        String termsUrl = createUriWithParamUtm(R.string.uri_theta_terms_of_use);
        textViewAgreement.setText(
                Html.fromHtml(
                        String.format(
                                getString(R.string.text_agreement),
                                termsUrl
                        )
                )
        );

        // The three listeners differ only in the LoginSns they pass. Each one reads the redirect
        // extras from this activity's launch intent at click time and passes them on unchanged.
        final View.OnClickListener facebookOnclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = LoginStartActivity.this.getIntent();
                String redirectPath = intent.getStringExtra(EXTRA_NAME_REDIRECT_PATH);
                HashMap<String, String> params = (HashMap<String, String>)
                        intent.getSerializableExtra(EXTRA_NAME_REDIRECT_PARAMS);
                LoginActivity.startView(LoginStartActivity.this, LoginActivity.LoginSns.FACEBOOK, redirectPath, params);
            }
        };

        final View.OnClickListener twitterOnclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = LoginStartActivity.this.getIntent();
                String redirectPath = intent.getStringExtra(EXTRA_NAME_REDIRECT_PATH);
                HashMap<String, String> params = (HashMap<String, String>)
                        intent.getSerializableExtra(EXTRA_NAME_REDIRECT_PARAMS);
                LoginActivity.startView(LoginStartActivity.this, LoginActivity.LoginSns.TWITTER, redirectPath, params);
            }
        };

        final View.OnClickListener weiboOnclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = LoginStartActivity.this.getIntent();
                String redirectPath = intent.getStringExtra(EXTRA_NAME_REDIRECT_PATH);
                HashMap<String, String> params = (HashMap<String, String>)
                        intent.getSerializableExtra(EXTRA_NAME_REDIRECT_PARAMS);
                LoginActivity.startView(LoginStartActivity.this, LoginActivity.LoginSns.WEIBO, redirectPath, params);
            }
        };

        final CheckBox checkTermConfirm = (CheckBox) findViewById(R.id.check_terms_confirm);
        // Applied once with the checkbox's current state, so a checked box that was restored
        // enables the rows straight away. It is applied again on every click.
        setSNSLogin(checkTermConfirm.isChecked(), facebookOnclickListener,
                twitterOnclickListener, weiboOnclickListener);
        checkTermConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSNSLogin(checkTermConfirm.isChecked(), facebookOnclickListener,
                        twitterOnclickListener, weiboOnclickListener);
            }
        });
    }

    /**
     * Set up the SNS login rows, enabled only when the terms are accepted.
     */
    private void setSNSLogin(boolean enable, View.OnClickListener snsFacebookLogin,
                             View.OnClickListener snsTwitterLogin, View.OnClickListener snsWeiboLogin) {
        // Accepted terms build each row as CHECKBOX_INVISIBLE with its click listener. Otherwise
        // the rows are built DISABLED.
        SettingRowStatus status = enable
                ? SettingRowStatus.CHECKBOX_INVISIBLE
                : SettingRowStatus.DISABLED;
        // In China the Facebook and Twitter rows were set to GONE in onCreate and are not rebuilt
        // here.
        if (!LocalizationUtil.isChina()) {
            makeSettingRow(
                    R.id.login_row_facebook, getString(R.string.text_login_with_facebook),
                    null, snsFacebookLogin, R.drawable.appicon_fb, status);
            makeSettingRow(
                    R.id.login_row_twitter, getString(R.string.text_login_with_twitter),
                    null, snsTwitterLogin, R.drawable.appicon_tw, status);
        }
        // Built in every locale, because Weibo is the one login shown both in China and elsewhere.
        makeSettingRow(
                R.id.login_row_weibo, getString(R.string.text_login_with_weibo),
                null, snsWeiboLogin, R.drawable.appicon_wb, status);
    }

    /**
     * start this activity. after login is complete, redirectPath is opened.
     * @param activity the activity of the caller.
     * @param redirectPath the path for redirecting
     * @param redirectParams the parameters added to the redirect uri.
     */
    public static void startView(final Activity activity,
                                 final String redirectPath,
                                 final HashMap<String, String> redirectParams) {
        // Outside the foreground, the launch is stored in the shared onActivityStartListener field
        // and replaces any action still pending there.
        if (isApplicationForeground(activity)) {
            startViewLogin(activity, redirectPath, redirectParams);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startViewLogin(activity, redirectPath, redirectParams);
                }
            };
        }
    }

    public static void startViewLogin(final Activity activity,
                                      final String redirectPath,
                                      final HashMap<String, String> redirectParams) {
        Intent intent = new Intent(activity, LoginStartActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra(EXTRA_NAME_REDIRECT_PATH, redirectPath);
        // Unlike LoginActivity.startViewLogin, the params are put even when they are null.
        intent.putExtra(EXTRA_NAME_REDIRECT_PARAMS, redirectParams);
        // Request code REQUEST_CODE_LOGINSTART (8) keeps this result apart from LoginActivity's
        // RESULT_FIRST_USER (1).
        activity.startActivityForResult(intent, REQUEST_CODE_LOGINSTART);
    }
}
