package yo.host.settings.notification;

import android.content.Context;

import yo.app.R;
import yo.host.Host;

public class RainNotificationSettings {
    public static boolean isEnabled() {
        Context context = Host.geti().appContext;
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getBoolean("rain_notification_enabled", context.getResources().getBoolean(R.bool.rain_notification_enabled));
    }
}
