/*
 * Tests the feed screen against the StubServer's data. Cases cover row contents, a next page of 20
 * when the last row shows, restarts at offset 0 after pull to refresh and after returning to the
 * feed, the first-start question and its demo notification, and side-menu search and selection.
 * Two cases deliver answers after the activity is destroyed and pass as long as nothing throws.
 * startAndLoad waits for 20 articles and 3 publishers, so every test begins with a loaded first
 * page and side menu.
 */
package mobi.zallefen.us.pushappsnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import mobi.zallefen.us.pushappsnews.utils.LocalDataManager;
import stubserver.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The feed, next page, pull to refresh, first-start question, side menu. */
public class FeedTest extends AppTestBase {

    /**
     * Kept so that tests can drive the lifecycle: pause, stop, restart or destroy.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ListView list;

    private void startAndLoad() throws Exception {
        controller = launch(null);
        activity = controller.get();
        list = (ListView) activity.findViewById(R.id.articles_list_view);
        // The side menu's adapter is null until the publishers arrive, so null is tested before
        // the count.
        waitUntil(() -> list.getAdapter().getCount() == 20 && publishersList().getAdapter() != null
                && publishersList().getAdapter().getCount() == 3);
    }

    private ListView publishersList() {
        return (ListView) activity.findViewById(R.id.side_bar_publishers_list_view);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void feedRowsShowArticleAndPublishersReachSideMenu() throws Exception {
        startAndLoad();
        // Row 3 is the fourth article. Non-empty time text and a set drawable show that the date
        // and the image were bound.
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("Story 4", text(row, R.id.article_list_item_title));
        assertEquals("About story 4", text(row, R.id.article_list_item_description));
        assertEquals("Alpha News", text(row, R.id.article_list_item_publisher_name));
        assertFalse(text(row, R.id.article_list_item_time).isEmpty());
        assertNotNull(((ImageView) row.findViewById(R.id.article_list_item_image)).getDrawable());
        View publisher = publishersList().getAdapter().getView(1, null, publishersList());
        assertEquals("Beta Times", text(publisher, R.id.publisher_list_item_name));
        // The second publisher comes back selected, and the publishers list was fetched only once
        // during launch.
        assertTrue(publisher.findViewById(R.id.publisher_list_item_check_box).isSelected());
        assertEquals(1, requests("GET /app/publishers?").size());
    }

    @Test
    public void scrollingToLastRowAppendsNextPage() throws Exception {
        startAndLoad();
        // Selecting row 19, the last of 20, brings it into view. The app then requests offset 20,
        // and the stub's next page adds 5 rows, for 25 in all.
        list.setSelection(19);
        waitUntil(() -> list.getAdapter().getCount() == 25);
        assertEquals(1, requests("GET /app/articles?device_id&limit=20&offset=20").size());
        assertEquals("Story 21", ((mobi.zallefen.us.pushappsnews.models.Article) list.getAdapter().getItem(20)).getTitle());
    }

    @Test
    public void pullToRefreshReloadsFirstPageAndPagingRestarts() throws Exception {
        startAndLoad();
        list.setSelection(19);
        waitUntil(() -> list.getAdapter().getCount() == 25);
        list.setSelection(0);
        // Counted first, because launch already made one first-page request.
        final int before = requests("GET /app/articles?device_id&limit=20&offset=0").size();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
        // the listener that the layout calls when a pull ends past its threshold
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is set by hand and the listener called directly, as a finished pull would
        // do. The wait needs both a new first-page request and the spinner turned off by its
        // answer.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitUntil(() -> requests("GET /app/articles?device_id&limit=20&offset=0").size() == before + 1 && !swipe.isRefreshing());
        // The refresh replaced the 25 rows with the 20 of page one, so paging starts over and a
        // second offset-20 request follows.
        assertEquals(20, list.getAdapter().getCount());
        list.setSelection(19);
        waitUntil(() -> list.getAdapter().getCount() == 25);
        assertEquals(2, requests("GET /app/articles?device_id&limit=20&offset=20").size());
    }

    @Test
    public void returnToTheFeedReloadsFirstPageAndPagingRestarts() throws Exception {
        startAndLoad();
        list.setSelection(19);
        waitUntil(() -> list.getAdapter().getCount() == 25);
        list.setSelection(0);
        // Goes from onPause through onRestart to onResume, as when the user comes back to the app.
        // The feed reloads page one, so the 25 rows shrink to 20.
        controller.pause().stop().restart().start().resume();
        waitUntil(() -> list.getAdapter().getCount() == 20);
        list.setSelection(19);
        waitUntil(() -> list.getAdapter().getCount() == 25);
        assertEquals(2, requests("GET /app/articles?device_id&limit=20&offset=20").size());

        // back from an article makes the list's view again: the same restart, without a page load
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The list view is fetched again, because returning from the article builds a new one.
        list = (ListView) activity.findViewById(R.id.articles_list_view);
        // A second publishers request shows the list's view was remade; the wait also needs 20
        // rows.
        waitUntil(() -> requests("GET /app/publishers?").size() == 2 && list.getAdapter().getCount() == 20);
        assertEquals(2, requests("GET /app/articles?device_id&limit=20&offset=20").size());
        list.setSelection(19);
        waitUntil(() -> list.getAdapter().getCount() == 25);
        // Paging works on the new view: a third offset-20 request, and rows 19 and 20 are Stories
        // 20 and 21, so no page was lost or doubled.
        assertEquals(3, requests("GET /app/articles?device_id&limit=20&offset=20").size());
        assertEquals("Story 20", ((mobi.zallefen.us.pushappsnews.models.Article) list.getAdapter().getItem(19)).getTitle());
        assertEquals("Story 21", ((mobi.zallefen.us.pushappsnews.models.Article) list.getAdapter().getItem(20)).getTitle());
    }

    @Test
    public void firstStartQuestionShowsOnceAfterFirstLoad() throws Exception {
        startAndLoad();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.first_start_question),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Answering no closes the first-start question.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // reset clears the record of shown dialogs, so the loop below checks only dialogs made
        // after settings and back. Only progress dialogs may appear, which proves the question
        // never returns.
        ShadowDialog.reset();
        activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView reloaded = (ListView) activity.findViewById(R.id.articles_list_view);
        waitUntil(() -> reloaded.getAdapter().getCount() == 20);
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            assertTrue(shown instanceof android.app.ProgressDialog);
        }
    }

    @Test
    public void firstStartYesSendsDemoNotification() throws Exception {
        startAndLoad();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(nm).size() == 1);
        // Yes asks for three recommendations, and one notification is posted.
        assertTrue(requests("POST /sdk/recommendations/fetch").get(0).contains("\"size\":3"));
        // the three newest articles have no thumbnails
        assertEquals(R.layout.zallefen_main_plus_three_text_only, shadowOf(nm).getAllNotifications().get(0).bigContentView.getLayoutId());
    }

    @Test
    public void sideMenuSelectionFiltersTheFeed() throws Exception {
        startAndLoad();
        ((AlertDialog) ShadowDialog.getLatestDialog()).dismiss();
        // The menu button toggles the drawer, which is checked as open only after frames are
        // drawn.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_side_menu).performClick();
        drawFrames(activity);
        View drawer = activity.findViewById(R.id.navigation_drawer);
        assertTrue(((android.support.v4.widget.DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(drawer));
        ListView publishers = publishersList();

        EditText search = (EditText) activity.findViewById(R.id.side_bar_search_edit_text);
        // "beta" matches only Beta Times, so the filter ignores case; clearing the text restores
        // the full list.
        search.setText("beta");
        assertEquals(1, publishers.getAdapter().getCount());
        search.setText("");

        View chooseAll = activity.findViewById(R.id.side_bar_choose_all_layout);
        // Clicking choose all clears every selection. Clicking row 1 then selects only p2, and
        // LocalDataManager reports it at once.
        chooseAll.performClick();
        assertFalse(chooseAll.isSelected());
        assertTrue(LocalDataManager.getSelectedPublishersIds(activity).isEmpty());
        publishers.getAdapter().getView(1, null, publishers).performClick();
        assertEquals(java.util.Collections.singletonList("p2"), LocalDataManager.getSelectedPublishersIds(activity));

        // Closing the drawer sends the new selection and reloads the feed. The wait needs the
        // update post and a filtered list of 1 to 19 rows.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_side_menu).performClick();
        drawFrames(activity);
        waitUntil(() -> !requests("POST /app/publishers/updateDeviceSelection").isEmpty()
                && list.getAdapter().getCount() > 0 && list.getAdapter().getCount() < 20);
        assertTrue(requests("POST /app/publishers/updateDeviceSelection").get(0).contains("\"selected_publishers\":[\"p2\"]"));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertEquals("Beta Times", ((mobi.zallefen.us.pushappsnews.models.Article) list.getAdapter().getItem(i)).getPublisher_name());
        }
        List<String> reload = requests("GET /app/articles?");
        // The last articles request starts again at offset 0.
        assertTrue(reload.get(reload.size() - 1).contains("offset=0"));
    }

    @Test
    public void nextPageFailingAfterTheActivityIsGoneIsIgnored() throws Exception {
        startAndLoad();
        // The port is kept so the server can be restarted on it in finally, because the app's URLs
        // were fixed when the server first started.
        int port = server.getPort();
        server.stop();
        try {
            long before = completedRequests();
            // The listener is private in AbsListView, so reflection reaches it. onScroll with
            // first row 1 and 19 visible of 20 puts the last row in view, which triggers a
            // next-page request to the stopped server.
            Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
            listener.setAccessible(true);
            // the last row comes into view
            ((AbsListView.OnScrollListener) listener.get(list)).onScroll(list, 1, 19, 20);
            // Waits until the failed request has finished while its answer stays queued. The
            // activity is destroyed before the idle delivers it, and the test passes if nothing
            // throws.
            waitForAnswers(before);
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server = new StubServer(port, "src/test/resources/stub-data.json");
        }
    }

    @Test
    public void sideMenuUpdateAnsweredAfterTheActivityIsGoneIsIgnored() throws Exception {
        startAndLoad();
        ((AlertDialog) ShadowDialog.getLatestDialog()).dismiss();
        View menu = activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_side_menu);
        long before;
        // the server answers only once the activity is gone
        synchronized (server.requests) {
            menu.performClick();
            drawFrames(activity);
            menu.performClick();
            drawFrames(activity);
            // Taken inside the lock, before the update request can complete.
            before = completedRequests();
            controller.pause().stop().destroy();
        }
        waitForAnswers(before);
        shadowOf(Looper.getMainLooper()).idle();
        // Only one update was sent, and delivering its answer to the destroyed activity threw
        // nothing.
        assertEquals(1, requests("POST /app/publishers/updateDeviceSelection").size());
    }
}
