/*
 * Shows a grid of icon previews in a RecyclerView, where each cell loads its loader's preview URL
 * with Picasso and a tap starts that loader's fetch. The list is raw, so each element must be an
 * SvgIconLoader or binding throws ClassCastException.
 */
package com.dravidex.thumbnailMaker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class IconGridAdapter extends RecyclerView.Adapter<IconGridAdapter.IconViewHolder> {
    ArrayList icons;
    int selectedPosition = -1;

    public IconGridAdapter(ArrayList icons) {
        this.icons=icons;
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }



    @Override
    public void onBindViewHolder(IconViewHolder holder, int i) {
        bindIcon(holder, i);
    }

    public void bindIcon(IconViewHolder holder, int i) {
        holder.bind((SvgIconLoader)icons.get(i));
    }


    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Because the view is inflated with a null parent, the root layout parameters from the
        // item layout are not applied.
        View view =LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.grid_item_layout,
                        null);

        return new IconViewHolder(view);

    }


    public static class IconViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleText;
        public ImageView thumbnailView;
        private SvgIconLoader icon;

        public IconViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleText= itemView.findViewById(R.id.text);
            thumbnailView = itemView.findViewById(R.id.image);

        }

        public void bind(SvgIconLoader icon)
        {
            // The holder keeps the last bound loader, so a tap after recycling fetches the icon
            // that the cell now shows.
            this.icon=icon;
            Picasso.get().load(this.icon.getPreviewUrl())
                    .into(thumbnailView);
        }

        @Override
        public void onClick(View view) {

            // Any exception from starting the fetch is printed and swallowed, so a failed tap
            // leaves the grid unchanged.
            try {
                icon.startFetch();
            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }
}
