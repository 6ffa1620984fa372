package se.dn.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.dn.widget.WidgetExample.fetch;
import static se.dn.widget.WidgetExample.rowText;
import static se.dn.widget.WidgetExample.showRows;
import static se.dn.widget.WidgetExample.shownList;
import static se.dn.widget.WidgetExample.spinnerShown;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.core.app.JobIntentService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import se.dn.R;

@RunWith(RobolectricTestRunner.class)
public class NewsListWidgetTest {
    private static final String FEED = "{'articles':[{'headline':'Old','id':'a1','publicationTime':'2026-12-16T08:05:00','sectionPath':[{'name':'Sport'}]},"
            + "{'headline':'New','id':'a2','publicationTime':'2026-12-17T09:30:00','sectionPath':[{'name':'Kultur'},{'name':'Film'}]}]}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app));

    @Before
    public void forgetEarlierTestsSchedulers() {
        // JobIntentService keeps each service's job scheduler in a static map, across tests.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
    }

    private int[] fetched(String feed, int widgets) throws Exception {
        int[] ids = launcher.createWidgets(NewsListWidget.class, R.layout.news_list_widget, widgets);
        Path file = folder.newFile().toPath();
        fetch(Files.write(file, feed.getBytes()), launcher, ids);
        return ids;
    }

    @Test
    public void updateShowsTheSpinnerAndQueuesTheFetch() {
        for (int id : launcher.createWidgets(NewsListWidget.class, R.layout.news_list_widget, 2)) {
            assertTrue(spinnerShown(launcher, id));
        }
        JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals(RemoteFetchService.JOB_ID + " " + RemoteFetchService.class.getName(), job.getId() + " " + job.getService().getClassName());
    }

    @Test
    public void fetchFillsTheListNewestFirstAndBroadcastsTheWidget() throws Exception {
        int id = fetched(FEED, 1)[0];
        ListItem first = RemoteFetchService.listItemList.get(0);
        assertEquals("New a2 Kultur 2026-12-17T09:30", first.headline + " " + first.id + " " + first.section + " "
                + new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm").format(first.date));
        assertEquals("Old", RemoteFetchService.listItemList.get(1).headline);
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(NewsListWidget.DATA_FETCHED + id, broadcast.getAction() + broadcast.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void dataFetchedHidesTheSpinnerAndBindsTheList() {
        int id = launcher.createWidget(NewsListWidget.class, R.layout.news_list_widget);
        new NewsListWidget().onReceive(app, new Intent(NewsListWidget.DATA_FETCHED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertFalse(spinnerShown(launcher, id));
        assertEquals(NewsListWidgetService.class.getName(), WidgetExample.serviceIntent(shownList(launcher, id)).getComponent().getClassName());
    }

    @Test
    public void rowsShowHeadlineSectionAndTime() throws Exception {
        List<android.view.View> rows = showRows(shownList(launcher, fetched(FEED, 1)[0]));
        assertEquals("New | Kultur | 09:30", rowText(rows.get(0)));
        assertEquals("Old | Sport | 08:05", rowText(rows.get(1)));
    }

    @Test
    public void clickingARowOpensItsArticle() throws Exception {
        ListView list = shownList(launcher, fetched(FEED, 1)[0]);
        showRows(list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " dagensnyheter://article/a1?origin=androidwidget", started.getAction() + " " + started.getData());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void articlesWithoutSectionGetTheDefaultAndTheRestStay() throws Exception {
        fetched("{'articles':[{'headline':'A','id':'1','publicationTime':'2026-12-17T10:00:00','sectionPath':[]},"
                + "{'headline':'B','id':'2','publicationTime':'2026-12-17T09:00:00'},"
                + "{'headline':'C','id':'3','publicationTime':'2026-12-17T08:00:00','sectionPath':[{'name':'Sport'}]}]}", 1);
        List<ListItem> items = RemoteFetchService.listItemList;
        assertEquals("Nyheter Nyheter Sport", items.get(0).section + " " + items.get(1).section + " " + items.get(2).section);
    }

    @Test
    public void anUnparseableTimeFallsBackToTheFetchTime() throws Exception {
        Date before = new Date();
        fetched("{'articles':[{'headline':'A','id':'1','publicationTime':'igår','sectionPath':[{'name':'Sport'}]}]}", 1);
        Date date = RemoteFetchService.listItemList.get(0).date;
        assertFalse(date.before(before) || date.after(new Date()));
    }

    @Test
    public void workWithoutExtrasStartsNoFetch() {
        RemoteFetchService service = Robolectric.buildService(RemoteFetchService.class).create().get();
        service.onHandleWork(new Intent());
        service.onHandleWork(null);
        assertNull(service.requestQueue);
    }

    @Test
    public void twoWidgetsFetchedTogetherEachGetTheirList() throws Exception {
        for (int id : fetched(FEED, 2)) {
            assertFalse(spinnerShown(launcher, id));
            assertEquals(2, showRows(shownList(launcher, id)).size());
        }
    }
}
