/*
 * Builds the text tab, whose one button opens a multi-line input dialog and adds the typed text to
 * the editor as a new text layer. The new layer is centred on the canvas and becomes the only
 * selected layer. It is shrunk if its text is too wide for the canvas.
 */
package com.dravidex.thumbnailMaker;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.Iterator;

public class TextFragment extends Fragment {

    public TextFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_two, container, false);
        LinearLayout btnAdd = view.findViewById(R.id.add_text);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new com.afollestad.materialdialogs.MaterialDialog.Builder(TextFragment.this.getContext())
                        .title(R.string.enter_text)
                        .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                        .positiveText("Add")
                        .negativeText("Cancel")
                        .input("Logo Text", "", new com.afollestad.materialdialogs.MaterialDialog.InputCallback(){
                            @Override
                            public void onInput(com.afollestad.materialdialogs.MaterialDialog dialog, CharSequence value){
                                String val = value.toString();

                                // Input counts only if something remains after removing line
                                // breaks and spaces. Two spaces and a newline add nothing, while a
                                // tab or any other character is kept.
                                if(val.length() > 0 && val.replace("\n", "").replace(" ", "").length()>0){
                                    // State is pushed before the layer list changes.
                                    ThumbnailMakerActivity.logoEditor.pushState();
                                    int centerX = ThumbnailMakerActivity.logoEditor.getCanvasWidth()/2;
                                    int centerY = ThumbnailMakerActivity.logoEditor.getCanvasHeight()/2;
                                    // The starting size is a tenth of the canvas width: a 1280 by
                                    // 720 canvas gives centre (640, 360) and size 128.
                                    int textSize =  (ThumbnailMakerActivity.logoEditor.getCanvasWidth()/10);
                                    // The text takes the editor state's accent color, the current
                                    // font, and the editor's default bold and italic flags.
                                    TextObject logo = new TextObject(centerX, centerY, textSize, ThumbnailMakerActivity.logoEditor.state.accentColor,
                                            LogoEditor.getCurrentFont(), val,
                                            ThumbnailMakerActivity.logoEditor.defaultBold, ThumbnailMakerActivity.logoEditor.defaultItalic, 0, 0, 0, 0, 0, 0, TextFragment.this.getContext());

                                    // All existing layers are deselected first, so only the new
                                    // one is selected once it is added.
                                    Iterator iterator = ThumbnailMakerActivity.logoEditor.state.layers.iterator();
                                    while (iterator.hasNext()) {
                                        ImageObject object = (ImageObject) iterator.next();
                                        object.setSelected(false);
                                    }

                                    logo.setSelected(true);
                                    logo.setInBack(false);
                                    // Position is set again from the same canvas halves and
                                    // refreshed before the layer is added.
                                    logo.setY(ThumbnailMakerActivity.logoEditor.getCanvasHeight()/2);
                                    logo.setX(ThumbnailMakerActivity.logoEditor.getCanvasWidth()/2);
                                    logo.refresh();
                                    ThumbnailMakerActivity.logoEditor.addImageObject(logo);


                                    // fitTextSize is used only to shrink. If the fitted size is
                                    // not smaller, the tenth-of-width size set above stays.
                                    final float fittedTextSize = logo.fitTextSize(ThumbnailMakerActivity.logoEditor.getCanvasWidth());
                                    if(fittedTextSize < logo.getTextSize()) {
                                        logo.setTextSize((int) fittedTextSize);
                                    }
                                    ThumbnailMakerActivity.logoEditor.invalidate();
                                }
                            }
                        }).show();
            }
        });

        return view;
    }
}
