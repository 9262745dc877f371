/*
 * Callbacks for publisher selection: additions and removals report an id, while other changes pass
 * the whole Publisher.
 */
package mobi.zallefen.us.pushappsnews.interfaces;

import mobi.zallefen.us.pushappsnews.models.Publisher;

public interface PublisherSelectionInterface {
    void onPublisherSelectionAdded(String id);
    void onPublisherSelectionRemoved(String id);
    void onPublisherSelectionChanged(Publisher publisher);

}
