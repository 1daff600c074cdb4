package net.zaltatro.app.io;

/**
 * Build-wide switches of the base library.
 */
public class AppConfig {

    /**
     * Whether Permissions.checkOp asks AppOpsManager; when off, every op counts as allowed.
     */
    public static boolean isOpCheckEnabled() {
        return true;
    }
}
