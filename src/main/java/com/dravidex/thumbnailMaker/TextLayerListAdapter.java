/*
 * Drives a draggable layer list whose items pair a layer id with its label. Binding finds the
 * layer with that drawableId in the editor's static layer list, picks an icon by objectType and
 * mirrors its selected flag in a radio button. A row click marks the layer whose drawableId equals
 * the row's item id as selected, clears the rest and redraws the editor.
 */
package com.dravidex.thumbnailMaker;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.Vector;

import com.woxthebox.draglistview.DragItemAdapter;

public class TextLayerListAdapter extends DragItemAdapter<Pair<Long, String>, TextLayerListAdapter.RowViewHolder> {

    private int layoutResId;
    private int handleResId;
    private boolean dragEnabled;

    public TextLayerListAdapter(ArrayList<Pair<Long, String>> list, int layoutResId, int handleResId, boolean dragEnabled) {
        super();
        this.layoutResId = layoutResId;
        this.handleResId = handleResId;
        this.dragEnabled = dragEnabled;
        // Stable ids come from getUniqueItemId, so each pair's first value must be unique in the
        // list.
        setHasStableIds(true);
        setItemList(list);
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        String text = mItemList.get(position).second;
        holder.titleView.setText(text);
        holder.itemView.setTag(text);
        // set icon and state for images
        Long id = mItemList.get(position).first;
        // Scans every layer for each bound row; types 2, 3 and 4 map to the text, icon and picture
        // icons.
        for (ImageObject o : (Vector<ImageObject>) ThumbnailMakerActivity.logoEditor.state.layers) {
            if (o.drawableId == id.longValue()) {


                if (o.objectType == 2) {
                    holder.iconView.setImageResource(R.drawable.layer_text_icon);

                } else if (o.objectType == 3) {
                    holder.iconView.setImageResource(R.drawable.layer_icon_icon);

                } else if (o.objectType == 4) {
                    holder.iconView.setImageResource(R.drawable.layer_picture_icon);
                }

                if(o.isSelected()) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            }
        }
    }

    @Override
    public long getUniqueItemId(int position) {
        // Returns the pair's first value, the layer id matched against drawableId.
        return mItemList.get(position).first;
    }

    public class RowViewHolder extends DragItemAdapter.ViewHolder {
        public TextView titleView;
        public ImageView iconView;
        public RadioButton checkBox;
        

        public RowViewHolder(View itemView) {
            // handleResId and dragEnabled come from the enclosing adapter, so this holder must
            // stay a non-static inner class.
            super(itemView, handleResId, dragEnabled);
            titleView = itemView.findViewById(R.id.text);
            iconView = itemView.findViewById(R.id.image);
            checkBox = itemView.findViewById(R.id.radioButton);
            // Not clickable, so the button only shows state set in code.
            checkBox.setClickable(false);
 
        }

        @Override
        public void onItemClicked(View v) {
            Toast.makeText(v.getContext(), "Item clicked", Toast.LENGTH_SHORT).show();
            // Every layer is visited, so any earlier selection is cleared while the matching one
            // is set.
            for (ImageObject o : (Vector<ImageObject>) ThumbnailMakerActivity.logoEditor.state.layers) {
                Log.v("Drawable ID: ", o.drawableId+"");
                Log.v("GetItemID: ", this.getItemId()+"");
                if (o.drawableId == getItemId()) {
                    o.setSelected(true);
                    checkBox.setChecked(true);
                    // refresh the newly selected object
                    o.refresh();
                    // Runs once per layer whose id matches, after that layer refreshes.
                    ThumbnailMakerActivity.onLayerSelected();
                } else {
                    o.setSelected(false);
                    checkBox.setChecked(false);
                }
            }

            // One redraw after all selection flags are updated.
            ThumbnailMakerActivity.logoEditor.invalidate();
        }

        @Override
        public boolean onItemLongClicked(View v) {
            return true;
        }
    }
}
