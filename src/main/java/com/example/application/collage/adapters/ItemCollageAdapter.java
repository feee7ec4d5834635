/*
 * Fills one page of a template picker with up to nine square cells, each showing the drawable
 * named "template" plus a number that continues across pages. Cells are a third of the screen
 * width, so three fill a row. Binding resolves the drawable, hides cells that have no matching
 * drawable and forwards a tap to the hosting CollagesPickerActivity with the template's zero-based
 * index.
 */
package com.example.application.collage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.application.collage.CollagesPickerActivity;
import com.example.application.collage.R;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ItemCollageAdapter extends RecyclerView.Adapter<ItemCollageAdapter.UniversalHolder> {
    // Cells per page; PagerAdapter also divides by it to count pages.
    public static final int NUM_OF_ELEMENTS = 9;
    private int pagePosition;
    private Context mContext;
    private LayoutInflater mInflater;
    private FrameLayout.LayoutParams nativeParams;

    public ItemCollageAdapter(Context cn, int pos) {
        this.pagePosition = pos;
        this.mContext = cn;
        this.mInflater = LayoutInflater.from(mContext);
        int sizeOfItem = cn.getResources().getDisplayMetrics().widthPixels / 3;
        this.nativeParams = new FrameLayout.LayoutParams(sizeOfItem, sizeOfItem);
    }

    @NonNull
    @Override
    public UniversalHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_collage_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UniversalHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        return NUM_OF_ELEMENTS;
    }

    public class UniversalHolder extends RecyclerView.ViewHolder {
        public UniversalHolder(View itemView) {
            super(itemView);
        }

        public void setData(int pos) {
        }
    }

    public class ViewHolder extends UniversalHolder {
        ImageView imagePreview;

        public ViewHolder(View itemView) {
            super(itemView);
            imagePreview = itemView.findViewById(R.id.imagePreview);
            itemView.setLayoutParams(nativeParams);
        }

        @Override
        public void setData(int pos) {
            // Templates are numbered from 1: on page 2, cell 0 gives 2 * 9 + 1 = 19, so
            // "template19" is shown and the tag holds 18.
            int p = pagePosition * NUM_OF_ELEMENTS + (pos + 1);
            int resId = mContext.getResources().getIdentifier("template" + p, "drawable", mContext.getPackageName());
            // getIdentifier returns 0 when no drawable has that name, as on a part-filled last
            // page, and the cell is then hidden with GONE so it takes no space.
            if (resId != 0) {
                // Visibility is reset because a recycled cell may have been hidden.
                imagePreview.setVisibility(View.VISIBLE);
                imagePreview.setImageResource(resId);
                imagePreview.setTag(p - 1);
                imagePreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) v.getTag();
                        ((CollagesPickerActivity) mContext).clickedOnItemInGrid(pos);
                    }
                });
            }
            else
                imagePreview.setVisibility(View.GONE);
        }
    }
}
