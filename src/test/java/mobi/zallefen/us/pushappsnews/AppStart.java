/*
 * Launches MainActivity through AppTestBase.launch and idles the main looper until both the
 * articles list and the side menu's publishers list have rows. It then prints the action bar, each
 * article row, each publisher with its check state and any visible dialog's message, and writes
 * the drawn decor view as a PNG. It asserts nothing, so it fails only on an exception.
 */
package mobi.zallefen.us.pushappsnews;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app the way Robolectric hosts it (the Application, then the launcher activity from the
 * manifest), waits for the feed, prints what the main screen shows and saves target/main-screen.png.
 * Run it through the README's start command, which points the app at the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppTestBase.launch(null).get();
        ListView articles = (ListView) activity.findViewById(R.id.articles_list_view);
        ListView publishers = (ListView) activity.findViewById(R.id.side_bar_publishers_list_view);
        // Up to 500 rounds of idling plus a 20 ms sleep, about 10 seconds of sleeping, while
        // background requests finish. The publishers adapter is null until its list arrives, so
        // null is tested before the count. If the loop runs out, the test goes on and prints
        // whatever is there.
        for (int i = 0; i < 500 && (articles.getAdapter().getCount() == 0 || publishers.getAdapter() == null
                || publishers.getAdapter().getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs anything the final answer posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        View bar = activity.getSupportActionBar().getCustomView();
        // The brackets hold "side menu" only when that button is shown, so empty brackets mean it
        // is hidden.
        System.out.println("== Action bar: [" + (bar.findViewById(R.id.action_bar_side_menu).isShown() ? "side menu" : "")
                + "] " + text(bar, R.id.action_bar_title_view) + " [" + text(bar, R.id.action_bar_settings) + "]");
        ListAdapter adapter = articles.getAdapter();
        System.out.println("== Articles: " + adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, articles);
            System.out.println("  " + text(row, R.id.article_list_item_title) + " | " + text(row, R.id.article_list_item_description)
                    + " | " + text(row, R.id.article_list_item_publisher_name) + " | " + text(row, R.id.article_list_item_time));
        }
        System.out.println("== Side menu publishers: " + (publishers.getAdapter() == null ? 0 : publishers.getAdapter().getCount()));
        for (int i = 0; publishers.getAdapter() != null && i < publishers.getAdapter().getCount(); i++) {
            View row = publishers.getAdapter().getView(i, null, publishers);
            System.out.println("  " + text(row, R.id.publisher_list_item_name)
                    + (row.findViewById(R.id.publisher_list_item_check_box).isSelected() ? " [x]" : " [ ]"));
        }
        // getLatestDialog is null when no dialog was made, and a dismissed dialog fails isShowing,
        // so only a visible dialog is printed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the size of the laid-out decor view. The target directory must already
        // exist, or FileOutputStream throws.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Saved target/main-screen.png");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
