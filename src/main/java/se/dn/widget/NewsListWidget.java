/*
 * Drives a home-screen widget that lists the latest news. On update, each instance shows a
 * progress overlay and queues a background fetch that carries its widget id. The fetch answers
 * with a DATA_FETCHED broadcast, which binds the list to NewsListWidgetService, sets a click
 * template and hides the overlay. A tapped row broadcasts OPEN_ARTICLE back to this provider,
 * which opens the app through its deep-link scheme.
 */
package se.dn.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import se.dn.R;

public class NewsListWidget extends AppWidgetProvider {

    private static final String LOG_TAG = "LatestNewsWidget";
    public static final String DATA_FETCHED = "se.dn.widget.DATA_FETCHED";
    public static final String OPEN_ARTICLE = "se.dn.widget.OPEN_ARTICLE";
    public static final String ARTICLE_ID = "se.dn.widget.ARTICLE_ID";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            fetchLatestNews(context, appWidgetManager, appWidgetId);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private RemoteViews updateWidgetListView(Context context, int appWidgetId) {

        //which layout to show on widget
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.news_list_widget);

        //RemoteViews Service needed to provide adapter for ListView
        Intent svcIntent = new Intent(context, NewsListWidgetService.class);

        //passing app widget id to that RemoteViews Service
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        //setting a unique Uri to the intent
        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

        // Intents that differ only in their extras compare equal. The data Uri built from the
        // extras is what makes the system keep a separate adapter for each widget id.
        remoteView.setRemoteAdapter(R.id.widget_listView, svcIntent);

        return remoteView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(DATA_FETCHED)) {
            Log.d(LOG_TAG, "Widget data updated");
            // An intent without the extra yields INVALID_APPWIDGET_ID, and that value is passed on
            // to the update calls below.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            RemoteViews remoteViews = updateWidgetListView(context, appWidgetId);
            remoteViews.setViewVisibility(R.id.progress_bar_wrapper, View.INVISIBLE);

            //Open article via a pending intent that launches the app
            Intent articleIntent = new Intent(context, NewsListWidget.class);
            articleIntent.setAction(OPEN_ARTICLE);
            articleIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // FLAG_MUTABLE lets the system merge the fill-in intent of a clicked row into this
            // template before the broadcast is sent.
            PendingIntent articlePendingIntent = PendingIntent.getBroadcast(context, 0,
                    articleIntent, PendingIntent.FLAG_MUTABLE);
            remoteViews.setPendingIntentTemplate(R.id.widget_listView, articlePendingIntent);

            // Instruct the widget manager to update the widget
            // get all ids
            ComponentName thisWidget = new ComponentName(context, NewsListWidget.class);
            // Every instance of this provider is told its list data changed, so each adapter
            // reloads. Only the reporting widget gets its views replaced below.
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            // notify data change
            appWidgetManager.notifyAppWidgetViewDataChanged(allWidgetIds, R.id.widget_listView);
            // push the updated views to the widget
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        } else if (intent.getAction().equals(OPEN_ARTICLE)) {
            String articleId = intent.getStringExtra(ARTICLE_ID);
            Uri uri = Uri.parse("dagensnyheter://article/" + articleId + "?origin=androidwidget");
            Intent dnIntent = new Intent(Intent.ACTION_VIEW, uri);
            // A broadcast receiver's context has no activity task, so startActivity needs the
            // new-task flag to launch the app.
            dnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dnIntent);
        }
        // The base class routes standard widget actions such as APPWIDGET_UPDATE to onUpdate, and
        // the two custom actions also pass through it.
        super.onReceive(context, intent);
    }

    private void fetchLatestNews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // The overlay stays visible until a DATA_FETCHED broadcast for this id hides it.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.news_list_widget);
        remoteViews.setViewVisibility(R.id.progress_bar_wrapper, View.VISIBLE);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

        //Start background work to fetch latest news
        Intent intent = new Intent();
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // onHandleWork ignores work without extras, so this extra is also what makes the job run.
        RemoteFetchService.enqueueWork(context, intent);
    }
}
