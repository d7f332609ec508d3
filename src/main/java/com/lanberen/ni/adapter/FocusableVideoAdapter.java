/*
 * Shows ChannelItem rows in item_channel: each bind sets the title and background and loads
 * getImageUrl into the image. It then sets a tap handler that opens DetailsActivity with the
 * item's video type and id. Before loading, each bind builds a TLS context and an OkHttp client
 * that uses the trust manager from getTrustManager. The static picasso field is filled only on the
 * first bind of any instance. Opening a row starts DetailsActivity with new-task and clear-top
 * flags.
 */
package com.lanberen.ni.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

/**
 * A variant of the video list for focus-driven navigation. It shows getTitle in item_channel rows
 * and colours each row by its selected state.
 */
public class FocusableVideoAdapter extends RecyclerView.Adapter<FocusableVideoAdapter.FocusVideoHolder>{

    private List<ChannelItem> items = new ArrayList<>();
    private Context ctx;
    /**
     * Built on the first bind and shared by every later one, since each Picasso keeps its own
     * threads and cache.
     */
    private static Picasso picasso;

    public FocusableVideoAdapter(Context context, List<ChannelItem> items) {
        this.items = items;
        this.ctx = context;
    }

    @Override
    public FocusVideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel, parent, false);
        // Each newly created row can take focus and clicks, so key navigation can move between
        // rows and select one.
        v.setFocusable(true);
        v.setClickable(true);
        v.requestFocus();
        return new FocusVideoHolder(v);
    }

    @Override
    public void onBindViewHolder(FocusVideoHolder holder, int position) {
        final ChannelItem item = items.get(position);
        // The selected state is read only at bind time: DKGRAY if the view is selected, white
        // otherwise. A later change of selected state shows only after the row is bound again.
        holder.itemView.setBackgroundColor(holder.itemView.isSelected()? Color.DKGRAY : Color.WHITE);
        holder.title.setText(item.getTitle());

        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Passing nulls makes the context use the default key managers, trust managers and
            // random source.
            sslContext.init(null, null, null);
            SSLSocketFactory NoSSLv3Factory;
            // Wrap the socket factory on API 19 and below
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                NoSSLv3Factory = new TlsSocketFactory(sslContext.getSocketFactory());
            } else {
                NoSSLv3Factory = sslContext.getSocketFactory();
            }
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // The trust manager comes from getTrustManager and is null if that lookup failed.
            builder.sslSocketFactory(NoSSLv3Factory, getTrustManager());
            OkHttpClient okHttp3 = builder.build();

            Picasso.Builder picBuilder = new Picasso.Builder(ctx);
            picBuilder.downloader(new OkHttp3Downloader(okHttp3));
            // This is true only for the first bind in the process. The Picasso built then keeps
            // that adapter's context and client for every later load by this class.
            if (picasso == null) {
                picasso = picBuilder.build();
            }

            // The load is asynchronous. If setting up the SSL context throws, the image is not
            // requested, but the title and tap handler are still set.
            picasso.load(item.getImageUrl())
                    .into(holder.image);
        } catch (KeyManagementException e) {
        } catch (NoSuchAlgorithmException e) {
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DetailsActivity receives the video type under "vType" and the id under "id".
                Intent intent = new Intent(ctx, DetailsActivity.class);
                intent.putExtra("vType", item.getVideoType());
                intent.putExtra("id", item.getId());
                // NEW_TASK lets startActivity work from a context that is not an Activity.
                // CLEAR_TOP brings an existing DetailsActivity in the task back to the top and
                // finishes the activities above it.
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
     * Caches the image, title and container views of one item_channel row. The container takes the
     * tap.
     */
    public class FocusVideoHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;
        public View container;

        public FocusVideoHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image_vid);
            title = v.findViewById(R.id.tv_title);
            container = v.findViewById(R.id.container);
        }
    }
}
