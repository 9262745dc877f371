/*
 * Builds the expanded view of an Android push notification from a main title, message, image and
 * URL plus a list of PARecommendation items. addBigContentView picks one of three layouts from the
 * number of recommendations and whether any has a thumbnail. The chosen private builder fills a
 * PANotificationTemplate model, binds it to RemoteViews resources looked up by name through
 * PANotificationUtils.getIdentifier, and writes the result into the given Notification's
 * bigContentView; the two image templates also set its largeIcon. Each clickable area gets a
 * PendingIntent from createPendingIntentForButton that opens PAActivity with the click type, the
 * recommendation data and the payload bundle. All methods are static and act only on their
 * arguments.
 */
package mobi.zallefen.contentnetwork.notifications;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;

import mobi.zallefen.contentnetwork.PAActivity;
import mobi.zallefen.contentnetwork.PARecommendation;
import mobi.zallefen.contentnetwork.exceptions.PANotificationMissindIdException;
import mobi.zallefen.contentnetwork.utils.PALogger;

/**
 * Static helper: nothing is instantiated, and the only class-level data are string constants.
 */
public class PAPushNotificationBuilder {

    public static String TEMPLATE = "Template";
    public static String ID = "Id";
    public static String MAIN_IMAGE = "MainImage";
    public static String MAIN_TEXT = "MainText";
    public static String MAIN_TITLE = "MainTitle";
    public static String MAIN_ACTION = "MainAction";
    public static String BUTTONS = "Buttons";
    public static String BUTTON_IMAGE = "Image";
    public static String BUTTON_TITLE = "Title";
    public static String BUTTON_TEXT = "Text";
    public static String BUTTON_ACTION = "Action";
    /**
     * Internal template ids; addBigContentView compares them with equals() only to decide which
     * builder runs.
     */
    private static String MAIN_PLUS_TWO_WITH_IMAGES = "1";
    private static String MAIN_PLUS_THREE_WITH_IMAGES = "2";
    private static String MAIN_PLUS_THREE_TEXT_ONLY = "3";

