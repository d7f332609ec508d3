// The app's start in its host, Robolectric, as a device would do it: run with
// `mvn -B test -Dtest=StartApp`. It starts the API server stand-in on 127.0.0.1, points the app at
// it, launches MainActivity, then opens ItemTVActivity with a list of the stand-in, and prints what
// each screen shows.
package com.lanberen.ni.host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lanberen.ni.ItemTVActivity;
import com.lanberen.ni.MainActivity;
import com.lanberen.ni.R;
import com.lanberen.ni.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServerStandIn server = new ApiServerStandIn(new File("stubs/data"));
        try {
            AppConfig.apiServerUrl = server.baseUrl();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            show(main, main.findViewById(R.id.recyclerTv));

            main.startActivity(new Intent(main, ItemTVActivity.class)
                    .putExtra("title", "Sports")
                    .putExtra("url", server.baseUrl() + "sports?page="));
            Intent started = shadowOf(main).getNextStartedActivity();
            ItemTVActivity sports = Robolectric.buildActivity(ItemTVActivity.class, started).setup().get();
            show(sports, sports.findViewById(R.id.recyclerView));
        } finally {
            server.stop();
        }
    }

    private static void show(AppCompatActivity screen, RecyclerView grid) throws InterruptedException {
        idleUntil(() -> grid.getChildCount() > 0, 20000);
        System.out.println("== " + screen.getSupportActionBar().getTitle()
                + " (" + grid.getAdapter().getItemCount() + " channels loaded)");
        for (String name : shownTitles(grid)) {
            System.out.println("   " + name);
        }
    }

    /**
     * The channel names of the grid's cells that are laid out on screen.
     */
    public static List<String> shownTitles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            titles.add(((TextView) cell.findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Runs the main looper, letting Volley's threads work, until done or the time is up.
     */
    public static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }
}
