/*
 * Builds the editor screen and exposes its editor view, panels, sliders, adapters and bitmap cache
 * as static fields that other classes read and change directly. onCreate wires these in a fixed
 * order: the cache and managers, then the editor view, then the panels, sliders, buttons and lists
 * that use it. Edits to the selected layer call the editor's pushState before changing anything,
 * giving one undo step per action; a slider pushes once per touch. Network lists load on a
 * background thread and post results to the main thread.
 */
package com.dravidex.thumbnailMaker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.LruCache;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.azeesoft.lib.colorpicker.ColorPicker;
import com.squareup.picasso.Picasso;
import com.woxthebox.draglistview.DragListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import billing.BillingStandIn;

/**
 * The editor screen and the hub the other classes reach through its static members: the canvas,
 * the tool panels and their sliders, the lists of fonts, textures and filters, the layer list, the
 * icon and photo lists, and the shared bitmap cache.
 */
public class ThumbnailMakerActivity extends AppCompatActivity {

    /**
     * Set in onCreate and used by every static method below, so none of them may run before the
     * activity is created.
     */
    public static LogoEditor logoEditor;
    public static Context appContext;
    public static ThumbnailMakerActivity instance;

    public static int defaultCanvasWidth = 1280;
    public static int defaultCanvasHeight = 720;
    /**
     * The last measured size of the editor view. 0 means not measured yet, which is how fitCanvas
     * recognises the first layout.
     */
    public static int editorWidth;
    public static int editorHeight;
    public static int handleSize = 40;
    public static int maxTextureSize = 2048;
    /** The size slider shows an object's width less this. */
    public static int sizeSeekBarOffset = 20;
    public static String currentLanguage = Locale.getDefault().getLanguage();
    public static boolean adsRemoved = false;
    public static boolean postSaveActionEnabled = true;
    public static boolean extendedOptionsEnabled = true;
    public static boolean showDepthControls = true;
    public static ProgressDialog progressDialog;
    public static FontManager fontManager;
    public static DraftManager draftManager;

    public static SeekBar sizeSeekBar, rotationSeekBar, opacitySeekBar, letterSpacingSeekBar, lineHeightSeekBar,
            curveHeightSeekBar, waveHeightSeekBar, strokeWidthSeekBar, shadowRadiusSeekBar, shadowXSeekBar,
            shadowYSeekBar, rotation3dXSeekBar, rotation3dYSeekBar, depthSizeSeekBar, textureScaleSeekBar,
            filterAdjusterSeekBar;
    public static ColorPicker colorPicker, strokeColorPicker, shadowColorPicker;
    public static View selectionToolbar, selectionPanel, selectionOptions, editPanel, panel, panelControls, topPanel,
            bottomPanel, widthLayout, heightLayout, rotationLayout, rotationLabel, rotationSpinButton, depthPanel,
            colorsScrollView, colorsTitleView, extendedOptionsLayout, filterAdjusterLayout, shadowPanel, strokePanel,
            boldButton, italicButton, strokeOnlyButton;
    public static ImageButton underlineButton;
    public static LinearLayout colorsLayout;
    public static ViewGroup layerContainer;
    public static TextView sectionLabel;
    public static ViewPager viewPager;
    public static RecyclerView textureRecyclerView, blendTextureRecyclerView, filterRecyclerView, blendFilterRecyclerView;
    public static TextureAdapter textureAdapter;
    public static TextureBlendAdapter textureBlendAdapter;
    public static FilterAdapter filterAdapter, blendFilterAdapter;
    public static ArrayList<FilterItem> filterItems, blendFilterItems;
    public static FontSelectAdapter typefaceAdapter;
    public static ListView typefaceListView;
    public static TextLayerListAdapter objectListAdapter;
    private static DragListView layerList;

