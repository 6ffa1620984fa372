/*
 * Checks the news list widget under Robolectric through WidgetExample's helpers. New widgets show
 * the spinner and queue a RemoteFetchService job. A fetch from a temporary JSON file hides the
 * spinner, even on failure, and binds each list to NewsListWidgetService. Rows show headline,
 * section and time, newest first, and a row click starts a view intent. Missing sections and
 * unparseable times get defaults, and work without a widget id builds no request queue.
 */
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
import android.view.View;
import android.widget.ListView;

import androidx.core.app.JobIntentService;

import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import se.dn.R;

@RunWith(RobolectricTestRunner.class)
public class NewsListWidgetTest {
    /**
     * Single-quoted JSON with two articles; the second has two sections, and its row is expected
     * to show only the first name.
     */
    private static final String FEED = "{'articles':[{'headline':'Old','id':'a1','publicationTime':'2026-12-16T08:05:00','sectionPath':[{'name':'Sport'}]},"
            + "{'headline':'New','id':'a2','publicationTime':'2026-12-17T09:30:00','sectionPath':[{'name':'Kultur'},{'name':'Film'}]}]}";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app));

    /**
     * Clearing makes this test's first enqueue build a new scheduler for this test's application.
     */
    @Before
    public void forgetEarlierTestsSchedulers() {
        // JobIntentService keeps each service's job scheduler in a static map, across tests.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
    }

    /**
     * Creating the widgets sends them their update; the feed is then written to a temporary file
     * and fetched for all of them together.
     */
    private int[] fetched(String feed, int widgets) throws Exception {
        int[] ids = launcher.createWidgets(NewsListWidget.class, R.layout.news_list_widget, widgets);
        fetch(Files.writeString(Files.createTempFile("articles", ".json"), feed), launcher, ids);
        return ids;
    }

    @Test
    public void updateShowsTheSpinnerAndQueuesTheFetch() {
        for (int id : launcher.createWidgets(NewsListWidget.class, R.layout.news_list_widget, 2)) {
            assertTrue(spinnerShown(launcher, id));
        }
        // Only the first pending job is checked, by its id and its service class.
        JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals(RemoteFetchService.JOB_ID + " " + RemoteFetchService.class.getName(), job.getId() + " " + job.getService().getClassName());
    }

    @Test
    public void dataFetchedHidesTheSpinnerAndBindsTheListOfEachWidgetFetchedTogether() throws Exception {
        for (int id : fetched(FEED, 2)) {
            assertFalse(spinnerShown(launcher, id));
            assertEquals(NewsListWidgetService.class.getName(), WidgetExample.serviceIntent(shownList(launcher, id)).getComponent().getClassName());
        }
    }

    @Test
    public void aFailedFetchStillHidesTheSpinner() throws Exception {
        // Text that is not JSON must still hide the spinner, or fetch would wait out all 200
        // rounds of 25 ms.
        assertFalse(spinnerShown(launcher, fetched("no json", 1)[0]));
    }

    @Test
    public void rowsShowHeadlineSectionAndTime() throws Exception {
        // Rows come newest first, so the second article is row 0.
        List<View> rows = showRows(shownList(launcher, fetched(FEED, 1)[0]));
        assertEquals("New | Kultur | 09:30, Old | Sport | 08:05", rowText(rows.get(0)) + ", " + rowText(rows.get(1)));
    }

    @Test
    public void clickingARowOpensItsArticle() throws Exception {
        ListView list = shownList(launcher, fetched(FEED, 1)[0]);
        showRows(list);
        // Position 1 is the older article a1, so the started intent's data must carry a1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Idling the main looper runs the posted click before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " dagensnyheter://article/a1?origin=androidwidget", started.getAction() + " " + started.getData());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void missingSectionsDefaultAndAnUnparseableTimeFallsBackToTheFetchTime() throws Exception {
        // Taken before the fetch, so the date of the item given the fetch time can be bounded from
        // both sides.
        Date before = new Date();
        fetched("{'articles':[{'headline':'A','id':'1','publicationTime':'2026-12-17T10:00:00','sectionPath':[]},"
                + "{'headline':'B','id':'2','publicationTime':'2026-12-17T09:00:00'},{'headline':'C','id':'3','publicationTime':'unknown','sectionPath':[{'name':'Sport'}]}]}", 1);
        List<ListItem> items = RemoteFetchService.listItemList;
        // Item C, with the unparseable time, is expected first with section Sport. The empty
        // sectionPath and the absent one both give the default section.
        assertEquals("Sport Nyheter Nyheter", items.get(0).section + " " + items.get(1).section + " " + items.get(2).section);
        assertFalse(items.get(0).date.before(before) || items.get(0).date.after(new Date()));
    }

    @Test
    public void workWithoutExtrasStartsNoFetch() {
        // Neither an intent without EXTRA_APPWIDGET_ID nor a null intent may create the request
        // queue.
        RemoteFetchService service = Robolectric.buildService(RemoteFetchService.class).create().get();
        service.onHandleWork(new Intent());
        service.onHandleWork(null);
        assertNull(service.requestQueue);
    }
}
