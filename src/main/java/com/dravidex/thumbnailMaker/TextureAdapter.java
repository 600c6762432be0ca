/*
 * Adapts a list of TextureApplier items to a RecyclerView of texture thumbnails. Each bound row
 * runs its item's applyTexture on click and shows an icon decoded once from
 * AppUtils.iconTextureIds, then kept in the activity's bitmap cache. A row is highlighted when it
 * matches the texture of the editor's selected object, or the background texture when nothing is
 * selected. Position p stands for texture id 99 - p.
 */
package com.dravidex.thumbnailMaker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class TextureAdapter extends RecyclerView.Adapter<TextureAdapter.TextureViewHolder> {

    /**
     * Each element must implement TextureApplier, since the click handler casts it.
     */
    ArrayList items;
    Resources resources;

    public TextureAdapter(ArrayList items, Resources resources) {
        this.items = items;
        this.resources = resources;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(TextureViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(TextureViewHolder holder, final int position) {

        TextureViewHolder.getContainer(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TextureApplier textureApplier = (TextureApplier) items.get(position);

                try {
                    // Failures while applying are printed and ignored.
                    textureApplier.applyTexture();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Items are listed in reverse order of the texture ids
        if (ThumbnailMakerActivity.getCachedBitmap("icon_texture_" + (99 - position))  == null) {

            // Position 0 decodes iconTextureIds[98] and caches it as icon_texture_99; positions
            // above 98 would index below zero.
            Bitmap bitmap = BitmapFactory.decodeResource(this.resources,
                    AppUtils.iconTextureIds[98 - position]);

            ThumbnailMakerActivity.cacheBitmap("icon_texture_" + (99 - position), bitmap);
        }

        TextureViewHolder.getThumbnailView(holder).setImageBitmap(
                ThumbnailMakerActivity.getCachedBitmap("icon_texture_" + (99 - position)));

        ImageObject obj = ThumbnailMakerActivity.logoEditor.getSelected();

        if (obj != null) {
            // Texture id n matches position 99 - n, so ids 0 and -1 match no row from 0 to 98.
            if ((98 - position) == obj.textureDrawableId - 1) {
                TextureViewHolder.getContainer(holder).setBackgroundResource(R.drawable.texture_imagebutton_selected);
            } else {
                TextureViewHolder.getContainer(holder).setBackgroundResource(0);
            }
        } else {
            if ((98 - position) == ThumbnailMakerActivity.logoEditor.getBgTextureDrawable() - 1) {
                TextureViewHolder.getContainer(holder).setBackgroundResource(R.drawable.texture_imagebutton_selected);
            } else {
                TextureViewHolder.getContainer(holder).setBackgroundResource(0);
            }
        }

    }

    @Override
    public TextureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Inflated without a parent, so the item root's layout attributes from the XML are not
        // applied.
        View view = inflater.inflate(R.layout.texture_list_item, null);

        TextureViewHolder viewHolder = new TextureViewHolder(view);

        return viewHolder;
    }


    /**
     * Finds the thumbnail image and its container once per row; the static getters give the
     * adapter access to them.
     */
    public static class TextureViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnailView;
        private LinearLayout container;

        public TextureViewHolder(View itemView) {
            super(itemView);

            this.thumbnailView = itemView.findViewById(R.id.textureImage);

            this.container = itemView.findViewById(R.id.textureImageLayout);

        }

        static ImageView getThumbnailView(TextureViewHolder viewHolder) {
            return viewHolder.thumbnailView;
        }

        static LinearLayout getContainer(TextureViewHolder viewHolder) {
            return viewHolder.container;
        }
    }
}
