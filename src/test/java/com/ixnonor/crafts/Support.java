package com.ixnonor.crafts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.ixnonor.crafts.activity.MainActivity;

import server.StandInServer;

/** What the tests share: the app's preferences, the stand-in server and waiting for the app's threads. */
public final class Support {
    private Support() {
    }

    public static Context context() {
        return ApplicationProvider.getApplicationContext();
    }

    public static SharedPreferences prefs() {
        return context().getSharedPreferences(context().getPackageName(), Context.MODE_PRIVATE);
    }

    /** Starts the stand-in server on the port of the drawing list setting, with the shipped data. */
    public static StandInServer startServer() throws IOException {
        int port = Uri.parse(context().getString(R.string.drawing_list_url)).getPort();
        return StandInServer.start(port, new File("stubs/data"));
    }

    /** FileProvider keeps its roots in a static map, which would point at an earlier test's folders. */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The fragment the navigation host shows now. */
    public static Fragment shownFragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** A list item as its adapter binds it, whether or not the list has laid it out. */
    public static RecyclerView.ViewHolder bound(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (HTTP and Glide answer from their own threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
