/*
 * Lets the user edit one photo, named by the path in the launching intent, and saves the result
 * back over that photo. The photo is shrunk in the background and shown in a cropper view. A
 * square copy of it feeds a blurred backdrop behind the photo. Six bottom tabs open panels that
 * act on shared state: the blur amount, pattern or color applied to the backdrop; the rotation or
 * fit of bitmapMain; and sticker or text views stacked in rlMainSticker, with mCurrentView marking
 * the one in edit mode. Saving draws the editor layout into a bitmap, overwrites the source file
 * and finishes with RESULT_OK, while back finishes with RESULT_CANCELED.
 */
package com.pelbevex.birthday.videomaker;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelbevex.birthday.videomaker.edit.CropperView;
import com.pelbevex.birthday.videomaker.edit.adapter.ResourceAdapter;
import com.pelbevex.birthday.videomaker.edit.adapter.StickerGridAdapter;
import com.pelbevex.birthday.videomaker.edit.color.LineColorPicker;
import com.pelbevex.birthday.videomaker.edit.color.OnColorChangedListener;
import com.pelbevex.birthday.videomaker.edit.croper.CropperImageView;
import com.pelbevex.birthday.videomaker.edit.modern.PatternModern;
import com.pelbevex.birthday.videomaker.edit.stickey.ItemView;
import com.pelbevex.birthday.videomaker.edit.stickey.StickerViewEdit;
import com.pelbevex.birthday.videomaker.mystudio.ItemClickSupport;
import com.pelbevex.birthday.videomaker.ultil.BitmapUtil;
import com.pelbevex.birthday.videomaker.ultil.Config;
import com.pelbevex.birthday.videomaker.ultil.FileUtil;
import com.pelbevex.birthday.videomaker.ultil.ResourceUltil;
import com.pelbevex.libs.blur.StackBlur;
import com.pelbevex.mylibs.ConfigLibs;
import com.pelbevex.mylibs.asyntask.IDoBackGround;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Also listens to the blur seek bar and to the save button's clicks.
 */
public class EditPhotoActivity extends BaseAppCompat implements SeekBar.OnSeekBarChangeListener,View.OnClickListener {

    private String TAG = EditPhotoActivity.class.getSimpleName();

    /**
     * changeMenu and onTabReselected map a tab position to a constant through values()[position],
     * which uses declaration order, so the order here must match the tab order built by
     * ToolsItem.initToolMenu; value repeats that same index.
     */
    public static enum StateMenu {BLUR(0), PATTERN(1), COLOR(2), STICKER(3),TEXT(4), TOOLS(5);

        public int value;

        StateMenu(int theValue) {
            this.value = theValue;
        }

        public int getValue() {
            return this.value;
        }
    }
    /**
     * changeTools maps tool tab positions through values()[position], so this order must match the
     * icon order from ToolsItem.initTools.
     */
    public static enum StateTools {FILL(0), INSIDE(1), LEFT(2), RIGHT(3),HORIZONTAL(4),VERTICAL(5);

        public int value;

