package helpers;

/**
 * Called before the app-events channel is made. The channel needs nothing set up beforehand: the
 * caller builds and registers it itself, so this has no work to do.
 */
public abstract class NotificationSetup {

    public static void prepare() {
    }
}
