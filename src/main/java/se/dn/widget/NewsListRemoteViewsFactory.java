/*
 * Copies the static list filled by RemoteFetchService into a private list on onCreate and on each
 * onDataSetChanged. Every row is built from that copy, with a fill-in intent holding the item id
 * for the list's click template.
 */
package se.dn.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import se.dn.R;

/**
 * Gives the widget's list one row per item of RemoteFetchService.listItemList, read again on each
 * data change.
 */
public class NewsListRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private final Context context;
    /**
     * Starts empty, so getCount is 0 until a copy is taken.
     */
    private ArrayList<ListItem> items = new ArrayList<ListItem>();

    public NewsListRemoteViewsFactory(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate() {
        onDataSetChanged();
    }

    @Override
    public void onDataSetChanged() {
        // A null static list keeps the previous copy instead of clearing the rows. Because this is
        // a copy, a later replacement of the static list shows only after the next data change.
        if (RemoteFetchService.listItemList != null) {
            items = new ArrayList<ListItem>(RemoteFetchService.listItemList);
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        ListItem item = items.get(position);
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.news_list_row);
        row.setTextViewText(R.id.headline, item.headline);
        row.setTextViewText(R.id.section, item.section);
        // 24-hour time in the default locale, for example 09:30.
        row.setTextViewText(R.id.time, new SimpleDateFormat("HH:mm", Locale.getDefault()).format(item.date));

        // Merged by the widget's click template into an OPEN_ARTICLE broadcast.
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra(NewsListWidget.ARTICLE_ID, item.id);
        row.setOnClickFillInIntent(R.id.row, fillInIntent);
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position and hasStableIds is false, so ids follow rows, not articles.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