    /**
     * Shared with the adapters through getCachedBitmap and cacheBitmap. It exists only after
     * onCreate, so those calls fail before then.
     */
    private static LruCache<String, Bitmap> bitmapCache;
    /**
     * Context menu item ids. onContextItemSelected treats every id that is neither MENU_EDIT nor
     * MENU_FLIP_HORIZONTAL as a vertical flip.
     */
    private static final int MENU_EDIT = 1, MENU_FLIP_HORIZONTAL = 2, MENU_FLIP_VERTICAL = 3;

    private RateNaggerDialog rateNagger;
    private RecyclerView iconGrid, photoGrid, downloadedGrid;
    private EndlessScrollListener photoScrollListener;
    /**
     * Shared with PhotoGridAdapter, so it is changed in place and the adapter is notified rather
     * than replaced.
     */
    private final ArrayList<CachedPhotoHandler> photos = new ArrayList<>();
    /**
     * Kept between pages so that scrolling loads more results for the last search, not for
     * whatever the text field holds now.
     */
    private String photoQuery = "";

    /** What a slider does to the selected layer with its position. */
    private interface SliderAction {
        void apply(ImageObject selected, int progress);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thumbnail_maker);
        instance = this;
        appContext = getApplicationContext();
        // Static fields outlive a recreated activity, so the sizes are reset here. Without this,
        // fitCanvas would not see the first layout as first and would skip clearing the history.
        editorWidth = 0;
        editorHeight = 0;
        // The limit is in bytes because sizeOf returns each bitmap's byte count. With a 256 MB
        // heap limit the cache holds up to 32 MB and evicts the least recently used bitmaps first.
        bitmapCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        // Runs before setUpLists creates the texture adapters that read AppUtils.iconTextureIds.
        new AppUtils().initTextureIds();
        fontManager = new FontManager(this);
        draftManager = new DraftManager(this);
        rateNagger = new RateNaggerDialog(this, getSharedPreferences("DraviDex", MODE_PRIVATE));

