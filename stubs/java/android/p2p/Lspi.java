/*
 * Stand-in for the player vendor's android.p2p.Lspi native library (not served): the app only
 * calls fini() on exit to release it, and this stand-in holds nothing to release.
 */
package android.p2p;

public final class Lspi {
    private Lspi() {
    }

    public static void fini() {
    }
}
