/*
 * Tests each list adapter by hosting it in a blank AppCompatActivity through host(). host() lays
 * out a vertical list of channels() or categories and waits for both rows. Posters and images come
 * from an ApiServerStandIn started per test. Taps are checked through the intent that Robolectric
 * records as the screen's next started activity. Picasso dispatcher threads are counted around
 * each hosting to show an adapter builds at most one Picasso.
 */
package com.lanberen.ni;

import static com.lanberen.ni.host.StartApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.balysv.materialripple.MaterialRippleLayout;
import com.lanberen.ni.adapter.CategoryAdapter;
import com.lanberen.ni.adapter.FilterAdapter;
import com.lanberen.ni.adapter.FocusableVideoAdapter;
import com.lanberen.ni.adapter.VideoAdapter;
import com.lanberen.ni.adapter.VideoFlagAdapter;
import com.lanberen.ni.host.ApiServerStandIn;
import com.lanberen.ni.model.ChannelItem;
import com.lanberen.ni.model.TitledImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The list adapters and NetworkImageView, each hosted in a screen as the app's screens would.
 */
@RunWith(RobolectricTestRunner.class)
public class ListPartsTest {

    /**
     * Flags expected on detail intents from VideoFlagAdapter and FocusableVideoAdapter;
     * VideoAdapter's intent carries none.
     */
    private static final int NEW_TASK_CLEAR_TOP = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;

    private ApiServerStandIn server;
    private AppCompatActivity screen;

