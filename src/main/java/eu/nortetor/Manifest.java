/*
 * Holds the app's custom permission name as a string constant.
 */
package eu.nortetor;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "eu.nortetor.permission.C2D_MESSAGE";
    }
}
