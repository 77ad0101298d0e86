/*
 * Exposes the app's cloud-messaging receive permission name as a constant.
 */
package raldavik.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "raldavik.fadeit.android.permission.C2D_MESSAGE";
    }
}