        StateTools(int theValue) {
            this.value = theValue;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Sticker or text view that is in edit mode; every tab change, tool action, crop gesture and
     * save first turns its edit mode off so its edit controls are not shown.
     */
    private StickerViewEdit mCurrentView;

    /**
     * bitmapMain is the resized photo shown in the cropper and replaced by each rotate or flip;
     * bitmapBackground is a square bitmap made from it once at load and is the source of every
     * blurred backdrop.
     */
    private Bitmap bitmapMain,bitmapBackground;
    private RelativeLayout rlMainEditor,viewText;
    private CropperView mImageViewCropper;
    private ImageView mImageBlur;
    private String pathPhoto;

    private LinearLayout llBlur,viewColorPick,viewSticker;
    private TextView tvBlur;
    private AppBarLayout appBarPattern,appBarPatternItem,appBarSticker;
    private AppBarLayout appBarTools;

    /**
     * Blur strength used for the first backdrop and updated whenever the user lets go of the blur
     * seek bar.
     */
    private int blurPercent=50;

    private RelativeLayout rlMainSticker;

    /**
     * Screen height left after the square editor and two dp(50) bars; the panels and tab strips
     * are sized from half or a third of it.
     */
    private int heightMain = 0;
    private Typeface type;
    /**
     * Text preset row currently highlighted; null until the first preset is tapped.
     */
    private View mViewOLdText;
    /**
     * Colors from R.array.color_items, shared by the backdrop picker and the text color picker;
     * index 1 is read, so the array needs at least two entries.
     */
    private int[] pallete;

    /**
     * Label and icon for one tab; the no-argument instance only exists to call the two list
     * builders.
     */
    private class ToolsItem{
        String name = "";
        int icon = -1;

        ToolsItem(){

        }

        ToolsItem(String name,int icon){
            this.name = name;
            this.icon = icon;

        }

        /**
         * Tab order here must follow StateMenu's declaration order, BLUR through TOOLS.
         */
        ArrayList<ToolsItem> initToolMenu(){
            ArrayList<ToolsItem> listMain = new ArrayList<>();
            listMain.add(new ToolsItem("BLUR",R.drawable.ic_invert_colors));
            listMain.add(new ToolsItem("PATTERN",R.drawable.ic_texture));
            listMain.add(new ToolsItem("COLOR",R.drawable.ic_palette));
            listMain.add(new ToolsItem("STICKER",R.drawable.ic_insert_emoticon));
            listMain.add(new ToolsItem("TEXT",R.drawable.ic_format_color));
            listMain.add(new ToolsItem("TOOLS",R.drawable.ic_tune));

            return listMain;
        }

        /**
         * Icon order here must follow StateTools, FILL through VERTICAL; only the icons are used,
         * the names are ignored.
         */
        ArrayList<ToolsItem> initTools(){
            ArrayList<ToolsItem> listMain = new ArrayList<>();
            listMain.add(new ToolsItem("Fill",R.mipmap.ic_fullscreen_white));
            listMain.add(new ToolsItem("Inside",R.mipmap.ic_fullscreen_exit_white));
            listMain.add(new ToolsItem("Left",R.mipmap.ic_rotate_left_white));
            listMain.add(new ToolsItem("Right",R.mipmap.ic_rotate_right_white));
            listMain.add(new ToolsItem("Horizontal",R.mipmap.ic_flip_h_white));
            listMain.add(new ToolsItem("Vertical",R.mipmap.ic_flip_v_white));

            return listMain;
        }

        public String getName() {
            return name;
        }
        public int getIcon() {
            return icon;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before anything below reads ConfigLibs.SCREENHEIGHT or SCREENWIDTH.
        ConfigLibs.init(this);
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these two calls stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit_photo);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_chevron_left_black_50dp);
        }
        toolbar.setTitle(getResources().getString(R.string.edit_activity_name));
        // If dp(50) returned 150 on a 1080 by 1920 screen, heightMain would be 1920 - (300 + 1080)
        // = 540, and each bottom strip would get 270.
        heightMain = ConfigLibs.SCREENHEIGHT-(dp(50)*2+ConfigLibs.SCREENWIDTH);
        initView();
    }

    private void initView(){
        pallete = getResources().getIntArray(R.array.color_items);
        rlMainEditor = findViewById(R.id.rlPlayerVideo);
        // Only the height is set here; it equals the screen width, giving the square editing area.
        rlMainEditor.getLayoutParams().height=ConfigLibs.SCREENWIDTH;
        // The bottom menu gets half the leftover height; the tab strips below get the other half.
        RelativeLayout.LayoutParams pamBotMenu = (RelativeLayout.LayoutParams) findViewById(R.id.viewMenuBot).getLayoutParams();
        pamBotMenu.height = heightMain/2;
        findViewById(R.id.btnSave).setOnClickListener(this);
        appBarTools = findViewById(R.id.appBarTools);
        llBlur = findViewById(R.id.llBlur);
        SeekBar seekbareBlur = findViewById(R.id.seekbarBlur);
        seekbareBlur.setOnSeekBarChangeListener(this);
        tvBlur = findViewById(R.id.tvBlur);

        // With no path nothing is loaded, bitmapMain and bitmapBackground stay null, and the tool
        // and blur handlers then do nothing.
        pathPhoto = getIntent().getStringExtra(Config.SENT_PATH);
        mImageBlur = findViewById(R.id.image_blur);
        mImageViewCropper = findViewById(R.id.image_crop);
        // Starts in fit mode, which matches the Inside tool.
        mImageViewCropper.fitToCenter();

        if(pathPhoto!=null){
            showLoading(getString(R.string.str_generate_image));
            // Decoding and resizing run in onDoBackGround; views are only touched in onCompleted.
            doBackGround(new IDoBackGround() {
                @Override
                public void onDoBackGround(boolean isRunning) {
                    // Reads the file with its orientation taken into account; a null result skips
                    // all sizing and leaves the editor empty.
                    bitmapMain = BitmapUtil.getImageOrientation(pathPhoto,null);
                    if(bitmapMain!=null){
                        // The longer side becomes 1028 and the other keeps the ratio by integer
                        // math: 4000x3000 gives w 1028 and h 3000*1028/4000 = 771, while 3000x4000
                        // gives w 771 and h 1028.
                        int h=1028;
                        int w=1028;
                        if(bitmapMain.getWidth()>=bitmapMain.getHeight()){
                            h = (bitmapMain.getHeight()*1028/bitmapMain.getWidth());
                        }else{
                            w = (bitmapMain.getWidth()*1028/bitmapMain.getHeight());
                        }
                        // Height is passed before width here.
                        bitmapMain = BitmapUtil.getResizedBitmap(bitmapMain,h,w);
                        // Square copy kept for the backdrop; all later blurs start from a copy of
                        // it.
                        bitmapBackground = BitmapUtil.getSquareBitmap(bitmapMain);
                    }
                }

                @Override
                public void onCompleted() {
                    if(bitmapMain!=null){

                        mImageViewCropper.setImageBitmap(bitmapMain);
                        // First backdrop: a fresh copy, scaled with factor 10 and blurred at the
                        // starting blurPercent of 50.
                        mImageBlur.setImageBitmap(StackBlur.blurNatively(BitmapUtil.getScaleBitmap(getNewBitmapBackground(),10), blurPercent, true));
                    }
                    dismissLoading();
                }
            });
        }

        // While the photo is being dragged or zoomed the grid is shown and any selected sticker
        // leaves edit mode; the grid hides again when the gesture ends.
        mImageViewCropper.getmImageView().setGestureCallback(new CropperImageView.GestureCallback() {
            @Override
            public void onGestureStarted() {
                if(mCurrentView!=null)mCurrentView.setInEdit(false);
                mImageViewCropper.getmGridView().setShowGrid(true);
            }

            @Override
            public void onGestureCompleted() {
                mImageViewCropper.getmGridView().setShowGrid(false);
            }
        });

        //add ads
        addAdmobBaner(R.id.admobBanner, Config.ADMOB_BANNER, AdSize.SMART_BANNER, new AdListener());
        initToolsMenuView();
    }

