/*
 * Inflates the logo panel and makes its change-logo row show the activity's image list and call
 * showImageList.
 */
package com.dravidex.thumbnailMaker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

public class LogoFragment extends Fragment {

	ThumbnailMakerActivity activity;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The cast throws unless the host is a ThumbnailMakerActivity; the click handler calls
		// through this field.
		activity = ((ThumbnailMakerActivity) getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_one, container, false);    
		
		// Change Logo Button

		LinearLayout changeLogoButton = view.findViewById(R.id.change_logo);
		// Found in the activity's layout, not this fragment's, so the host must contain
		// imageListLayout.
		final LinearLayout imageList = getActivity().findViewById(R.id.imageListLayout);
		changeLogoButton.setOnClickListener( new View.OnClickListener(){
			public void onClick(View view){
				imageList.setVisibility(View.VISIBLE);

				activity.showImageList();

			}

		});  
		
		return view;
	}
}
