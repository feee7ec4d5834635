/*
 * Shows a grid of square drawables whose resource names are a shared prefix followed by the item
 * position, and reports taps with that position and prefix. The constructor fixes the item count
 * and the cell size. Each holder applies the shared cell size when created, and on bind its
 * setData looks the drawable up by name and wires its click to the listener given through
 * setListener.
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

import com.example.application.collage.R;

import java.util.ArrayList;

@SuppressWarnings({"WeakerAccess", "unused"})
public class BlobAdapter extends RecyclerView.Adapter<BlobAdapter.UniversalHolder> {
    private String prefix;
    private LayoutInflater mInflater;
    // Only the size of the list given to the constructor is kept, so later changes to that list do
    // not change the item count; a null list gives zero items.
    private int numOfElements;
    private Context mContext;
    private FrameLayout.LayoutParams params;
    // May be null or set at any time, because it is checked when the tap happens; taps do nothing
    // while it is null.
    private MyInterface listener;

    public void setListener(MyInterface listener) {
        this.listener = listener;
    }

    public interface MyInterface {
        void clickOnFrameOrFilter(int pos, String pre);
    }

    public BlobAdapter(final Context cn, ArrayList<Integer> elements, int size, String prefix) {
        this.prefix = prefix;
        this.mContext = cn;
        this.mInflater = LayoutInflater.from(mContext);
        // One params object serves every cell, making each a square of size by size pixels.
        this.params = new FrameLayout.LayoutParams(size, size);
        if (elements != null)
            this.numOfElements = elements.size();
        else
            this.numOfElements = 0;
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
        return numOfElements;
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
            itemView.setLayoutParams(params);
        }

        @Override
        public void setData(int pos) {
            // The drawable is found by name in this package, so position 3 looks for the drawable
            // named by the prefix followed by 3.
            int resId = mContext.getResources().getIdentifier(prefix + pos, "drawable", mContext.getPackageName());
            imagePreview.setImageResource(resId);
            // The click handler reads the position back from this tag and passes it, with the
            // prefix, to the listener.
            imagePreview.setTag(pos);
            imagePreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.clickOnFrameOrFilter((int)v.getTag(),prefix);
                }
            });
        }
    }

}
