/*
 * Shows ChannelItem rows in list_item_videos_list, setting the title and loading getImageUrl into
 * the image. A tap opens DetailsActivity with the item's video type and id. Each bind builds a TLS
 * context and an OkHttp client with the trust manager from getTrustManager. The static picasso
 * field is set only on the first bind of any instance of this class. The intent carries no flags,
 * unlike the focusable and flag variants.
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

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoListHolder>{

    private List<ChannelItem> items = new ArrayList<>();
    private Context ctx;
    /**
     * Built on the first bind and shared by every later one, since each Picasso keeps its own
     * threads and cache.
     */
    private static Picasso picasso;

    public VideoListAdapter(Context context, List<ChannelItem> items) {
        this.items = items;
        this.ctx = context;
    }

    @Override
    public VideoListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_videos_list, parent, false);
        return new VideoListHolder(v);
    }

    @Override
    public void onBindViewHolder(VideoListHolder holder, int position) {
        final ChannelItem item = items.get(position);
        holder.title.setText(item.getTitle());

        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null arguments pick the default key managers, trust managers and random source.
            sslContext.init(null, null, null);
            SSLSocketFactory NoSSLv3Factory;
            // Wrap the socket factory on API 19 and below
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                NoSSLv3Factory = new TlsSocketFactory(sslContext.getSocketFactory());
            } else {
                NoSSLv3Factory = sslContext.getSocketFactory();
            }
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // The trust manager is null here when getTrustManager could not obtain the platform
            // default.
            builder.sslSocketFactory(NoSSLv3Factory, getTrustManager());
            OkHttpClient okHttp3 = builder.build();

            Picasso.Builder picBuilder = new Picasso.Builder(ctx);
            picBuilder.downloader(new OkHttp3Downloader(okHttp3));
            // Only the first bind in the process builds picasso. Later loads reuse it with that
            // first bind's context and OkHttp client.
            if (picasso == null) {
                picasso = picBuilder.build();
            }

            // The load runs asynchronously into the row's image. If the SSL setup throws, the
            // image is not requested, but the click handler below is still attached.
            picasso.load(item.getImageUrl())
                    .into(holder.image);
        } catch (KeyManagementException e) {
        } catch (NoSuchAlgorithmException e) {
        }

        // The handler captures this bind's item, so a recycled row opens whichever item it was
        // last bound to.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ctx, DetailsActivity.class);
                // DetailsActivity receives the video type under "vType" and the id under "id".
                intent.putExtra("vType", item.getVideoType());
                intent.putExtra("id", item.getId());
                // No flags are set, so ctx must be able to start an activity without
                // FLAG_ACTIVITY_NEW_TASK, such as an Activity context.
                ctx.startActivity(intent);
            }
        });
    }

    /**
     * A null KeyStore makes the factory use the platform's default trusted certificates. The first
     * manager is cast and returned, or null is returned if the factory cannot be created or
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
     * Caches the image, title and container views of one list_item_videos_list row. The container
     * takes the tap.
     */
    public class VideoListHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;
        public View container;

        public VideoListHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image_vid);
            title = v.findViewById(R.id.tv_title);
            container = v.findViewById(R.id.container);
        }
    }
}
