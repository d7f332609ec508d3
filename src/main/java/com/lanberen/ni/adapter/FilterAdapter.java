/*
 * Binds ChannelItem titles into list_item cards and passes taps to an optional listener. Which row
 * looks chosen is decided only while binding, by comparing each title with the public
 * selectedTitle. To move the highlight, a caller changes selectedTitle and then has the rows
 * rebound. highlightItem only sets text back to colorTheme on the holders it is given.
 */
package com.lanberen.ni.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanberen.ni.R;
import com.lanberen.ni.model.ChannelItem;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder>{

    private List<ChannelItem> items = new ArrayList<>();
    private Context ctx;
    private FilterItemClickListener listener;
    private FilterHolder selectedHolder;
    /**
     * Read only in onBindViewHolder, so a new value shows only on rows bound after the change. The
     * comparison ignores case.
     */
    public String selectedTitle = "";

    public interface FilterItemClickListener {
        void onItemClick(View v, ChannelItem item, int pos, FilterHolder holder);
    }

    public void setOnItemClickListener(FilterItemClickListener mItemClickListener) {
        listener = mItemClickListener;
    }

    public FilterAdapter(Context context, List<ChannelItem> items) {
        this.items = items;
        this.ctx = context;
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new FilterHolder(v);
    }

    @Override
    public void onBindViewHolder(final FilterHolder holder, final int position) {
        final ChannelItem item = items.get(position);
        holder.title.setText(item.getTitle());
        // Every bind sets one of the two colours, so a recycled holder never keeps the colour of
        // the row it showed before.
        if(selectedTitle.equalsIgnoreCase(item.getTitle())){
            holder.title.setTextColor(ctx.getResources().getColor(R.color.colorLightTheme));
        }else {
            holder.title.setTextColor(ctx.getResources().getColor(R.color.colorTheme));
        }

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing. The position is the one captured when
                // this row was bound, and the item is read from the list at tap time.
                if (listener != null) {
                    listener.onItemClick(v, items.get(position), position, holder);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Looks up the title and card views of one list_item row once, so each bind can reuse them.
     */
    public class FilterHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public CardView card;

        public FilterHolder(View v) {
            super(v);
            title = v.findViewById(R.id.tv_title);
            card = v.findViewById(R.id.cardview);
        }
    }

    /**
     * Both branches set colorTheme, the same colour onBindViewHolder gives unmatched rows. When
     * pos is 0, selectedHolder is left alone, but a non-null holder is still recoloured.
     */
    public void highlightItem(FilterHolder holder, int pos) {
        if (pos != 0 && selectedHolder != null) {
            selectedHolder.title.setTextColor(ctx.getResources().getColor(R.color.colorTheme));
        }
        if (holder != null) {
            holder.title.setTextColor(ctx.getResources().getColor(R.color.colorTheme));
        }
    }
}
