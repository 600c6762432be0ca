/*
 * Lists blend texture thumbnails and applies the tapped one through its TextureApplier's
 * applyTextureBlend. Thumbnails are decoded from AppUtils.iconTextureIds once, then kept in the
 * activity's bitmap cache under icon_texture_ keys. Each bind highlights the row whose number
 * matches the blend texture id of the selected object or, with nothing selected, of the
 * background.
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

public class TextureBlendAdapter extends RecyclerView.Adapter<TextureBlendAdapter.TextureViewHolder> {

    ArrayList items;
    Resources resources;

    public TextureBlendAdapter(ArrayList list, Resources re){
        items = list;
        resources = re;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(TextureViewHolder holder, int position) {
        bindTextureItem(holder, position);
    }

    public void bindTextureItem(TextureBlendAdapter.TextureViewHolder holder, final int position){
        // A listener is set on each bind, so a recycled row applies the item at the position it
        // was last bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                TextureApplier textureApplier = (TextureApplier) items.get(position);
                try {
                    textureApplier.applyTextureBlend();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // textures are listed in reverse order
        int thumb = 99 - position;

        // Position 0 gives cache key icon_texture_99 and array index 98, and position 1 gives key
        // 98 and index 97. The key number is always one above the index.
        Bitmap bitmap = ThumbnailMakerActivity.getCachedBitmap("icon_texture_" + thumb);
        if(bitmap == null) {
            bitmap = BitmapFactory.decodeResource(resources, AppUtils.iconTextureIds[98 - position]);
            ThumbnailMakerActivity.cacheBitmap("icon_texture_" + thumb, bitmap);
        }


        TextureViewHolder.getImageView(holder).setImageBitmap(ThumbnailMakerActivity.getCachedBitmap("icon_texture_" + thumb));

        // apply selectionBG
        ImageObject selected = ThumbnailMakerActivity.logoEditor.getSelected();
        if(selected != null){
            boolean found = false;
            // 98 - position equals id - 1 exactly when the id equals 99 - position, the number in
            // the cache key, so position 0 is highlighted for blend id 99.
            if((98 - position == selected.textureBlendDrawableId.intValue() - 1))
            {
                TextureViewHolder.getLayout(holder).setBackgroundResource(R.drawable.texture_imagebutton_selected);
                found = true;
            }

            if(found == false)
            {
                // Resource 0 clears the background, so a recycled row loses any old highlight.
                TextureViewHolder.getLayout(holder).setBackgroundResource(0);
            }
        } else {

                // The background uses the same id rule with the editor's blend id.
                if((98 - position == ThumbnailMakerActivity.logoEditor.getBgTextureBlendDrawable() - 1)){
                    TextureViewHolder.getLayout(holder).setBackgroundResource(R.drawable.texture_imagebutton_selected);
                } else {
                    TextureViewHolder.getLayout(holder).setBackgroundResource(0);
                }

        }
    }

    @Override
    public TextureBlendAdapter.TextureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.texture_list_item, null);
        TextureBlendAdapter.TextureViewHolder holder = new TextureBlendAdapter.TextureViewHolder(view);

        return holder;
    }

    public static class TextureViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private LinearLayout layout;

        public TextureViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.textureImage);
            layout = itemView.findViewById(R.id.textureImageLayout);
        }

        /**
         * Static accessors let the adapter reach the holder's private views.
         */
        static ImageView getImageView(TextureBlendAdapter.TextureViewHolder textureViewHolder){
            return textureViewHolder.imageView;
        }
        static LinearLayout getLayout(TextureBlendAdapter.TextureViewHolder textureViewHolder){
            return textureViewHolder.layout;
        }
    }
}
