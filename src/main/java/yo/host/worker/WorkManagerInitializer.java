/*
 * Content provider used only as a startup hook: its onCreate initializes WorkManager with the
 * configuration from createConfiguration. Every data method is inert and returns null or 0.
 */
package yo.host.worker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.work.Configuration;
import androidx.work.WorkManager;

@Deprecated
public class WorkManagerInitializer extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Initialization is skipped when no Context is attached; returning true still reports the
        // provider as created.
        if (getContext() != null) {
            WorkManager.initialize(getContext(), createConfiguration());
        }
        return true;
    }

    /**
     * Builds the configuration used to initialize WorkManager.
     *
     * @return the WorkManager configuration
     */
    public static synchronized Configuration createConfiguration() {
        // Only info messages and above are logged.
        return new Configuration.Builder()
                .setMinimumLoggingLevel(Log.INFO)
                .build();
    }

    /**
     * No data is served: queries, type lookups and inserts yield null, and deletes and updates
     * report 0 rows.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        return null;
    }

    @Override
    public String getType(Uri uri) {

        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        return 0;
    }
}
