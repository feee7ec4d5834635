/*
 * Supplies the pages of the template picker. Each page is a three-column grid backed by its own
 * ItemCollageAdapter for that page number. The page count comes from the size of the shared
 * collages list in ConstantsHelper.
 */
package com.example.application.collage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.application.collage.R;
import com.example.application.collage.helpers.ConstantsHelper;

@SuppressWarnings({"WeakerAccess", "unused"})
public class PagerAdapter extends RecyclerView.Adapter<PagerAdapter.ViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;

    public PagerAdapter(Context cn) {
        this.mContext = cn;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_collage_pager, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A new grid adapter is set on every bind, so a recycled page shows the templates for its
        // new position.
        holder.collageGrid.setAdapter(new ItemCollageAdapter(mContext, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // A part page counts too, e.g. 47 collages give 6 pages, the last showing 2; its other
        // cells find no template and are hidden.
        return (ConstantsHelper.getInstance().collages.size() + ItemCollageAdapter.NUM_OF_ELEMENTS - 1) / ItemCollageAdapter.NUM_OF_ELEMENTS;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RecyclerView collageGrid;

        private ViewHolder(View itemView) {
            super(itemView);
            collageGrid = itemView.findViewById(R.id.collageGrid);
            // Three columns match the third-of-width cells in ItemCollageAdapter; vertical
            // scrolling is turned off so the nine cells stay fixed inside the page.
            collageGrid.setLayoutManager(new GridLayoutManager(mContext, 3) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            // Removes the edge glow the grid would otherwise show.
            collageGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }
}
