/*
 * Reads the switch through Host.geti(), so Host.onCreate must have run first.
 */
package yo.host.settings.notification;

import yo.app.R;
import yo.host.Host;
import yo.host.settings.Settings;

public class RainNotificationSettings {
    public static boolean isEnabled() {
        return Settings.getBoolean(Host.geti().appContext, R.bool.rain_notification_enabled);
    }
}