        // Assigned before the set-up calls below: setUpImageList passes it to the photo grid
        // adapter, and their listeners read it.
        logoEditor = findViewById(R.id.editorView);
        registerForContextMenu(logoEditor);
        // Fires on every layout pass; fitCanvas returns early when the size has not changed.
        logoEditor.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> fitCanvas(right - left, bottom - top));
        findViewById(R.id.undo).setOnClickListener(v -> logoEditor.undo());
        findViewById(R.id.redo).setOnClickListener(v -> logoEditor.redo());
        findViewById(R.id.grid).setOnClickListener(v -> {
            logoEditor.setDrawGrid(!logoEditor.isDrawGrid());
            logoEditor.invalidate();
        });

        // findPanels must run before the colour picker listeners below are set, because it is what
        // assigns colorPicker, strokeColorPicker and shadowColorPicker.
        findPanels();
        setUpSliders();
        setUpStyleButtons();
        setUpLists();
        setUpImageList();

        colorPicker.setOnColorPickedListener(new ColorChangeListener(this));
        strokeColorPicker.setOnColorPickedListener((color, hex) -> changeSelected(o -> o.setStrokeColor(color)));
        shadowColorPicker.setOnColorPickedListener((color, hex) -> changeSelected(o -> o.setShadowColor(color)));

        viewPager = findViewById(R.id.viewPager);
        // With four pages, a limit of three keeps every page alive once it has been created.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0: return new LogoFragment();
                    case 1: return new TextFragment();
                    case 2: return new BackgroundFragment();
                    default: return new ExportFragment();
                }
            }

            @Override
            public int getCount() {
                // Must match the cases in getItem and the length of the titles array; a larger
                // count would index past the titles.
                return 4;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return new String[]{"Logo", "Text", "Background", "Export"}[position];
            }
        });
    }

    /** The selected layer's menu (its top-left handle): Edit for text, and the flips. */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // Edit is offered only for text, which is what allows onContextItemSelected to cast the
        // selection to TextObject.
        if (logoEditor.getSelected() instanceof TextObject) {
            menu.add(0, MENU_EDIT, 0, "Edit");
        }
        menu.add(0, MENU_FLIP_HORIZONTAL, 0, "Flip horizontally");
        menu.add(0, MENU_FLIP_VERTICAL, 0, "Flip vertically");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ImageObject selected = logoEditor.getSelected();
        // Returning false leaves the item unhandled when the selection was cleared before the
        // choice was made.
        if (selected == null) {
            return false;
        }
        if (item.getItemId() == MENU_EDIT) {
            new MaterialDialog.Builder(this)
                    .title(R.string.enter_text)
                    .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                    .positiveText("Edit")
                    .negativeText("Cancel")
                    .input("Logo Text", ((TextObject) selected).getText(), new EditTextListener(this, (TextObject) selected))
                    .show();
        } else if (item.getItemId() == MENU_FLIP_HORIZONTAL) {
            changeSelected(o -> o.setFlipHorizontal(!o.isFlipHorizontal()));
        } else {
            changeSelected(o -> o.setFlipVertical(!o.isFlipVertical()));
        }
        return true;
    }

    /** Fits the canvas into the measured editor; the first fit is not an undo step. */
    private void fitCanvas(int width, int height) {
        // Example: a first layout of 1080 by 600 finds editorWidth 0, stores the size, refits the
        // canvas and clears the history. A later layout of the same size returns here.
        if (width == editorWidth && height == editorHeight) {
            return;
        }
        boolean first = editorWidth == 0;
        editorWidth = width;
        editorHeight = height;
        // Keeps the canvas's own size and only refits it to the new view size.
        logoEditor.updateCanvasSize(logoEditor.state.canvasWidth, logoEditor.state.canvasHeight, true);
        if (first) {
            // The first fit is not a user action, so it must not be undoable.
            logoEditor.clearHistory();
        }
    }

    private void findPanels() {
        selectionToolbar = findViewById(R.id.selectionToolbar);
        selectionPanel = findViewById(R.id.selectionPanel);
        selectionOptions = findViewById(R.id.selectionOptions);
        editPanel = findViewById(R.id.editPanel);
        panel = findViewById(R.id.panel);
        panelControls = findViewById(R.id.panelControls);
        topPanel = findViewById(R.id.topPanel);
        bottomPanel = findViewById(R.id.bottomPanel);
        widthLayout = findViewById(R.id.widthLayout);
        heightLayout = findViewById(R.id.heightLayout);
        rotationLayout = findViewById(R.id.rotationLayout);
        rotationLabel = findViewById(R.id.rotationLabel);
        rotationSpinButton = findViewById(R.id.rotationSpinButton);
        depthPanel = findViewById(R.id.depthPanel);
        colorsScrollView = findViewById(R.id.colorsScrollView);
        colorsTitleView = findViewById(R.id.colorsTitleView);
        colorsLayout = findViewById(R.id.colorsLayout);
        extendedOptionsLayout = findViewById(R.id.extendedOptionsLayout);
        filterAdjusterLayout = findViewById(R.id.filterAdjusterLayout);
        shadowPanel = findViewById(R.id.shadowPanel);
        strokePanel = findViewById(R.id.strokePanel);
        layerContainer = findViewById(R.id.layerContainer);
        layerList = findViewById(R.id.layerList);
        layerList.setLayoutManager(new LinearLayoutManager(this));
        layerList.setCanDragHorizontally(false);
        layerList.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // A drop at its own position changes nothing and pushes no undo step.
                if (fromPosition != toPosition) {
                    logoEditor.pushState();
                    // The removal happens first, so toPosition is an index into the shortened
                    // list. Moving 0 to 2 in A, B, C gives B, C, A, which is the order the drag
                    // list shows.
                    logoEditor.getImageObjects().add(toPosition, logoEditor.getImageObjects().remove(fromPosition));
                    logoEditor.invalidate();
                }
            }
        });
        sectionLabel = findViewById(R.id.sectionLabel);
        colorPicker = findViewById(R.id.colorPicker);
        strokeColorPicker = findViewById(R.id.strokeColorPicker);
        shadowColorPicker = findViewById(R.id.shadowColorPicker);
        // Resets the rotation to 0 as one undo step.
        rotationSpinButton.setOnClickListener(v -> changeSelected(o -> o.setRotation(0)));
    }

    private void setUpSliders() {
        // The slider position plus the offset is the target width, so position 380 asks for width
        // 400.
        sizeSeekBar = slider(R.id.sizeSeekBar, (o, p) -> resize(o, p + sizeSeekBarOffset));
        rotationSeekBar = slider(R.id.rotationSeekBar, (o, p) -> o.setRotation(p));
        opacitySeekBar = slider(R.id.opacitySeekBar, (o, p) -> o.setOpacity(p));
        letterSpacingSeekBar = slider(R.id.letterSpacingSeekBar, (o, p) -> {
            if (o instanceof TextObject) ((TextObject) o).setLetterSpacing(p);
        });
        lineHeightSeekBar = slider(R.id.lineHeightSeekBar, (o, p) -> {
            // Position 100 maps to a line height of 0. The curve uses the same shift, the wave
            // height shifts by 25 and the 3D rotations by 75.
            if (o instanceof TextObject) ((TextObject) o).setLineHeight(p - 100);
        });
        curveHeightSeekBar = slider(R.id.curveHeightSeekBar, (o, p) -> {
            if (o instanceof TextObject) ((TextObject) o).setCurveHeight(p - 100);
        });
        waveHeightSeekBar = slider(R.id.waveHeightSeekBar, (o, p) -> {
            if (o instanceof TextObject) ((TextObject) o).setWaveHeight(p - 25);
        });
        strokeWidthSeekBar = slider(R.id.strokeWidthSeekBar, (o, p) -> o.setStrokeWidth(p));
        // Tenths: position 25 gives a shadow radius of 2.5.
        shadowRadiusSeekBar = slider(R.id.shadowRadiusSeekBar, (o, p) -> o.setShadowRadius(p / 10f));
        shadowXSeekBar = slider(R.id.shadowXSeekBar, (o, p) -> o.setShadowX(p));
        shadowYSeekBar = slider(R.id.shadowYSeekBar, (o, p) -> o.setShadowY(p));
        rotation3dXSeekBar = slider(R.id.rotation3dXSeekBar, (o, p) -> o.setRotation3dX(p - 75));
        rotation3dYSeekBar = slider(R.id.rotation3dYSeekBar, (o, p) -> o.setRotation3dY(p - 75));
        depthSizeSeekBar = slider(R.id.depthSizeSeekBar, (o, p) -> o.setDepthSize3d(p));
        textureScaleSeekBar = slider(R.id.textureScaleSeekBar, (o, p) -> {
            o.setTextureScale(p - 50);
            // Layers of objectType 4 keep their bitmaps after a scale change; every other layer
            // drops them.
            if (o.objectType != 4) o.recycleBitmaps();
        });
        filterAdjusterSeekBar = slider(R.id.filterAdjusterSeekBar, (o, p) -> {
            o.setTextureFilterAdjuster(p);
            // Once the texture cache is cleared, the layer's own blend and texture ids are set
            // again so both are made with the new strength.
            o.clearTextureCache();
            o.setTextureBlendDrawable(o.textureBlendDrawableId);
            o.setTextureDrawable(o.textureDrawableId);
        });
    }

    private SeekBar slider(int id, SliderAction action) {
        SeekBar bar = findViewById(id);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores progress set from code, so filling in a slider never changes a layer or
                // adds an undo step.
                if (!fromUser) {
                    return;
                }
                ImageObject selected = logoEditor.getSelected();
                if (selected != null) {
                    action.apply(selected, progress);
                    selected.invalidate();
                } else if (bar == filterAdjusterSeekBar) {
                    logoEditor.setBgTextureFilterAdjuster(progress);
                    logoEditor.clearTextureCache();
                }
                logoEditor.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pushing once when the touch starts, before the first change, lets a whole drag
                // be undone in one step.
                logoEditor.pushState();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return bar;
    }

    /** The size slider's width for each kind of layer, as the editor's own resize commits it. */
    private static void resize(ImageObject selected, int width) {
        // Each kind of layer turns the width into its own measure: text into a font size capped at
        // the canvas height, an icon into an SVG size less its shadow, a picture into a scale.
        if (selected instanceof TextObject) {
            TextObject text = (TextObject) selected;
            text.setTextSize(Math.min(text.fitTextSize(width - text.getMarginSize()), logoEditor.getCanvasHeight()));
        } else if (selected instanceof SvgLogoObject) {
            ((SvgLogoObject) selected).resizeSvg(width - selected.getShadowSize(true));
        } else if (selected instanceof GraphicObject && selected.width > 0) {
            // The width check above keeps a picture with no natural width from dividing by zero.
            // For example, width 400 over an 800 pixel picture gives scale 0.5.
            selected.setScale(width / (float) selected.width);
            ((GraphicObject) selected).reloadPicture(true, false);
        }
    }

    /** Applies a change to the selected layer as one undo step, then redraws it. */
    private static void changeSelected(Consumer<ImageObject> change) {
        // With nothing selected, the change is dropped and no undo step is pushed.
        ImageObject selected = logoEditor.getSelected();
        if (selected != null) {
            logoEditor.pushState();
            change.accept(selected);
            selected.refresh();
            selected.invalidate();
            logoEditor.invalidate();
        }
    }

    private void setUpStyleButtons() {
        boldButton = findViewById(R.id.boldButton);
        italicButton = findViewById(R.id.italicButton);
        underlineButton = findViewById(R.id.underlineButton);
        strokeOnlyButton = findViewById(R.id.strokeOnlyButton);
        boldButton.setOnClickListener(v -> changeSelected(o -> {
            if (o instanceof TextObject) ((TextObject) o).setBold(!((TextObject) o).isBold());
        }));
        italicButton.setOnClickListener(v -> changeSelected(o -> {
            if (o instanceof TextObject) ((TextObject) o).setItalic(!((TextObject) o).isItalic());
        }));
        underlineButton.setOnClickListener(v -> changeSelected(o -> {
            // Cycles 0, 1, 2, 3 and back to 0.
            if (o instanceof TextObject) ((TextObject) o).setUnderline((((TextObject) o).getUnderline() + 1) % 4);
        }));
        strokeOnlyButton.setOnClickListener(v -> changeSelected(o -> o.setStrokeOnly(!o.getStrokeOnly())));
    }

    private void setUpLists() {
        ArrayList<FontItem> fonts = new ArrayList<>();
        String[] names = TextObject.getTypefaceNames();
        // A font's position equals its index in getTypefaceNames, and onFontSelected passes that
        // index on as the typeface.
        for (int i = 0; i < names.length; i++) {
            fonts.add(new FontItem(i, names[i], names[i]));
        }
        typefaceListView = findViewById(R.id.typefaceListView);
        typefaceAdapter = new FontSelectAdapter(this, fonts, getResources());
        typefaceListView.setAdapter(typefaceAdapter);

        ArrayList<TextureApplier> textures = new ArrayList<>();
        // Ids run from 99 down to 1, so position 0 is id 99 and position 98 is id 1. Both texture
        // adapters share this one list.
        for (int id = 99; id >= 1; id--) {
            textures.add(new TextureApplier(0, id));
        }
        textureRecyclerView = horizontalList(R.id.textureRecyclerView);
        textureAdapter = new TextureAdapter(textures, getResources());
        textureRecyclerView.setAdapter(textureAdapter);
        blendTextureRecyclerView = horizontalList(R.id.blendTextureRecyclerView);
        textureBlendAdapter = new TextureBlendAdapter(textures, getResources());
        blendTextureRecyclerView.setAdapter(textureBlendAdapter);

        filterItems = new ArrayList<>();
        blendFilterItems = new ArrayList<>();
        // The lists follow the enum's order. A name containing BLEND goes to the blend list, so
        // NORMAL opens the plain list.
        for (ImageFilters.FilterType type : ImageFilters.FilterType.values()) {
            (type.name().contains("BLEND") ? blendFilterItems : filterItems).add(new FilterItem(type.name(), type));
        }
        filterRecyclerView = horizontalList(R.id.filterRecyclerView);
        filterAdapter = new FilterAdapter(filterItems);
        filterRecyclerView.setAdapter(filterAdapter);
        blendFilterRecyclerView = horizontalList(R.id.blendFilterRecyclerView);
        blendFilterAdapter = new FilterAdapter(blendFilterItems);
        blendFilterRecyclerView.setAdapter(blendFilterAdapter);
    }

    private RecyclerView horizontalList(int id) {
        RecyclerView list = findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        return list;
    }

    private String serverUrl() {
        // A saved server_url preference overrides the built-in address. Callers append paths such
        // as icons directly, so the value must end with its separator.
        return getSharedPreferences("DraviDex", MODE_PRIVATE).getString("server_url", getString(R.string.server_url));
    }

    private void setUpImageList() {
        iconGrid = findViewById(R.id.iconGrid);
        iconGrid.setLayoutManager(new GridLayoutManager(this, 4));
        downloadedGrid = horizontalList(R.id.downloadedGrid);
        photoGrid = findViewById(R.id.photoGrid);
        GridLayoutManager photoLayout = new GridLayoutManager(this, 3);
        photoGrid.setLayoutManager(photoLayout);
        photoGrid.setAdapter(new PhotoGridAdapter(photos, logoEditor));
        photoScrollListener = new EndlessScrollListener(photoLayout) {
            @Override
            public void onLoadMore(int page) {
                // Requests the page after the one the listener reports.
                searchPhotos(page + 1);
            }
        };
        photoGrid.addOnScrollListener(photoScrollListener);
        EditText query = findViewById(R.id.photoQuery);
        findViewById(R.id.photoSearch).setOnClickListener(v -> {
            photoQuery = query.getText().toString();
            // Clearing the shared list and resetting the listener before loading page 1 keeps old
            // results and page counts out of the new search.
            photos.clear();
            photoGrid.getAdapter().notifyDataSetChanged();
            photoScrollListener.reset(0, true);
            searchPhotos(1);
        });
        findViewById(R.id.close_image_list).setOnClickListener(v -> editPanel.setVisibility(View.GONE));
    }

    /** Fetches JSON off the main thread and hands it (null when the server fails) to the main thread. */
    private void fetchJson(String url, Consumer<JSONObject> onResult) {
        Handler main = new Handler(Looper.getMainLooper());
        // The request runs on its own single-thread executor, and the result is always posted back
        // to the main thread, where views and toasts may be used.
        Executors.newSingleThreadExecutor().execute(() -> {
            JSONObject json = HttpUtils.fetchJson(url);
            main.post(() -> {
                // A null result shows a toast and skips onResult, so callers never receive null.
                if (json == null) {
                    Toast.makeText(this, "Unable to fetch data from server", Toast.LENGTH_LONG).show();
                } else {
                    onResult.accept(json);
                }
            });
        });
    }

    /** Opens the icon and photo lists: the icon catalogue from the server, the downloaded photos, the credit logo. */
    public void showImageList() {
        editPanel.setVisibility(View.VISIBLE);
        findViewById(R.id.imageListLayout).setVisibility(View.VISIBLE);
        showDownloadedPhotos();
        ImageView logo = findViewById(R.id.pixabayLogo);
        Picasso.get().load(serverUrl() + "logo.png").into(logo, new PixabayLinkCallback(this, logo));
        fetchJson(serverUrl() + "icons", json -> {
            ArrayList<SvgIconLoader> icons = new ArrayList<>();
            JSONArray list = json.optJSONArray("icons");
            // A missing icons array leaves the grid empty.
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject icon = list.optJSONObject(i);
                // A missing fill or stroke defaults to black.
                icons.add(new SvgIconLoader(Color.parseColor(icon.optString("fill", "#000000")), icon.optString("preview"),
                        icon.optString("svg"), icon.optString("name"), Color.parseColor(icon.optString("stroke", "#000000")), this));
            }
            iconGrid.setAdapter(new IconGridAdapter(icons));
        });
    }

    private void searchPhotos(int page) {
        // The query is URL-encoded, so spaces or ampersands in it cannot split the parameters.
        String url = serverUrl() + "photos?q=" + Uri.encode(photoQuery) + "&page=" + page;
        fetchJson(url, json -> {
            JSONArray hits = json.optJSONArray("hits");
            for (int i = 0; hits != null && i < hits.length(); i++) {
                JSONObject hit = hits.optJSONObject(i);
                // Reading photos.size() before each add numbers the photos 0, 1, 2 and onward
                // across every page of one search.
                photos.add(new CachedPhotoHandler(photos.size(), hit.optString("url"), hit.optString("preview"), "",
                        hit.optString("id"), this));
            }
            photoGrid.getAdapter().notifyDataSetChanged();
        });
    }

    /** Lists the photos downloaded into the cache folder. */
    public void showDownloadedPhotos() {
        ArrayList files = new AssetScanner().loadCacheFiles(CachedPhotoHandler.getCacheFolder(this), this);
        // A new adapter is made on each call. It runs after a download and after a deletion, so
        // the grid shows the change.
        downloadedGrid.setAdapter(new DownloadedPhotoAdapter(files, logoEditor, this));
    }

    public void onFontSelected(int position) {
        ImageObject selected = logoEditor.getSelected();
        // The current font is recorded even when no text is selected. Only a selected text layer
        // changes, as one undo step.
        logoEditor.setCurrentFont(position);
        if (selected instanceof TextObject) {
            logoEditor.pushState();
            ((TextObject) selected).setTypeface(position);
            logoEditor.invalidate();
        }
        typefaceAdapter.notifyDataSetChanged();
    }

    /** Asks the store whether the item is paid; only a paid "no_ads" removes the ads. */
    public void purchaseItem(String sku) {
        // Any sku that the store reports as purchased removes the ads. The flag is not written to
        // storage here.
        if (!BillingStandIn.isPurchased(sku)) {
            Toast.makeText(this, "The purchase was not completed.", Toast.LENGTH_LONG).show();
            return;
        }
        adsRemoved = true;
        DraviDexApplication.setAdsEnabled(false);
        View check = findViewById(R.id.noAdsPurchasedCheck);
        // The check mark may be missing from the current layout.
        if (check != null) {
            check.setVisibility(View.VISIBLE);
        }
        Toast.makeText(this, "The ads are removed.", Toast.LENGTH_LONG).show();
    }

    /**
     * Writes the canvas as NAME.jpg (extension 0) or NAME.png (1) in the app's pictures folder,
     * scaled by size, on a white or (transparent) clear background.
     */
    public void saveImage(String name, boolean transparent, int extension, double size, boolean synced) throws IOException {
        // transparent chooses both the first argument and the clear background. A null bitmap
        // becomes an IOException, so callers handle one kind of failure.
        Bitmap bitmap = logoEditor.renderBitmap(transparent ? 1 : 0, size, transparent);
        if (bitmap == null) {
            throw new IOException("The canvas could not be drawn");
        }
        File folder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        // extension 1 gives PNG and every other value gives JPEG. Quality 95 matters only for
        // JPEG, and an existing file of the same name is overwritten.
        try (FileOutputStream out = new FileOutputStream(new File(folder, name + (extension == 1 ? ".png" : ".jpg")))) {
            bitmap.compress(extension == 1 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    public void runPostSaveAction() {
        // The rating dialog appears after each save until the user dismisses it.
        if (!rateNagger.isDismissed()) {
            rateNagger.show();
        }
    }

    public static Bitmap getCachedBitmap(String key) {
        return bitmapCache.get(key);
    }

    public static void cacheBitmap(String key, Bitmap bitmap) {
        // LruCache throws a NullPointerException for a null value, so a failed decode is simply
        // not cached.
        if (bitmap != null) {
            bitmapCache.put(key, bitmap);
        }
    }

    public static void removeCachedBitmap(String key) {
        bitmapCache.remove(key);
    }

    public static boolean isValidColor(String color) {
        // matches needs the whole string, so only # followed by exactly six hex digits passes:
        // #1a2B3c does, while #FFF and #80FF0000 do not.
        return color.matches("#[0-9A-Fa-f]{6}");
    }

    /** A picked colour goes to the selected layer, or to the background when nothing is selected. */
    public static void applyColor(Activity activity, int color) {
        ImageObject selected = logoEditor.getSelected();
        // The undo step is pushed even for a picture layer, which takes no colour; the colour
        // still becomes the current one.
        logoEditor.pushState();
        if (selected == null) {
            logoEditor.setBgColor(color);
        } else if (selected instanceof TextObject) {
            ((TextObject) selected).setColor(color);
        } else if (selected instanceof SvgLogoObject) {
            SvgLogoObject icon = (SvgLogoObject) selected;
            // An icon swaps its selected colour for the new one rather than taking a single fill.
            icon.replaceColor(icon.getSelectedColor(), color);
        }
        logoEditor.setCurrentColor(color);
        logoEditor.invalidate();
    }

    /** Shows the selection's tools when a layer is selected, hides them otherwise. */
    public static void updateControls() {
        boolean selected = logoEditor.getSelected() != null;
        selectionToolbar.setVisibility(selected ? View.VISIBLE : View.GONE);
        // The panel becomes INVISIBLE rather than GONE, so it keeps its space in the layout while
        // the toolbar collapses.
        selectionPanel.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        if (!selected) {
            selectionOptions.setVisibility(View.GONE);
            // With no selection, the texture and filter lists are redrawn so their highlight
            // follows the background, as TextureBlendAdapter's binding does.
            textureAdapter.notifyDataSetChanged();
            textureBlendAdapter.notifyDataSetChanged();
            filterAdapter.notifyDataSetChanged();
            blendFilterAdapter.notifyDataSetChanged();
        }
        refreshLayerPanel();
    }

    /** Hides the icon colours and the image list; the layer's refresh shows what it needs. */
    public static void hideToolPanels() {
        selectionOptions.setVisibility(View.GONE);
        editPanel.setVisibility(View.GONE);
    }

    public static void showObjectOptions() {
        selectionToolbar.setVisibility(View.VISIBLE);
        selectionPanel.setVisibility(View.VISIBLE);
        selectionOptions.setVisibility(View.VISIBLE);
    }

    public static void onLayerSelected() {
        selectionToolbar.setVisibility(View.VISIBLE);
        selectionPanel.setVisibility(View.VISIBLE);
        // refreshLayerPanel replaces objectListAdapter, so this notifies whichever adapter is
        // current.
        objectListAdapter.notifyDataSetChanged();
    }

    /** Lists the layers (bottom first); a row's tap selects its layer, a drag moves it in the drawing order. */
    public static void refreshLayerPanel() {
        ArrayList<Pair<Long, String>> rows = new ArrayList<>();
        for (ImageObject layer : logoEditor.getImageObjects()) {
            // A text layer is labelled by its first line. Empty text gives an empty label, because
            // splitting an empty string yields one empty element.
            String label = layer instanceof TextObject ? ((TextObject) layer).getText().split("\n")[0]
                    : layer instanceof SvgLogoObject ? "Icon" : "Picture";
            rows.add(new Pair<>(layer.drawableId, label));
        }
        // Rows are keyed by each layer's drawableId and keep the getImageObjects order, so drag
        // positions match the indexes the drag listener moves.
        objectListAdapter = new TextLayerListAdapter(rows, R.layout.layer_row, R.id.drag_handle, false);
        layerList.setAdapter(objectListAdapter, true);
        // The list is added to the container only while it has no parent, so repeated refreshes
        // never add it twice.
        if (layerList.getParent() == null) {
            layerContainer.addView(layerList);
        }
    }
}
