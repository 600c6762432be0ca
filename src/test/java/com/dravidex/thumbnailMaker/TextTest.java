package com.dravidex.thumbnailMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class TextTest extends ActivityTestBase {

    private static int countNonWhite(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                if (bitmap.getPixel(x, y) != Color.WHITE) count++;
            }
        }
        return count;
    }

    /** Job 2: the typed text becomes a selected layer in the canvas centre, fitted, one undo step. */
    @Test
    public void addTextPutsFittedSelectedLayerOnCanvas() {
        TextObject text = addText("Sale 50%");
        assertEquals(1, ThumbnailMakerActivity.logoEditor.getImageObjects().size());
        assertEquals("Sale 50%", text.getText());
        assertTrue(text.isSelected());
        assertEquals(640, text.getObjectX());
        assertEquals(360, text.getObjectY());
        assertTrue(text.getObjectWidth() > 0 && text.getObjectWidth() <= 1280);
        assertEquals(1, ThumbnailMakerActivity.logoEditor.getHistory().size());
        assertEquals(View.VISIBLE, ThumbnailMakerActivity.selectionToolbar.getVisibility());
        assertTrue(countNonWhite(canvasPicture()) > 100);
    }

    /** Job 2: spaces and newlines alone add nothing. */
    @Test
    public void blankTextAddsNothing() {
        assertNull(addText("  \n "));
        assertTrue(ThumbnailMakerActivity.logoEditor.getImageObjects().isEmpty());
        assertEquals(-1, canvasPicture().getPixel(640, 360));
    }
}