    @Before
    public void setUp() throws Exception {
        server = new ApiServerStandIn(new File("stubs/data"));
        // A fresh blank screen per test; it serves as the context for adapters and as the host for
        // views.
        screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void videoAdapterShowsRowsAndOpensDetails() throws Exception {
        RecyclerView list = host(new VideoAdapter(screen, channels()));
        assertEquals("One", title(list.getChildAt(0)));
        assertPosterLoads(list.getChildAt(0));

        list.getChildAt(1).findViewById(R.id.container).performClick();
        // Flags 0: VideoAdapter starts details with no intent flags. Row 1 is "Two", which has
        // type "radio" and id "2".
        assertOpensDetails("radio", "2", 0);
    }

    @Test
    public void videoFlagAdapterRippleOpensDetailsOnTop() throws Exception {
        RecyclerView list = host(new VideoFlagAdapter(screen, channels()));
        assertEquals("Two", title(list.getChildAt(1)));
        assertPosterLoads(list.getChildAt(0));

        // The ripple layout hands its click listener to its child, which takes the tap.
        MaterialRippleLayout ripple = list.getChildAt(0).findViewById(R.id.container);
        // Clicking the ripple layout itself would miss the listener that it passed down to its
        // child.
        ripple.getChildView().performClick();
        assertOpensDetails("tv", "1", NEW_TASK_CLEAR_TOP);
    }

    @Test
    public void focusableVideoAdapterColoursSelectedRow() throws Exception {
        RecyclerView list = host(new FocusableVideoAdapter(screen, channels()));
        View row = list.getChildAt(0);
        assertTrue(row.isFocusable() && row.isClickable());
        assertEquals("One", title(row));
        assertEquals(Color.WHITE, ((ColorDrawable) row.getBackground()).getColor());

        // Selecting the row alone is not enough; the rebind applies the colour and the idle wait
        // lets it run.
        row.setSelected(true);
        list.getAdapter().notifyItemChanged(0);
        idleUntil(() -> false, 100);
        // Because host() turns off item animation, the rebind reuses the same row view, so its
        // background can be read again.
        assertEquals(Color.DKGRAY, ((ColorDrawable) row.getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());

        list.getChildAt(1).findViewById(R.id.container).performClick();
        assertOpensDetails("radio", "2", NEW_TASK_CLEAR_TOP);
    }

    @Test
    public void categoryAdapterHighlightsFirstCardAndReportsClicks() throws Exception {
        // "Movies" names a drawable that exists, while "Sports" names none, which leaves that card
        // without an image.
        List<TitledImage> categories = Arrays.asList(
                new TitledImage("Movies", "abc_ic_ab_back_material"), new TitledImage("Sports", "no_such_image"));
        CategoryAdapter adapter = new CategoryAdapter(screen, categories);
        List<Object> clicked = new ArrayList<>();
        // Records the item, position and holder that the adapter reports for a tap.
        adapter.setOnItemClickListener((v, item, pos, holder) -> clicked.addAll(Arrays.asList(item, pos, holder)));
        RecyclerView list = host(adapter);
        int theme = color(R.color.colorTheme);
        int light = color(R.color.colorLightTheme);
        int white = color(R.color.colorWhite);

        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        assertEquals("Movies", title(first));
        // The first card starts highlighted, with a light-theme background and white text; the
        // others get theme-coloured text.
        assertEquals(light, card(first).getCardBackgroundColor().getDefaultColor());
        assertEquals(white, ((TextView) first.findViewById(R.id.tv_title)).getCurrentTextColor());
        assertTrue(((ImageView) first.findViewById(R.id.image_vid)).getDrawable() != null);
        assertNotEquals(light, card(second).getCardBackgroundColor().getDefaultColor());
        assertEquals(theme, ((TextView) second.findViewById(R.id.tv_title)).getCurrentTextColor());
        assertNull(((ImageView) second.findViewById(R.id.image_vid)).getDrawable());

        card(second).performClick();
        assertEquals(Arrays.asList(categories.get(1), 1, list.getChildViewHolder(second)), clicked);

        // Choosing another card recolours the first one and the chosen one.
        adapter.highlightItem((CategoryAdapter.CategoryHolder) clicked.get(2), 1, R.color.colorWhite);
        for (View row : new View[]{first, second}) {
            assertEquals(white, card(row).getCardBackgroundColor().getDefaultColor());
            assertEquals(theme, ((TextView) row.findViewById(R.id.tv_title)).getCurrentTextColor());
        }

        // The first card's holder, recycled for another category, loses the highlight and is no
        // longer the card that choosing another one recolours.
        CategoryAdapter.CategoryHolder firstHolder = (CategoryAdapter.CategoryHolder) list.getChildViewHolder(first);
        // Binding the holder to Movies and then to Sports mimics recycling it for another
        // category.
        adapter.onBindViewHolder(firstHolder, 0);
        adapter.onBindViewHolder(firstHolder, 1);
        // Neither card changes colour, so the rebound first card is no longer the one tracked for
        // recolouring.
        adapter.highlightItem(null, 1, R.color.colorLightTheme);
        assertEquals(white, card(first).getCardBackgroundColor().getDefaultColor());
        assertEquals(theme, ((TextView) first.findViewById(R.id.tv_title)).getCurrentTextColor());
    }

    @Test
    public void filterAdapterMarksSelectedTitle() throws Exception {
        FilterAdapter adapter = new FilterAdapter(screen, channels());
        // Lower-case "two" still marks the row titled "Two", so the comparison ignores case.
        adapter.selectedTitle = "two";
        List<Object> clicked = new ArrayList<>();
        adapter.setOnItemClickListener((v, item, pos, holder) -> clicked.addAll(Arrays.asList(item, pos)));
        RecyclerView list = host(adapter);

        assertEquals("One", title(list.getChildAt(0)));
        assertEquals(color(R.color.colorTheme), ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getCurrentTextColor());
        assertEquals(color(R.color.colorLightTheme), ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getCurrentTextColor());

        card(list.getChildAt(1)).performClick();
        // The listener receives the ChannelItem itself along with its position.
        assertEquals(Arrays.asList("Two", 1), Arrays.asList(((ChannelItem) clicked.get(0)).getTitle(), clicked.get(1)));
    }

    @Test
    public void networkImageViewShowsFetchedDefaultOrErrorImage() throws Exception {
        // An in-memory ImageCache; ImageLoader checks getBitmap before sending a request and
        // stores results through putBitmap.
        Map<String, Bitmap> cache = new HashMap<>();
        ImageLoader loader = new ImageLoader(Volley.newRequestQueue(screen), new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });

        NetworkImageView poster = imageView();
        poster.setImageUrl(server.baseUrl() + "poster/1.png", loader);
        assertTrue(idleUntil(() -> poster.getDrawable() instanceof BitmapDrawable, 20000));
        // The fetched poster is 160 pixels wide, which shows the server's bitmap was decoded
        // rather than a default being shown.
        assertEquals(160, ((BitmapDrawable) poster.getDrawable()).getBitmap().getWidth());

        NetworkImageView none = imageView();
        // A null URL sends no request and shows the default image at once.
        none.setImageUrl(null, loader);
        assertEquals(R.drawable.abc_ic_ab_back_material, shadowOf(none.getDrawable()).getCreatedFromResId());

        NetworkImageView failed = imageView();
        // The server has no file for this path, so the request fails and the error image is shown.
        failed.setImageUrl(server.baseUrl() + "missing.png", loader);
        assertTrue(idleUntil(() -> failed.getDrawable() != null
                && shadowOf(failed.getDrawable()).getCreatedFromResId() == R.drawable.abc_ic_clear_material, 20000));
    }

    /**
     * NetworkImageView starts its load from layout, so each view is attached to the screen, with
     * default and error images set before any URL is given.
     */
    private NetworkImageView imageView() {
        NetworkImageView view = new NetworkImageView(screen);
        view.setDefaultImageResId(R.drawable.abc_ic_ab_back_material);
        view.setErrorImageResId(R.drawable.abc_ic_clear_material);
        screen.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Two channels: "One" with id 1 and type tv, and "Two" with id 2 and type radio. Each poster
     * URL is built from its id under the server's poster path.
     */
    private List<ChannelItem> channels() {
        List<ChannelItem> items = new ArrayList<>();
        String[][] rows = {{"One", "1", "tv"}, {"Two", "2", "radio"}};
        for (String[] row : rows) {
            ChannelItem item = new ChannelItem();
            item.setTitle(row[0]);
            item.setId(row[1]);
            item.setVideoType(row[2]);
            item.setImageUrl(server.baseUrl() + "poster/" + row[1] + ".png");
            items.add(item);
        }
        return items;
    }

    private RecyclerView host(RecyclerView.Adapter<?> adapter) throws InterruptedException {
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        // Without an item animator, notifyItemChanged rebinds the existing row instead of swapping
        // in a separate holder for an animation.
        list.setItemAnimator(null);
        list.setAdapter(adapter);
        long imageLoaders = picassoThreads();
        screen.setContentView(list);
        // Every test data set has two entries, so two children means the whole adapter is bound.
        assertTrue(idleUntil(() -> list.getChildCount() == 2, 5000));
        assertTrue(picassoThreads() - imageLoaders <= 1);
        return list;
    }

    /**
     * Picasso's dispatcher threads alive now. Each Picasso that is built starts one and keeps it.
     */
    static long picassoThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
    }

    private void assertOpensDetails(String type, String id, int flags) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getStringExtra("vType"));
        assertEquals(id, intent.getStringExtra("id"));
        // Flags are compared exactly, so an intent carrying any extra flag fails.
        assertEquals(flags, intent.getFlags());
    }

    private static void assertPosterLoads(View row) throws InterruptedException {
        ImageView image = row.findViewById(R.id.image_vid);
        assertTrue(idleUntil(() -> image.getDrawable() != null, 20000));
    }

    private int color(int id) {
        return screen.getResources().getColor(id);
    }

    /**
     * The card of a row, which takes taps and carries the background colour.
     */
    private static CardView card(View row) {
        return row.findViewById(R.id.cardview);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
    }
}
