package yo.host;

import android.content.Context;

/**
 * Remote config values. The remote service is not part of this build: values set in the
 * SharedPreferences "remote_config" stand for what it sent; the in-app defaults are the bool
 * resources of the same names.
 */
public class RemoteConfigController {
    private final Context context;

    public RemoteConfigController(Context context) {
        this.context = context;
    }

    public boolean getBoolean(String key) {
        // The key must name a bool resource even when the preference is set. The default is
        // evaluated first, and getBoolean(0) throws Resources.NotFoundException.
        int id = context.getResources().getIdentifier(key, "bool", context.getPackageName());
        return context.getSharedPreferences("remote_config", Context.MODE_PRIVATE)
                .getBoolean(key, context.getResources().getBoolean(id));
    }
}
