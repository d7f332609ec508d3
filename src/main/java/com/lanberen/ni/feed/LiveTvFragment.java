/*
 * Shows live TV channels in a three-column grid that grows page by page from a JSON array
 * endpoint. After the view is created, initViews sets up the list, a scroll trigger at the bottom
 * of the list and a swipe-to-refresh handler, then loads page 1 if a network is available. Every
 * load goes through loadChannels, which sets the shared loading flag and tags its Volley request
 * with this fragment so a refresh can cancel it. Its callbacks clear the loading state and either
 * append parsed channels to the list the adapter shows or, on failure, adjust page and the message
 * panel.
 */
package com.lanberen.ni.feed;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.lanberen.ni.R;
import com.lanberen.ni.adapter.VideoListAdapter;
import com.lanberen.ni.model.ChannelItem;
import com.lanberen.ni.utils.AdLoader;
import com.lanberen.ni.utils.AppConfig;
import com.lanberen.ni.utils.DimenUtils;
import com.lanberen.ni.utils.GridSpacingItemDecoration;
import com.lanberen.ni.utils.NetworkChecker;
import com.lanberen.ni.utils.RequestQueueHolder;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveTvFragment extends Fragment {

    private RecyclerView recyclerView;
    private ShimmerFrameLayout shimmerLayout;
    private SwipeRefreshLayout swipeRefresh;
    private AppConfig config;
    /**
     * Set when loadChannels sends a request and cleared by either callback, so reaching the bottom
     * again while a page is loading sends no second request.
     */
    private boolean loading = false;
    /**
     * The adapter holds this same list, so responses append to it in place and refresh clears it
     * rather than replacing it.
     */
    private List<ChannelItem> channels = new ArrayList<>();
    private VideoListAdapter adapter;
    private ProgressBar progressBar;
    private TextView messageText;
    /**
     * Number of the most recently requested page, starting at 1; loadChannels appends it to the
     * live TV URL.
     */
    private int page = 1;
    private CoordinatorLayout coordinatorLayout;
    private RelativeLayout adContainer;

    @Override
    @Nullable
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so any layout params on the layout's root are not applied
        // from a container.
        return inflater.inflate(R.layout.fragment_live_tv, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getResources().getString(R.string.livetv));
        initViews(view);
    }

    private void initViews(View view) {
        adContainer = view.findViewById(R.id.adViewContainer);

        config = new AppConfig();
        shimmerLayout = view.findViewById(R.id.shimming_effect);
        shimmerLayout.startShimmer();
        progressBar = view.findViewById(R.id.progress_bar);

        swipeRefresh = view.findViewById(R.id.tv_swipe_refresh);
        coordinatorLayout = view.findViewById(R.id.coordinator_layout_livetv);
        messageText = view.findViewById(R.id.msg_text);
        recyclerView = view.findViewById(R.id.recyclerTv);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The decoration's span count of 3 must match the layout manager's three columns for the
        // 12dp gaps to line up.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, DimenUtils.dpToPx(getActivity(), 12), true));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new VideoListAdapter(getContext(), channels);
        recyclerView.setAdapter(adapter);

        // Load the next page once the list can no longer scroll down.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Checked on every scroll state change, so a list too short to scroll also
                // triggers the next page. For example, with page at 2 and nothing loading,
                // reaching the end requests page 3.
                if (!recyclerView.canScrollVertically(1) && !loading) {
                    // The page is advanced before the request is sent; a failed later page gives
                    // it back.
                    page++;
                    progressBar.setVisibility(View.VISIBLE);
                    loadChannels(config.getLiveTvUrl(), page);
                }
            }
        });

        NetworkChecker networkChecker = new NetworkChecker(getContext());
        // When offline at startup, no request is sent and the shimmer placeholder is replaced by
        // the offline message, leaving page at 1.
        if (networkChecker.isNetworkAvailable()) {
            loadChannels(config.getLiveTvUrl(), page);
        } else {
            messageText.setText(getString(R.string.network_offline));
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);
            coordinatorLayout.setVisibility(View.VISIBLE);
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                coordinatorLayout.setVisibility(View.GONE);
                // The page is reset, pages still loading are cancelled and the list emptied before
                // reloading, so refreshed results are not appended to the old ones.
                RequestQueueHolder.getInstance(getContext()).cancelAll(LiveTvFragment.this);
                page = 1;
                channels.clear();
                // Removing the child views together with the full data-set notification drops
                // every old cell before the new page arrives.
                recyclerView.removeAllViews();
                adapter.notifyDataSetChanged();

                NetworkChecker networkChecker = new NetworkChecker(getContext());
                if (networkChecker.isNetworkAvailable()) {
                    loadChannels(config.getLiveTvUrl(), page);
                } else {
                    messageText.setText(getString(R.string.network_offline));
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    // No request is sent on this path, so no callback would stop the refresh
                    // spinner; it is stopped here.
                    swipeRefresh.setRefreshing(false);
                    coordinatorLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        
        setupAd();
    }

    private void setupAd() {
        // A banner is shown only when bannerAdStatus is exactly "1".
        if (AppConfig.bannerAdStatus.equals("1")) {
            // The banner is placed in adViewContainer from this fragment's layout.
            AdLoader.showBannerAd(getContext(), adContainer);
        }
    }

    private void loadChannels(String url, int pageNum) {
        // The page number is joined directly onto the URL, so a base URL ending in "page/" with
        // pageNum 2 becomes "page/2".
        String fullUrl = url + String.valueOf(pageNum);
        loading = true;
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, fullUrl, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // All loading indicators are hidden here, whether the load came from
                        // startup, scrolling or refresh.
                        swipeRefresh.setRefreshing(false);
                        loading = false;
                        progressBar.setVisibility(View.GONE);
                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);
                        // Each array element becomes one ChannelItem of type "tv". An element that
                        // is not an object or lacks poster_url, tv_name or live_tv_id is logged
                        // and skipped, and the rest are still added. An empty later page keeps
                        // page advanced, so the next bottom scroll asks for the page after it.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                ChannelItem channel = new ChannelItem();
                                channel.setImageUrl(jsonObject.getString("poster_url"));
                                channel.setTitle(jsonObject.getString("tv_name"));
                                channel.setVideoType("tv");
                                channel.setId(jsonObject.getString("live_tv_id"));
                                channels.add(channel);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // A single full notification after the loop covers every channel added by
                        // this response.
                        adapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading = false;
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);
                        // Only a first-page failure shows the message panel; later failures keep
                        // the channels already listed and give their page number back.
                        if (page == 1) {
                            coordinatorLayout.setVisibility(View.VISIBLE);
                        } else {
                            page--;
                        }
                        Log.e("error network", error.toString());
                    }
                });

        // This tag is what lets onRefresh cancel every pending load with cancelAll(this) before it
        // resets page to 1.
        jsonArrayRequest.setTag(this);
        RequestQueueHolder.getInstance(getContext()).addToRequestQueue(jsonArrayRequest);
    }

}
