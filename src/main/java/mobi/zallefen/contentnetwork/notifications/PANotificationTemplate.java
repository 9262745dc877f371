/*
 * Plain data holders for notification layouts with one main item and two or three bottom items,
 * each item having a title, picture URL, article id and action. The fields are package-private, so
 * only code in this package can set or read them. checkForNullString turns null titles and
 * subtitles into empty strings and leaves URLs, ids and actions alone. Each subclass calls the
 * superclass version first, so the main title, main subtitle and first two bottom titles are
 * always covered.
 */
package mobi.zallefen.contentnetwork.notifications;

public class PANotificationTemplate {

	public static class MainPlusThree extends MainPlusTwo {
		String bottomThreeTitle;
		String bottomThreePictureUrl;
		String bottomThreeArticleId;
		String bottomThreeAction;

		@Override
		public void checkForNullString() {
			super.checkForNullString();
			if (bottomThreeTitle == null) {
				bottomThreeTitle = "";
			}
		}
	};

	/**
	 * Also inherits the picture URL fields of MainPlusTwo, and adds subtitles for all three bottom
	 * items.
	 */
	public static class MainPlusThreeTextOnly extends MainPlusTwo {
		String bottomOneSubtitle;
		String bottomTwoSubtitle;
		String bottomThreeTitle;
		String bottomThreeSubtitle;
		String bottomThreeArticleId;
		String bottomThreeAction;

		@Override
		public void checkForNullString() {
			super.checkForNullString();
			if (bottomThreeTitle == null) {
				bottomThreeTitle = "";
			}
			if (bottomOneSubtitle == null) {
				bottomOneSubtitle = "";
			}
			if (bottomTwoSubtitle == null) {
				bottomTwoSubtitle = "";
			}
			if (bottomThreeSubtitle == null) {
				bottomThreeSubtitle = "";
			}
		}
	};

	public static class MainPlusTwo {
		String mainTitle;
		String mainSubTitle;
		String mainPictureUrl;

		String bottomOneTitle;
		String bottomOnePictureUrl;
		String bottomOneArticleId;
		String bottomOneAction;

		String bottomTwoTitle;
		String bottomTwoPictureUrl;
		String bottomTwoArticleId;
		String bottomTwoAction;

		String mainAction;

		public void checkForNullString() {
			if (mainTitle == null) {
				mainTitle = "";
			}
			if (mainSubTitle == null) {
				mainSubTitle = "";
			}
			if (bottomOneTitle == null) {
				bottomOneTitle = "";
			}
			if (bottomTwoTitle == null) {
				bottomTwoTitle = "";
			}
		}
	};
}