    /**
     * Adds an expanded view to the notification, choosing the template by the given recommendations.
     *
     * @param ctx  the ctx
     * @param intent the original intent
     * @param n    - the Notification to add the template to.
     */
    public static void addBigContentView(Context ctx, Intent intent, Notification n, int smallIcon, String title, String message, String url, String mainImageUrl, Bundle fullBundle, ArrayList<PARecommendation> recommendations) {
        // Any exception from choosing or building a template is caught here and only its message
        // is logged, so the Notification is left with whatever the builder had already set.
        try {
            // The default is the two-item template; it stays chosen for null, empty, one-item and
            // two-item lists, and its builder then does nothing unless the size is exactly 2.
            String templateId = MAIN_PLUS_TWO_WITH_IMAGES;
            if (recommendations != null && recommendations.size() > 2) {
                PALogger.log("There are more than 2 recommendations, let's build template #2.");
                // More than two recommendations always leads to one of the three-item templates.
                // For example, four recommendations select template "2", but that builder requires
                // exactly three and returns without touching the Notification.
                templateId = MAIN_PLUS_THREE_WITH_IMAGES;

                boolean noImagesAtAll = true;

                // Scans for the first recommendation whose thumbnail URL is non-null and stops
                // there. An empty-string URL still counts as an image. Example: three items with
                // thumbnails null, null, "x" give noImagesAtAll = false and template "2"; three
                // nulls give template "3".
                for (int i = 0; i < recommendations.size(); i++) {
                    String image = recommendations.get(i).getThumbUrl();
                    if (image != null) {
                        noImagesAtAll = false;
                        break;
                    }
                }

                if (noImagesAtAll) {
                    PALogger.log("There are no images in this push at all, let's build template #3 (Text Only).");
                    templateId = MAIN_PLUS_THREE_TEXT_ONLY;
                }
            }

            if (templateId.equals(MAIN_PLUS_TWO_WITH_IMAGES)) {
                addMainPlusTwoNotification(ctx, intent, n, smallIcon, title, message, url, mainImageUrl, fullBundle, recommendations);
            } else if (templateId.equals(MAIN_PLUS_THREE_WITH_IMAGES)) {
                addMainPlusThreeNotification(ctx, intent, n, smallIcon, title, message, url, mainImageUrl, fullBundle, recommendations);
            } else if (templateId.equals(MAIN_PLUS_THREE_TEXT_ONLY)) {
                addMainPlusThreeTextOnlyNotification(ctx, intent, n, smallIcon, title, message, url, mainImageUrl, fullBundle, recommendations);
            }

        } catch (Exception x) {
            PALogger.log(x.getMessage());
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void addMainPlusTwoNotification(Context ctx, Intent intent, Notification n, int smallIcon, String title, String message, String url, String mainImageUrl, Bundle fullBundle, ArrayList<PARecommendation> recommendations) {
        RemoteViews expandedView = null;

        PANotificationTemplate.MainPlusTwo model = new PANotificationTemplate.MainPlusTwo();
        model.mainTitle = title;
        model.mainSubTitle = message;
        model.mainPictureUrl = mainImageUrl;
        model.mainAction = url;

        // This template needs exactly two recommendations
        if (recommendations != null && recommendations.size() == 2) {
            model.bottomOneTitle = recommendations.get(0).getTitle();
            model.bottomOnePictureUrl = recommendations.get(0).getThumbUrl();
            model.bottomOneAction = recommendations.get(0).getUrl();
            model.bottomOneArticleId = recommendations.get(0).getArticleId();
            model.bottomTwoTitle = recommendations.get(1).getTitle();
            model.bottomTwoPictureUrl = recommendations.get(1).getThumbUrl();
            model.bottomTwoAction = recommendations.get(1).getUrl();
            model.bottomTwoArticleId = recommendations.get(1).getArticleId();

            // Runs the model's own null check after all fields are copied and before any of them
            // is bound to a view.
            model.checkForNullString();

        } else {
            return;
        }

        // Fetched before the layout is inflated because a null bitmap decides which of the two
        // upper-area variants is shown below.
        Bitmap mainPictureBitmap = PANotificationUtils.drawableFromUrl(model.mainPictureUrl, false, ctx);

        try {
            expandedView = new RemoteViews(ctx.getApplicationContext()
                    .getPackageName(), PANotificationUtils.getIdentifier("main_plus_two", "layout", ctx));

            // The layout holds both upper-area variants, with and without a main image; one is
            // hidden with GONE and the other is filled, so each variant has its own icon, title
            // and subtitle ids.
            if (mainPictureBitmap != null) {
                expandedView.setViewVisibility(PANotificationUtils.getIdentifier("notification_upper_layout_no_main_image", "id", ctx), View.GONE);
                expandedView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_main_image_view", "id", ctx), mainPictureBitmap);
                expandedView.setImageViewResource(PANotificationUtils.getIdentifier("notification_icon", "id", ctx), smallIcon);
                expandedView.setTextViewText(PANotificationUtils.getIdentifier("notification_title", "id", ctx), model.mainTitle);
                expandedView.setTextViewText(PANotificationUtils.getIdentifier("notification_subtitle", "id", ctx), model.mainSubTitle);
            } else {
                expandedView.setViewVisibility(PANotificationUtils.getIdentifier("notification_upper_layout", "id", ctx), View.GONE);
                expandedView.setImageViewResource(PANotificationUtils.getIdentifier("notification_icon_no_main_image", "id", ctx), smallIcon);
                expandedView.setTextViewText(PANotificationUtils.getIdentifier("notification_title_no_main_image", "id", ctx), model.mainTitle);
                expandedView.setTextViewText(PANotificationUtils.getIdentifier("notification_subtitle_no_main_image", "id", ctx), model.mainSubTitle);
            }

            // Bottom texts and images go to the same ids whichever upper variant is shown. Each
            // thumbnail is fetched here, one after the other, while the view is being filled.
            expandedView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_first_text_view", "id", ctx), model.bottomOneTitle);
            expandedView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_second_text_view", "id", ctx), model.bottomTwoTitle);
            expandedView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_first_image_view", "id", ctx), PANotificationUtils.drawableFromUrl(model.bottomOnePictureUrl, false, ctx));
            expandedView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_second_image_view", "id", ctx), PANotificationUtils.drawableFromUrl(model.bottomTwoPictureUrl, false, ctx));

            //make sure to click on the all of the layout and not only on the text/image
            expandedView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_upper_layout", "id", ctx), createPendingIntentForButton(ctx, intent, PANotificationButtonClick.PAMainLayoutClick, fullBundle, new PARecommendation(url), -1));
            expandedView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_main_image_view", "id", ctx), createPendingIntentForButton(ctx, intent, PANotificationButtonClick.PAMainLayoutClick, fullBundle, new PARecommendation(url), -1));
            expandedView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_upper_layout_no_main_image", "id", ctx), createPendingIntentForButton(ctx, intent, PANotificationButtonClick.PAMainLayoutClick, fullBundle, new PARecommendation(url), -1));
            // Recommendation areas pass their list position 0 or 1, which reaches PAActivity as
            // the "index" extra.
            expandedView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_first_layout", "id", ctx), createPendingIntentForButton(ctx, intent, PANotificationButtonClick.PARecommendationClick, fullBundle, recommendations.get(0), 0));
            expandedView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_second_layout", "id", ctx), createPendingIntentForButton(ctx, intent, PANotificationButtonClick.PARecommendationClick, fullBundle, recommendations.get(1), 1));

        } catch (PANotificationMissindIdException notificationMissingIdException) {
            PALogger.log(notificationMissingIdException.getMessage());
            return;
        }

        // Notification.largeIcon is only used from API 11 on. It receives the main bitmap, which
        // may be null when no image was obtained.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            n.largeIcon = mainPictureBitmap;
        }

        // bigContentView exists only from API 16 on; older devices keep their collapsed view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            n.bigContentView = expandedView;
        }
    }

