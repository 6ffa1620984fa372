/*
 * Plays the launcher for two widgets from a JSON articles file. It prints each widget's spinner
 * and the pending jobs, then runs the fetch through RemoteFetchService with Volley sent to a local
 * NewsServer. It renders each widget's pushed views in a host view, fills the list with the rows
 * its factory builds, and clicks one row to print the started intent. Its static helpers serve
 * NewsListWidgetTest too. serviceIntent needs the list's remote adapter, so it must run before
 * showRows replaces that adapter.
 */
package se.dn.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import se.dn.R;

/**
 * Plays the launcher's part for the widget, and no more:
 * mvn test -Dtest=WidgetExample -Darticles=<json file> [-Dclick=<row>]
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app));
        // Adds two widgets and sends them APPWIDGET_UPDATE.
        int[] ids = launcher.createWidgets(NewsListWidget.class, R.layout.news_list_widget, 2);
        for (int id : ids) {
            System.out.println("widget " + id + ": spinner shown " + spinnerShown(launcher, id));
        }
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            System.out.println("pending job " + job.getId() + " for " + job.getService().getClassName());
        }
        fetch(Paths.get(System.getProperty("articles")), launcher, ids);

        // Ends as the last widget's list, which the click below uses.
        ListView list = null;
        for (int id : ids) {
            list = shownList(launcher, id);
            System.out.println("widget " + id + ": spinner shown " + spinnerShown(launcher, id)
                    + ", list bound to " + serviceIntent(list).getComponent().getClassName());
            for (View row : showRows(list)) {
                System.out.println("  " + rowText(row));
            }
        }
        // The row index comes from -Dclick and is 0 when absent. It must be below the row count,
        // because getChildAt gives null past the end.
        int click = Integer.getInteger("click", 0);
        list.performItemClick(list.getChildAt(click), click, click);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        System.out.println("row " + click + " clicked: started " + started.getAction() + " " + started.getData()
                + " flags 0x" + Integer.toHexString(started.getFlags()));
    }

    /** Plays the job scheduler against the news server stand-in, then waits, bounded, for the widgets. */
    static void fetch(Path articles, ShadowAppWidgetManager launcher, int... ids) throws Exception {
        NewsServer server = new NewsServer(articles);
        RemoteFetchService service = Robolectric.buildService(RemoteFetchService.class).create().get();
        // HurlStack passes each request URL through server.rewrite before connecting, so the
        // service's requests reach the local server.
        service.requestQueue = Volley.newRequestQueue(service, new HurlStack(server::rewrite));
        for (int id : ids) {
            // One work item per widget id, as the job scheduler would deliver them.
            service.onHandleWork(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        }
        // Waits at most 200 rounds of 25 ms, 5 s in all, idling the main looper so posted widget
        // updates apply. It stops early once no widget shows the spinner.
        for (int i = 0; i < 200 && Arrays.stream(ids).anyMatch(id -> spinnerShown(launcher, id)); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Stopped even when the wait ran out; a spinner still shown raises no error here.
        server.stop();
    }

    static boolean spinnerShown(ShadowAppWidgetManager launcher, int id) {
        return launcher.getViewFor(id).findViewById(R.id.progress_bar_wrapper).getVisibility() == View.VISIBLE;
    }

    /** The list in the views the widget last pushed, applied in a host view as the launcher does. */
    static ListView shownList(ShadowAppWidgetManager launcher, int id) {
        // Reflection reads the shadow manager's per-widget records and the views each widget last
        // received.
        Map<Integer, Object> widgets = ReflectionHelpers.getField(launcher, "widgetInfos");
        RemoteViews pushed = ReflectionHelpers.getField(widgets.get(id), "lastRemoteViews");
        AppWidgetHostView host = new AppWidgetHostView(RuntimeEnvironment.getApplication());
        // The pushed views are inflated with the host as parent, as a launcher does.
        host.addView(pushed.apply(host.getContext(), host));
        return host.findViewById(R.id.widget_listView);
    }

    static Intent serviceIntent(ListView list) {
        // Valid only while the list still has its remote adapter, that is, before showRows
        // replaces it.
        return ((RemoteViewsAdapter) list.getAdapter()).getRemoteViewsServiceIntent();
    }

    /** Binds the list's service and lays out the rows its factory gives, as the launcher does. */
    static List<View> showRows(ListView list) {
        Intent intent = serviceIntent(list);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(NewsListWidgetService.class, intent)
                .create().get().onGetViewFactory(intent);
        // onCreate already copies the data once, so the second call copies the same list again.
        factory.onCreate();
        factory.onDataSetChanged();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            RemoteViews row = factory.getViewAt(i);
            // Marks each row as a collection child, so its fill-in click intent is attached when
            // applied instead of being refused.
            row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
            rows.add(row.apply(list.getContext(), list));
        }
        // The adapter hands back the prebuilt rows; resource 0 is never inflated because getView
        // is overridden.
        list.setAdapter(new ArrayAdapter<View>(list.getContext(), 0, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getItem(position);
            }
        });
        // Measuring and laying out at 1080 by 1920 px attaches the rows, so getChildAt can return
        // them for clicks.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return rows;
    }

    static String rowText(View row) {
        return ((TextView) row.findViewById(R.id.headline)).getText() + " | " + ((TextView) row.findViewById(R.id.section)).getText()
                + " | " + ((TextView) row.findViewById(R.id.time)).getText();
    }
}
