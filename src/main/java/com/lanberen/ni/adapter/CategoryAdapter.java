package com.lanberen.ni.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanberen.ni.R;
import com.lanberen.ni.model.TitledImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows TitledImage categories as cards. The card at position 0 starts highlighted, and clicks are
 * passed to the listener with the holder so the caller can recolour it.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder>{

    private List<TitledImage> items = new ArrayList<>();
    private Context ctx;
    private OnItemClickListener listener;
    /**
     * Holds the holder last bound at position 0, until it is bound at another position.
     * highlightItem recolours it when a different position is chosen.
     */
    CategoryHolder selectedHolder;

    public interface OnItemClickListener{
        void onItemClick(View v, TitledImage item, int pos, CategoryHolder holder);
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener){
        listener = mItemClickListener;
    }

    public CategoryAdapter(Context context, List<TitledImage> items) {
        this.items = items;
        this.ctx = context;
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_category, parent, false);
        return new CategoryHolder(v);
    }

    @Override
    public void onBindViewHolder(final CategoryHolder holder, final int position) {
        final TitledImage item = items.get(position);
        // Position 0 is painted as the selected card at bind time, and its holder is remembered
        // for later highlighting.
        if(position == 0){
            selectedHolder = holder;
            holder.card.setCardBackgroundColor(ctx.getResources().getColor(R.color.colorLightTheme));
            holder.title.setTextColor(ctx.getResources().getColor(R.color.colorWhite));
        }else if(holder == selectedHolder){
            // The first card's holder is recycled for another position: it loses the highlight
            // and is no longer the one that highlightItem recolours.
            selectedHolder = null;
            holder.card.setCardBackgroundColor(ctx.getResources().getColor(R.color.colorWhite));
            holder.title.setTextColor(ctx.getResources().getColor(R.color.colorTheme));
        }
        holder.title.setText(item.getTitle());
        // The image name is resolved to a drawable at run time, so each name must match a drawable
        // in this package.
        holder.image.setImageResource(getDrawableId(ctx, item.getImage()));

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(listener != null){
                    listener.onItemClick(v, items.get(position), position, holder);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class CategoryHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;
        public CardView card;

        public CategoryHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image_vid);
            title = v.findViewById(R.id.tv_title);
            card = v.findViewById(R.id.cardview);
        }
    }

    /**
     * For any pos other than 0, this first recolours the card that shows position 0, if one does.
     * Then it recolours the given holder, if there is one, with the colour resource id and
     * colorTheme text.
     */
    public void highlightItem(CategoryHolder holder, int pos, int colorId){
        if(pos != 0 && selectedHolder != null) {
            selectedHolder.card.setCardBackgroundColor(ctx.getResources().getColor(colorId));
            selectedHolder.title.setTextColor(ctx.getResources().getColor(R.color.colorTheme));
        }
        if(holder != null) {
            holder.card.setCardBackgroundColor(ctx.getResources().getColor(colorId));
            holder.title.setTextColor(ctx.getResources().getColor(R.color.colorTheme));
        }
    }
    //Matching image name to drawable and getting the ID
    public static int getDrawableId(Context context, String name) {
        // For example, name "news" looks up drawable/news in this app's package. getIdentifier
        // returns 0 when no drawable has that name.
        return context.getResources().getIdentifier("drawable/" + name, null, context.getPackageName());
    }
}
