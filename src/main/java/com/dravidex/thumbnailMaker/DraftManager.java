/*
 * Turns a LogoProject into JSON and stores it in the app's files folder, next to a PNG of the
 * editor's current thumbnail. saveDraft writes the JSON first and the image only after that.
 * toJson(LogoProject) copies the canvas fields under fixed keys and hands each layer to
 * toJson(ImageObject), which adds a block of keys chosen by the layer's class.
 */
package com.dravidex.thumbnailMaker;

import android.content.Context;
import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes a project as a draft: drafts/NAME.json holds the canvas settings and every layer with
 * what it needs to be drawn again, drafts/NAME.png the editor's thumbnail.
 */
public class DraftManager {
    private final Context context;

    public DraftManager(Context context) {
        this.context = context;
    }

    /**
     * Only builds the path. saveDraft creates the folder before writing, so code that reads from
     * it must cope with the folder not existing yet.
     */
    public File getDraftFolder() {
        return new File(context.getFilesDir(), "drafts");
    }

    public void saveDraft(LogoProject project, String name, boolean synced) {
        File folder = getDraftFolder();
        folder.mkdirs();
        // Opening the stream truncates any earlier draft of the same name. toString(2) indents by
        // two spaces, and the text is written as UTF-8 bytes.
        try (FileOutputStream out = new FileOutputStream(new File(folder, name + ".json"))) {
            out.write(toJson(project, synced).toString(2).getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return;
        }
        // The thumbnail comes from the shared editor view, not from the project argument, so it
        // matches only the project on screen. A null bitmap just skips the PNG.
        Bitmap thumbnail = ThumbnailMakerActivity.logoEditor.getThumbBitmap();
        if (thumbnail != null) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name + ".png"))) {
                thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static JSONObject toJson(LogoProject project, boolean synced) throws JSONException {
        JSONObject json = new JSONObject()
                .put("synced", synced)
                .put("canvasWidth", project.canvasWidth)
                .put("canvasHeight", project.canvasHeight)
                .put("backgroundColor", project.selectedId)
                .put("backgroundTexture", project.rotation)
                .put("backgroundCustomTexture", project.name)
                .put("backgroundBlend", project.opacity)
                .put("backgroundCustomBlend", project.content)
                .put("backgroundFilter", project.fontFamily)
                .put("backgroundFilterAdjuster", project.opacityPercent)
                .put("backgroundTextureScale", project.offsetX)
                .put("backgroundTileMode", project.offsetY)
                .put("grid", project.locked);
        JSONArray layers = new JSONArray();
        // Layers are written in list order, so reading them back in that order keeps the drawing
        // order.
        for (ImageObject layer : project.layers) {
            layers.put(toJson(layer));
        }
        return json.put("layers", layers);
    }

    private static JSONObject toJson(ImageObject layer) throws JSONException {
        // These keys are written for every layer. A value passed as null makes org.json drop the
        // key instead of storing null, so a reader must treat a missing key as null.
        JSONObject json = new JSONObject()
                .put("type", layer.objectType)
                .put("x", layer.getObjectX())
                .put("y", layer.getObjectY())
                .put("rotation", layer.getRotation())
                .put("scale", layer.getScale())
                .put("opacity", layer.opacity)
                .put("flipHorizontal", layer.isFlipHorizontal())
                .put("flipVertical", layer.isFlipVertical())
                .put("strokeWidth", layer.strokeWidth)
                .put("strokeColor", layer.strokeColor)
                .put("strokeOnly", layer.strokeOnly)
                .put("shadowRadius", layer.shadowRadius)
                .put("shadowX", layer.shadowX)
                .put("shadowY", layer.shadowY)
                .put("shadowColor", layer.shadowColor)
                .put("texture", layer.textureDrawableId)
                .put("customTexture", layer.customTextureDrawable)
                .put("textureScale", layer.textureScale)
                .put("textureTileMode", layer.textureTileMode)
                .put("blend", layer.textureBlendDrawableId)
                .put("customBlend", layer.customTextureBlendDrawable)
                .put("filter", layer.textureFilterType)
                .put("filterAdjuster", layer.textureFilterAdjuster)
                .put("rotation3dX", layer.rotation3dX)
                .put("rotation3dY", layer.rotation3dY)
                .put("depth", layer.depthSize3d);
        // TextObject is tested before SvgLogoObject, and any other class falls to the last branch.
        // A layer class without its own branch is therefore saved with imagePath, width and
        // height.
        if (layer instanceof TextObject) {
            TextObject text = (TextObject) layer;
            json.put("text", text.getText())
                    .put("textSize", text.getTextSize())
                    .put("color", text.getColor())
                    .put("typeface", text.getTypeface())
                    .put("bold", text.isBold())
                    .put("italic", text.isItalic())
                    .put("underline", text.getUnderline())
                    .put("letterSpacing", text.getLetterSpacing())
                    .put("lineHeight", text.getLineHeight())
                    .put("curveHeight", text.getCurveHeight())
                    .put("waveHeight", text.getWaveHeight())
                    .put("align", text.getAlignText());
        } else if (layer instanceof SvgLogoObject) {
            SvgLogoObject icon = (SvgLogoObject) layer;
            json.put("svg", icon.getSvgData())
                    .put("svgSize", icon.getSvgSize())
                    .put("selectedColor", icon.getSelectedColor());
        } else {
            json.put("imagePath", layer.imagePath)
                    .put("width", layer.width)
                    .put("height", layer.height);
        }
        return json;
    }
}
