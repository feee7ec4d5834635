/*
 * Lets the user pick gallery images, given as strings, up to a limit set by the chosen collage
 * template. The constructor derives that limit from the template index and reports a starting
 * count of zero to the hosting UserGalleryActivity. Each bind loads a Glide thumbnail, shows a
 * check mark if the string is selected, and installs a tap handler that toggles the selection,
 * reports the new count and rebinds the cell. One selection list serves all holders and is exposed
 * through getSelectedImages.
 */
package com.example.application.collage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.example.application.collage.R;
import com.example.application.collage.UserGalleryActivity;
import com.example.application.collage.customComponents.CollageCustomDialogOk;
import com.example.application.collage.helpers.GlideApp;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    private Context context;
    private UserGalleryActivity galleryActivity;
    private List<String> galleryImages;
    // Kept in tap order; strings match by equals, so equal strings in the gallery list count as
    // one selection.
    private ArrayList<String> selectedImages;
    private int numOfPhotos;

    public GalleryAdapter(Context context, ArrayList<String> images, UserGalleryActivity a, int positionOfCollage) {
        this.context = context;
        galleryImages = images;
        galleryActivity = a;
        this.selectedImages = new ArrayList<>();
        numOfPhotos = numOfPhotosPerCollage(positionOfCollage);
        ((UserGalleryActivity) context).updateImgState(selectedImages.size(), numOfPhotos);
    }

    public void updateData(ArrayList<String> rec) {
        // Replaces the list without notifying the adapter, so the caller must refresh the view;
        // selections stay even if their strings are no longer in the list.
        this.galleryImages = rec;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ConstraintLayout v = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onViewRecycled(@NonNull GalleryAdapter.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing the Glide request on recycle stops a pending load from landing in a view that
        // is rebound to another image.
        clearAdapter(holder);
    }

    private void clearAdapter(ViewHolder holder) {
        try {
            GlideApp.with(context).clear((View) holder.itemView.findViewById(R.id.imagePreview));
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ImageView imgPreview = holder.itemView.findViewById(R.id.imagePreview);
        final String url = galleryImages.get(position);
        final ImageView checkMark = holder.itemView.findViewById(R.id.checked);

        if (imgPreview != null) {
            try {
                // Load image with Glide
                GlideApp.with(context).load(url).thumbnail(.25f).centerInside().into(imgPreview);
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
            }
            if (checkMark != null) {
                if (found(url, selectedImages) != -1)
                    checkMark.setVisibility(View.VISIBLE);
                else
                    checkMark.setVisibility(View.INVISIBLE);
            }

            // Toggle selection of the image on tap
            imgPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // imagePicked updates the list first, so the count sent to the activity is
                    // already current; notifyItemChanged then rebinds this cell from that list.
                    imagePicked(url, checkMark);
                    ((UserGalleryActivity) context).updateImgState(selectedImages.size(), numOfPhotos);
                    notifyItemChanged(holder.getAdapterPosition());
                }
            });
        }
    }

    // Toggles one string: a selected string is removed; otherwise it is added unless numOfPhotos
    // are already selected, in which case a dialog states the limit and nothing changes. With a
    // limit of 3 and 3 selected, tapping a new image only shows the dialog.
    private void imagePicked(String img, ImageView checkMark) {
        int index = found(img, selectedImages);
        if (index != -1) {
            selectedImages.remove(index);
            checkMark.setVisibility(View.INVISIBLE);
        } else if (selectedImages.size() + 1 > numOfPhotos) {
            CollageCustomDialogOk dlg = new CollageCustomDialogOk(galleryActivity,
                    galleryActivity.getString(R.string.msgSlectGallery) + " " + numOfPhotos + " "
                            + galleryActivity.getString(R.string.msgSlectGallery1));
            dlg.show();
        } else {
            selectedImages.add(img);
            checkMark.setVisibility(View.VISIBLE);
        }
    }

    private int found(String img, ArrayList<String> images) {
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).equals(img))
                return i;
        }
        return -1;
    }

    public int getNumOfPhotos() {
        return numOfPhotos;
    }

    public ArrayList<String> getSelectedImages() {
        return selectedImages;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return galleryImages != null ? galleryImages.size() : 0;
    }

    public void deselectAll()
    {
        // Clears selections without notifying the adapter or the activity, so the check marks and
        // the reported count stay until the caller refreshes them.
        this.selectedImages.clear();
    }

    // Number of photos the collage template with the given index holds
    private int numOfPhotosPerCollage(int positionOfCollage) {
        // The checks run in order, so the first match wins: 11 fails the first two checks, is
        // excluded from the 3 branch and gets 4; 30 matches no branch and falls to the default 4;
        // 44 gives 9.
        if (positionOfCollage < 5)
            return 1;
        else if (positionOfCollage < 7)
            return 2;
        else if (positionOfCollage <= 13 && positionOfCollage != 11)
            return 3;
        else if (positionOfCollage >= 14 && positionOfCollage <= 28 || positionOfCollage == 32 || positionOfCollage == 33 || positionOfCollage == 11)
            return 4;
        else if (positionOfCollage >= 34 && positionOfCollage < 40 || positionOfCollage == 42 || positionOfCollage == 43 || positionOfCollage == 29 || positionOfCollage == 31)
            return 5;
        else if (positionOfCollage >= 40 && positionOfCollage <= 41)
            return 6;
        else if (positionOfCollage == 44)
            return 9;

        return 4;
    }
}
