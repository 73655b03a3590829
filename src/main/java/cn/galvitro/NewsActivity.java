/*
 * Shows a list of news items, each a title and a date that opens its link, fetched in the
 * background through ThetaApiConnector and redrawn when the user over-scrolls the page. drawList
 * is the single entry point for a refresh and decides among three outcomes: ask the user to leave
 * the current network, redraw the previously fetched list, or fetch a new one. The toConnetWifi
 * flag carries that decision across calls, and processAfterNetworkSwitching resumes the fetch once
 * the base class has switched networks. startView opens the screen either at once or, when the app
 * is in the background, through the inherited static start listener.
 */
package cn.galvitro;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvitro.api.ThetaApiConnector;
import cn.galvitro.api.ThetaApiException;
import cn.galvitro.entity.News;
import cn.galvitro.eventlistener.OnActivityStartListener;
import cn.galvitro.eventlistener.OnOverScrollRefreshListener;
import cn.galvitro.util.WifiController;
import cn.galvitro.view.OverScrollableScrollView;
import cn.galvitro.view.SimpleProgressDialogFragment;

import java.util.List;

public class NewsActivity extends SettingTabBaseActivity {

    /**
     * Two-state toggle for drawList: true means the next refresh may check the network, false
     * means the previous refresh asked to switch networks, so the next refresh only redraws the
     * old list and sets this back to true.
     */
    private boolean toConnetWifi = true;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the layout already exists while the
        // base class runs its own onCreate.
        setContentView(R.layout.activity_news);
        super.onCreate(savedInstanceState);
        // rejectTransition comes from the base class; when it is set, the screen closes at once
        // and none of the setup below runs.
        if (rejectTransition) {
            finish();
        } else {
            // The inherited notification is marked auto-cancel and the reference is cleared, so a
            // later onCreate does not handle the same notification again.
            if (notification != null) {
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification = null;
            }

            final OverScrollableScrollView scrollView = (OverScrollableScrollView) findViewById(R.id.pull_refresh_scrollview);

            // An over-scroll pull on the scroll view runs drawList, so a pull refresh follows the
            // same network rules as any other refresh.
            scrollView.setOnOverScrollRefreshListener(new OnOverScrollRefreshListener() {

                @Override
                public void onRefresh() {
                    drawList();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, so any pending notification is
        // gone once the news screen is visible.
        notificationManager.cancelAll();
    }

    @Override
    protected void drawList() {

        // No refresh starts while the base class's network chooser dialog is open; the refresh
        // that opened it is already waiting on the user's choice.
        if (networkListDialog != null && networkListDialog.getDialog() != null && networkListDialog.getDialog().isShowing()) { return; }

        // Only reached on the refresh after a network switch was requested: showNewsList(null)
        // redraws the previous list, then the toggle is reset.
        if (!toConnetWifi) {
            showNewsList(null);
            toConnetWifi = true;
        } else {
            // While WifiController.isConnectedToOsc reports true, no fetch is made: the user is
            // asked to pick another network and the fetch runs later from
            // processAfterNetworkSwitching.
            if (WifiController.isConnectedToOsc(this)) {
                switchNetworkToGeneralNetwork(R.string.text_choose_network_to_get_news);
                toConnetWifi = false;
            } else {
                new UpdateNewsListTask().execute();
            }
        }
    }

    private View.OnClickListener makeOnClickListener(final String uri) {
        // The URI is captured per row, so each row opens its own link in whatever app handles
        // ACTION_VIEW for it.
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent);
            }
        };
    }

    public static void startView(final Activity activity) {

        // If the app is in the background, the start is not made now but stored in the shared
        // static listener and performed when that listener is invoked.
        if (isApplicationForeground(activity)) {
            startViewNews(activity);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startViewNews(activity);
                }
            };
        }

    }

    private static void startViewNews(final Activity activity) {
        Intent intent = new Intent(activity, NewsActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses an existing news screen and removes the activities
        // stacked above it instead of opening a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        activity.startActivity(intent);
    }

    @Override
    protected void processAfterNetworkSwitching() {
        // Called by the base class once the network switch has finished, so the fetch skipped in
        // drawList runs here.
        new UpdateNewsListTask().execute();
    }

    /**
     * Rebuilds the list view from scratch; every call removes all existing rows first, so repeated
     * refreshes never stack duplicate rows.
     */
    private void showNewsList(final List<News> newsList) {

        final LinearLayout layoutNewsList = (LinearLayout) findViewById(R.id.news_list);

        layoutNewsList.removeAllViews();

        List<News> list = newsList;
        // A null list, from a failed fetch or from the redraw after a network switch, falls back
        // to the base class's previous list.
        if (list == null) {
            list = getPreviousNewsList();
        }

        // Both a missing and an empty list show one text row saying there is no news.
        if (list == null || list.size() == 0) {
            final TextView text = new TextView(this);
            text.setText(getString(R.string.text_no_news));
            layoutNewsList.addView(text);
        } else {
            final LayoutInflater inflater = getLayoutInflater();
            for (News newsEntity : list) {
                final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.listlayout_news, null);

                final TextView textViewTitle = (TextView) layout.findViewById(R.id.news_list_title);

                textViewTitle.setText(newsEntity.getTitle());

                final TextView textViewPublished = (TextView) layout.findViewById(R.id.news_list_date);

                textViewPublished.setText(newsEntity.getPublished());

                layout.setOnClickListener(makeOnClickListener(newsEntity.getLink()));

                layoutNewsList.addView(layout);
            }
        }
    }

    /**
     * Shows a progress dialog on the UI thread, fetches the news off it, then draws the result and
     * closes the dialog.
     */
    private class UpdateNewsListTask extends AsyncTask<Void, Void, List<News>> {

        SimpleProgressDialogFragment dialog;

        @Override
        protected void onPreExecute() {
            dialog = new SimpleProgressDialogFragment();
            dialog.show(getFragmentManager(), "SimpleProgressDialog");
        }

        @Override
        protected List<News> doInBackground(Void... params) {
            List<News> list = null;
            try {
                list = ThetaApiConnector.news(NewsActivity.this);
            } catch (ThetaApiException e) {
                Log.d("NewsActivity", "failed to get news rss");
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<News> newsList) {
            showNewsList(newsList);
            // dismissAllowingStateLoss closes the dialog even if the activity has already saved
            // its state by the time the fetch ends.
            dialog.dismissAllowingStateLoss();
        }

    }
}
