/*
 * Shows a three-column grid of TV channels fetched page by page as JSON arrays from the URL passed
 * in the launching intent. loadPage appends the page number to that URL, adds parsed ChannelItems
 * to the list shared with the adapter, and clears the loading flag in both listeners. Scrolling to
 * the bottom asks for the next page while no request is pending, and a failed later page gives its
 * number back. Pull to refresh cancels requests tagged with this activity, resets the page and
 * list, and loads page 1 again. Shimmer, progress bar and a status view show loading, empty and
 * offline states.
 */
package com.lanberen.ni;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.lanberen.ni.adapter.VideoListAdapter;
import com.lanberen.ni.model.ChannelItem;
import com.lanberen.ni.utils.AdLoader;
import com.lanberen.ni.utils.AppConfig;
import com.lanberen.ni.utils.DimenUtils;
import com.lanberen.ni.utils.GridSpacingItemDecoration;
import com.lanberen.ni.utils.NetworkChecker;
import com.lanberen.ni.utils.RequestQueueHolder;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemTVActivity extends AppCompatActivity {

    private String sourceUrl = null;
    private RecyclerView recyclerView;
    /**
     * The same list object is handed to the adapter, so adding or clearing here followed by
     * notifyDataSetChanged updates the grid.
     */
    private List<ChannelItem> items = new ArrayList<>();
    private VideoListAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Number of the page last requested, starting at 1; it is raised before a scroll-triggered
     * request and lowered again when that request fails.
     */
    private int page = 1;
    /**
     * Set whenever a page is requested and cleared by both response listeners, so the bottom edge
     * triggers only one request at a time.
     */
    private boolean loading = false;
    private SwipeRefreshLayout swipeRefresh;

    private CoordinatorLayout coordinatorLayout;
    private TextView statusText;

    private ShimmerFrameLayout shimmerLayout;
    private RelativeLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item);

        // Apply toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar title comes from the intent's "title" extra.
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "tv_activity");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "activity");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        // Init view
        adContainer = findViewById(R.id.banner_container);
        progressBar = findViewById(R.id.progressBar);
        shimmerLayout = findViewById(R.id.shimmer_view_container);
        shimmerLayout.startShimmer();
        coordinatorLayout = findViewById(R.id.coordinator);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        statusText = findViewById(R.id.status_text);

        // Init recyclerView
        sourceUrl = getIntent().getStringExtra("url");
        recyclerView = findViewById(R.id.recyclerView);
        // Three columns with 12 dp spacing, matching the span count given to the item decoration.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, DimenUtils.dpToPx(this, 12), true));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new VideoListAdapter(this, items);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) returning false means the list cannot move further down,
                // that is, the last row is reached.
                if (!recyclerView.canScrollVertically(1)) {
                    if (!loading) {
                        ++page;
                        progressBar.setVisibility(View.VISIBLE);
                        loadPage(sourceUrl, page);
                    }
                }
            }
        });

        // Fetch tv items
        NetworkChecker checker = new NetworkChecker(this);
        // Offline at start, no request is made; the shimmer is stopped and the status view shows
        // the connection error text.
        if (checker.isNetworkAvailable()) {
            loadPage(sourceUrl, page);
        } else {
            statusText.setText(getString(R.string.Error_content_connection));
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);
            coordinatorLayout.setVisibility(View.VISIBLE);
        }


        // Set onRefreshListener Data
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                coordinatorLayout.setVisibility(View.GONE);
                // The page and item list are reset and pages still loading are cancelled before
                // reloading, so refreshed results replace the old ones instead of being appended.
                RequestQueueHolder.getInstance(ItemTVActivity.this).cancelAll(ItemTVActivity.this);
                page = 1;
                items.clear();
                recyclerView.removeAllViews();
                adapter.notifyDataSetChanged();
                NetworkChecker checker = new NetworkChecker(ItemTVActivity.this);
                if (checker.isNetworkAvailable()) {
                    loadPage(sourceUrl, page);
                } else {
                    statusText.setText(getString(R.string.Error_content_connection));
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    coordinatorLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Load Banner ads
        loadBannerAd();

    }

    private void loadBannerAd() {
        // The banner is shown only when the configured flag is exactly "1".
        if (AppConfig.bannerAdStatus.equals("1")) {
            AdLoader.showBannerAd(this, adContainer);
        }
    }

    private void loadPage(String url, int pageNum) {
        // The page number is joined to the text as it stands: a base URL "base" with page 3
        // becomes "base3".
        url = url + String.valueOf(pageNum);
        loading = true;
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        loading = false;
                        progressBar.setVisibility(View.GONE);
                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        // An empty array prints as "[]", 2 characters, so an empty first page
                        // shows the status view; an empty later page just adds nothing.
                        if (String.valueOf(response).length() < 10 && page == 1) {
                            coordinatorLayout.setVisibility(View.VISIBLE);
                        } else {
                            coordinatorLayout.setVisibility(View.GONE);
                        }
                        // An object missing any of the three keys throws JSONException and is
                        // skipped, while the other objects in the array are still added.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                ChannelItem item = new ChannelItem();
                                item.setImageUrl(jsonObject.getString("poster_url"));
                                item.setTitle(jsonObject.getString("tv_name"));
                                item.setVideoType("tv");
                                item.setId(jsonObject.getString("live_tv_id"));

                                items.add(item);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading = false;
                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        // A failed later page keeps the items already shown and does not show the
                        // status view. Its number is given back, so the next scroll asks for it
                        // again.
                        if (page == 1) {
                            coordinatorLayout.setVisibility(View.VISIBLE);
                        } else {
                            page--;
                        }
                    }
                });
        // The activity is the tag so that the refresh handler can cancel every pending page
        // request with cancelAll(this).
        request.setTag(this);
        RequestQueueHolder.getInstance(this).addToRequestQueue(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen and reports the item as handled; other items
        // go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
