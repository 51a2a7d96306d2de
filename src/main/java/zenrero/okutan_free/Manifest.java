/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package zenrero.okutan_free;

public final class Manifest { 
    public static final class permission {
        public static final String C2D_MESSAGE="zenrero.okutan_free.permission.C2D_MESSAGE";
    }
}
