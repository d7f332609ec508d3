/*
 * Binds each ChannelItem's title and its getImageUrl image into a list_item_videos_flag row. A tap
 * opens DetailsActivity with the item's video type and id. Every bind creates a TLS context and an
 * OkHttp client whose trust manager comes from getTrustManager. The Picasso stored in the static
 * field comes from the first bind only. The tap starts DetailsActivity with new-task and clear-top
 * flags.
 */
package com.lanberen.ni.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.lanberen.ni.DetailsActivity;
import com.lanberen.ni.R;
import com.lanberen.ni.model.ChannelItem;
import com.lanberen.ni.utils.TlsSocketFactory;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Same row binding as the other video adapters, but the row uses list_item_videos_flag, whose
 * MaterialRippleLayout takes the tap.
 */
public class VideoFlagAdapter extends RecyclerView.Adapter<VideoFlagAdapter.FlagVideoHolder>{

    private List<ChannelItem> items = new ArrayList<>();
    private Context ctx;
    /**
     * Built on the first bind and shared by every later one, since each Picasso keeps its own
     * threads and cache.
     */
    private static Picasso picasso;

    public VideoFlagAdapter(Context context, List<ChannelItem> items) {
        this.items = items;
        this.ctx = context;
    }

    @Override
    public FlagVideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_videos_flag, parent, false);
        return new FlagVideoHolder(v);
    }

    @Override
    public void onBindViewHolder(FlagVideoHolder holder, int position) {
        final ChannelItem item = items.get(position);
        holder.title.setText(item.getTitle());

        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Nulls make the context use the default key managers, trust managers and random
            // source.
            sslContext.init(null, null, null);
            SSLSocketFactory NoSSLv3Factory;
            // Wrap the socket factory on API 19 and below
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                NoSSLv3Factory = new TlsSocketFactory(sslContext.getSocketFactory());
            } else {
                NoSSLv3Factory = sslContext.getSocketFactory();
            }
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // If getTrustManager could not obtain the default trust manager, null is passed here.
            builder.sslSocketFactory(NoSSLv3Factory, getTrustManager());
            OkHttpClient okHttp3 = builder.build();

            Picasso.Builder picBuilder = new Picasso.Builder(ctx);
            picBuilder.downloader(new OkHttp3Downloader(okHttp3));
            // Only the first bind of any instance of this class builds picasso, so every later
            // load uses that bind's context and OkHttp client.
            if (picasso == null) {
                picasso = picBuilder.build();
            }

            // The image is fetched asynchronously. If building the SSL context throws, the image
            // is skipped, but the ripple still gets its tap handler.
            picasso.load(item.getImageUrl())
                    .into(holder.image);
        } catch (KeyManagementException e) {
        } catch (NoSuchAlgorithmException e) {
        }

        // The handler captures this bind's item, so a recycled row opens the item it was last
        // bound to.
        holder.rippleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ctx, DetailsActivity.class);
                // DetailsActivity receives the video type under "vType" and the id under "id".
                intent.putExtra("vType", item.getVideoType());
                intent.putExtra("id", item.getId());
                // NEW_TASK allows starting from a context that is not an Activity. CLEAR_TOP
                // brings an existing DetailsActivity in the task to the top and finishes the
                // activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ctx.startActivity(intent);
            }
        });
    }

    /**
     * A null KeyStore makes the factory use the platform's default trusted certificates. The first
     * trust manager is cast and returned, or null is returned if the factory cannot be created or
     * initialised.
     */
    public X509TrustManager getTrustManager(){
        X509TrustManager x509TrustManager = null;
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            x509TrustManager = (X509TrustManager) trustManagers[0];
        } catch (NoSuchAlgorithmException exception) {
            Log.e(getClass().getSimpleName(), "not trust manager available", exception);
        } catch (KeyStoreException exception) {
            Log.e(getClass().getSimpleName(), "not trust manager available", exception);
        }
        return x509TrustManager;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Caches the image, title and ripple views of one list_item_videos_flag row, so binding needs
     * no further lookups.
     */
    public class FlagVideoHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;
        public MaterialRippleLayout rippleLayout;

        public FlagVideoHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image_vid);
            title = v.findViewById(R.id.tv_title);
            // R.id.container in list_item_videos_flag must be a MaterialRippleLayout, or
            // this lookup throws ClassCastException.
            rippleLayout = v.findViewById(R.id.container);
        }
    }
}
