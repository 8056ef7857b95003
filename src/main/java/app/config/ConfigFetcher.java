package app.config;

import android.content.Context;

import java.util.Map;

/**
 * Reads the values of the remote-config service, such as the developer message.
 */
public final class ConfigFetcher {
    public final Context context;

    public ConfigFetcher(Context context) {
        this.context = context;
    }

    public void loadValues(Map<String, Object> store) {
        store.putAll(RemoteConfigService.fetch(context));
    }
}
