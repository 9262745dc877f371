/*
 * Read-only holder with no setters or constructor, so only Gson's reflection fills it from the
 * articles JSON. A key the answer lacks leaves its string getter returning null and the date stamp
 * returning 0.
 */
package mobi.zallefen.us.pushappsnews.models;

/**
 * One article of the API's GET articles answer; field names are the JSON keys.
 */
public class Article {
    private String title;
    private String description;
    private String url;
    private String thumb_url;
    private String publisher_name;
    private String publisher_thumb_url;
    private long published_date_stamp;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public String getPublisher_name() {
        return publisher_name;
    }

    public String getPublisher_thumb_url() {
        return publisher_thumb_url;
    }

    public long getPublished_date_stamp() {
        return published_date_stamp;
    }
}
