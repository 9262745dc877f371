/*
 * A callback with no arguments that signals the publisher set has changed.
 */
package mobi.zallefen.us.pushappsnews.interfaces;

public interface OnPublishersChanged {
    void publishersChanged();
}
