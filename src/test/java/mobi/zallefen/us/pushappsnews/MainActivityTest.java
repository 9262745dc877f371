package mobi.zallefen.us.pushappsnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsTitleAndArticlesList() throws Exception {
        final MainActivity activity = launch(null).get();
        TextView title = (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title_view);
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());
        final ListView list = (ListView) activity.findViewById(R.id.articles_list_view);
        waitUntil(() -> list.getAdapter().getCount() == 20);
        assertTrue(requests("GET /app/articles?").get(0).contains("limit=20&offset=0"));
    }
}
