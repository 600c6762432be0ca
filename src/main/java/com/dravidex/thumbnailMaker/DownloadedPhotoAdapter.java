/*
 * Feeds a RecyclerView grid with CachedPhotoHandler items, loading each image file into a
 * thumbnail and passing taps and long presses back to the item. The editor, context and selected
 * position are static, so every adapter instance shares them and the static PhotoViewHolder reads
 * them. Creating a new adapter or calling setPosition changes what every existing holder uses on
 * its next click.
 */
package com.dravidex.thumbnailMaker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class DownloadedPhotoAdapter extends RecyclerView.Adapter
{

    /**
     * Raw list. Every element must be a CachedPhotoHandler, because binding casts each one.
     */
    ArrayList items;
    static LogoEditor editor;
    static Context context;
    static int position;

    public DownloadedPhotoAdapter(ArrayList itemList, LogoEditor editor, Context context){
        items = itemList;
        DownloadedPhotoAdapter.editor = editor;
        DownloadedPhotoAdapter.context = context;
    }

    /**
     * Sets the shared position that every holder passes to onImageReady on its next click,
     * whichever row was tapped.
     */
    public void setPosition(int position){
        DownloadedPhotoAdapter.position = position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        PhotoViewHolder photoViewHolder = (PhotoViewHolder) viewHolder;
        bindPhoto(photoViewHolder, i);
    }

    public void bindPhoto(PhotoViewHolder photoViewHolder, int i){
        photoViewHolder.bind((CachedPhotoHandler) items.get(i));
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.grid_downloaded_photo_item_layout, null);
        PhotoViewHolder slh = new PhotoViewHolder(view);
        return slh;
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {

        public ImageView thumbnail;
        private CachedPhotoHandler item;

        public PhotoViewHolder(View itemView) {

            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            thumbnail = itemView.findViewById(R.id.image);
        }

        public void bind(CachedPhotoHandler item){
            try {
                this.item = item;
                // The item's URL is used as a local file path. Picasso scales the image to the
                // view's size and crops it to fill the view.
                File imgFile = new java.io.File(this.item.getUrl());
                Context context = thumbnail.getContext();
                Picasso.get().load(imgFile).fit().centerCrop().into(thumbnail);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            try {
                // The holder reports the shared position, not its own row. Exceptions, including a
                // click before bind has set the item, are printed.
                item.onImageReady(position, item.getUrl(), editor);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so the plain click handler does not also
            // run.
            item.confirmDelete();
            return true;
        }
    }
}
