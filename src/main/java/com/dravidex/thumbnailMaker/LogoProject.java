/*
 * Holds one editor project: canvas size, an ordered list of ImageObject layers, selection,
 * rotation, offsets, opacity and text defaults. The no-argument constructor takes the canvas size
 * from the activity's static defaults; the copy constructor rebuilds each layer through its type's
 * copying constructor, then takes every scalar field from the source.
 */
package com.dravidex.thumbnailMaker;

import android.content.Context;
import android.graphics.Color;

import java.util.Vector;

public class LogoProject {

	public boolean locked = false;


	public int canvasWidth;
	public int canvasHeight;


	public int selectedId;

	public int rotation;

	public String name;

	public Vector<ImageObject> layers;
	public int   defaultTextSize;
	public int   accentColor;

	public int offsetX;
	public int offsetY;

	public Integer opacity;
	public String content;

	public int opacityPercent;

	public String fontFamily;


	public LogoProject(){
		layers= new Vector();
		defaultTextSize = 20;
		accentColor = Color.parseColor("#468dff");
		canvasWidth = ThumbnailMakerActivity.defaultCanvasWidth;
		canvasHeight = ThumbnailMakerActivity.defaultCanvasHeight;
		selectedId = -1;
		rotation = 0;
		name = "";
		offsetX = 0;
		offsetY = 0;
		opacity = 0;
		content = "";
		opacityPercent = 50;
		fontFamily = "";

	}
	
	public LogoProject(LogoProject src, Context context) {
	    int i;
	    layers = new Vector();
	    // Clones gather here and join layers only after the loop.
	    Vector v = new Vector();

	    canvasWidth = ThumbnailMakerActivity.defaultCanvasWidth;
	    canvasHeight = ThumbnailMakerActivity.defaultCanvasHeight;
		
	    selectedId = -1;		
		rotation = 0;
		name = "";
		
		offsetX = 0;
		offsetY = 0;
		opacity = 0;
		content = "";
		
		opacityPercent = 50;
		
		fontFamily = "";
	    
		// deep copy
	    for (i=0; i<src.layers.size(); i++) {
		   // Only objectType 2, 3 and 4 are copied; a layer of any other type is left out, so the
		   // copy can hold fewer layers than src.
		   if(((ImageObject)src.layers.get(i)).objectType == 2) { // type is text object
			   v.add(new TextObject((TextObject)src.layers.get(i), context, true));
		   } else if (((ImageObject)src.layers.get(i)).objectType == 3) { // type is logo icon object
			   v.add(new SvgLogoObject((SvgLogoObject)src.layers.get(i), context, true));
		   } else if (((ImageObject)src.layers.get(i)).objectType == 4 ) { // type is picture object
			   v.add(new GraphicObject((GraphicObject)src.layers.get(i), context, true));
		   }
		}
		// clear this project's layers...
		this.layers.clear();
		
		// add cloned objects to this project's layers
		this.layers.addAll(v);
		// These source values replace the defaults set above; the strings and the Integer opacity
		// are shared with src, which cannot leak edits since they are immutable.
		this.defaultTextSize = src.defaultTextSize;
		this.accentColor = src.accentColor;
		this.locked = src.locked;		
		this.canvasWidth = src.canvasWidth;
		this.canvasHeight = src.canvasHeight;		
		this.selectedId = src.selectedId;
		this.rotation = src.rotation;
		this.name = src.name;
		this.offsetX = src.offsetX;
		this.offsetY = src.offsetY;
		this.opacity = src.opacity;
		this.content = src.content;
		
		this.opacityPercent = src.opacityPercent;
		
		this.fontFamily = src.fontFamily;
	}

}
