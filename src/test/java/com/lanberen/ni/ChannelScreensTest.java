/*
 * Robolectric tests that build the Live TV screen and ItemTVActivity and let them talk over HTTP
 * to an ApiServerStandIn. That server answers a path such as "sports?page=" from sports.json in
 * its folder and fails when no such file exists. Before each test, AppConfig.apiServerUrl is
 * pointed at a fresh server, so the screens' requests reach it. StartApp.idleUntil runs the main
 * looper until a condition holds or its time limit passes, and reports which happened; assertFalse
 * on it proves a count stayed put. AppConfig fields are static and shared by every test in the
 * JVM, so changes to them are undone per test.
 */
package com.lanberen.ni;

import static com.lanberen.ni.host.StartApp.idleUntil;
import static com.lanberen.ni.host.StartApp.shownTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.lanberen.ni.host.ApiServerStandIn;
import com.lanberen.ni.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The Live TV screen (MainActivity with LiveTvFragment) and ItemTVActivity against the API server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelScreensTest {

    /**
     * Titles of the first three entries of the live TV first page, in order; one grid row of three
     * columns.
     */
    private static final List<String> LIVE_PAGE_1 = Arrays.asList("Metro News", "City Sports", "Nature World");

    /**
     * Holds JSON files written by a single test; JUnit deletes the folder after that test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private ApiServerStandIn server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServerStandIn(new File("stubs/data"));
        // Reset before every test, because several tests point it at a "gone/" prefix to make
        // requests fail.
        AppConfig.apiServerUrl = server.baseUrl();
    }

    @After
    public void stopServer() {
        // bannerAdStatus is restored here because it is static, and a "0" left behind would hide
        // the banner in later tests.
        server.stop();
        AppConfig.bannerAdStatus = "1";
    }

    @Test
    public void liveTvShowsFirstPageInThreeColumns() throws Exception {
        long imageLoaders = ListPartsTest.picassoThreads();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.recyclerTv);
        assertTrue(idleUntil(() -> grid.getChildCount() > 0, 20000));
        assertTrue(ListPartsTest.picassoThreads() - imageLoaders <= 1);

        assertEquals("Live TV", main.getSupportActionBar().getTitle());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Compares the adapter's count rather than the laid-out children, because a whole page is
        // bound even when not all of it fits on screen.
        assertEquals(ApiServerStandIn.PAGE_SIZE, grid.getAdapter().getItemCount());
        assertEquals(LIVE_PAGE_1, shownTitles(grid).subList(0, 3));
        ShimmerFrameLayout shimmer = main.findViewById(R.id.shimming_effect);
        // Once data arrives, the shimmer placeholder must be both hidden and stopped, not just
        // covered.
        assertEquals(View.GONE, shimmer.getVisibility());
        assertFalse(shimmer.isShimmerStarted());
        ImageView poster = grid.getChildAt(0).findViewById(R.id.image_vid);
        // Posters load after the list is bound, so their arrival is waited for separately.
        assertTrue(idleUntil(() -> poster.getDrawable() != null, 20000));
    }

    @Test
    public void liveTvScrollToBottomAppendsOneNextPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.recyclerTv);
        View progress = main.findViewById(R.id.progress_bar);
        assertTrue(idleUntil(() -> grid.getChildCount() > 0, 20000));

        scrollToBottom(grid);
        // The progress bar shows as soon as the bottom is reached, before the page request has
        // answered.
        assertEquals(View.VISIBLE, progress.getVisibility());
        grid.stopScroll(); // a second bottom edge while the page loads asks for nothing
        // 12 entries from page 1 plus 12 from page 2.
        assertTrue(idleUntil(() -> grid.getAdapter().getItemCount() == 24, 20000));
        // The count staying at 24 shows that the second bottom edge did not ask for a third page.
        assertFalse(idleUntil(() -> grid.getAdapter().getItemCount() != 24, 500));
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals("Retro Hits", lastTitle(grid));
    }

    @Test
    public void liveTvPullToRefreshReloadsFirstPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.recyclerTv);
        assertTrue(idleUntil(() -> grid.getChildCount() > 0, 20000));

        SwipeRefreshLayout swipe = main.findViewById(R.id.tv_swipe_refresh);
        pull(swipe);
        // A pull empties the list at once, before the reply arrives.
        assertEquals(0, grid.getAdapter().getItemCount());
        assertTrue(idleUntil(() -> grid.getChildCount() > 0, 20000));
        // Exactly 12 afterwards means the refresh replaced the list with page 1 instead of
        // appending to it.
        assertFalse(idleUntil(() -> grid.getAdapter().getItemCount() != 12, 500));
        assertEquals(LIVE_PAGE_1, shownTitles(grid).subList(0, 3));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void liveTvOfflineAndFailedPages() throws Exception {
        // Offline: nothing is asked for and the message panel tells so.
        setOnline(false);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.coordinator_layout_livetv).getVisibility());
        assertEquals(offline.getString(R.string.network_offline),
                ((TextView) offline.findViewById(R.id.msg_text)).getText().toString());
        assertEquals(View.GONE, offline.findViewById(R.id.shimming_effect).getVisibility());
        RecyclerView offlineGrid = offline.findViewById(R.id.recyclerTv);
        // No entries show up at all, which means no request was sent.
        assertFalse(idleUntil(() -> offlineGrid.getAdapter().getItemCount() > 0, 500));
        // Must follow setOnline(false), because setOnline(true) puts back the network info that
        // call saved.
        setOnline(true);

        // A failed first page shows the message panel.
        AppConfig.apiServerUrl = server.baseUrl() + "gone/";
        MainActivity failed = Robolectric.buildActivity(MainActivity.class).setup().get();
        View failedPanel = failed.findViewById(R.id.coordinator_layout_livetv);
        assertTrue(idleUntil(() -> failedPanel.getVisibility() == View.VISIBLE, 20000));
        assertEquals(View.GONE, failed.findViewById(R.id.shimming_effect).getVisibility());

        // A failed later page keeps the channels shown, and the next scroll asks for it again.
        AppConfig.apiServerUrl = server.baseUrl();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.recyclerTv);
        View progress = main.findViewById(R.id.progress_bar);
        assertTrue(idleUntil(() -> grid.getChildCount() > 0, 20000));
        // Switched only after page 1 has arrived, so the failure hits page 2 alone.
        AppConfig.apiServerUrl = server.baseUrl() + "gone/";
        scrollToBottom(grid);
        assertTrue(idleUntil(() -> progress.getVisibility() == View.GONE, 20000));
        assertEquals(12, grid.getAdapter().getItemCount());
        // A failed later page leaves the message panel hidden.
        assertEquals(View.GONE, main.findViewById(R.id.coordinator_layout_livetv).getVisibility());
        AppConfig.apiServerUrl = server.baseUrl();
        scrollToBottom(grid);
        // Reaching 24 shows that the failed page number was asked for again instead of being
        // skipped.
        assertTrue(idleUntil(() -> grid.getAdapter().getItemCount() == 24, 20000));
        assertEquals("Retro Hits", lastTitle(grid));
    }

    @Test
    public void itemTvShowsTitledListPagesAndRefreshes() throws Exception {
        // The url extra ends in "page=", so the screen appends the page number to it.
        ItemTVActivity sports = openList("Sports", server.baseUrl() + "sports?page=");
        RecyclerView grid = sports.findViewById(R.id.recyclerView);
        assertTrue(idleUntil(() -> grid.getChildCount() > 0, 20000));

        ActionBar bar = sports.getSupportActionBar();
        assertEquals("Sports", bar.getTitle());
        // The up arrow is shown in the action bar.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("Football One", "Football Two", "Tennis Court"), shownTitles(grid).subList(0, 3));

        scrollToBottom(grid);
        assertEquals(View.VISIBLE, sports.findViewById(R.id.progressBar).getVisibility());
        grid.stopScroll();
        assertTrue(idleUntil(() -> grid.getAdapter().getItemCount() == 24, 20000));
        assertFalse(idleUntil(() -> grid.getAdapter().getItemCount() != 24, 500));
        // Last title of the second sports page.
        assertEquals("Fishing Lake", lastTitle(grid));

        pull(sports.findViewById(R.id.swipeRefresh));
        assertEquals(0, grid.getAdapter().getItemCount());
        assertTrue(idleUntil(() -> grid.getChildCount() > 0, 20000));
        assertFalse(idleUntil(() -> grid.getAdapter().getItemCount() != 12, 500));
        assertEquals("Football One", shownTitles(grid).get(0));
    }

    @Test
    public void itemTvStatusPanelAndSkippedEntries() throws Exception {
        File data = temp.newFolder();
        // "[]" is a first page with no entries.
        Files.write(new File(data, "empty.json").toPath(), "[]".getBytes());
        // Only the first and third entries have both live_tv_id and tv_name; these two fields are
        // enough for an entry to be shown.
        Files.write(new File(data, "partial.json").toPath(), ("[{\"live_tv_id\": \"1\", \"tv_name\": \"First\"},"
                + "{\"live_tv_id\": \"2\"}, {\"live_tv_id\": \"3\", \"tv_name\": \"Third\"}]").getBytes());
        ApiServerStandIn local = new ApiServerStandIn(data);
        try {
            // An entry missing a field is skipped; the rest of the page is shown.
            ItemTVActivity partial = openList("Partial", local.baseUrl() + "partial?page=");
            RecyclerView grid = partial.findViewById(R.id.recyclerView);
            assertTrue(idleUntil(() -> grid.getChildCount() > 0, 20000));
            // The whole list is compared, so it also proves the incomplete second entry left no
            // empty cell.
            assertEquals(Arrays.asList("First", "Third"), shownTitles(grid));

            // A failed later page is asked for again by the next scroll.
            File flaky = new File(data, "flaky.json");
            // The copy holds every sports page; the server slices pages out of one file.
            Files.copy(new File("stubs/data/sports.json").toPath(), flaky.toPath());
            ItemTVActivity sports = openList("Flaky", local.baseUrl() + "flaky?page=");
            RecyclerView sportsGrid = sports.findViewById(R.id.recyclerView);
            View progress = sports.findViewById(R.id.progressBar);
            assertTrue(idleUntil(() -> sportsGrid.getChildCount() > 0, 20000));
            // With the file moved away, the request for page 2 fails while page 1 stays shown.
            Files.move(flaky.toPath(), new File(data, "away.json").toPath());
            scrollToBottom(sportsGrid);
            assertTrue(idleUntil(() -> progress.getVisibility() == View.GONE, 20000));
            // As with live TV, a failed later page keeps the status panel hidden.
            assertEquals(View.GONE, sports.findViewById(R.id.coordinator).getVisibility());
            Files.move(new File(data, "away.json").toPath(), flaky.toPath());
            scrollToBottom(sportsGrid);
            assertTrue(idleUntil(() -> sportsGrid.getAdapter().getItemCount() == 24, 20000));
            assertEquals("Fishing Lake", lastTitle(sportsGrid));

            // An empty first page and a failed one show the status panel.
            for (String list : new String[]{"empty", "missing"}) {
                ItemTVActivity screen = openList(list, local.baseUrl() + list + "?page=");
                View panel = screen.findViewById(R.id.coordinator);
                // The message argument names the list when the wait times out.
                assertTrue(list, idleUntil(() -> panel.getVisibility() == View.VISIBLE, 20000));
                assertEquals(View.GONE, screen.findViewById(R.id.shimmer_view_container).getVisibility());
            }
        } finally {
            // Stopped in finally so its server is shut down even when an assertion above fails.
            local.stop();
        }

        setOnline(false);
        // The url points at a live server, so the status text here can only come from the offline
        // check.
        ItemTVActivity offline = openList("Sports", server.baseUrl() + "sports?page=");
        assertEquals(View.VISIBLE, offline.findViewById(R.id.coordinator).getVisibility());
        assertEquals(offline.getString(R.string.Error_content_connection),
                ((TextView) offline.findViewById(R.id.status_text)).getText().toString());
        setOnline(true);
    }

    @Test
    public void itemTvUpButtonClosesAndSelectionIsLogged() {
        // Cleared so that the first FirebaseAnalytics log is the one written by opening this
        // screen.
        ShadowLog.clear();
        ItemTVActivity sports = openList("Sports", server.baseUrl() + "sports?page=");
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("select_content"));

        // Simulates the up arrow; clickMenuItem returns true when the screen handles it.
        assertTrue(shadowOf(sports).clickMenuItem(android.R.id.home));
        assertTrue(sports.isFinishing());
    }

    @Test
    public void bannerShowsOnlyWhenFlagIsOne() {
        String url = server.baseUrl() + "sports?page=";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the flag at "1", the banner container holds exactly one child on both screens.
        assertEquals(1, ((RelativeLayout) main.findViewById(R.id.adViewContainer)).getChildCount());
        assertEquals(1, ((RelativeLayout) openList("Sports", url).findViewById(R.id.banner_container)).getChildCount());

        // The flag is read when a screen is built, so new screens are built after changing it.
        AppConfig.bannerAdStatus = "0";
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, ((RelativeLayout) main.findViewById(R.id.adViewContainer)).getChildCount());
        assertEquals(0, ((RelativeLayout) openList("Sports", url).findViewById(R.id.banner_container)).getChildCount());
    }

    @Test
    public void tappingChannelOpensDetails() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.recyclerTv);
        assertTrue(idleUntil(() -> grid.getChildCount() > 0, 20000));

        // Child 1 is the second channel of page 1, whose type is "tv" and id is "102".
        grid.getChildAt(1).findViewById(R.id.container).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("tv", intent.getStringExtra("vType"));
        assertEquals("102", intent.getStringExtra("id"));

        // Builds DetailsActivity from the very intent the grid produced, so the extras travel end
        // to end.
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        assertEquals("tv 102", ((TextView) details.findViewById(R.id.details_text)).getText().toString());
    }

    /**
     * setup() takes the screen through create, start and resume, so it has begun its first page
     * request before this returns.
     */
    private static ItemTVActivity openList(String title, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemTVActivity.class)
                .putExtra("title", title)
                .putExtra("url", url);
        return Robolectric.buildActivity(ItemTVActivity.class, intent).setup().get();
    }

    /**
     * Network info saved by setOnline(false) so that setOnline(true) can put it back.
     */
    private NetworkInfo activeNetwork;

    /**
     * Offline saves the current active network and then sets none. Online restores the saved one,
     * so a call with true before any call with false sets null and leaves the app offline.
     */
    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            activeNetwork = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(online ? activeNetwork : null);
    }

    /**
     * Shows the last row, then flings at the bottom edge, as a user reaching the end of the grid.
     */
    private static void scrollToBottom(RecyclerView grid) throws InterruptedException {
        // Lays out the last row first, so the later one-pixel scroll happens at the bottom edge.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        // The wait's result is ignored; it only gives the list time to finish moving.
        idleUntil(() -> !grid.canScrollVertically(1), 2000);
        // A one-pixel scroll that can go no further, like a user's last drag at the end, so the
        // list's scroll listeners fire at the bottom.
        grid.smoothScrollBy(0, 1);
    }

    private static String lastTitle(RecyclerView grid) throws InterruptedException {
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        // The condition is never met, so this simply runs the looper for the whole period and lets
        // the scroll lay out.
        idleUntil(() -> false, 100);
        List<String> titles = shownTitles(grid);
        return titles.get(titles.size() - 1);
    }

    /**
     * The pull gesture's end: the spinner shows and the layout's refresh listener is told.
     */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // setRefreshing(true) only shows the spinner and does not notify the listener the screen
        // registered.
        swipe.setRefreshing(true);
        // The listener is private, so it is read through reflection and called directly, as a
        // finished pull gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
