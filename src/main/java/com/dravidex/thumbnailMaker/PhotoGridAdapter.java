/*
 * Feeds a RecyclerView grid of photo cells, each showing a CachedPhotoHandler's file name loaded
 * by Glide. Tapping a cell calls the handler's downloadAndEdit with the shared selected index and
 * LogoEditor listener. The list, listener, index and latest adapter are static, so each new
 * adapter replaces them for every existing holder too.
 */
package com.dravidex.thumbnailMaker;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoViewHolder> {
    static ArrayList photos;
    static LogoEditor listener;
    /**
     * Stays 0 until setSelectedIndex is called.
     */
    static int selectedIndex;
    static PhotoGridAdapter instance;

    public PhotoGridAdapter(ArrayList photos, LogoEditor listener) {
        PhotoGridAdapter.photos = photos;
        PhotoGridAdapter.instance = this;
        PhotoGridAdapter.listener = listener;
    }
    
    public void setSelectedIndex(int index) {
        PhotoGridAdapter.selectedIndex = index;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        bindPhoto(holder, position);
    }

    // Bind the photo at the given position to the holder
    public void bindPhoto(PhotoViewHolder holder, int position) {
        // Each element of photos must be a CachedPhotoHandler, or this cast throws
        // ClassCastException.
        holder.bindItem((CachedPhotoHandler) photos.get(position)); 
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // inflate each item view into the layout file
        View photoView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_photo_item_layout, null);
        return new PhotoViewHolder(photoView);
    }

    // Static inner class to initialize the views of rows
    public static class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbnail;
        private CachedPhotoHandler item;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener( this );
            thumbnail = itemView.findViewById(R.id.image);
        }

        public void bindItem(CachedPhotoHandler handler) {
            try {
            	
                // Assigned before loading so a tap still reaches this handler if Glide throws.
                this.item = handler;
                // load the photo into the thumbnail view
                com.bumptech.glide.Glide.with(thumbnail.getContext())
                    .load( Uri.parse(this.item.getFileName()) )
                    .into( thumbnail );
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        
        @Override
        public void onClick(View v) {        	
        	try {
        		 // An unbound holder has a null item; that NullPointerException is caught and
        		 // printed like any other.
        		 item.downloadAndEdit(selectedIndex, listener);
        	}  catch (Exception e) {
            	e.printStackTrace();
            }
        }		
	}
	
}
