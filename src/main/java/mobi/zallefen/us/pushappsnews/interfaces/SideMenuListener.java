/*
 * A single callback telling a listener that the side menu has closed.
 */
package mobi.zallefen.us.pushappsnews.interfaces;

public interface SideMenuListener {
    void onSideMenuClosed();
}
