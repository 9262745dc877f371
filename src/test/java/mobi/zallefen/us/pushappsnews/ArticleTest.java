/*
 * Tests the article screen, opened from a feed row or from a push intent. They check the loaded
 * url, the action bar's title and back icon, url-view posts, the back and forward buttons, the
 * bar's auto-hide, sharing through a chooser and recreation. The Robolectric WebView shadow
 * renders no pages, so the helpers push history entries and call the WebViewClient themselves.
 */
package mobi.zallefen.us.pushappsnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import mobi.zallefen.us.pushappsnews.fragments.ArticleWebViewFragment;
import mobi.zallefen.us.pushappsnews.fragments.ArticlesListFragment;
import mobi.zallefen.us.pushappsnews.views.ObservableWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** Open an article, share, back through the web history. */
public class ArticleTest extends AppTestBase {

    private MainActivity activity;

    /**
     * Stores the activity in the field that sharedIntent reads. Clicking row 0 opens that article,
     * and the idle commits the fragment change before the web view is looked up.
     */
    private ObservableWebView openFirstArticle() throws Exception {
        activity = launchAndLoad();
        ListView list = (ListView) activity.findViewById(R.id.articles_list_view);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ObservableWebView webView = (ObservableWebView) activity.findViewById(R.id.web_view);
        // the page loads and enters the web history, as a WebView engine records it
        shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());
        return webView;
    }

    /**
     * One link navigation, reported in the order a WebView engine reports it: the override check,
     * the new history entry, then page finished.
     */
    private static void follow(ObservableWebView webView, String url) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        shadowOf(webView).pushEntryToHistory(url);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    /**
     * getNextStartedActivity removes the oldest started intent, so each call checks the next
     * share. The SEND intent is the one wrapped in the chooser's EXTRA_INTENT.
     */
    private Intent sharedIntent() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void openArticleLoadsUrlTracksViewsAndFollowsHistory() throws Exception {
        ObservableWebView webView = openFirstArticle();
        // The relative url comes from the stub data. The title shows the article's publisher, and
        // the side-menu button uses the back drawable while an article is open.
        assertEquals("/pages/a1", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Alpha News", ((TextView) activity.getSupportActionBar().getCustomView()
                .findViewById(R.id.action_bar_title_view)).getText().toString());
        assertEquals(R.drawable.back, shadowOf(activity.getSupportActionBar().getCustomView()
                .findViewById(R.id.action_bar_side_menu).getBackground()).getCreatedFromResId());
        // The view post is sent in the background, so the test polls for it instead of asserting
        // at once.
        waitUntil(() -> requests("POST /sdk/events/trackUrlView").size() == 1);

        follow(webView, "/pages/next");
        assertEquals("/pages/next", shadowOf(webView).getLastLoadedUrl());
        waitUntil(() -> requests("POST /sdk/events/trackUrlView").size() == 2);
        // Accepts the url with escaped slashes or without them, since a JSON writer may write /
        // either way.
        assertTrue(requests("POST /sdk/events/trackUrlView").get(1).contains("\"url\":\"\\/pages\\/next\"")
                || requests("POST /sdk/events/trackUrlView").get(1).contains("\"url\":\"/pages/next\""));
        View back = activity.findViewById(R.id.web_view_back);
        View forward = activity.findViewById(R.id.web_view_forward);
        assertTrue(back.isEnabled());
        assertFalse(forward.isEnabled());

        // After one goBack the page sits at its first history entry, which disables back and
        // enables forward.
        back.performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(back.isEnabled());
        assertTrue(forward.isEnabled());
    }

    @Test
    public void barShowsOnScrollAndHidesAfterTwoAndHalfSeconds() throws Exception {
        ObservableWebView webView = openFirstArticle();
        View bar = activity.findViewById(R.id.web_view_bar);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // The bar starts invisible, and any scroll shows it.
        webView.scrollTo(0, 200);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // About 2.4 s of looper time in all, with a real 400 ms sleep in between, still leaves the
        // bar shown. One more second passes the 2.5 s the test name gives, and waitUntil then sees
        // it hidden.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        Thread.sleep(400);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, bar.getVisibility());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        waitUntil(() -> bar.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void shareFromRowAndFromArticle() throws Exception {
        activity = launchAndLoad();
        ListView list = (ListView) activity.findViewById(R.id.articles_list_view);
        // Row 1 is the second article. Its share sends the title as the subject, and the
        // description, a blank line and the url as the text.
        list.getAdapter().getView(1, null, list).findViewById(R.id.article_list_item_share).performClick();
        Intent send = sharedIntent();
        assertEquals("Story 2", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("About story 2\n\n/pages/a2", send.getStringExtra(Intent.EXTRA_TEXT));

        // an article opened from a push has no title: the subject is the app's name
        Intent push = new Intent();
        push.putExtra("articleUrl", "/pages/a5");
        // A push reaches the running activity as a new intent carrying only articleUrl, so no feed
        // row supplies a title or a description.
        activity.onNewIntent(push);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.web_view_share).performClick();
        send = sharedIntent();
        assertEquals(activity.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // With no description, the text is the url alone.
        assertEquals("/pages/a5", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backWalksWebHistoryThenReturnsToList() throws Exception {
        ObservableWebView webView = openFirstArticle();
        follow(webView, "/pages/next");
        // in back mode the side-menu button is back
        activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_side_menu).performClick();
        // One goBack is recorded, and the article fragment stays because the web history still had
        // a page behind it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fragment") instanceof ArticleWebViewFragment);
        // With no history left to walk, back pops the article and returns to the list, which
        // restores the menu drawable.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fragment") instanceof ArticlesListFragment);
        assertEquals(R.drawable.menu, shadowOf(activity.getSupportActionBar().getCustomView()
                .findViewById(R.id.action_bar_side_menu).getBackground()).getCreatedFromResId());
    }

    @Test
    public void recreatedAfterAPushKeepsItsScreens() throws Exception {
        Intent push = new Intent();
        push.putExtra("articleUrl", "/pages/a5");
        // recreate destroys the activity and rebuilds it from saved state. The pushed article must
        // stay on the one back-stack entry with its url reloaded and the settings button hidden.
        activity = launch(push).recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fragment") instanceof ArticleWebViewFragment);
        assertEquals("/pages/a5", shadowOf((ObservableWebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.action_bar_settings).getVisibility());
    }
}
