package mobi.zallefen.us.pushappsnews.models.api;

import java.util.List;

import mobi.zallefen.us.pushappsnews.models.Publisher;

/**
 * This is the response class for the GET /publishers service in the API
 */
public class GetPublishersResponse {
    /**
     * LocalDataManager.getPublishers returns an empty list, never null, when nothing is stored.
     */
    public List<Publisher> publishers;
}
