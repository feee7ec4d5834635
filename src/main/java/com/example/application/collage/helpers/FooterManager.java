/*
 * Sets up the background sub-footer's horizontal list with colour swatches, then swaps between
 * colours and patterns when those buttons are pressed. Picking an item loads the current
 * template's pattern mask and the chosen drawable. The drawable is tiled over a canvas the size of
 * the mask and kept only where the mask is opaque, and the result becomes the editor's collage
 * image. The back button carries the sub-footer as its tag for the editor's shared back listener.
 */
package com.example.application.collage.helpers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.application.collage.CollageEditorActivity;
import com.example.application.collage.R;
import com.example.application.collage.adapters.BlobAdapter;

import java.util.ArrayList;

/**
 * The background sub-footer: lists the colours or the patterns, and repaints the opaque part of
 * the template with the picked one, tiled, leaving the photo windows transparent.
 */
public class FooterManager implements BlobAdapter.MyInterface, View.OnClickListener {
    private final RelativeLayout subFooter;
    private final CollageEditorActivity editor;
    private final RecyclerView list;

    public FooterManager(RelativeLayout subFooter, CollageEditorActivity editor) {
        this.subFooter = subFooter;
        this.editor = editor;
        editor.setLayoutParamsToSubmenu(subFooter);
        list = subFooter.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(editor.getApplicationContext(), RecyclerView.HORIZONTAL, false));
        subFooter.findViewById(R.id.colors).setOnClickListener(this);
        subFooter.findViewById(R.id.patterns).setOnClickListener(this);
        View back = subFooter.findViewById(R.id.back);
        // The tag tells the editor's shared back listener which sub-footer to act on.
        back.setTag(subFooter);
        back.setOnClickListener(editor.onBackClickListener);
        showList("color", ConstantsHelper.getInstance().colors);
    }

    private void showList(String prefix, ArrayList<Integer> items) {
        // A new adapter is built on each switch; item size comes from the footer's current height.
        BlobAdapter adapter = new BlobAdapter(editor, items, editor.footer.getHeight(), prefix);
        adapter.setListener(this);
        list.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.patterns) {
            showList("pattern", ConstantsHelper.getInstance().patterns);
        } else {
            showList("color", ConstantsHelper.getInstance().colors);
        }
    }

    @Override
    public void clickOnFrameOrFilter(int pos, String prefix) {
        Resources res = editor.getResources();
        // Both names are built from numbers: the third template gives template_pattern3, and
        // position 5 with prefix "color" gives color5.
        int maskId = res.getIdentifier("template_pattern" + ConstantsHelper.currentCollage, "drawable", editor.getPackageName());
        int tileId = res.getIdentifier(prefix + pos, "drawable", editor.getPackageName());
        Bitmap mask = BitmapFactory.decodeResource(res, maskId);
        Bitmap tile = BitmapFactory.decodeResource(res, tileId);
        // If either bitmap fails to decode, the collage keeps its current image.
        if (mask == null || tile == null) return;
        Bitmap painted = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(painted);
        Paint fill = new Paint();
        // REPEAT on both axes tiles the swatch or pattern across the whole mask.
        fill.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        canvas.drawRect(0, 0, mask.getWidth(), mask.getHeight(), fill);
        Paint keepOpaque = new Paint();
        // DST_IN keeps the painted pixels only where the mask has alpha, scaled by it, so the
        // mask's transparent photo windows stay transparent.
        keepOpaque.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, keepOpaque);
        editor.collage.setImageBitmap(painted);
    }
}