    /**
     * Same flow as the two-item builder with a third bottom slot; it differs in how failures are
     * handled.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void addMainPlusThreeNotification(Context ctx, Intent intent, Notification n, int smallIcon, String title, String message, String url, String mainImageUrl, Bundle fullBundle, ArrayList<PARecommendation> recommendations) {
        PALogger.log("Start building the template with 'addMainPlusThreeNotification'");
        RemoteViews expandedView = null;

        PANotificationTemplate.MainPlusThree model = new PANotificationTemplate.MainPlusThree();
        model.mainTitle = title;
        model.mainSubTitle = message;
        model.mainPictureUrl = mainImageUrl;
        model.mainAction = url;

        // This template needs exactly three recommendations
        if (recommendations != null && recommendations.size() == 3) {
            model.bottomOneTitle = recommendations.get(0).getTitle();
            model.bottomOnePictureUrl = recommendations.get(0).getThumbUrl();
            model.bottomOneAction = recommendations.get(0).getUrl();
            model.bottomOneArticleId = recommendations.get(0).getArticleId();
            model.bottomTwoTitle = recommendations.get(1).getTitle();
            model.bottomTwoPictureUrl = recommendations.get(1).getThumbUrl();
            model.bottomTwoAction = recommendations.get(1).getUrl();
            model.bottomTwoArticleId = recommendations.get(1).getArticleId();
            model.bottomThreeTitle = recommendations.get(2).getTitle();
            model.bottomThreePictureUrl = recommendations.get(2).getThumbUrl();
            model.bottomThreeAction = recommendations.get(2).getUrl();
            model.bottomThreeArticleId = recommendations.get(2).getArticleId();
        } else {
            return;
        }

        PALogger.log("MainPlusThree model was created, need to update the view accordingly.");
        // The null check runs after all twelve bottom fields are copied, so it covers the third
        // slot too.
        model.checkForNullString();
        PALogger.log("Verified there is no null(s) in the model, start downloading relevant images");
        // A null result selects the no-main-image variant below and is also written to largeIcon.
        Bitmap mainPictureBitmap = PANotificationUtils.drawableFromUrl(model.mainPictureUrl, false, ctx);
        PALogger.log("Downloaded main image");

        try {

            PALogger.log("Going to create the RemoteViews object");
            expandedView = new RemoteViews(ctx.getApplicationContext().getPackageName(), PANotificationUtils.getIdentifier("main_plus_three", "layout", ctx));

            // As in the two-item template, one upper variant is hidden and the other filled,
            // depending on whether the main bitmap exists.
            if (mainPictureBitmap != null) {
                PALogger.log("There IS a main image so set view accordingly");
                expandedView.setViewVisibility(PANotificationUtils.getIdentifier("notification_upper_layout_no_main_image", "id", ctx), View.GONE);

                expandedView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_main_image_view", "id", ctx), mainPictureBitmap);
                expandedView.setImageViewResource(PANotificationUtils.getIdentifier("notification_icon", "id", ctx), smallIcon);
                expandedView.setTextViewText(PANotificationUtils.getIdentifier("notification_title", "id", ctx), model.mainTitle);
                expandedView.setTextViewText(PANotificationUtils.getIdentifier("notification_subtitle", "id", ctx), model.mainSubTitle);
            } else {
                PALogger.log("There ISN'T a main image so set view accordingly");
                expandedView.setViewVisibility(PANotificationUtils.getIdentifier("notification_upper_layout", "id", ctx), View.GONE);
                expandedView.setImageViewResource(PANotificationUtils.getIdentifier("notification_icon_no_main_image", "id", ctx), smallIcon);
                expandedView.setTextViewText(PANotificationUtils.getIdentifier("notification_title_no_main_image", "id", ctx), model.mainTitle);
                expandedView.setTextViewText(PANotificationUtils.getIdentifier("notification_subtitle_no_main_image", "id", ctx), model.mainSubTitle);
            }

            PALogger.log("Going to set bottom buttons text");
            // All three titles are bound before any thumbnail is fetched; the three fetches then
            // run in order, each followed by a log line.
            expandedView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_first_text_view", "id", ctx), model.bottomOneTitle);
            expandedView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_second_text_view", "id", ctx), model.bottomTwoTitle);
            expandedView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_third_text_view", "id", ctx), model.bottomThreeTitle);
            expandedView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_first_image_view", "id", ctx), PANotificationUtils.drawableFromUrl(model.bottomOnePictureUrl, false, ctx));
            PALogger.log("Downloaded image #1");
            expandedView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_second_image_view", "id", ctx), PANotificationUtils.drawableFromUrl(model.bottomTwoPictureUrl, false, ctx));
            PALogger.log("Downloaded image #2");
            expandedView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_third_image_view", "id", ctx), PANotificationUtils.drawableFromUrl(model.bottomThreePictureUrl, false, ctx));
            PALogger.log("Downloaded image #3");

            //make sure to click on the all of the layout and not only on the text/image
            expandedView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_upper_layout", "id", ctx), createPendingIntentForButton(ctx, intent, PANotificationButtonClick.PAMainLayoutClick, fullBundle, new PARecommendation(url), -1));
            expandedView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_main_image_view", "id", ctx), createPendingIntentForButton(ctx, intent, PANotificationButtonClick.PAMainLayoutClick, fullBundle, new PARecommendation(url), -1));
            expandedView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_upper_layout_no_main_image", "id", ctx), createPendingIntentForButton(ctx, intent, PANotificationButtonClick.PAMainLayoutClick, fullBundle, new PARecommendation(url), -1));
            expandedView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_first_layout", "id", ctx), createPendingIntentForButton(ctx, intent, PANotificationButtonClick.PARecommendationClick, fullBundle, recommendations.get(0), 0));
            expandedView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_second_layout", "id", ctx), createPendingIntentForButton(ctx, intent, PANotificationButtonClick.PARecommendationClick, fullBundle, recommendations.get(1), 1));
            expandedView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_third_layout", "id", ctx), createPendingIntentForButton(ctx, intent, PANotificationButtonClick.PARecommendationClick, fullBundle, recommendations.get(2), 2));

            PALogger.log("Added all on click listeners");
        } catch (PANotificationMissindIdException notificationMissingIdException) {
            PALogger.log("Got a PANotificationMissindIdException while building big content view: " + notificationMissingIdException.toString());
        } catch (Exception e) {
            PALogger.log("Got an Exception while building big content view: " + e.toString());
        }

        // Applies to API 11 and up, matching the two-item template.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            PALogger.log("Device OS is above 'Build.VERSION_CODES.HONEYCOMB', we'll set the large icon property");
            n.largeIcon = mainPictureBitmap;
        }

        // Here expandedView may be complete, partly filled, or null, depending on where the try
        // block stopped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            PALogger.log("Device OS is above 'Build.VERSION_CODES.JELLY_BEAN', we'll set the big content view property");
            n.bigContentView = expandedView;
        }
    }

    /**
     * Text-only variant: chosen when more than two recommendations carry no thumbnail. No image is
     * fetched, and n.largeIcon is never touched.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void addMainPlusThreeTextOnlyNotification(Context ctx, Intent intent, Notification n, int smallIcon, String title, String message, String url, String mainImageUrl, Bundle fullBundle, ArrayList<PARecommendation> recommendations) {
        RemoteViews expandedView = null;

        // mainPictureUrl is stored in the model but never drawn, since this layout has no image
        // slots.
        PANotificationTemplate.MainPlusThreeTextOnly model = new PANotificationTemplate.MainPlusThreeTextOnly();
        model.mainTitle = title;
        model.mainSubTitle = message;
        model.mainPictureUrl = mainImageUrl;
        model.mainAction = url;

        // This template needs exactly three recommendations
        if (recommendations != null && recommendations.size() == 3) {
            model.bottomOneTitle = recommendations.get(0).getTitle();
            model.bottomOneAction = recommendations.get(0).getUrl();
            model.bottomOneArticleId = recommendations.get(0).getArticleId();
            model.bottomTwoTitle = recommendations.get(1).getTitle();
            model.bottomTwoAction = recommendations.get(1).getUrl();
            model.bottomTwoArticleId = recommendations.get(1).getArticleId();
            model.bottomThreeTitle = recommendations.get(2).getTitle();
            model.bottomThreeAction = recommendations.get(2).getUrl();
            model.bottomThreeArticleId = recommendations.get(2).getArticleId();
        } else {
            return;
        }

        model.checkForNullString();

        try {
            // This layout has a single upper area, so no variant is hidden and the fixed title and
            // subtitle ids are bound directly.
            expandedView = new RemoteViews(ctx.getApplicationContext()
                    .getPackageName(), PANotificationUtils.getIdentifier("main_plus_three_text_only", "layout", ctx));
            expandedView.setImageViewResource(PANotificationUtils.getIdentifier("notification_icon", "id", ctx), smallIcon);
            expandedView.setTextViewText(PANotificationUtils.getIdentifier("notification_title", "id", ctx), model.mainTitle);
            expandedView.setTextViewText(PANotificationUtils.getIdentifier("notification_subtitle", "id", ctx), model.mainSubTitle);
            expandedView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_one_title", "id", ctx), model.bottomOneTitle);
            expandedView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_two_title", "id", ctx), model.bottomTwoTitle);
            expandedView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_three_title", "id", ctx), model.bottomThreeTitle);
            // The subtitle fields are not set from the recommendations above, so these views show
            // whatever the model holds after checkForNullString.
            expandedView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_one_subtitle", "id", ctx), model.bottomOneSubtitle);
            expandedView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_two_subtitle", "id", ctx), model.bottomTwoSubtitle);
            expandedView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_three_subtitle", "id", ctx), model.bottomThreeSubtitle);

            //make sure to click on the all of the layout and not only on the text/image
            expandedView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_upper_layout", "id", ctx), createPendingIntentForButton(ctx, intent, PANotificationButtonClick.PAMainLayoutClick, fullBundle, new PARecommendation(url), -1));
            expandedView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_first_layout", "id", ctx), createPendingIntentForButton(ctx, intent, PANotificationButtonClick.PARecommendationClick, fullBundle, recommendations.get(0), 0));
            expandedView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_second_layout", "id", ctx), createPendingIntentForButton(ctx, intent, PANotificationButtonClick.PARecommendationClick, fullBundle, recommendations.get(1), 1));
            expandedView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_third_layout", "id", ctx), createPendingIntentForButton(ctx, intent, PANotificationButtonClick.PARecommendationClick, fullBundle, recommendations.get(2), 2));

        } catch (PANotificationMissindIdException notificationMissingIdException) {
            notificationMissingIdException.printStackTrace();
        }

        // Only the big view is set here; the version check mirrors the other builders.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            n.bigContentView = expandedView;
        }
    }

    /**
     * Builds the Intent for one clickable area and wraps it in a PendingIntent that opens
     * PAActivity. The main area passes a PARecommendation built from the push URL and buttonNumber
     * -1; recommendation areas pass the list item and its position.
     */
    private static PendingIntent createPendingIntentForButton(Context ctx, Intent intent, String clickType, Bundle fullBundle, PARecommendation recommendation, int buttonNumber) {
        Intent intentForButton = new Intent(ctx.getApplicationContext(), PAActivity.class);
        // Starts from the original intent's extras (such as not_id); the click extras below replace
        // its own.
        intentForButton.putExtras(intent);
        // The recommendation URL is used as the action, so areas with different URLs give Intents
        // that are not filterEquals-equal and get separate PendingIntents despite the shared
        // request code 0. Areas with the same URL share one PendingIntent.
        intentForButton.setAction(recommendation.getUrl());
        intentForButton.putExtra("clickType", clickType);
        // Only recommendation clicks record which bottom slot was tapped; main-area clicks carry
        // no index.
        if (clickType.equals(PANotificationButtonClick.PARecommendationClick)) {
            intentForButton.putExtra("index", buttonNumber);
        }

        // Article id, URL and alId are each added only when non-null, so PAActivity must treat
        // them as optional.
        if (recommendation.getArticleId() != null) {
            intentForButton.putExtra("articleId", recommendation.getArticleId());
        }

        if (recommendation.getUrl() != null) {
            intentForButton.putExtra("articleUrl", recommendation.getUrl());
        }

        if (recommendation.getAlId() != null) {
            intentForButton.putExtra("alId", recommendation.getAlId());
        }

        // The payload bundle is copied last, so any of its keys that match an earlier name (such
        // as clickType or index) replace those values. Every value is stored as its toString()
        // form, so a numeric entry arrives as a String.
        if (fullBundle != null) {
            for (String key : fullBundle.keySet()) {
                Object value = fullBundle.get(key);
                intentForButton.putExtra(key, value.toString());
            }
        }

        // FLAG_UPDATE_CURRENT makes a later call with an equal Intent replace the extras of the
        // existing PendingIntent. When two areas share a URL, the extras from the last one built
        // apply to both.
        return PendingIntent.getActivity(ctx, 0, intentForButton,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
