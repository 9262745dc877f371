/*
 * Holds string keys that tell apart the clickable areas of a notification: the main layout, the
 * small view and a recommendation.
 */
package mobi.zallefen.contentnetwork.notifications;

public class PANotificationButtonClick {
	public static String PAMainLayoutClick = "Main";
	public static String PAMainSmallViewClick = "SmallView";
	public static String PARecommendationClick = "Recommendation";
}
