/*
 * Plain holder for one recommendation: the no-argument constructor leaves every field unset, and
 * the setters fill it one field at a time.
 */
package mobi.zallefen.contentnetwork;

/**
 * One recommended article, filled by PostSender from the recommendations/fetch answer. Fields that
 * the answer leaves out stay null.
 */
public class PARecommendation {
	private boolean external;
	private String title;
	private String url;
	private String articleId;
	private String thumbUrl;
	private String alId;

	/**
	 * A field that no setter reached reads as null from its getter, and external stays false.
	 */
	public PARecommendation() {
	}

	/**
	 * A click target that only knows its url, such as the notification's main area.
	 */
	public PARecommendation(String url) {
		this.url = url;
	}

	public void setExternal(boolean external) {
		this.external = external;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getAlId() {
		return alId;
	}

	public void setAlId(String alId) {
		this.alId = alId;
	}
}
