/*
 * Holds the app's own C2D_MESSAGE permission name as a string constant.
 */
package mobi.zallefen.us.pushappsnews;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "mobi.zallefen.us.pushappsnews.permission.C2D_MESSAGE";
    }
}
