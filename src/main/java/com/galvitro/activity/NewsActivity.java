/*
 * Shows a list of news items, either fetched from the news API on a background task or taken from
 * getPreviousNewsList. drawList uses the stored list while a camera is connected and fetches
 * otherwise. Pull-to-refresh first switches to the general network and fetches only after that
 * switch succeeds. Each row opens its link through an ACTION_VIEW intent, with a tracking suffix
 * added to the link.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvitro.R;
import com.galvitro.api.ThetaApiConnector;
import com.galvitro.api.ThetaApiException;
import com.galvitro.entity.News;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.eventlistener.OnOverScrollRefreshListener;
import com.galvitro.util.NetworkSwitcher;
import com.galvitro.view.OverScrollableScrollView;
import com.galvitro.view.dialog.SimpleProgressDialog;

import java.util.List;

import timber.log.Timber;

public class NewsActivity extends SettingTabBaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_news);
        super.onCreate(savedInstanceState);

        Toolbar newsToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(newsToolbar);

        // When the inherited rejectTransition flag is set, the screen closes before any view
        // wiring.
        if (rejectTransition) {
            finish();
            return;
        }

        // Marks the inherited notification as auto-cancel and then drops the reference, so this
        // happens only once.
        if(notification != null){
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification = null;
        }


        OverScrollableScrollView scrollView = (OverScrollableScrollView) findViewById(R.id.pull_refresh_scrollview);
        scrollView.setOnOverScrollRefreshListener(
                new OnOverScrollRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The fetch starts only from the onSuccess callback of the network switch.
                        switchNetworkToGeneralNetworkIfConnectedOsc(new NetworkSwitcher.SimpleListener() {
                            @Override
                            public void onSuccess() {
                                new UpdateNewsListTask().execute();
                            }
                        });
                    }
                }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();

        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears all of this app's shown notifications each time the screen comes to the front,
        // then redraws the list.
        notificationManager.cancelAll();
        drawList();
    }

    @Override
    protected void drawList() {
        // While a camera is connected, null is passed so that showNewsList falls back to the
        // stored list instead of starting a fetch.
        if(checkCameraIsConnected()){
            showNewsList(null);
        }else{
            new UpdateNewsListTask().execute();
        }
    }

    /**
     * The progress dialog is shown on the UI thread before the fetch and dismissed after the list
     * is drawn; dismissAllowingStateLoss avoids an exception if the activity state was already
     * saved.
     */
    private class UpdateNewsListTask extends AsyncTask<Void, Void, List<News>> {
        SimpleProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new SimpleProgressDialog();
            dialog.show(getFragmentManager(), "SimpleProgressDialog");
        }

        @Override
        protected List<News> doInBackground(Void... params) {
            try {
                List<News> news = ThetaApiConnector.news(NewsActivity.this);
                return news;
            } catch (ThetaApiException e) {
                Timber.d("failed to get news rss");
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<News> news) {
            showNewsList(news);
            dialog.dismissAllowingStateLoss();
        }

    }

    private View.OnClickListener makeOnClickListener(final String url) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tracking string resource is appended to the link as is, so the link must
                // already be in a form that can take that suffix.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url + getString(R.string.param_utm_source_and_medium)));
                startActivity(i);
            }
        };
    }

    /**
     * Uses the same foreground check and deferred start through the shared static listener as
     * other screens; a later deferred start replaces this one.
     */
    public static void startView(final Activity activity) {
        if(isApplicationForeground(activity)) {
            startViewNews(activity);
        }else{
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startViewNews(activity);
                }
            };
        }
    }

    private static void startViewNews(Activity activity) {
        Intent intent = new Intent(activity, NewsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Clears the container first, so repeated redraws do not duplicate rows. A null list falls
     * back to getPreviousNewsList, and a null or empty result shows one "no news" text. Otherwise
     * it adds one inflated row per item in list order, with important titles in a separate colour.
     */
    private void showNewsList(List<News> news) {

        LinearLayout listWidget = (LinearLayout) findViewById(R.id.news_list);

        listWidget.removeAllViews();

        if(news == null){
            news = getPreviousNewsList();
        }

        if( news == null || news.size() == 0) {
            TextView emptyText = new TextView(this);
            emptyText.setText(getString(R.string.text_no_news));
            listWidget.addView(emptyText);
            return;
        }

        LayoutInflater inflater = getLayoutInflater();

        for (News newsData : news) {
            LinearLayout newsView = (LinearLayout) inflater.inflate(R.layout.listlayout_news, null);

            TextView newsTitle = (TextView) newsView.findViewById(R.id.news_list_title);
            newsTitle.setText(newsData.getTitle());
            if(newsData.isImportant()) {
                newsTitle.setTextColor(getResources().getColor(R.color.important_news));
            } else {
                newsTitle.setTextColor(getResources().getColor(R.color.clickable_text_color));
            }

            TextView newsDate = (TextView) newsView.findViewById(R.id.news_list_date);
            newsDate.setText(newsData.getPublished());

            newsView.setOnClickListener(makeOnClickListener(newsData.getLink()));

            listWidget.addView(newsView);
        }
    }
}
