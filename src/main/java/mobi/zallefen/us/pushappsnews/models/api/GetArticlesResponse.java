package mobi.zallefen.us.pushappsnews.models.api;

import java.util.List;

import mobi.zallefen.us.pushappsnews.models.Article;

/**
 * This is the response class for the GET /articles service in the API
 */
public class GetArticlesResponse {
    public List<Article> articles;
    /**
     * LocalDataManager.storeArticles replaces its cache when the list size equals the offset it is
     * given, and appends otherwise.
     */
    public int offset;
}
