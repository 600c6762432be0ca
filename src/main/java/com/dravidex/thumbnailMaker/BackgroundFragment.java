/*
 * Inflates the background panel and wires its change-color row to the activity's static view
 * pager.
 */
package com.dravidex.thumbnailMaker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

public class BackgroundFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_background, container, false);
		
		// Change Background Color
		LinearLayout changeBackgroundColorButton = view.findViewById(R.id.change_background_color);
		changeBackgroundColorButton.setOnClickListener( new View.OnClickListener(){
			public void onClick(View view){
				
				// Stepping the shared pager to page 1 and straight back to page 0 leaves page 0
				// current; both calls need viewPager already set on the activity.
				ThumbnailMakerActivity.viewPager.setCurrentItem(1);
				ThumbnailMakerActivity.viewPager.setCurrentItem(0);

			}

		});
		
		
		return view;
	}
}
