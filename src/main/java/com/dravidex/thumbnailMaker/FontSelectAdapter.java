package com.dravidex.thumbnailMaker;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class FontSelectAdapter extends BaseAdapter implements View.OnClickListener {

    FontItem currentItem = null;   
    private Activity activity;
    private ArrayList items;    
    int position = 0;

    public Resources resources;
    private LayoutInflater inflater = null;

    public FontSelectAdapter(Activity activity, ArrayList items, Resources resources)
    {
        // Take passed data and save them for later
        this.activity = activity;
        this.items = items;
        this.resources = resources;
        
        // Layout inflater instance from the activity
        inflater = ( LayoutInflater )activity.
        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // If the items list has no items, return 1
        if(items.size()<=0) return 1; // return default
        else return items.size();
    }

    public Object getItem(int position) { return position; }

    public long getItemId(int position) { return position; }

    public static class ViewHolder{ 
        public TextView rowText;    
        public TextView rowId;
    }

   
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        ViewHolder holder;

        if(convertView==null)
        {
            // Inflate the row UI for the list view
            view = inflater.inflate(R.layout.fontselectrow, null);
           
            holder = new ViewHolder();
            
            // Find the row UI elements from their IDs
            holder.rowText = view.findViewById(R.id.rowText);        
            holder.rowId = view.findViewById(R.id.rowID);
                   
            // Store the holder in the view for reuse
            view.setTag( holder );
        } else    
           { 
               // Try to re-use the already-inflated view (convertView)
            holder=(ViewHolder)view.getTag();
        }
        
        if(items.size()<=0)
        {
            // If the items list has nothing in it, show a placeholder text
            holder.rowText.setText("No Data");

        }
        else
        {
            // Set the row UI for the data provided in the items ArrayList
            currentItem = null;       
            currentItem = ( FontItem ) items.get( position );  
        
            // Set the results (row data from items) into the row UI elements
            holder.rowId.setText( (position+1)+"." );
            holder.rowText.setText( currentItem.getText() );
            holder.rowText.setTypeface( TextObject.createTypeface(position, false, false) );
            holder.rowText.setTextSize(20);
            holder.rowText.setMinHeight(70);
            holder.rowText.setBackgroundColor(Color.parseColor("#FFFFFF") );
            
            //synchronize highlight
            if(ThumbnailMakerActivity.logoEditor.getSelected() != null && ThumbnailMakerActivity.logoEditor.getSelected().objectType == 2 ) {
            	TextObject textObject = (TextObject) ThumbnailMakerActivity.logoEditor.getSelected();
            	if( textObject != null ) {
            		 String[] lines = textObject.getText().split("\n"); 
            		 holder.rowText.setText( lines[0] );
            		 if( textObject.getTypeface() == position ) holder.rowText.setBackgroundColor(Color.parseColor("#89C3EF") );
            		 else holder.rowText.setBackgroundColor(Color.parseColor("#FFFFFF") );
            		 holder.rowText.setTypeface( TextObject.createTypeface(position, textObject.isBold(), textObject.isItalic()) );
            	}
            }

            // Set the OnClickListener of the row to a new
            // implementation/instance of ItemClickListener class
            view.setOnClickListener( new ItemClickListener(position) );
        }

       return view;
   }

   public void onClick( View v )
   {
      Log.v( "CustomAdapter", "=====Row button clicked=====" );
   }

   private class ItemClickListener implements View.OnClickListener
   {
       // Each ItemClickListener object would contain the position of
       // the list row which contains it
       private int position;

       ItemClickListener(int position)
       {
           this.position = position;
       }

       @Override
       public void onClick(View view) {
           // When a list row is clicked, this method is executed
           
              // Get the activity instance from which this adapter is
              // instantiated, and call its result callback function
              // custom defined in it, which accepts the clicked row
              ((ThumbnailMakerActivity)activity).onFontSelected( this.position );

       }
   }
    
}
