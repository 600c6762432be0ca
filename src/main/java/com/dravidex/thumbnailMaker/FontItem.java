/*
 * Holds a font entry's id, display text and font name; outside code can read only the text.
 */
package com.dravidex.thumbnailMaker;

public class FontItem {
    
    private String text; 
    private Integer fontId;
    private String fontName;
    
    public FontItem( Integer id, String text, String fontName )
    { 
        this.text = text; 
        this.fontId = id;
        this.fontName = fontName;
    }
    
    public String getText(){ return text; }
    
}
