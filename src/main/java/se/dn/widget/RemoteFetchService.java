/*
 * Fetches the latest articles over HTTP as background work for the news widget. enqueueWork queues
 * a job whose intent carries a widget id, and onHandleWork records that id and starts an
 * asynchronous Volley GET. A reply is parsed into the static listItemList. Both success and error
 * end in a DATA_FETCHED broadcast to NewsListWidget for that widget id, after which the service
 * stops itself.
 */
package se.dn.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteFetchService extends JobIntentService {

    /**
     * JobIntentService needs the same job id for every enqueue of this service.
     */
    static final int JOB_ID = 1000;
    /**
     * The list is public and static, so it outlives the service instance; each response handled by
     * processResult swaps in a new list.
     */
    public static ArrayList<ListItem> listItemList;
    /**
     * Holds the most recently received id. Each fetch keeps the id it was started with, and its
     * broadcast reports that one.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    final String latestNewsEndpoint = "https://app.news.example/senaste-nytt?size=10";

    /**
     * The queue is created on first use and reused for later requests from the same service
     * instance.
     */
    RequestQueue requestQueue;

    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, RemoteFetchService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Work without extras is dropped with no fetch and no broadcast, so the widget keeps
        // showing its progress overlay.
        if (intent != null && intent.getExtras() != null) {
            if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            }

            fetchLatestArticles();
        }
    }

    private void fetchLatestArticles() {
        // A one-element array lets the anonymous subclass record the HTTP status and the success
        // lambda read it. Volley parses the response before it delivers the result to the
        // listener.
        final int[] statusCode = new int[1];
        final int widgetId = appWidgetId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                latestNewsEndpoint,
                result -> processResult(result, statusCode[0], widgetId),
                error -> {
                    System.out.println(error.toString());
                    // A failed fetch ends the loading state too, and the list keeps its items.
                    populateWidget(widgetId);
                }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                statusCode[0] = response.statusCode;
                return super.parseNetworkResponse(response);
            }
        };

        // The request completes asynchronously, so onHandleWork returns before the result is
        // processed.
        addToRequestQueue(stringRequest);

    }

    private <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }

    private void processResult(String result, int statusCode, int widgetId) {
        // The list is replaced before parsing. A malformed body leaves it empty, and a required
        // field missing partway through leaves only the articles parsed before that point.
        listItemList = new ArrayList<ListItem>();

        try {
            JSONObject responseJson = new JSONObject(result);
            JSONArray articlesJSONArray = responseJson.getJSONArray("articles");

            for (int i = 0; i < articlesJSONArray.length(); i++) {
                JSONObject articleJSONObject = articlesJSONArray.getJSONObject(i);
                String headline = articleJSONObject.getString("headline");
                String id = articleJSONObject.getString("id");
                String publicationTimeString = articleJSONObject.getString("publicationTime");
                String section = "Nyheter";
                // An article without sectionPath keeps the default section.
                JSONArray sectionArray = articleJSONObject.optJSONArray("sectionPath");
                if (sectionArray != null && sectionArray.length() > 0) {
                    JSONObject sectionObject = sectionArray.getJSONObject(0);
                    if (sectionObject != null) {
                        section = sectionObject.getString("name");
                    }
                }
                // The pattern has no zone, and parse reads only from the start of the text.
                // Trailing text such as fractional seconds or a zone suffix is ignored, and the
                // time is read in the device's default zone. An unparseable value keeps the
                // current time.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                Date publicationTime = new Date();
                try {
                    publicationTime = simpleDateFormat.parse(publicationTimeString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                ListItem listItem = new ListItem(headline, id, section, publicationTime);
                listItemList.add(listItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The broadcast is sent even after a JSON error, so the widget leaves its loading state
        // once a response arrives.
        populateWidget(widgetId);
    }

    private void populateWidget(int widgetId) {
        Intent widgetUpdateIntent = new Intent(getApplicationContext(),NewsListWidget.class);
        widgetUpdateIntent.setAction(NewsListWidget.DATA_FETCHED);
        widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        sendBroadcast(widgetUpdateIntent);

        this.stopSelf();
    }
}
