/*
 * Hands the widget ListView a NewsListRemoteViewsFactory created on the application context.
 */
package se.dn.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class NewsListWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new NewsListRemoteViewsFactory(this.getApplicationContext());
    }
}
