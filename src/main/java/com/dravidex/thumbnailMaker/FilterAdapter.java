/*
 * Shows one row per FilterItem and marks which filter is in use. Each bind compares the item's
 * filter type name with the textureFilterType of the editor's selected object or, with nothing
 * selected, with the background's filter type, and swaps the row background to match. A tap
 * applies the row's filter, and FilterItem.apply then refreshes this adapter so the highlight
 * moves.
 */
package com.dravidex.thumbnailMaker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    /**
     * Holds FilterItem objects in a raw list, so each get is cast.
     */
    ArrayList filters;
    int selectedIndex = -1;

    public FilterAdapter(ArrayList list){
        filters = list;
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        bindFilter(holder, position);
    }

    /**
     * Binding the selected object's active row also sets the shared filter adjuster's visibility.
     * It is visible only when the object has a drawHelper whose canAdjust is true, so the adjuster
     * changes only when that row is bound.
     */
    public void bindFilter(FilterAdapter.FilterViewHolder holder, final int position){
        holder.setFilter((FilterItem) filters.get(position));

        ImageObject selected = ThumbnailMakerActivity.logoEditor.getSelected();
        if(selected != null) {
            if (((FilterItem) filters.get(position)).getType().name().equals(selected.textureFilterType)) {
                holder.filterButton.setBackgroundResource(R.drawable.filter_btn_selected);
                if(selected.drawHelper != null) {
                    ThumbnailMakerActivity.filterAdjusterLayout.setVisibility(selected.drawHelper.canAdjust() ? View.VISIBLE : View.GONE);
                } else {
                    ThumbnailMakerActivity.filterAdjusterLayout.setVisibility(View.GONE);
                }
            } else {
                holder.filterButton.setBackgroundResource(R.drawable.filter_btn);
            }
        } else {
            if (((FilterItem) filters.get(position)).getType().name().equals(ThumbnailMakerActivity.logoEditor.getBgTextureFilterType())) {
                holder.filterButton.setBackgroundResource(R.drawable.filter_btn_selected);

            } else {
                holder.filterButton.setBackgroundResource(R.drawable.filter_btn);
            }
        }


    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null parent means the root layout parameters of filter_item are not
        // applied.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.filter_item,null);
        return new FilterViewHolder(view);
    }

    public static class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FilterItem filter;
        public TextView filterName;
        public ImageView image;
        public LinearLayout filterButton;

        public FilterViewHolder(View itemView) {
            super(itemView);

            // The whole row takes the click, not only the filter button.
            itemView.setOnClickListener(this);
            filterName = itemView.findViewById(R.id.filterName);
            image = itemView.findViewById(R.id.image);
            filterButton = itemView.findViewById(R.id.filterBtn);
        }

        public void setFilter(FilterItem fi){
            this.filter = fi;
            filterName.setText(filter.getName());
        }


        @Override
        public void onClick(View v) {
            // An error from applying a filter is printed, and the tap otherwise does nothing.
            try {
                filter.apply(ThumbnailMakerActivity.appContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
