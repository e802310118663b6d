package data;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.loopj.android.http.AsyncHttpClient;

/**
 * What the screens share: the app's database, the query the servers take and the HTTP client.
 */
public class DataHelper {
    public final AppDatabase database;
    private final AsyncHttpClient httpClient = new AsyncHttpClient();

    public DataHelper(Context context, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        database = new AppDatabase(context, factory, errorHandler);
    }

    /** The query string every server call carries: the app and the chosen language. */
    public String getUrlParams(Context context) {
        String lang = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
        return "?appname=" + context.getPackageName() + "&lang=" + lang;
    }

    public AsyncHttpClient getHttpClient() {
        return httpClient;
    }
}
