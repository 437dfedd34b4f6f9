/*
 * Holds the C2D_MESSAGE permission name for this package.
 */
package velvitro.tw.com.auviss;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="velvitro.tw.com.auviss.permission.C2D_MESSAGE";
    }
}