    //start method tab menu
    private void initToolsMenuView(){
        TabLayout tabsToolsMenu = findViewById(R.id.tabsToolsMenu);
        tabsToolsMenu.setTabTextColors(ContextCompat.getColor(this, R.color.textColorPrimary), ContextCompat.getColor(this,R.color.textColorPrimary));
        tabsToolsMenu.setSelectedTabIndicatorHeight(0);
        ArrayList<ToolsItem> mList = new ToolsItem().initToolMenu();
        for(int index=0;index < mList.size();index++){
            TabLayout.Tab tab  = tabsToolsMenu.newTab();
            tab.setText(mList.get(index).getName());
            tab.setIcon(mList.get(index).getIcon());
            tabsToolsMenu.addTab(tab);
        }
        // The listener is attached only after this select, so the initial selection does not call
        // changeMenu. That matters because changeMenu touches viewText and the other panels, which
        // the init calls at the end of this method have not yet looked up.
        tabsToolsMenu.getTabAt(StateMenu.TOOLS.getValue()).select();
        tabsToolsMenu.getLayoutParams().height = heightMain/2;
        tabsToolsMenu.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                changeMenu(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Sticker and text panels hide themselves after a pick, cancel or finish, so
                // tapping their already selected tab opens them again; other tabs do nothing on
                // reselect.
                StateMenu stategMenu = StateMenu.values()[tab.getPosition()];
                if(stategMenu==StateMenu.STICKER)showSticker();
                if(stategMenu==StateMenu.TEXT)showText();
            }
        });

        initToolsView();
        initPatternView();
        initColorView();
        initStickerView();
        initTextView();
    }

    /**
     * Hides the pattern, sticker and text panels, then shows the chosen one. The blur, color and
     * tools panels are not hidden; the shown panel is brought to the front so it covers them.
     */
    private void changeMenu(int value){
        // Leaving a tab turns off the edit mode of the current sticker.
        if(mCurrentView!=null)mCurrentView.setInEdit(false);
        hidePattern();
        hideSticker();
        viewText.setVisibility(View.GONE);
        StateMenu stateOption = StateMenu.values()[value];
        switch (stateOption){
            case BLUR:
                showBlur();
                break;
            case PATTERN:
                showPattern();
                break;
            case COLOR:
                showColor();
                break;
            case STICKER:
                showSticker();
                break;
            case TEXT:
                showText();
                break;
            case TOOLS:
                showTools();
                break;
            default:
                break;
        }
    }

    private void showBlur(){
        llBlur.setVisibility(View.VISIBLE);
        llBlur.bringToFront();
    }

    private void showPattern(){
        appBarPattern.setVisibility(View.VISIBLE);
        appBarPatternItem.setVisibility(View.VISIBLE);
        appBarPattern.bringToFront();
    }

    private void hidePattern(){
        appBarPattern.setVisibility(View.GONE);
        appBarPatternItem.setVisibility(View.GONE);
    }

    private void showColor(){
        viewColorPick.setVisibility(View.VISIBLE);
        viewColorPick.bringToFront();
    }

    private void showSticker(){
        appBarSticker.setVisibility(View.VISIBLE);
        viewSticker.setVisibility(View.VISIBLE);
        appBarSticker.bringToFront();
    }

    private void hideSticker(){
        appBarSticker.setVisibility(View.GONE);
        viewSticker.setVisibility(View.GONE);
    }

    private void showText(){
        viewText.setVisibility(View.VISIBLE);
        viewText.bringToFront();
    }

    private void hideText(){
        viewText.setVisibility(View.GONE);
    }

    private void showTools(){
        appBarTools.setVisibility(View.VISIBLE);
        appBarTools.bringToFront();
    }

    private void initToolsView(){
        TabLayout tabsTools = findViewById(R.id.tabsTools);
        tabsTools.setTabTextColors(ContextCompat.getColor(this, R.color.textColorPrimary), ContextCompat.getColor(this,R.color.textColorPrimary));
        tabsTools.setSelectedTabIndicatorHeight(0);
        // Tool tabs show icons only; the position of the tapped icon selects the StateTools
        // action.
        ArrayList<ToolsItem> mList = new ToolsItem().initTools();
        for(int index=0;index < mList.size();index++){
            TabLayout.Tab tab  = tabsTools.newTab();
            tab.setIcon(mList.get(index).getIcon());
            tabsTools.addTab(tab);
        }
        // Reselect also runs the tool, so tapping Left three times rotates the photo three quarter
        // turns.
        tabsTools.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                changeTools(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                changeTools(tab.getPosition());
            }
        });
    }

    /**
     * Each rotate or flip works on the current bitmapMain and keeps its result, so the changes add
     * up; Fill and Inside only change how the cropper frames the image.
     */
    private void changeTools(int value){
        if(mCurrentView!=null)mCurrentView.setInEdit(false);
        StateTools stateOption = StateTools.values()[value];
        switch (stateOption){
            case FILL:
                fillCrop();
                break;
            case INSIDE:
                insideCrop();
                break;
            case LEFT:
                rotateLeft();
                break;
            case RIGHT:
                rotateRight();
                break;
            case HORIZONTAL:
                flipHorizontal();
                break;
            case VERTICAL:
                flipVertical();
                break;
            default:
                break;
        }
    }

    private void fillCrop(){
        mImageViewCropper.cropToCenter();
    }

    private void insideCrop(){
        mImageViewCropper.fitToCenter();
    }

    /**
     * Does nothing until a photo has loaded; the rotated bitmap replaces bitmapMain and is set on
     * the cropper again.
     */
    private void rotateRight(){
        if(bitmapMain!=null) {
            bitmapMain = BitmapUtil.rotateBitmap(bitmapMain, 90);
            mImageViewCropper.setImageBitmap(bitmapMain);
        }
    }

    private void rotateLeft(){
        if(bitmapMain!=null) {
            bitmapMain = BitmapUtil.rotateBitmap(bitmapMain, -90);
            mImageViewCropper.setImageBitmap(bitmapMain);
        }
    }

    private void flipHorizontal(){
        if(bitmapMain!=null){
            // The Horizontal tab calls flipVBitmap here, and the Vertical tab below calls
            // flipHBitmap.
            bitmapMain = BitmapUtil.flipVBitmap(bitmapMain);
            mImageViewCropper.setImageBitmap(bitmapMain);
        }
    }

    private void flipVertical(){
        if(bitmapMain!=null){
            bitmapMain = BitmapUtil.flipHBitmap(bitmapMain);
            mImageViewCropper.setImageBitmap(bitmapMain);
        }
    }

    //end method tab menu

    //start method blur
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the label follows the thumb while dragging; the costly blur waits for
        // onStopTrackingTouch.
        tvBlur.setText("Blur: " + progress + "%");

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Runs once per release; nothing is redrawn when no photo has loaded.
        blurPercent = seekBar.getProgress();
        if(bitmapBackground!=null) {
            // Replaces any tint from the color picker with a transparent one, so the new backdrop
            // shows without a color cast.
            mImageBlur.setColorFilter(Color.TRANSPARENT);
            if (blurPercent <= 0) {
                setNoBlurBitmap();
            } else {
                setBlurBitmap(blurPercent);
            }
        }
    }

    /**
     * Blurs a fresh scaled copy of the square background with the blurPercent field and shows it;
     * it returns with the old backdrop left in place if scaling or blurring yields null or a
     * recycled bitmap, or if percent is 0.
     */
    public void setBlurBitmap(int percent){
        // This path scales with factor 2, while the first backdrop in initView uses 10.
        Bitmap mbmp = BitmapUtil.getScaleBitmap(getNewBitmapBackground(),2);
        if(mbmp==null)return;
        mbmp = StackBlur.blurNatively(mbmp,blurPercent, true);
        if (mbmp == null || mbmp.isRecycled()) {
            return;
        }
        if (percent == 0) {
            return;
        }
        mImageBlur.setImageBitmap(mbmp);
    }

    /**
     * Shows the scaled square background with no blur, used when the seek bar is released at 0.
     */
    public void setNoBlurBitmap(){
        Bitmap mbmp = BitmapUtil.getScaleBitmap(getNewBitmapBackground(),2);
        if(mbmp==null)return;
        mImageBlur.setImageBitmap(mbmp);
    }

    /**
     * Returns a new mutable copy of the square background, or null before a photo has loaded, so
     * each blur starts from the unblurred source.
     */
    protected Bitmap getNewBitmapBackground(){
        if(bitmapBackground==null)return null;
        return bitmapBackground.copy(bitmapBackground.getConfig(), true);
    }
    //end method blur

    //start method pattern
    private void initPatternView(){
        // The pattern panel has a tab strip of groups and a horizontal list of the images in the
        // selected group.
        appBarPattern = findViewById(R.id.appBarPattern);
        appBarPatternItem = findViewById(R.id.appBarPatternItem);
        appBarPatternItem.getLayoutParams().height=heightMain/2;

        final List<PatternModern> patternList = ResourceUltil.listPattern();
        RecyclerView rvPattern = appBarPatternItem.findViewById(R.id.recycler_pattern);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        // The list starts with the first group's images; each RecyclerView item is sized with half
        // of heightMain.
        final ResourceAdapter mResourceAdapter = new ResourceAdapter(this,patternList.get(0).getListimages(),heightMain/2);
        rvPattern.setLayoutManager(layoutManager);
        rvPattern.setItemAnimator(new DefaultItemAnimator());
        rvPattern.setAdapter(mResourceAdapter);

        final TabLayout tabsPattern = findViewById(R.id.tabsPattern);
        tabsPattern.setMinimumHeight(heightMain/2);
        tabsPattern.setTabMode(TabLayout.MODE_FIXED);
        for(int i=0;i < patternList.size();i++){
            TabLayout.Tab tab = tabsPattern.newTab();
            RelativeLayout rlItem = new RelativeLayout(this);
            ImageView mImageView = new ImageView(this);
            rlItem.addView(mImageView);
            tab.setCustomView(rlItem);
            mImageView.setImageResource(patternList.get(i).getThumbnail());
            // Each group tab shows its thumbnail centered in a square a third of heightMain wide.
            RelativeLayout.LayoutParams pam = new RelativeLayout.LayoutParams(heightMain/3,heightMain/3);
            pam.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            mImageView.setLayoutParams(pam);
            tabsPattern.addTab(tab);
        }
        tabsPattern.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Swaps the list to the images of the tapped group.
                mResourceAdapter.setObjects(patternList.get(tab.getPosition()).getListimages());
                mResourceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // A tapped pattern replaces the backdrop: the raw resource is copied to a temp file,
        // decoded, passed through repeatBitmap and shown in place of the blurred image.
        ItemClickSupport.addTo(rvPattern).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Clears any color tint before the pattern is shown.
                mImageBlur.setColorFilter(Color.TRANSPARENT);
                // The group comes from the selected tab and the image from the tapped list
                // position, which match because the list always holds that tab's images.
                Bitmap bitmap = getBitmapFromFileResource(copyFile(patternList.get(tabsPattern.getSelectedTabPosition()).getListimages()[position]));
                bitmap = BitmapUtil.repeatBitmap(bitmap);
                mImageBlur.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Copies a raw resource byte by byte in 1024-byte chunks to a fixed temp.png in the app's data
     * folder and returns its path. On an exception it logs the message and returns whatever path
     * it had reached.
     */
    private String copyFile(int idFile){
        Resources res = getResources();
        InputStream in_s;
        String result = "";
        try {
            in_s = res.openRawResource(idFile);

            // Both copy helpers write this same file, so each copy overwrites the previous one;
            // the caller decodes it right away.
            result = "/data/data/" + getPackageName() + "/temp.png";
            OutputStream fop = new FileOutputStream(result);
            byte[] data = new byte[1024];
            int read;
            while ((read = in_s.read(data)) != -1) {
                fop.write(data, 0, read);
            }
            in_s.close();
            fop.flush();
            fop.close();
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        return result;
    }

    /**
     * Same copy as copyFile, but it reads from the assets folder ecoticon using the given file
     * name.
     */
    private String copyFileFromAssets(String idFile){
        String result = "";
        try {
            InputStream in_s = getAssets().open("ecoticon/"+idFile);

            result = "/data/data/" + getPackageName() + "/temp.png";
            OutputStream fop = new FileOutputStream(result);
            byte[] data = new byte[1024];
            int read;
            while ((read = in_s.read(data)) != -1) {
                fop.write(data, 0, read);
            }
            in_s.close();
            fop.flush();
            fop.close();
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        return result;
    }

    /**
     * Decodes the file as ARGB_8888; BitmapFactory.decodeFile returns null when the file is
     * missing or cannot be decoded.
     */
    private Bitmap getBitmapFromFileResource(String fileName) {
        File imgFile = new File(fileName);
        BitmapFactory.Options bfo = new BitmapFactory.Options();
        bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(imgFile.getAbsolutePath(), bfo);
    }
    //end method pattern


    //start method color
    private void initColorView() {
        viewColorPick = findViewById(R.id.viewColorPick);
        LineColorPicker lineColorPick = findViewById(R.id.lineColorPick);
        lineColorPick.setColors(pallete);
        // The second palette color starts selected; picking a color tints the backdrop through a
        // color filter and keeps the current backdrop bitmap.
        lineColorPick.setSelectedColor(pallete[1]);
        lineColorPick.setOnColorChangedListener( new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                Log.d(TAG, "Selected color " + Integer.toHexString(color) );
                mImageBlur.setColorFilter(color);
            }
        });
    }
    //end method color

    //start method sticker
    private void initStickerView(){
        rlMainSticker = findViewById(R.id.rlMainSticker);
        viewSticker = findViewById(R.id.viewSticker);
        final List<PatternModern> patternStickerList = ResourceUltil.lisSticker();
        appBarSticker = findViewById(R.id.appBarSticker);

        final TabLayout tabsStickers = findViewById(R.id.tabsSticker);
        tabsStickers.setMinimumHeight(heightMain/2);
        tabsStickers.setTabMode(TabLayout.MODE_FIXED);
        for(int i=0;i < patternStickerList.size();i++){
            TabLayout.Tab tab = tabsStickers.newTab();
            RelativeLayout rlItem = new RelativeLayout(this);
            ImageView mImageView = new ImageView(this);
            rlItem.addView(mImageView);
            tab.setCustomView(rlItem);
            mImageView.setImageResource(patternStickerList.get(i).getThumbnail());
            RelativeLayout.LayoutParams pam = new RelativeLayout.LayoutParams(heightMain/3,heightMain/3);
            pam.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            mImageView.setLayoutParams(pam);
            tabsStickers.addTab(tab);
        }

        GridView grid = findViewById(R.id.gridSticker);
        // Six columns with seven 1dp gaps: with a screen 1080 wide and dp(1) of 3, (1080 - 21) / 6
        // = 176 pixels per column.
        int columnWidth = (ConfigLibs.SCREENWIDTH - 7*dp(1)) / 6;
        grid.setNumColumns(6);
        grid.setColumnWidth(columnWidth);

        // The grid starts with the first sticker group; tapping a group tab swaps in its images.
        final StickerGridAdapter mResourceAdapter = new StickerGridAdapter(this,patternStickerList.get(0).getListimages(),columnWidth);

        grid.setAdapter(mResourceAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The asset name is built from the selected group's name, and the panel closes
                // after one sticker is added.
                PatternModern item = patternStickerList.get(tabsStickers.getSelectedTabPosition());
                addStickerView(item.name,position);
                hideSticker();
            }
        });

        tabsStickers.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mResourceAdapter.setObjects(patternStickerList.get(tab.getPosition()).getListimages());
                mResourceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Adds a full-size sticker layer over the photo and makes it the current edit target. Its
     * listener removes the layer on delete, moves the edit highlight to it when it is edited, and
     * re-adds it last when brought to top.
     */
    public void addStickerView(String path,int position) {
        final StickerViewEdit mCurrentView = new StickerViewEdit(this);
        // Asset names are the group name followed by a 1-based number, so grid position 0 of group
        // "x" loads ecoticon/x1; the image is resampled against the screen width.
        Bitmap bitmap = BitmapUtil.resampleImage(getBitmapFromFileResource(copyFileFromAssets(path+(position+1))), Math.max(ConfigLibs.SCREENWIDTH,ConfigLibs.SCREENWIDTH));
        mCurrentView.setBitmap(bitmap);
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Layers are added in order, so a newer sticker sits above older ones.
        rlMainSticker.addView(mCurrentView,lp);
        final ItemView itemView = new ItemView(mCurrentView, bitmap);
        // Turns off edit mode on the previous layer before this one takes it.
        setCurrentEdit(mCurrentView);
        mCurrentView.setOperationListener(new StickerViewEdit.OperationListener() {
            @Override
            public void onDeleteClick() {
                rlMainSticker.removeView(itemView.view);
            }

            @Override
            public void onEdit(StickerViewEdit stickerView) {
                // The field was already set by setCurrentEdit when this layer was added, so it is
                // not null here.
                EditPhotoActivity.this.mCurrentView.setInEdit(false);
                EditPhotoActivity.this.mCurrentView = stickerView;
                EditPhotoActivity.this.mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerViewEdit stickerView) {
                // RelativeLayout draws children in list order, so removing the layer and adding it
                // again puts it last and draws it above every other layer.
                rlMainSticker.removeView(itemView.view);
                rlMainSticker.addView(stickerView, lp);
            }
        });
    }

    /**
     * Keeps only one layer in edit mode at a time.
     */
    private void setCurrentEdit(StickerViewEdit stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }
    //end method sticker


    //start method text
    private void initTextView(){
        viewText = findViewById(R.id.viewText);
        // The text panel is two thirds of the screen width tall.
        viewText.getLayoutParams().height = ConfigLibs.SCREENWIDTH*2/3;
        final EditText edtMain = findViewById(R.id.edtMain);

        // Default font for the text tool; the font list replaces it when a font is tapped.
        type = Typeface.createFromAsset(getAssets(), "font/" + "UNI.TTF");
        LinearLayout llListText = findViewById(R.id.llListText);

        // loadText builds a fresh array on every call; it always has 14 entries, so the loop makes
        // 14 preset rows.
        for (int i = 0; i < loadText().length; i++) {
            View vItem = View.inflate(this, R.layout.item_text, null);
            ImageView imgBg = vItem.findViewById(R.id.imgBg);
            imgBg.getLayoutParams().height = heightMain/3;
            TextView tvText = vItem.findViewById(R.id.txtNumber);
            tvText.getLayoutParams().height =  heightMain/3;
            // Captured so the click handler can reload the same entry later.
            final int finalI = i;
            tvText.setText(loadText()[finalI]);
            tvText.setTypeface(type);

            vItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // On the first tap the old and new rows are the same view, so it ends
                    // highlighted; tapping the highlighted row again does nothing; tapping another
                    // row darkens the old one and highlights the new one.
                    if (mViewOLdText == null) {
                        mViewOLdText = vItem;
                    } else if (mViewOLdText == vItem) {
                        return;
                    }
                    mViewOLdText.findViewById(R.id.imgBg).setBackgroundColor(ContextCompat.getColor(EditPhotoActivity.this,R.color.colorPrimaryDark));
                    mViewOLdText = vItem;
                    mViewOLdText.findViewById(R.id.imgBg).setBackgroundColor(ContextCompat.getColor(EditPhotoActivity.this,R.color.colorPrimary));
                    // Reloads the presets, so the time and date entries show the time of the tap
                    // rather than the time the panel was built.
                    edtMain.setText(loadText()[finalI]);
                }
            });

            llListText.addView(vItem);
        }

        final LinearLayout llListFont = findViewById(R.id.llListFont);
        llListFont.getLayoutParams().height = heightMain/3;
        String[] mListFont = getResources().getStringArray(R.array.fonts_items);
        // One sample row for each font in R.array.fonts_items, loaded from assets/font; tapping a
        // row sets that font on the editor and in type.
        for (int i = 0; i < mListFont.length; i++) {
            View vItem = View.inflate(this, R.layout.row_typeface, null);
            final Typeface mTypeface = Typeface.createFromAsset(getAssets(), "font/" + mListFont[i]);
            TextView tvText = vItem.findViewById(R.id.txt_name);
            tvText.setTypeface(mTypeface);
            tvText.getLayoutParams().height=heightMain/3;
            tvText.getLayoutParams().width=heightMain/3;
            tvText.setText(getResources().getString(R.string.strFont));

            tvText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edtMain.setTypeface(mTypeface);
                    type = mTypeface;
                }
            });

            llListFont.addView(vItem);
        }

        final LineColorPicker lineColorPickText = findViewById(R.id.lineColorPickText);
        lineColorPickText.getLayoutParams().height=heightMain/3;
        lineColorPickText.setColors(pallete);
        // The text color picker starts on the first palette color and sets both the text and hint
        // color.
        lineColorPickText.setSelectedColor(pallete[0]);
        lineColorPickText.setOnColorChangedListener( new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                edtMain.setTextColor(color);
                edtMain.setHintTextColor(color);
            }
        });

        SeekBar sliderAlpha = findViewById(R.id.sliderAlphaText);
        sliderAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Despite the slider's name, its progress sets the text size in pixels.
                edtMain.setTextSize(TypedValue.COMPLEX_UNIT_PX, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        // The slider starts at the editor's current text size, so the first change event keeps
        // that size.
        sliderAlpha.setProgress((int)edtMain.getTextSize());

        findViewById(R.id.imgSetCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideText();
            }
        });

        findViewById(R.id.imgSetFinish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is ignored and the panel stays open.
                if(edtMain.getText().toString().length()==0)return;
                // Background, cursor, selection, error and composing text are cleared first so
                // only the text itself lands in the snapshot.
                edtMain.setBackgroundColor(ContextCompat.getColor(EditPhotoActivity.this,R.color.colorTranparent));
                edtMain.setCursorVisible(false);
                edtMain.setSelectAllOnFocus(false);
                edtMain.setError(null);
                edtMain.setSelected(false);
                edtMain.clearComposingText();
                // The snapshot matches the editor's current pixel size and is taken by laying out
                // and drawing the EditText onto this bitmap.
                Bitmap b = Bitmap.createBitmap(edtMain.getWidth(), edtMain.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                edtMain.layout(0, 0, edtMain.getWidth(), edtMain.getHeight());
                edtMain.draw(c);
                // The snapshot becomes a movable layer, the same way a sticker does.
                addSaveText(b);
                // The cursor comes back for the next edit; the transparent background set above is
                // kept.
                edtMain.setCursorVisible(true);
                hideText();
            }
        });
        findViewById(R.id.imgSetFont).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llListFont.setVisibility(View.VISIBLE);
                findViewById(R.id.hzFont).bringToFront();
            }
        });
        findViewById(R.id.imgSetColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lineColorPickText.setVisibility(View.VISIBLE);
                lineColorPickText.bringToFront();
            }
        });
    }

    /**
     * Adds the text snapshot as a layer with the same delete, edit and bring-to-top handling as
     * addStickerView, using the two-argument StickerViewEdit constructor.
     */
    private void addSaveText(Bitmap bitmap) {
        final StickerViewEdit mCurrentView = new StickerViewEdit(this,false);
        mCurrentView.setBitmap(bitmap);
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlMainSticker.addView(mCurrentView,lp);
        final ItemView itemView = new ItemView(mCurrentView, bitmap);
        setCurrentEdit(mCurrentView);
        mCurrentView.setOperationListener(new StickerViewEdit.OperationListener() {
            @Override
            public void onDeleteClick() {
                rlMainSticker.removeView(itemView.view);
            }

            @Override
            public void onEdit(StickerViewEdit stickerView) {
                EditPhotoActivity.this.mCurrentView.setInEdit(false);
                EditPhotoActivity.this.mCurrentView = stickerView;
                EditPhotoActivity.this.mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerViewEdit stickerView) {
                rlMainSticker.removeView(itemView.view);
                rlMainSticker.addView(stickerView, lp);
            }
        });
    }

    /**
     * Fixed tags followed by the current time in several time, date and weekday formats, all from
     * one timestamp so the entries agree.
     */
    private String[] loadText() {

        long time = System.currentTimeMillis();
        String mListString[] = {"#CamEditorStudio", "#Quickeditor", "Happy Birthday", "To You", DateFormat.format("HH:mm", new Date(time)).toString(), DateFormat.format("hh:mm a", new Date(time)).toString(), DateFormat.format("HH:mm:ss", new Date(time)).toString(), DateFormat.format("dd/MM/yyyy", new Date(time)).toString(), DateFormat.format("MM/dd/yyyy", new Date(time)).toString(),
                DateFormat.format("MMM dd, yyyy", new Date(time)).toString(), DateFormat.format("MMMM dd, yyyy", new Date(time)).toString(), DateFormat.format("dd MMMM yyyy", new Date(time)).toString(), DateFormat.format("EEE", new Date(time)).toString(), DateFormat.format("EEEE", new Date(time)).toString()};

        return mListString;

    }
    //end method text

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is handled the same way as the back key.
        if(item.getItemId()== android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    //start method handle
    @Override
    public void onClick(View v) {
        // Only the save button is registered with this listener.
        if(v.getId()==R.id.btnSave){
            saveContent();
        }
    }

    private void saveContent(){
        showLoading(getString(R.string.str_save_image));
        // Turns off edit mode first so the selected layer's edit controls are not drawn into the
        // saved image.
        if(mCurrentView!=null)mCurrentView.setInEdit(false);
        // The saved image is whatever rlMainEditor draws: background, photo and stickers, at the
        // view's own pixel size, so it is square and as wide as the screen. It is drawn here on the
        // main thread; only the file is written in the background.
        final Bitmap b = Bitmap.createBitmap(rlMainEditor.getWidth(), rlMainEditor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        rlMainEditor.draw(c);
        doBackGround(new IDoBackGround() {
            @Override
            public void onDoBackGround(boolean isRunning) {
                // The source photo is deleted and the edited image is written to the same path,
                // replacing the original.
                FileUtil.deleteFile(pathPhoto);
                BitmapUtil.saveBitmapToLocal(pathPhoto,b);

            }

            @Override
            public void onCompleted() {
                dismissLoading();
                updateMedia(pathPhoto);
                Intent data = new Intent();
                // The result intent has no extras; the caller gets only RESULT_OK and can read the
                // updated image from the path it sent.
                setResult(RESULT_OK, data);
                finish();
            }
        });

    }
    //end method handle


    @Override
    public void onBackPressed() {
        // Closes without saving and reports RESULT_CANCELED; the photo file is left unchanged.
        Intent data = new Intent();
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
