/*
 * Shows the detail page for one tour item (a city, country, scene or spot) chosen by the id and
 * type in the launch extras. onCreate reads the extras in getData, builds the collapsing header
 * and a one-row list in initView, and loads the item in getRawData, either from local data or by
 * asking DataDownloader to fetch it, whose DataDownAction broadcast later calls initITourData. The
 * shared fields now_id, now_type and iTourData drive every click handler and DetailAdapter, which
 * binds the whole body. Favorites, "visited" marks, comments and offline downloads run through
 * async tasks and broadcast receivers that update views on the main thread. Playback through
 * TtsServcie and RingPlayer reports back through listener callbacks that switch the play button
 * and progress bar.
 */
package com.alnora.hnhs.total;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.alnora.hnhs.ApkXFInstaller;
import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.NewGuidMapActivity_SdkMapNew;
import com.alnora.hnhs.PreferencesUtils;
import com.alnora.hnhs.R;
import com.alnora.hnhs.data.CityObject;
import com.alnora.hnhs.data.CountryObject;
import com.alnora.hnhs.data.DataDownTool;
import com.alnora.hnhs.data.DataLoad;
import com.alnora.hnhs.data.HotSpot;
import com.alnora.hnhs.data.ITourData;
import com.alnora.hnhs.data.RefObject;
import com.alnora.hnhs.data.SceneObject;
import com.alnora.hnhs.data.SpotPlace;
import com.alnora.hnhs.data.TourDataTool;
import com.alnora.hnhs.happytour.utils.DefinitionAdv;
import com.alnora.hnhs.happytour.utils.RingPlayer;
import com.alnora.hnhs.happytour.utils.ThirdpartyNavigationUtil;
import com.alnora.hnhs.image.ImageDownLoader;
import com.alnora.hnhs.onekeyshare.OnekeyShare;
import com.alnora.hnhs.runnable.DataDownloadRunnable;
import com.alnora.hnhs.service.GlobalParam;
import com.alnora.hnhs.service.TourWebAppInterface;
import com.alnora.hnhs.spotrectification.SpotImageErrorActivity;
import com.alnora.hnhs.spotrectification.SpotOtherErrorActivity;
import com.alnora.hnhs.total.common.StringProcesser;
import com.alnora.hnhs.total.datadownloader.DataDownloader;
import com.alnora.hnhs.total.detail.CheckHaveDownloadPackageAsyncTask;
import com.alnora.hnhs.total.detail.CityBriefActivity;
import com.alnora.hnhs.total.detail.CityInfoActivity;
import com.alnora.hnhs.total.detail.CityPicturesActivity;
import com.alnora.hnhs.total.detail.CommentActivity;
import com.alnora.hnhs.total.detail.DetailCommentAdapter;
import com.alnora.hnhs.total.detail.GetCommentAsyncTask;
import com.alnora.hnhs.total.detail.ITourDataInfoAdapter;
import com.alnora.hnhs.total.detail.MoreSceneOrSpotActivity;
import com.alnora.hnhs.total.detail.RefAdapter;
import com.alnora.hnhs.total.detail.ShowPictureActivity;
import com.alnora.hnhs.total.detail.SubSceneOrSpotAdapter;
import com.alnora.hnhs.total.detail.SubmitWOQUGUOAsyncTask;
import com.alnora.hnhs.total.download.DownloadActivity;
import com.alnora.hnhs.total.download.DownloadService;
import com.alnora.hnhs.total.download.SelectSubDownloadActivity;
import com.alnora.hnhs.total.imagedownloader.ImageDownloadStatus;
import com.alnora.hnhs.total.imagedownloader.ImageDownloaderClass;
import com.alnora.hnhs.total.model.CollectReturnObject;
import com.alnora.hnhs.total.model.CommentObject;
import com.alnora.hnhs.total.model.DecodeJSONObject;
import com.alnora.hnhs.total.model.DownloadDataPackageObject;
import com.alnora.hnhs.total.model.OnRecyclerOnClickListener;
import com.alnora.hnhs.total.model.UserObject;
import com.alnora.hnhs.total.network.ConnectServerObject;
import com.alnora.hnhs.total.network.IOStatusObject;
import com.alnora.hnhs.total.network.ServerConnectionReturn;
import com.alnora.hnhs.total.user.GetRouteLineCollectAsyncTask;
import com.alnora.hnhs.total.user.LoginActivity;
import com.alnora.hnhs.total.widget.ProgressHUD;
import com.alnora.hnhs.total.widget.SyLinearLayoutManager;
import com.alnora.hnhs.tts.TtsServcie;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both player listener interfaces so that speech callbacks from TtsServcie and
 * recorded-audio callbacks from RingPlayer reach this page; initView adds it as a listener to both
 * and onDestroy removes it from both.
 */
public class DetailActivity extends MyActivity implements RingPlayer.OnStateChangedListener, TtsServcie.OnTtsStateChangedListener {

    private Toolbar toolbar;
    private AppBarLayout appbarLayout;
    private CollapsingToolbarLayout collapsing_toolbar;
    private ImageView iv_topimg;
    private ImageView iv_heart;
    private TextView tv_to_text;

    private ImageView iv_heart2;
    private TextView tv_woquguo;

    /**
     * Holds a DetailAdapter whose getItemCount is always 1, so the entire body is one view holder
     * rebound on each notifyDataSetChanged.
     */
    private RecyclerView recyclerView; // 主列表
    private DetailAdapter detailAdapter;
    private ProgressBar progressBar;
    private RelativeLayout rl_download;
    private TextView tv_download_text;
    private LinearLayout ll_to_download_view;

    private RecyclerView rv_comments;
    private LinearLayout ll_comments;
    private TextView tv_comment_more;
    private View view_comment_more;

    private LinearLayout ll_no_comment_login;

    private ProgressBar img_progressBar;

    private ProgressHUD progressHUD;

    private AlertDialog mInfoDialog;

    private Menu menu;
    private MenuItem shareMenuItem;

    /**
     * Copied from GlobalParam.getCurrentAppType() in onCreate; value 1 hides the header button
     * overlay and the comment block, and value 2 makes onCreate ask the server for an offline
     * package.
     */
    private int nowAppMode;

    /**
     * Request codes for startActivityForResult; onActivityResult branches on these two values to
     * refresh the favorite state or the comment list.
     */
    public static final int GO_TO_LOGIN_ACTIVITY = 1;
    public static final int GO_TO_COMMENT_ACTIVITY=2;
    /**
     * Set when the favorite button is tapped while logged out, so that after LoginActivity returns
     * with a login the toggle is run once and the flag cleared.
     */
    private boolean isNeedAddWOXIANGQUAfterLogin = false;

    /**
     * Filled by checkAndShowDataDownloadButton; prepareDownload passes it on, the success
     * broadcast reads its sizes to decide when both parts are done, and any non-null value makes
     * onBindViewHolder show the download bar.
     */
    private DownloadDataPackageObject downloadDataPackageObject;

    /**
     * Flipped by every call to shrinkOrExpandTextView; starting at false means the first call
     * collapses the introduction to six lines.
     */
    private boolean isTextViewShrink = false;

    private DetailCommentAdapter detailCommentAdapter;
    private List<CommentObject> comments;

    /**
     * Values compared with now_type everywhere on this page; TYPE_SPOT is also handed to
     * DataDownloadRunnable and openSubSceneOrSpot writes TYPE_SCENE or TYPE_SPOT into the extras
     * of the child page.
     */
    public final int TYPE_CITY = 0;
    public final int TYPE_SCENE = 2;
    public final int TYPE_SPOT = 3;
    public final int TYPE_COUNTRY = 1;// 国家

    /**
     * The -1 and "-1" defaults stand for not set; getData overwrites them from the extras, and
     * getRawData returns at once while now_id is still -1.
     */
    private int now_type = -1;
    private int now_id = -1;
    private String now_name = null;
    private String now_thumb_id = "-1";


    /**
     * Null until loaded; getData may preset it from a SpotPlace in the extras, initITourData
     * replaces it from the cache, and every click handler checks it before use.
     */
    private ITourData iTourData;
    /**
     * Becomes true at the end of modifyView; onPrepareOptionsMenu adds the share item only after
     * that.
     */
    private boolean isObjectLoaded = false;
    /**
     * Read from MyApp in getData and set after a server reply with status 210; it picks the colors
     * of the second header button and stops a second submission.
     */
    private boolean isWOQUGUO = false;

    /**
     * Kept so onDestroy can recycle the header bitmap after clearing it from iv_topimg.
     */
    private Bitmap topBitmap;

    /**
     * Read in getData and read again when LoginActivity returns; woxiangqu uses it to choose
     * between the server request and the login page.
     */
    private boolean isLogin;

    private FloatingActionButton floatingActionButton;
    /**
     * initView detaches the floating button from this parent, and onBindViewHolder adds it back
     * once iTourData exists, so the map button appears only after loading; the try there absorbs
     * the exception from adding a view that already has a parent on later binds.
     */
    private ViewGroup floatingActionButtonParentView;
    private ThirdpartyNavigationUtil thirdpartyNavigationUtil;
    /**
     * Request code used when a package has sub-packages and the user must pick them in
     * SelectSubDownloadActivity.
     */
    public static final int GOTOSELECTDOWNLOADACTIVITY = 6666;

    /**
     * Reads id, type, name and thumbnail from the launch extras. The thumbnail may arrive as an
     * int or a String: getInt with default 0 covers the int case, and a 0 triggers a getString
     * read, e.g. openSubSceneOrSpot stores a String, so getInt gives 0 and the string is used.
     */
    private void getData() {
        int id = -1;
        int type = -1;
        String name = null;
        int thumb_id = -1;
        String thumb_id_string = null;
        // A null extras bundle makes getInt throw; the empty catch leaves id and type at -1, which
        // leads to finish() below.
        try {
            Bundle bundle = getIntent().getExtras();
            id = bundle.getInt("id");
            type = bundle.getInt("type");
            name = bundle.getString("name");
            thumb_id = bundle.getInt("thumb_id", 0);
            if (thumb_id == 0) {
                thumb_id_string = bundle.getString("thumb_id");
            }
            // Lets a caller hand over an already loaded SpotPlace so the page has an object before
            // initITourData finds one in the cache; other serialized types are ignored.
            Serializable serializable = bundle.getSerializable("object");

            if (serializable != null && serializable instanceof SpotPlace) {
                SpotPlace spotPlace = (SpotPlace) serializable;
                iTourData = spotPlace;
            }

        } catch (Exception ex) {
        }

        // A bundle that lacks the keys yields 0 from getInt, not -1, so only a failed read of the
        // bundle reaches finish().
        if (id != -1 && type != -1) {
            now_id = id;
            now_type = type;
            now_name = name;
            // now_thumb_id is kept as text: an int thumbnail of 42 becomes "42", and a string
            // thumbnail read from the bundle replaces it.
            now_thumb_id = "" + thumb_id;
            if (thumb_id_string != null) {
                now_thumb_id = thumb_id_string;
            }

            Log.e("newTest1", "now_id " + now_id + " now_type " + now_type + " now_name " + now_name + " now_thumb_id " + now_thumb_id);

            isLogin = MyApp.getInstance().isLogin();
            // Caches login and visited state once; modifyView paints the visited button from
            // isWOQUGUO.
            isWOQUGUO = MyApp.getInstance().checkIsWOQUGUO(now_type, now_id);
        } else {
            // finish() does not end onCreate, so initView, getRawData and modifyView still run;
            // getRawData returns early because now_id stays -1.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters: getData sets now_type before the view holder reads it for its
        // titles, initView creates progressHUD, iv_topimg and detailAdapter before getRawData may
        // use them, and modifyView adds views into rl_img that initView looked up.
        super.onCreate(savedInstanceState);


        // Registers the ImageDownAction receiver for the activity's whole life; onDestroy
        // unregisters it and clears delayHandler's queue.
        delayHandler = new DelayHandler(this);
        registerBoradcastReceiver();

        nowAppMode = GlobalParam.getCurrentAppType();

        // isPlay true records that speech was already playing when the page opened; onDestroy
        // stops playback only when isPlay is false and playStatus is true, and onSpeakStart and
        // onStartOnlinePlay reset isPlay to false.
        if (MyApp.getInstance().getTtsServcie().getState() == 1) {
            isPlay = true;
        }
        //init data
        getData();

        //init view
        initView();

        //init data
        getRawData();

        // Builds the header buttons, sets isObjectLoaded, tries to add the share item and rebinds
        // the list, whether or not iTourData was loaded synchronously by getRawData.
        modifyView();

        // Only app mode 2 checks for an offline package on the server; other modes never show the
        // download bar.
        if (nowAppMode == 2) {
            checkHaveDownloadPackage();
        }
    }

    private void initView() {
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.activity_detail);

        progressHUD = new ProgressHUD(this);

        //播放控制
        RingPlayer.getShareRingPlayer().addListener(this);
        // Both players keep this activity as a listener until onDestroy removes it.
        MyApp.getInstance().getTtsServcie().addListener(this);

        appbarLayout = (AppBarLayout) findViewById(R.id.appbarLayout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);

        ViewGroup.LayoutParams layoutParams = appbarLayout.getLayoutParams();
        // The header is 60 percent of the screen width, e.g. 1080 px gives 648 px; the same height
        // is given to the app bar and to rl_img so the image area and the bar line up.
        int imageHeight = (int) ((float) screenWidth() * 0.6);
        layoutParams.height = imageHeight;
        appbarLayout.setLayoutParams(layoutParams);

        //初始化顶部图片区域的大小
        rl_img = (RelativeLayout) findViewById(R.id.rl_img);
        ViewGroup.LayoutParams rl_img_lp = rl_img.getLayoutParams();
        rl_img_lp.height = imageHeight;
        rl_img.setLayoutParams(rl_img_lp);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        img_progressBar = (ProgressBar) findViewById(R.id.img_progressBar);
        img_progressBar.setVisibility(View.GONE);

        collapsing_toolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // A transparent expanded title keeps the name hidden over the picture; it appears in white
        // only when the toolbar collapses.
        collapsing_toolbar.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        collapsing_toolbar.setCollapsedTitleTextColor(getResources().getColor(android.R.color.white));

        iv_topimg = (ImageView) findViewById(R.id.iv_topimg);
        iv_topimg.setBackgroundColor(getResources().getColor(android.R.color.white));
        // Taps on the top image go to the iv_topimg case of onClickListener, which acts only for
        // spots.
        iv_topimg.setOnClickListener(onClickListener);

        floatingActionButton = (FloatingActionButton) findViewById(R.id.floatingActionButton);
        floatingActionButton.setOnClickListener(onClickListener);

        // Detached here so the map button is not shown before iTourData exists; onBindViewHolder
        // puts it back.
        floatingActionButtonParentView = (ViewGroup) floatingActionButton.getParent();
        floatingActionButtonParentView.removeView(floatingActionButton);

        // add content view recyclerview
        recyclerView = (RecyclerView) findViewById(R.id.rv_main);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list always holds exactly one item, so its size never changes with the adapter
        // contents.
        recyclerView.setHasFixedSize(true);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        //下载按钮



        rl_download = (RelativeLayout) findViewById(R.id.rl_download);
        tv_download_text = (TextView) findViewById(R.id.tv_download_text);


        // Kept hidden until checkAndShowDataDownloadButton or onBindViewHolder decides there is a
        // package to show.
        rl_download.setVisibility(View.GONE);


        // The same list instance is given to DetailCommentAdapter; getCommnentList clears and
        // refills it, so replacing the reference would detach it from the adapter.
        comments = new ArrayList<>();

        detailCommentAdapter = new DetailCommentAdapter(this, comments);
        // Every tap on a comment row opens the full comment page instead of acting on that row.
        detailCommentAdapter.setPress(true);
        detailCommentAdapter.setOnRecyclerOnClickListener(new OnRecyclerOnClickListener() {
            @Override
            public void onRecyclerOnClick(int position, Object... o) {
                openCommentActivity();
            }
        });

        // Created before getRawData so initITourData can call notifyDataSetChanged on it.
        detailAdapter = new DetailAdapter();
        recyclerView.setAdapter(detailAdapter);

        ll_to_download_view = (LinearLayout) findViewById(R.id.ll_to_download_view);
        // The hint overlay is shown by checkAndShowHint; a tap anywhere on it hides it.
        ll_to_download_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_to_download_view.setVisibility(View.GONE);
            }
        });

        // Created once here; initITourData and the navi callback reset its coordinates and name.
        thirdpartyNavigationUtil = new ThirdpartyNavigationUtil(this);
    }

    /**
     * Opens ShowPictureActivity at position 0 with the image list of a spot or scene; cities and
     * countries have no list here, and a null or empty list opens nothing.
     */
    private void showTopImage() {
        if(iTourData!=null) {
            List<String> imageList = null;
            String name = null;
            if (iTourData instanceof SpotPlace) {
                SpotPlace spotPlace = (SpotPlace) iTourData;
                imageList = spotPlace.getSpotImageList();
                name = spotPlace.getTourName();
            } else if (iTourData instanceof SceneObject) {
                SceneObject sceneObject = (SceneObject) iTourData;
                imageList = sceneObject.getImages();
                name = sceneObject.getTourName();
            }

            if (imageList != null && imageList.size() > 0 ) {
                Intent intent = new Intent(this, ShowPictureActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", name);

                bundle.putInt("position", 0);
                bundle.putSerializable("list", (Serializable) imageList);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Opens SpotOtherErrorActivity for the spot, passing the spot object and the spot_info string
     * as the page title.
     */
    private void shareSpotInfo(SpotPlace spotPlace) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("spotPlace",spotPlace);
        String strSpotInfo = getResources().getString(R.string.spot_info);
        bundle.putString("title",strSpotInfo);
        intent.putExtras(bundle);
        intent.setClass(this, SpotOtherErrorActivity.class);
        startActivity(intent);
    }

    /**
     * Opens SpotImageErrorActivity with the spot object; reached from the top image and from
     * ll_spot_pic, both only for spots.
     */
    private void shareSpotPic(SpotPlace spotPlace) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("spotPlace", spotPlace);
        intent.putExtras(bundle);
        intent.setClass(this, SpotImageErrorActivity.class);
        startActivity(intent);
    }

    /**
     * Captures the menu so that modifyView can call onPrepareOptionsMenu(menu) itself once loading
     * is done.
     */
    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        this.menu = menu;

        return super.onPrepareOptionsPanel(view, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        Log.e("zhouxi", "onPrepareOptionsMenu");

        // This method runs each time the menu is prepared, so requiring shareMenuItem to be null
        // keeps the share item from being added twice; it also waits for isObjectLoaded and a
        // known menu.
        if (isObjectLoaded && menu != null && shareMenuItem == null) {

            shareMenuItem = menu.add(0, 0, 2, getString(R.string.menu_share));
            shareMenuItem.setIcon(R.drawable.menu_route_con_share);
            shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            shareMenuItem.setOnMenuItemClickListener(onMenuItemClickListener);

            // The share item stays hidden until iTourData exists; initITourData makes it visible
            // later.
            if (iTourData == null) {
                shareMenuItem.setVisible(false);
            } else {
                shareMenuItem.setVisible(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    private RelativeLayout rl_img;

    @SuppressLint("InflateParams")
    private void modifyView() {
        String title = now_name;
        if (title != null) {
            collapsing_toolbar.setTitle(title);
        }

        // The two heart drawables are loaded once and reused by checkIsFavorite, onActivityResult
        // and the visited button.
        if (drawable_bt_fav_checked == null) {
            drawable_bt_fav_checked = getResources().getDrawable(R.drawable.bt_fav_checked);
        }

        if (drawable_bt_fav_unchecked == null) {
            drawable_bt_fav_unchecked = getResources().getDrawable(R.drawable.bt_fav_unchecked);
        }

        //左下角
        RelativeLayout ll_LeftBottom = new RelativeLayout(this);
        RelativeLayout.LayoutParams ll_LeftBottom_LP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ll_LeftBottom.setLayoutParams(ll_LeftBottom_LP);
        rl_img.addView(ll_LeftBottom);
        ll_LeftBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iTourData!=null){
                    gotoCityPicturesActivity(iTourData);
                }
            }
        });

        //我想去
        LinearLayout linearLayout = new LinearLayout(this);
        // The button row sits at the bottom-left of the header with an 8 dp margin on the left and
        // bottom sides.
        RelativeLayout.LayoutParams buttonRowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

        buttonRowParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        buttonRowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        int margin = dp2Px(8.0F);

        buttonRowParams.leftMargin = margin;
        buttonRowParams.bottomMargin = margin;
        linearLayout.setLayoutParams(buttonRowParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        ll_LeftBottom.addView(linearLayout);

        View woxiangquView = getLayoutInflater().inflate(R.layout.view_woxiangqu,null);
        LinearLayout ll_woxiangqu = (LinearLayout) woxiangquView.findViewById(R.id.ll_woxiangqu);
        linearLayout.addView(woxiangquView);

        iv_heart = (ImageView) ll_woxiangqu.findViewById(R.id.iv_heart);
        tv_to_text = (TextView) ll_woxiangqu.findViewById(R.id.tv_to_text);
        ll_woxiangqu.setOnClickListener(onClickListener);

        // Must come after iv_heart and tv_to_text are assigned; before that checkIsFavorite
        // returns false without painting anything.
        checkIsFavorite();


        //我去过
        View woquguoView = getLayoutInflater().inflate(R.layout.view_woquguoo,null);
        linearLayout.addView(woquguoView);
        LinearLayout ll_woquguo = (LinearLayout) woquguoView.findViewById(R.id.ll_woquguo);
        ll_woquguo.setOnClickListener(onClickListener);

        tv_woquguo = (TextView) ll_woquguo.findViewById(R.id.tv_woquguo);
        iv_heart2 = (ImageView) ll_woquguo.findViewById(R.id.iv_heart2);

        // The visited button is painted from the value cached in getData; checkAndSubmitWOQUGUO
        // repaints it after a successful submit.
        if(isWOQUGUO){
            tv_woquguo.setTextColor(getResources().getColor(R.color.color_favorite_text));
            iv_heart2.setImageDrawable(drawable_bt_fav_checked);
        }else{
            tv_woquguo.setTextColor(getResources().getColor(android.R.color.white));
            iv_heart2.setImageDrawable(drawable_bt_fav_unchecked);
        }
        // In app mode 1 the whole overlay is hidden, removing both buttons and the picture tap.
        if (nowAppMode == 1) {
            ll_LeftBottom.setVisibility(View.GONE);
        }

        isObjectLoaded = true;

        // Called directly so the share item is added if the menu already exists; with a null menu
        // it adds nothing and the framework's own call adds it later.
        onPrepareOptionsMenu(menu);

        detailAdapter.notifyDataSetChanged();

    }

    /**
     * Asks DataLoad whether the item can be loaded from local data; if so initITourData runs at
     * once. Otherwise the progress HUD is shown and, with a network, DataDownloader fetches the
     * item, whose DataDownAction broadcast calls initITourData; with no network the status-200
     * dialog closes the page.
     */
    public void getRawData() {

        if(now_id == -1){
            return;
        }

        boolean isLoadSuccess = DataLoad.startDataLoad(now_id,now_type,0);

        Log.e("newTest1","getRawData "+isLoadSuccess);
        if(isLoadSuccess){
            initITourData();
        }else{
            progressHUD.show();
            if (MyApp.checkNetworkStatus() != 0) {
                DataDownloader.getInstance().downloadIndex(now_id, now_type);
            } else {
                openCannotGetDataDialog(200);
            }
        }
    }

    /**
     * Shows a non-cancelable dialog whose every button closes the page: status 200 comes from a
     * failed start in getRawData and offers ignore or network settings, status 100 comes from a
     * missing iTourData and offers only return; no other status is passed here.
     */
    private void openCannotGetDataDialog(final int status) {
        Log.e("zhouxi", "openCannotGetDataDialog:" + status);
        String message = "";
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == DialogInterface.BUTTON_POSITIVE){
                    dialog.dismiss();
                    finish();
                }else if(which ==DialogInterface.BUTTON_NEGATIVE ){
                    dialog.dismiss();
                    // 打开网络设置activity
                    MainActivity.gotoNetworkSetActivity(DetailActivity.this);
                    finish();
                }
            }
        };

        // For status 200 the text depends on whether a network is connected, separating a server
        // failure from an offline device.
        if (status == 200) {
            if (MyApp.getInstance().isNetworkConnected()) {
                message = getString(R.string.server_connect_error);
            } else {
                message = getString(R.string.download_network_error);
            }

        } else if (status == 100) {
            message = getString(R.string.no_any_data);
        }

        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.total_material_design_alert_dialog).setMessage(message).create();
        // Neither back nor an outside tap can dismiss it, so the user must pick a button, and each
        // button finishes the activity.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        if(status == 200){
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.neglect), onClickListener);
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.setting), onClickListener);
        }else if(status == 100){
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.btn_return), onClickListener);
        }

        if (this != null)
            alertDialog.show();
    }

    /**
     * Resolves iTourData from the shared cache, finishes loading a partly loaded spot, loads the
     * header image and rebinds the list. It is called from getRawData and again by
     * dataLoadBroadcastReceiver, so it must tolerate repeated calls for the same item.
     */
    private void initITourData(){

        // The lookup in allSpotCacheList happens only when DataLoad succeeds; otherwise any
        // SpotPlace passed in the extras stays as iTourData.
        if(DataLoad.startDataLoad(now_id,now_type,0)){
            iTourData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,now_id,now_type);
        }

        // With no object there is nothing to show, so the HUD is removed and the status-100 dialog
        // closes the page.
        if (iTourData == null) {
            progressHUD.dismiss();
            openCannotGetDataDialog(100);

            Log.e("newTest1", "initITourData is null");
        } else {

            if (iTourData instanceof SpotPlace) {
                SpotPlace obj = (SpotPlace) iTourData;
                Log.e("newTest1", "obj.isDelayedLoad:" + obj.isDelayedLoad);
                // A spot loaded with only part of its data is completed in two ways: if its data
                // is not yet complete, a full-zip download starts (when online) and the method
                // returns, later re-entering through the data_type_all_zip broadcast; if complete,
                // it is reloaded from disk.
                if (obj.isDelayedLoad) {
                    Log.e("newTest1", "景点没有加载完整");

                    if (!obj.isDataComplete()) {
                        //判断网络情况
                        if (MyApp.checkNetworkStatus() != 0) {
                            new Thread(new DataDownloadRunnable(iTourData.getId(), TYPE_SPOT, DataDownTool.data_type_all_zip)).start();
                        }
                        return;
                    }

                    // The fully loaded spot replaces the cache entry and iTourData; if the reload
                    // returns null the partial object is kept.
                    obj = DataLoad.loadSpotPlace(obj.getId());

                    if (obj != null) {
                        TourDataTool.addTourData(TourDataTool.allSpotCacheList, obj);
                        iTourData = obj;
                    }

                }
            }

            String icon = iTourData.getThumbName();

            if (icon != null && !icon.isEmpty()) {
                // The thumbnail is looked up under DefinitionAdv's thumb directory and decoded on
                // the main thread when it exists as a file.
                File file = new File(DefinitionAdv.getThumbPath() + File.separator + icon);
                if (file.exists() && file.isFile() ) {
                    topBitmap = BitmapFactory.decodeFile(file.toString());
                    iv_topimg.setImageBitmap(topBitmap);

                }else{
                    // 下载
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            ImageDownloaderClass imageDownloaderClass = new ImageDownloaderClass();
                            final ImageDownloadStatus imageDownloadStatus = imageDownloaderClass.DownloadMidPicture(icon);
                            if (imageDownloadStatus.getStatus() == ImageDownloadStatus.STATUS_OK) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        File file = imageDownloadStatus.getFile();

                                        if (file.exists() && file.isFile()) {
                                            topBitmap = BitmapFactory.decodeFile(file.toString());
                                            iv_topimg.setImageBitmap(topBitmap);
                                        }
                                    }
                                });
                            }else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv_topimg.setImageResource(R.drawable.pic_default_2);
                                    }
                                });
                            }

                        }
                    };
                    new Thread(runnable).start();
                }
            }

            // Once data exists the navigation target is set, the share item appears, the single
            // row is rebound and page 1 of the comments is requested.
            if(iTourData!=null && detailAdapter!=null){
                thirdpartyNavigationUtil.initThirdpartyNavi(iTourData.getTourLat(),iTourData.getTourLng(),iTourData.getTourName());

                if(shareMenuItem!=null){
                    shareMenuItem.setVisible(true);
                }
                detailAdapter.notifyDataSetChanged();
                //获取评论列表
                getCommnentList(now_id,now_type,1);
            }else if(iTourData == null){
                openCannotGetDataDialog(100);
            }
        }
    }

    /**
     * Lets createNoAudioDialog replace an earlier info dialog instead of stacking a second one.
     */
    private void dismissInfoDialog() {
        if(mInfoDialog!=null){
            mInfoDialog.dismiss();
        }
    }

    /**
     * Shown when TtsServcie.ThreeNetWorkCondition reports true for the item; its only button
     * closes the dialog and nothing else.
     */
    public void createNoAudioDialog() {
        dismissInfoDialog();
        mInfoDialog = new AlertDialog.Builder(this, R.style.dialog_material_design)
                .setIcon(R.drawable.icon)
                .setTitle(getString(R.string.txt_modify_title))
                .setMessage(getString(R.string.txt_ttsonline_error))
                .setPositiveButton(getString(R.string.btn_return),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                            }
                        }).create();
        // Skips showing the dialog while the activity is finishing, when its window is going away.
        if (!isFinishing())
            mInfoDialog.show();
    }

    /**
     * One step of the audio progress loop: it acts only when RingPlayer is playing this item's
     * audio path and its state is 1, scales playProgress to the bar (0.37 gives 37), stores that
     * as the resume point and reschedules itself after 100 ms; the loop ends when the state
     * changes or mUpdateSeekBar sees playStatus false.
     */
    protected void updateSeekBar() {
        if (pb_tts != null && RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(iTourData.getAudioPath())) {

            if (RingPlayer.getShareRingPlayer().state() == 1) {
                pb_tts.setProgress((int) (SEEK_BAR_MAX * RingPlayer.getShareRingPlayer().playProgress()));

                currentPlayProgress = pb_tts.getProgress();

                setAudioTime(RingPlayer.getShareRingPlayer().getPlayProgress());

                mHandler.postDelayed(mUpdateSeekBar, 100);
            }
        }
    }

    /**
     * play_audiotime exists only after the view holder is built, so calls that arrive earlier are
     * ignored.
     */
    private void setAudioTime(String strDuration) {
        if (play_audiotime != null)
            play_audiotime.setText(strDuration);
    }


    /**
     * Looks up the key "type,id" in the user's collect list (type 2, id 15 gives "2,15"), paints
     * the heart and label to match and returns whether the item is collected; without the header
     * views it returns false and paints nothing.
     */
    private boolean checkIsFavorite() {
        boolean isFavorite = false;

        if (iv_heart == null || tv_to_text ==null)
            return false;

        Map<String, CollectReturnObject> favoriteList = MyApp.getInstance().getCollectList();

        String objKey = now_type + "," + now_id;

        if (objKey != null) {

            if (favoriteList != null && favoriteList.size() > 0) {
                CollectReturnObject collectReturnObject = favoriteList.get(objKey);
                if (collectReturnObject != null) {
                    isFavorite = true;
                }
            }

            if (isFavorite) {

                iv_heart.setImageDrawable(drawable_bt_fav_checked);
                tv_to_text.setTextColor(getResources().getColor(R.color.color_favorite_text));

            } else {


                iv_heart.setImageDrawable(drawable_bt_fav_unchecked);
                tv_to_text.setTextColor(getResources().getColor(android.R.color.white));

            }

        }
        return isFavorite;
    }

    private Drawable drawable_bt_fav_checked;
    private Drawable drawable_bt_fav_unchecked;

    /**
     * Toggles the favorite: a logged-in user sends ADD or REMOVE depending on the current state,
     * and a logged-out user is sent to login with the pending flag set so onActivityResult repeats
     * this call.
     */
    private void woxiangqu() {
        if (isLogin) {
            boolean isFavorite = checkIsFavorite();
            //执行增加或删除操作的异步类
            int type = now_type;
            int id = now_id;
            int isAdd ;
            if(isFavorite){
                isAdd = AddToFavoriteOrRemoveAsyncTask.REMOVE;
            }else{
                isAdd = AddToFavoriteOrRemoveAsyncTask.ADD;
            }
            UserObject userObject = MyApp.getInstance().getUserObject();
            // type and id are copied into locals so the callback uses the values from the time of
            // the tap.
            AddToFavoriteOrRemoveAsyncTask addToFavoriteOrRemoveAsyncTask = new AddToFavoriteOrRemoveAsyncTask(isAdd, id, type, userObject.getU_type(), userObject.getUser_phone(), userObject.getPw(), new ServerConnectionReturn() {
                @Override
                public void ServerConnectionReturn(IOStatusObject ioStatusObject) {

                    // The reply is read in two forms: an object with an int "status" of 180
                    // removes the item locally, while a reply without a usable status makes getInt
                    // throw and is decoded as a collect record that is added locally.
                    if (ioStatusObject.getStatus() == IOStatusObject.STATUS_OK) {
                        String raw = ioStatusObject.getRaw();

                        try {
                            JSONObject jsonObject = new JSONObject(raw);
                            int status = jsonObject.getInt("status");

                            if (status == 180) {
                                MyApp.getInstance().removeCollectFromCollectList(type, id);

                                Intent intent = new Intent();
                                // The result carries type and id so the opener can drop this item;
                                // the add branch sets RESULT_CANCELED instead.
                                intent.putExtra("type", now_type);
                                intent.putExtra("id", now_id);
                                setResult(RESULT_OK, intent);

                            }
                        } catch (JSONException e) {

                            try {
                                JSONObject jsonObject = new JSONObject(raw);
                                CollectReturnObject collectReturnObject = DecodeJSONObject.getCollectReturnObject(jsonObject);
                                if (collectReturnObject != null) {
                                    MyApp.getInstance().addCollectToCollectList(collectReturnObject);
                                    setResult(RESULT_CANCELED);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        // Repaints the heart from the updated local list, whichever branch ran.
                        checkIsFavorite();
                    }
                }
            }, img_progressBar);
            // Shows the progress HUD because a non-null progress bar is passed to the task.
            addToFavoriteOrRemoveAsyncTask.execute();
        } else {
            isNeedAddWOXIANGQUAfterLogin = true;
            gotoLoginActivity();
        }
    }

    private void gotoLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, GO_TO_LOGIN_ACTIVITY);
    }

    /**
     * Opens the comment page for this item; a RESULT_OK return makes onActivityResult reload the
     * first page of comments.
     */
    private void openCommentActivity() {
        Intent intent = new Intent(this, CommentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", now_type);
        bundle.putInt("id",now_id);
        bundle.putString("name", now_name);
        intent.putExtras(bundle);

        startActivityForResult(intent,GO_TO_COMMENT_ACTIVITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GO_TO_LOGIN_ACTIVITY) {
            isLogin = MyApp.getInstance().isLogin();
            Log.e("zhouxi", "从登陆界面回来");
            // Runs only when login succeeded and a favorite tap was pending; the flag is cleared
            // first so the toggle runs once, and the heart is painted as checked before the server
            // answers.
            if (isLogin && isNeedAddWOXIANGQUAfterLogin) {
                Log.e("zhouxi4", "准备开始更新我想去");
                isNeedAddWOXIANGQUAfterLogin = false;
                iv_heart.setImageDrawable(drawable_bt_fav_checked);
                tv_to_text.setTextColor(getResources().getColor(R.color.color_favorite_text));

                UserObject userObject = MyApp.getInstance().getUserObject();
                int u_type = userObject.getU_type();
                String name = userObject.getUser_phone();
                String pw = userObject.getPw();
                // Fetches the user's collect list, then calls woxiangqu whatever the status, so
                // the toggle runs even when the fetch failed and decides add or remove from the
                // local list as it stands then.
                GetRouteLineCollectAsyncTask getUserCollectListAsyncTask = new GetRouteLineCollectAsyncTask(u_type, name, pw, new GetRouteLineCollectAsyncTask.OnRouteLineCollectAsyncTaskFinish() {
                    @Override
                    public void onRouteLineCollectAsyncTaskFinish(int status, Object o) {
                        if (status == IOStatusObject.STATUS_OK) {
                            if (o != null) {
                                Log.e("zhouxi4", "获取到了");
                                List<Object> objectList = (List) o;
                                if (objectList.size() > 0) {
                                    Log.e("zhouxi4", "有数据");
                                } else {
                                    Log.e("zhouxi4", "列表空");
                                }
                            } else {
                                Log.e("test", "列表为空");
                            }
                        } else {
                            Log.e("test", "网有问题");
                        }

                        woxiangqu();
                    }
                }, null);
                getUserCollectListAsyncTask.setSelector(Integer.MAX_VALUE);
                getUserCollectListAsyncTask.execute();

            }
        }else if(requestCode==GO_TO_COMMENT_ACTIVITY){
            Log.e("zhouxi","从评论界面回来");

            // Only a RESULT_OK return reloads comments; other results leave the list as it is.
            if(resultCode==RESULT_OK){

                Log.e("zhouxi","有新的评论加入");

                getCommnentList(now_id,now_type,1);
            }
        }
    }


    /**
     * Loads one page of comments and shows at most the three with the highest comment_id. Parse
     * failure leaves the list empty, which hides the comment block.
     */
    private void getCommnentList(int id,int type,int page){
        GetCommentAsyncTask getCommentAsyncTask = new GetCommentAsyncTask(id, type, page, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                if (ioStatusObject.getStatus() == IOStatusObject.STATUS_OK) {
                    String raw = ioStatusObject.getRaw();
                    Log.e("zhouxi", raw);
                    List<CommentObject> commentObjects = new ArrayList<CommentObject>();
                    try {
                        JSONArray jsonArray = new JSONArray(raw);
                        List<CommentObject> decoded =  DecodeJSONObject.decodeCommentObject(jsonArray);
                        commentObjects.addAll(decoded);
                        decoded.clear();
                    } catch (JSONException e1) {
                        Log.e("zhouxi","空");
                    }
                    // Sorting by comment_id ascending and then reversing puts the highest id
                    // first, e.g. ids 5, 9, 7 become 9, 7, 5.
                    Collections.sort(commentObjects, new Comparator<CommentObject>() {
                        @Override
                        public int compare(CommentObject lhs, CommentObject rhs) {
                            return Integer.valueOf(lhs.getComment_id()).compareTo(Integer.valueOf(rhs.getComment_id()));
                        }
                    });

                    Collections.reverse(commentObjects);

                    if(commentObjects.size()>0) {
                        Log.e("zhouxi", "新的消息大于0");
                        comments.clear();
                        // With more than three comments only the first three are kept and the
                        // "more" link appears; otherwise the link is hidden.
                        if(commentObjects.size()>3){
                            commentObjects = commentObjects.subList(0,3);
                            tv_comment_more.setVisibility(View.VISIBLE);
                            view_comment_more.setVisibility(View.VISIBLE);
                        }else{
                            tv_comment_more.setVisibility(View.GONE);
                            ll_no_comment_login.setVisibility(View.VISIBLE);
                        }
                        comments.addAll(commentObjects);
                        detailCommentAdapter.notifyDataSetChanged();
                        // The adapter is attached to rv_comments on the first non-empty result;
                        // later results only notify it.
                        if (rv_comments.getAdapter() == null) {
                            rv_comments.setAdapter(detailCommentAdapter);
                        }

                        ll_comments.setVisibility(View.VISIBLE);
                        // Showing comments always hides the login placeholder, even after the
                        // branch above made it visible.
                        ll_no_comment_login.setVisibility(View.GONE);
                    } else {
                        Log.e("zhouxi","新的消息等于0");
                        ll_comments.setVisibility(View.GONE);
                        view_comment_more.setVisibility(View.GONE);
                    }
                }
            }
        });
        getCommentAsyncTask.execute();

    }

    /**
     * Opens the full introduction for a city or country; a null or blank text opens nothing, and
     * the reference list is attached only when it has entries.
     */
    private void gotoCityBriefActivity(String brief){
        if(brief!=null && brief.trim().length()>0){
            List<RefObject> list = null;
            if(iTourData instanceof CityObject){
                CityObject cityObject = (CityObject) iTourData;
                list = cityObject.refList;
            }else if(iTourData instanceof CountryObject){
                CountryObject countryObject = (CountryObject) iTourData;
                list = countryObject.refList;
            }

            Intent intent = new Intent(this,CityBriefActivity.class);
            intent.putExtra("data", brief);
            intent.putExtra("type", now_type);

            if(list!=null && list.size()>0){
                Bundle bundle = new Bundle();
                bundle.putSerializable("ref", (Serializable) list);
                intent.putExtras(bundle);
            }

            startActivity(intent);
        }
    }

    /**
     * Passes only id and type; CityInfoActivity loads its own data from them.
     */
    private void gotoCityInfoActivity(){
        Intent intent = new Intent(this,CityInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", now_id);
        bundle.putInt("type", now_type);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Shows a short toast; the id argument is not used.
     */
    private void gotoFoodActivity(int id){
        Toast.makeText(this,"Come Soon",Toast.LENGTH_SHORT).show();
    }

    /**
     * Only scenes and cities are checked; the server reply is a JSON array decoded into a package
     * object, and a parse failure only logs.
     */
    private void checkHaveDownloadPackage(){
        if(now_type==TYPE_SCENE || now_type==TYPE_CITY){
            Log.e("zhouxi","checkHaveDownloadPackage");
            CheckHaveDownloadPackageAsyncTask checkHaveDownloadPackageAsyncTask = new CheckHaveDownloadPackageAsyncTask(now_type, now_id, new ServerConnectionReturn() {
                @Override
                public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                    if(ioStatusObject.getStatus()==IOStatusObject.STATUS_OK){
                        String raw = ioStatusObject.getRaw();
                        try {
                            JSONArray jsonArray = new JSONArray(raw);
                            DownloadDataPackageObject downloadDataPackageObject =  DecodeJSONObject.getDownloadDataPackageObject(jsonArray);
                            if(downloadDataPackageObject!=null){
                                checkAndShowDataDownloadButton(downloadDataPackageObject);
                            }
                        } catch (JSONException e) {
                            Log.e("zhouxi","没有下载的东西");
                        }
                    }
                }
            });

            checkHaveDownloadPackageAsyncTask.execute();
        }
    }

    /**
     * Labels and shows the download bar. The label joins the download and offline-data strings
     * with the combined size, e.g. audio 3 MB plus data 5 MB gives one "(8 MB)" text from
     * StringProcesser.processByte. It shows the bar only when there is something to fetch and the
     * local status is paused, waiting or -1.
     */
    private void checkAndShowDataDownloadButton(DownloadDataPackageObject downloadDataPackageObject){

        if(downloadDataPackageObject!=null){
            long audiosize = downloadDataPackageObject.getAudiosize();
            long datasize = downloadDataPackageObject.getDatasize();

            String allDataString = "("+ StringProcesser.processByte(audiosize+datasize)+")";

            String all = String.format("%s%s%s",getString(R.string.download),getString(R.string.offline_data),allDataString);

            int isDownload = DownloadService.isThisItemDownload(now_id, now_type);

            if(audiosize>0 || datasize >0){

                if(isDownload == DownloadService.DATABASE_STATUS_PAUSE || isDownload == DownloadService.DATABASE_STATUS_WAITING || isDownload == -1){

                    tv_download_text.setText(all);

                    // The bar is made visible here only after the first bind; before that
                    // onBindViewHolder shows it because downloadDataPackageObject is no longer
                    // null.
                    if (detailAdapter.isLoaded)
                        rl_download.setVisibility(View.VISIBLE);
                    rl_download.setOnClickListener(onClickListener);


                    // A paused or waiting download switches the bar to open the download manager,
                    // with a matching label, instead of starting a new download.
                    if(isDownload == DownloadService.DATABASE_STATUS_PAUSE){
                        rl_download.setOnClickListener(gotoDownload);
                        tv_download_text.setText(getString(R.string.pause));
                    }else if(isDownload == DownloadService.DATABASE_STATUS_WAITING){
                        rl_download.setOnClickListener(gotoDownload);
                        tv_download_text.setText(getString(R.string.wait));
                    }
                }

            }

            // Stored even when the bar was not shown here, and onBindViewHolder shows the bar
            // whenever this field is non-null.
            this.downloadDataPackageObject = downloadDataPackageObject;
        }
    }

    /**
     * On a mobile network the user confirms first; the positive button is labeled cancel and the
     * negative is labeled download, so only BUTTON_NEGATIVE starts the download, and both buttons
     * close the dialog.
     */
    private void prepareDownload(){
        if(MyApp.getInstance().isMobileNetwork()){
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case AlertDialog.BUTTON_NEGATIVE:
                            startDownloadService(downloadDataPackageObject);
                            break;
                    }
                    dialog.dismiss();
                }
            };

            AlertDialog alertDialog = new AlertDialog.Builder(this,R.style.total_material_design_alert_dialog)
                    .setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.mobile_network_warning))
                    .setPositiveButton(getString(R.string.cancel),onClickListener)
                    .setNegativeButton(getString(R.string.download), onClickListener)
                    .create();
            alertDialog.show();

        }else{
            startDownloadService(downloadDataPackageObject);
        }
    }

    /**
     * A package with sub-packages goes to SelectSubDownloadActivity so the user can choose parts;
     * a package without them is queued directly.
     */
    private void startDownloadService(DownloadDataPackageObject object){

        List<DownloadDataPackageObject> downloadDataPackageObjects = object.getSub();

        if(downloadDataPackageObjects!=null && downloadDataPackageObjects.size()>0){
            Intent intent = new Intent(this,SelectSubDownloadActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("object",object);
            intent.putExtras(bundle);
            startActivityForResult(intent,DetailActivity.GOTOSELECTDOWNLOADACTIVITY);
            return;
        }
        registerDownloadServiceStart(object);
    }


    private BroadcastReceiver downloadServiceStartBroadcastReceiver;

    /**
     * Starts DownloadService, then waits for its START_SERVICE_BROADCAST_ACTION before sending the
     * add-download broadcast, so the request goes out only after the service reports it has
     * started.
     */
    private void registerDownloadServiceStart(DownloadDataPackageObject downloadDataPackageObject){
        DownloadService.startDownloadService(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("START_SERVICE_BROADCAST_ACTION");
        // A second tap replaces the request that still waits.
        if (downloadServiceStartBroadcastReceiver != null) unregisterReceiver(downloadServiceStartBroadcastReceiver);
        downloadServiceStartBroadcastReceiver  = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // One-shot receiver: it unregisters itself and nulls the field so onDestroy and
                // the next tap do not unregister it again, which would throw.
                unregisterReceiver(downloadServiceStartBroadcastReceiver);
                downloadServiceStartBroadcastReceiver = null;

                DownloadService.sendAddDownloadBoradcast(context,downloadDataPackageObject);

                tv_download_text.setText(getString(R.string.waiting_download));
                rl_download.setOnClickListener(gotoDownload);
                // After queuing, the bar opens the download manager and the one-time hint may
                // appear.
                checkAndShowHint();
            }
        };

        registerReceiver(downloadServiceStartBroadcastReceiver,intentFilter);
    }

    private BroadcastReceiver broadcastReceiver;

    /**
     * The receiver object is built once and registered on each onResume; it ignores broadcasts for
     * other items and turns progress, success and pause into the bar's text.
     */
    private void registerDownloadProgressBoradCastReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DOWNLOAD_ACTION_PROGRESS");
        intentFilter.addAction("DOWNLOAD_ACTION_SUCCESS");
        intentFilter.addAction("DOWNLOAD_ACTION_PAUSE");

        if(broadcastReceiver==null){
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if(action.equals("DOWNLOAD_ACTION_PROGRESS")){
                        //进度情况
                        int id = intent.getIntExtra("id", -1);
                        int type = intent.getIntExtra("type", -1);
                        int downloadType = intent.getIntExtra("downloadType", -1);
                        long allLength = intent.getLongExtra("allLength", 0);
                        long nowLength = intent.getLongExtra("nowLength", 0);

                        if(id == now_id && type == now_type){

                            rl_download.setOnClickListener(gotoDownload);

                            String text = "";
                            // Percent is now over total times 100, e.g. 3,000,000 of 12,000,000
                            // bytes gives 25.
                            int percent = (int) (((float)nowLength/allLength)*100);

                            // The label names which part is downloading; a download type other
                            // than data or audio leaves the label empty.
                            if(downloadType == DownloadService.DOWNLOAD_TYPE_DATA){
                                text = getString(R.string.downloading)+"-"+getString(R.string.offline_data)+"("+percent+"%)";
                            }else if(downloadType == DownloadService.DOWNLOAD_TYPE_AUDIO){
                                text = getString(R.string.downloading)+"-"+getString(R.string.audio_data)+"("+percent+"%)";
                            }

                            tv_download_text.setText(text);
                        }
                    }else if(action.equals("DOWNLOAD_ACTION_SUCCESS")){
                        // 下载成功情况
                        int id = intent.getIntExtra("id", -1);
                        int type = intent.getIntExtra("type", -1);
                        int downloadType = intent.getIntExtra("downloadType", -1);

                        if(id == now_id && type == now_type){

                            if(downloadType == DownloadService.DOWNLOAD_TYPE_DATA){
                                isDataDownloadSuccess = true;
                            }

                            if(downloadType == DownloadService.DOWNLOAD_TYPE_AUDIO){
                                isAudioDownloadSuccess = true;
                            }

                            boolean isAudioDone = false;
                            boolean isDataDone = false;

                            // A part whose size is 0 counts as done, e.g. with audio size 0 and
                            // data size above 0 the finished label appears when the data success
                            // broadcast arrives.
                            if(downloadDataPackageObject.getAudiosize() >0){
                                if(isAudioDownloadSuccess){
                                    isAudioDone = true;
                                }
                            }else{
                                isAudioDone = true;
                            }

                            if(downloadDataPackageObject.getDatasize()>0){
                                if(isDataDownloadSuccess){
                                    isDataDone = true;
                                }
                            }else{
                                isDataDone = true;
                            }

                            if(isAudioDone && isDataDone){
                                tv_download_text.setText(getString(R.string.finish_download));
                            }

                        }
                    }else if(action.equals("DOWNLOAD_ACTION_PAUSE")){
                        Log.e("zhouxi","DOWNLOAD_ACTION_PAUSE->>>>>");
                        int id = intent.getIntExtra("id", -1);
                        int type = intent.getIntExtra("type", -1);
                        if(id == now_id && type == now_type){
                            tv_download_text.setText(getString(R.string.pause));
                        }
                    }
                }
            };
        }

        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Called only from onDestroy, so the progress receiver stays registered while the page is
     * paused.
     */
    private void unRigisterBoradCastReceiver(){
        if(broadcastReceiver!=null){
            unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Progress updates keep flowing while paused, because this receiver is removed only in
        // onDestroy.
        registerDownloadProgressBoradCastReceiver();
        checkDownloadStatus();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DataDownAction");

        // The data-load and network receivers are paired with unregister calls in onPause, so they
        // are active only while the page is in the foreground.
        registerReceiver(dataLoadBroadcastReceiver, intentFilter);



        IntentFilter networkChangeIntentFilter = new IntentFilter();
        networkChangeIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkBroadcastReceiver, networkChangeIntentFilter);

    }

    private void checkDownloadStatus(){
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must mirror the registrations in onResume; unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(dataLoadBroadcastReceiver);
        unregisterReceiver(networkBroadcastReceiver);
    }

    private void gotoDownloadActivity() {
        Intent intent = new Intent(this, DownloadActivity.class);
        startActivity(intent);
    }


    /**
     * A marker file in the cache directory makes the download hint appear only once: the first
     * call shows it and creates the file, later calls find it; clearing the app cache brings the
     * hint back.
     */
    private void checkAndShowHint(){
        File file = new File(MyApp.getInstance().getCacheDir().toString()+"/needShowGotoDownload");
        if(!file.exists()){
            ll_to_download_view.setVisibility(View.VISIBLE);
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * A place already marked visited only shows a toast; otherwise the mark is submitted and
     * applied locally only when the reply's status is 210, and a reply that does not parse leaves
     * status at 0 and changes nothing.
     */
    private void checkAndSubmitWOQUGUO() {
        // 提交我去过
        if(isWOQUGUO){
            Toast.makeText(this, getString(R.string.woxiangqu_toast_second), Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(this, getString(R.string.woxiangqu_toast_first), Toast.LENGTH_SHORT).show();
            SubmitWOQUGUOAsyncTask submitWOQUGUOAsyncTask = new SubmitWOQUGUOAsyncTask(now_id, now_type, new ServerConnectionReturn() {
                @Override
                public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                    if(ioStatusObject.getStatus()==IOStatusObject.STATUS_OK){
                        String raw = ioStatusObject.getRaw();
                        int status = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(raw);
                            status = jsonObject.getInt("status");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(status == 210){
                            isWOQUGUO = true;
                            MyApp.getInstance().addWOQUGUO(now_type, now_id);
                            tv_woquguo.setTextColor(getResources().getColor(R.color.color_favorite_text));
                            iv_heart2.setImageDrawable(drawable_bt_fav_checked);
                        }
                    }
                }
            });
            submitWOQUGUOAsyncTask.execute();
        }
    }


    /**
     * Second half of getRawData and of the partial spot download: it needs all three extras,
     * ignores other items, and reloads this item when the data type is 0 or the full zip.
     */
    private BroadcastReceiver dataLoadBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int dataDownActionId = intent.getIntExtra("DataDownActionId", -1);
            int dataDownActionType = intent.getIntExtra("DataDownActionType", -1);
            int dataDownActionDataType = intent.getIntExtra("DataDownActionDataType", -1);

            if (dataDownActionId != -1 && dataDownActionType != -1 && dataDownActionDataType != -1
                    ) {
                if( dataDownActionId == now_id && dataDownActionType == now_type){
                    Log.e("newTest1","数据加载广播  id "+dataDownActionId +"  type "+dataDownActionDataType);
                    if(dataDownActionDataType == 0 || dataDownActionDataType == DataDownTool.data_type_all_zip){
                        initITourData();
                    }
                }
            }
        }
    };

    /**
     * Opens another DetailActivity for a child scene, spot or hot spot by writing the same extras
     * getData reads; the thumbnail always goes in as a String, so the new page takes it through
     * getString.
     */
    @SuppressLint("NewApi")
    private void openSubSceneOrSpot(Object item, View view) {
        if (item != null) {
            int id = -1;
            int type = -1;
            String name = null;
            String thumb_id = null;
            if (item instanceof SceneObject) {
                SceneObject sceneObject = (SceneObject) item;
                id = sceneObject.getScene_id();
                type = TYPE_SCENE;
                name = sceneObject.getScene_name();
                thumb_id = sceneObject.getThumbName();
            } else if (item instanceof SpotPlace) {
                SpotPlace spotPlace = (SpotPlace) item;
                id = spotPlace.getId();
                type = TYPE_SPOT;
                name = spotPlace.getName();
                thumb_id = spotPlace.getThumbName();
            } else if (item instanceof HotSpot) {
                HotSpot hotSpot = (HotSpot) item;
                id = hotSpot.complex_id;
                // A hot spot carries its own object type, so the child page may be any of the four
                // types.
                type = hotSpot.object_type_id;
                name = hotSpot.name;
                thumb_id = hotSpot.thumb_image_file_md5;
                // Falls back to the numeric thumbnail id as text when the md5 is null or empty.
                if(thumb_id==null || thumb_id.isEmpty()){
                    thumb_id= ""+hotSpot.thumb_image_file_id;
                }
            }

            Log.e("zhouxi4", "intent:" + id + "," + type + "," + name + "," + thumb_id);

            Intent intent = new Intent(this, DetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("id", id);
            bundle.putInt("type", type);
            bundle.putString("name", name);
            bundle.putString("thumb_id", thumb_id);

            // Only a SpotPlace is handed over as the preloaded object; other items are loaded by
            // the child page itself.
            if(item instanceof SpotPlace){
                bundle.putSerializable("object",(SpotPlace)item);
            }

            intent.putExtras(bundle);
            startActivity(intent);
        }
    }


    /**
     * Uses the object's own id and tour type rather than now_id and now_type.
     */
    private void gotoCityPicturesActivity(ITourData tourData) {
        Intent intent = new Intent(this, CityPicturesActivity.class);
        intent.putExtra("id",tourData.getId());
        intent.putExtra("type",tourData.getTourType());
        startActivity(intent);


    }

    public void gotoMoreSceneOrSpotActivity() {
        Intent intent = new Intent(this, MoreSceneOrSpotActivity.class);
        intent.putExtra("id", now_id);
        intent.putExtra("type", now_type);
        startActivity(intent);
    }

    /**
     * One listener shared by the header, the view holder and the download bar, dispatching on view
     * id; most cases check now_type and iTourData before acting.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_woxiangqu:
                    woxiangqu();
                    break;
                case R.id.ll_woquguo:
                    checkAndSubmitWOQUGUO();
                    break;
                case R.id.ll_city_info:
                    Log.e("zhouxi", "ll_city_info");
                    // City info opens only for a city or country that has guides; otherwise a
                    // toast says there is no guide info.
                    if ((now_type == TYPE_CITY || now_type == TYPE_COUNTRY) && iTourData != null) {

                        if(iTourData.getGuideNum()>0){
                            gotoCityInfoActivity();
                        }else{
                            Toast.makeText(DetailActivity.this,getString(R.string.spot_no_guide_info),Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;

                case R.id.ll_city_food:
                    Log.e("zhouxi", "ll_city_food");
                    if (now_type == TYPE_CITY || now_type == TYPE_COUNTRY) {
                        gotoFoodActivity(now_id);
                    }

                    break;

                case R.id.ll_city_pic:

                    if (iTourData != null){
                        gotoCityPicturesActivity(iTourData);
                    }

                    break;

                case R.id.ll_city_abstract:
                    Log.e("zhouxi", "ll_city_abstract");
                    if ((now_type == TYPE_CITY || now_type == TYPE_COUNTRY) && iTourData != null) {

                        String data;

                        // Relies on iTourData being a CityObject when now_type is TYPE_CITY and a
                        // CountryObject for TYPE_COUNTRY.
                        if(now_type == TYPE_CITY){
                            CityObject cityObject = (CityObject) iTourData;
                            data = cityObject.getCity_sketch();
                        } else{
                            CountryObject countryObject = (CountryObject) iTourData;
                            data = countryObject.province_desc;
                        }

                        gotoCityBriefActivity(data);
                    }

                    break;

                case R.id.iv_topimg:
                    if (now_type == TYPE_SPOT && iTourData != null) {
                        SpotPlace spotPlace = (SpotPlace) iTourData;
                        shareSpotPic(spotPlace);
                    }
                    break;
                case R.id.ll_spot_info: {
                    if (now_type == TYPE_SPOT) {
                        if (iTourData != null) {
                            SpotPlace spotPlace = (SpotPlace) iTourData;
                            shareSpotInfo(spotPlace);
                        }
                    }
                }
                break;
                case R.id.ll_spot_pic: {
                    if (now_type == TYPE_SPOT) {
                        if (iTourData != null) {
                            SpotPlace spotPlace = (SpotPlace) iTourData;
                            shareSpotPic(spotPlace);
                        }
                    }
                }
                break;

                // Starting a download needs a connection; without one only a toast appears.
                case R.id.rl_download:
                    if(MyApp.getInstance().checkNetWorkConnected()){
                        prepareDownload();
                    }else{
                        Toast.makeText(DetailActivity.this,getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }

                    break;

                case R.id.ll_no_comment_login:
                case R.id.view_comment_more:
                case R.id.btn_woyaopinglun:
                    openCommentActivity();

                    break;

                // Records this item as the last selection in TourDataTool's static fields before
                // opening the map page.
                case R.id.floatingActionButton:
                    if (iTourData != null) {
                        TourDataTool.Last_Select_Spot_Id = now_id;
                        TourDataTool.Last_Select_Spot_Type = now_type;
                        Intent intent = new Intent(DetailActivity.this, NewGuidMapActivity_SdkMapNew.class);
                        startActivity(intent);
                    }

                    break;
                case R.id.rl_img:
                    if (now_type == TYPE_SPOT && iTourData != null) {
                        SpotPlace spotPlace = (SpotPlace) iTourData;
                        shareSpotPic(spotPlace);
                    }

                    break;
            }
        }
    };

    /**
     * Builds the share link from id and type and opens the share sheet; it returns true so the
     * click counts as handled even when iTourData is null.
     */
    private MenuItem.OnMenuItemClickListener onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (this != null && iTourData != null ) {

                String shareURL = ConnectServerObject.getShareURL(now_id, now_type);

                    showShare(shareURL);

            }

            return true;
        }
    };

    /**
     * Adapter with exactly one row holding the whole body; each notifyDataSetChanged rebuilds it
     * from iTourData, and a bind with no data leaves only the defaults set.
     */
    public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.DetailViewHolder> {

        /**
         * True after the first bind that had iTourData; checkAndShowDataDownloadButton shows the
         * download bar only once this is set.
         */
        public boolean isLoaded = false;

        @Override
        public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_detail, parent, false);
            return new DetailViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DetailViewHolder holder, int position) {


            // Before data arrives the row shows the name from the extras, a score of 0 and a visit
            // count of 0.
            String name = now_name;
            int score = 0;
            int collect_num = 0;

            if (name != null) {
                holder.tv_name.setText(name);
            }

            holder.rb_score.setProgress(score);
            holder.tv_goe_to.setText(String.format(getString(R.string.been), collect_num));


            holder.ll_no_comment_login.setOnClickListener(onClickListener);


            if (iTourData != null) {

                // The info grid has three columns; the info adapter is given the RecyclerView and
                // is not kept here.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(DetailActivity.this, 3);
                holder.rv_info.setLayoutManager(gridLayoutManager);
                new ITourDataInfoAdapter(iTourData, holder.rv_info, new ITourDataInfoAdapter.OnInfoClick() {
                    @Override
                    public void navi(View v) {
                        thirdpartyNavigationUtil.initThirdpartyNavi(iTourData.getTourLat(),iTourData.getTourLng(),iTourData.getTourName());
                        thirdpartyNavigationUtil.show();
                    }

                    @Override
                    public void info() {
                        gotoCityInfoActivity();
                    }

                    @Override
                    public void image() {
                        gotoCityPicturesActivity(iTourData);
                    }
                });

                try {
                    floatingActionButtonParentView.addView(floatingActionButton);
                } catch (Exception ex) {
                }

                // Shows the download bar if a package was found before the row was bound.
                if (downloadDataPackageObject != null)
                    rl_download.setVisibility(View.VISIBLE);

                collapsing_toolbar.setTitle(iTourData.getTourName());

                holder.tv_name.setText(iTourData.getTourName());

                holder.ll_main.setVisibility(View.VISIBLE);
                // Removes the HUD shown in getRawData once data is bound.
                progressHUD.dismiss();



                List<HotSpot> hotSpots = new ArrayList<HotSpot>();

                // The score is truncated to int and applied only when above 0; the rating bar's
                // maximum is 100.
                int tourScore = (int) iTourData.getTourScore();
                if (tourScore > 0) {
                    holder.rb_score.setProgress(tourScore);
                }

                String nameEn = null;
                List<ITourData> iTourDatas = null;
                String note = null;
                List<RefObject> refs = null;


                // Each type fills the English name, hot spots, child list, introduction and
                // references from its own class; a spot also hides the visit count and shows the
                // experience-share row.
                if (now_type == TYPE_CITY) {
                    CityObject cityObject = (CityObject) iTourData;
                    nameEn = cityObject.getCity_name_en();

                    if(cityObject.hotSpotList!=null) {
                        hotSpots.addAll(cityObject.hotSpotList);
                    }
                    iTourDatas = cityObject.getAllITourData();

                    note = cityObject.getCity_sketch().trim();
                    refs = cityObject.refList;

                } else if (now_type == TYPE_SCENE) {
                    SceneObject sceneObject = (SceneObject) iTourData;
                    nameEn = sceneObject.getScene_name_en();
                    if(sceneObject.hotSpotList!=null) {
                        hotSpots.addAll(sceneObject.hotSpotList);
                    }
                    iTourDatas = sceneObject.getAllITourData();

                    note = sceneObject.getTtsBrief().trim();
                    refs = sceneObject.refList;
                } else if (now_type == TYPE_SPOT) {
                    SpotPlace spotPlace = (SpotPlace) iTourData;
                    nameEn = spotPlace.getName_en();
                    tourScore = (int) spotPlace.getTourScore();
                    holder.rb_score.setProgress(tourScore);
                    holder.tv_goe_to.setVisibility(View.INVISIBLE);

                    note = spotPlace.getTtsBrief().trim();
                    refs = spotPlace.refList;

                    holder.ll_experience_share.setVisibility(View.VISIBLE);
                } else if (now_type == TYPE_COUNTRY) {
                    CountryObject countryObject = (CountryObject) iTourData;

                    nameEn = countryObject.getCountry_name_en();
                    holder.rb_score.setProgress(countryObject.getScore_value());

                    if(countryObject.hotSpotList!=null) {
                        hotSpots.addAll(countryObject.hotSpotList);
                    }

                    iTourDatas = countryObject.getAllITourData();

                    note = countryObject.province_desc.trim();
                    refs = countryObject.refList;
                }

                holder.tv_introduction.setText(note);

                // With isTextViewShrink false the first bind collapses the text to six lines; the
                // button below calls the same method to flip it.
                shrinkOrExpandTextView(holder.tv_introduction, holder.btn_textview_ctrl);

                holder.btn_textview_ctrl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shrinkOrExpandTextView(holder.tv_introduction, holder.btn_textview_ctrl);
                    }
                });

                // An empty reference list gets one blank RefObject so the section has a row; with
                // exactly one entry the heading is hidden.
                if (refs != null && refs.size() == 0) {
                    RefObject refObject = new RefObject();
                    refs.add(refObject);
                }

                holder.ll_ref.setVisibility(View.VISIBLE);


                if (refs.size() == 1) {
                    holder.tv_ref.setVisibility(View.GONE);
                }
                setRefs(holder.rv_ref, refs);

                // Appends the English name after a dash, e.g. a name and "Beijing" give
                // "name-Beijing".
                if (nameEn != null && (!nameEn.trim().isEmpty())) {
                    holder.tv_name.append("-" + nameEn);
                }

                // The hot section appears only for cities, scenes and countries that have hot
                // spots.
                if ((now_type==TYPE_CITY||now_type==TYPE_SCENE||now_type==TYPE_COUNTRY) && hotSpots.size() > 0) {

                    holder.ll_hot_scene_or_spot.setVisibility(View.VISIBLE);
                    SubSceneOrSpotAdapter subSceneOrSpotAdapter = new SubSceneOrSpotAdapter(DetailActivity.this, hotSpots, holder.rv_hot_scene_or_spot);
                    subSceneOrSpotAdapter.SetOnRecyclerOnClickListener(new OnRecyclerOnClickListener() {
                        @Override
                        public void onRecyclerOnClick(int position, Object... o) {
                            // The click passes the HotSpot first and its ImageView second.
                            HotSpot hotSpot = (HotSpot) o[0];
                            ImageView imageView = (ImageView) o[1];
                            openSubSceneOrSpot(hotSpot, imageView);
                        }
                    });
                    holder.rv_hot_scene_or_spot.setAdapter(subSceneOrSpotAdapter);

                    if (iTourDatas != null) {
                        int allScenesAndSpots = iTourDatas.size();

                        // More than four children make the "more" link open the full list; four or
                        // fewer hide the link, and two or fewer halve the grid height, e.g. 400 px
                        // becomes 200 px, since one row of the two-column grid suffices.
                        if (allScenesAndSpots > 4) {
                            holder.view_scene_or_spot_more.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    gotoMoreSceneOrSpotActivity();
                                }
                            });
                        } else {
                            holder.tv_scene_or_spot_more.setVisibility(View.GONE);

                            if (allScenesAndSpots <= 2) {
                                ViewGroup.LayoutParams lParams = holder.rv_hot_scene_or_spot.getLayoutParams();
                                lParams.height = lParams.height / 2;
                            }
                        }
                    }
                } else {
                    holder.ll_hot_scene_or_spot.setVisibility(View.GONE);
                }
            }else{
                return;
            }

            // App mode 1 hides the comment block.
            if (nowAppMode == 1) {
                holder.ll_show_comments.setVisibility(View.GONE);
            }

            isLoaded = true;
        }

        @Override
        public int getItemCount() {
            return 1;
        }


        @SuppressLint("NewApi")
        private void setRefs(RecyclerView recyclerView, List<RefObject> list) {
            RefAdapter refAdapter = new RefAdapter(list);

            SyLinearLayoutManager syLinearLayoutManager = new SyLinearLayoutManager(recyclerView.getContext());
            recyclerView.setLayoutManager(syLinearLayoutManager);

            recyclerView.setAdapter(refAdapter);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                recyclerView.setNestedScrollingEnabled(false);
            }
        }

        /**
         * Besides binding views, the constructor copies the comment views into the activity's
         * fields so getCommnentList can update them, and copies the play controls for the player
         * callbacks.
         */
        public class DetailViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ll_main;
            public TextView tv_name;
            public TextView tv_name_en;
            public AppCompatRatingBar rb_score;
            public TextView tv_goe_to;

            public LinearLayout ll_show_comments;
            public LinearLayout ll_no_comment_login;
            public LinearLayout ll_comments;
            public RecyclerView rv_comments;
            public TextView tv_comment_more;
            public View view_comment_more;
            public Button btn_woyaopinglun;

            public LinearLayout ll_experience_share;
            public LinearLayout ll_spot_info;
            public LinearLayout ll_spot_pic;

            public LinearLayout ll_hot_scene_or_spot;
            public TextView tv_hot_scene_or_spot_title;
            public LinearLayout ll_ref;
            public TextView tv_ref;
            public RecyclerView rv_ref;
            public TextView tv_scene_or_spot_more;
            public View view_scene_or_spot_more;
            public RecyclerView rv_hot_scene_or_spot;

            public LinearLayout ll_scene_desc;
            public TextView tv_introduction;
            public Button btn_textview_ctrl;

            public LinearLayout ll_info_fragment;
            public RecyclerView rv_info;

            @SuppressLint("NewApi")
            public DetailViewHolder(View itemView) {
                super(itemView);
                ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_name_en = (TextView) itemView.findViewById(R.id.tv_name_en);
                rb_score = (AppCompatRatingBar) itemView.findViewById(R.id.rb_score);
                // A maximum of 100 makes bar progress match scores in the range 0 to 100.
                rb_score.setMax(100);
                rb_score.setProgress(0);
                tv_goe_to = (TextView) itemView.findViewById(R.id.tv_goe_to);

                ll_show_comments = (LinearLayout) itemView.findViewById(R.id.ll_show_comments);

                ll_no_comment_login = (LinearLayout) itemView.findViewById(R.id.ll_no_comment_login);
                DetailActivity.this.ll_no_comment_login = ll_no_comment_login;

                ll_comments = (LinearLayout) itemView.findViewById(R.id.ll_comments);
                ll_comments.setVisibility(View.GONE);
                DetailActivity.this.ll_comments = ll_comments;

                rv_comments = (RecyclerView) itemView.findViewById(R.id.rv_comments);
                rv_comments.setNestedScrollingEnabled(false);
                rv_comments.setOnClickListener(onClickListener);
                rv_comments.setLayoutManager(new SyLinearLayoutManager(rv_comments.getContext()));
                DetailActivity.this.rv_comments = rv_comments;
                rv_comments.setNestedScrollingEnabled(false);

                tv_comment_more = (TextView) itemView.findViewById(R.id.tv_comment_more);
                tv_comment_more.setVisibility(View.GONE);
                DetailActivity.this.tv_comment_more = tv_comment_more;

                view_comment_more = itemView.findViewById(R.id.view_comment_more);
                view_comment_more.setVisibility(View.GONE);
                DetailActivity.this.view_comment_more = view_comment_more;
                view_comment_more.setOnClickListener(onClickListener);

                btn_woyaopinglun = (Button) itemView.findViewById(R.id.btn_woyaopinglun);
                btn_woyaopinglun.setOnClickListener(onClickListener);




                ll_experience_share = (LinearLayout) itemView.findViewById(R.id.ll_experience_share);

                ll_spot_info = (LinearLayout) itemView.findViewById(R.id.ll_spot_info);
                ll_spot_info.setOnClickListener(onClickListener);

                ll_spot_pic = (LinearLayout) itemView.findViewById(R.id.ll_spot_pic);
                ll_spot_pic.setOnClickListener(onClickListener);




                ll_hot_scene_or_spot = (LinearLayout) itemView.findViewById(R.id.ll_hot_scene_or_spot);
                ll_hot_scene_or_spot.setVisibility(View.GONE);
                tv_hot_scene_or_spot_title = (TextView) itemView.findViewById(R.id.tv_hot_scene_or_spot_title);
                // The hot section title depends on now_type; spots get no title, and their hot
                // section stays hidden.
                if(now_type == TYPE_CITY){
                    tv_hot_scene_or_spot_title.setText(getString(R.string.hot_scene));
                }else if(now_type == TYPE_SCENE){
                    tv_hot_scene_or_spot_title.setText(getString(R.string.hot_spot));
                }else if(now_type == TYPE_COUNTRY){
                    tv_hot_scene_or_spot_title.setText(getString(R.string.hot_city));
                }

                ll_ref = (LinearLayout) itemView.findViewById(R.id.ll_ref);
                tv_ref = (TextView) itemView.findViewById(R.id.tv_ref);
                rv_ref = (RecyclerView) itemView.findViewById(R.id.rv_ref);
                rv_ref.setNestedScrollingEnabled(false);
                tv_scene_or_spot_more = (TextView) itemView.findViewById(R.id.tv_scene_or_spot_more);
                view_scene_or_spot_more = itemView.findViewById(R.id.view_scene_or_spot_more);
                rv_hot_scene_or_spot = (RecyclerView) itemView.findViewById(R.id.rv_hot_scene_or_spot);
                rv_hot_scene_or_spot.setNestedScrollingEnabled(false);
                rv_hot_scene_or_spot.setLayoutManager(new GridLayoutManager(rv_hot_scene_or_spot.getContext(), 2));

                ll_experience_share.setVisibility(View.GONE);

                ll_main.setVisibility(View.GONE);

                ll_scene_desc = (LinearLayout) itemView.findViewById(R.id.ll_scene_desc);
                tv_introduction = (TextView) itemView.findViewById(R.id.tv_introduction);
                btn_textview_ctrl = (Button) itemView.findViewById(R.id.btn_textview_ctrl);

                // The play controls are activity fields so the listener callbacks and onDestroy
                // can reach them.
                view_city_play_tts = itemView.findViewById(R.id.view_city_play_tts);
                layout_play = (LinearLayout) itemView.findViewById(R.id.layout_play);
                btn_tts = (Button) itemView.findViewById(R.id.btn_tts);
                pb_tts = (ProgressBar)itemView.findViewById(R.id.pb_tts);
                play_audiotime = (TextView)itemView.findViewById(R.id.play_audiotime);
                // If the speech service is already playing this item, the button starts as pause.
                if (MyApp.getInstance().getTtsServcie().getTourData() != null && iTourData != null) {
                    if ((MyApp.getInstance().getTtsServcie().getTourData().getTourId()== iTourData.getTourId())) {
                        if(MyApp.getInstance().getTtsServcie().getState()==1){
                            btn_tts.setBackgroundResource(R.drawable.xml_btn_re_pause);
                        }
                    }
                }

                ll_info_fragment = (LinearLayout) itemView.findViewById(R.id.ll_info_fragment);
                rv_info = (RecyclerView) itemView.findViewById(R.id.rv_info);

                //play
                View.OnClickListener onClickListenerPlay = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // When ThreeNetWorkCondition is true only the no-audio dialog is shown
                            // and nothing plays.
                            if (!TtsServcie.ThreeNetWorkCondition(iTourData)) {
                                GlobalParam.playLock.setState(4);
                                if (!iTourData.isAudio()) {
                                    Log.e("newTest6","tts模式");
                                    // Online-only speech, from app version code 1 or the XFONLINE
                                    // play mode, cannot start without a network, so only a toast
                                    // appears.
                                    if ((GlobalParam.getAppVersionCode() == 1 || PreferencesUtils.getInt(MyApp.getInstance().getApplicationContext(), ApkXFInstaller.PlayModeKey) == ApkXFInstaller.XFONLINE)
                                            && MyApp.checkNetworkStatus() == 0) {
                                        Toast.makeText(
                                                DetailActivity.this,
                                                getResources().getText(R.string.no_network_play),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        // For the item the speech service already holds: if
                                        // neither player is playing it resumes from the saved
                                        // point (37 becomes 0.37), otherwise it pauses.
                                        if (MyApp.getInstance().getTtsServcie().getTourData()!=null && MyApp.getInstance().getTtsServcie().getTourData().getTourId() == iTourData.getTourId()) {
                                            Log.e("newTest6","是当前景点");
                                            if ((MyApp.getInstance().getTtsServcie().getState() != 1)
                                                    && (RingPlayer.getShareRingPlayer().state() != 1)) {
                                                Log.e("newTest6","当前景点正在播放，继续播放");
                                                btn_tts.setBackgroundResource(R.drawable.xml_btn_re_pause);
                                                if(view_city_play_tts!=null){
                                                    view_city_play_tts.setBackgroundResource(R.drawable.pause96);
                                                }
                                                MyApp.getInstance().getTtsServcie().resumeSpeak(currentPlayProgress/100.0f);

                                            } else {
                                                Log.e("newTest6","当前景点正在播放，进入暂停");
                                                btn_tts.setBackgroundResource(R.drawable.xml_btn_re_play);
                                                if(view_city_play_tts!=null){
                                                    view_city_play_tts.setBackgroundResource(R.drawable.play96);
                                                }
                                                MyApp.getInstance().getTtsServcie().pauseSpeak();


                                            }

                                        } else {
                                            // For another item, anything playing is paused first,
                                            // then this item starts at the percentage from
                                            // TourWebAppInterface.
                                            if ((MyApp.getInstance().getTtsServcie().getState() == 1)
                                                    || (RingPlayer.getShareRingPlayer().state() == 1)) {
                                                Log.e("newTest6","则先停止，再播放");
                                                MyApp.getInstance().getTtsServcie().pauseSpeak();
                                            }
                                            Log.e("newTest6","XXXXXXX");
                                            btn_tts.setBackgroundResource(R.drawable.xml_btn_re_pause);
                                            if(view_city_play_tts!=null){
                                                view_city_play_tts.setBackgroundResource(R.drawable.pause96);
                                            }
                                            MyApp.getInstance().getTtsServcie().chooseStartPlay(iTourData, TourWebAppInterface.getPercentage(), 0);

                                        }
                                    }
                                } else {
                                    Log.e("newTest6","真人语音..");
                                    // Same audio path as RingPlayer: playing means pause and save
                                    // the bar position; not playing means restart from that saved
                                    // point and start the progress loop after 200 ms.
                                    if(iTourData!=null && RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(iTourData.getAudioPath())){
                                        Log.e("newTest6","当前景点..");
                                        if (MyApp.getInstance().getTtsServcie().getState() == 1
                                                || RingPlayer.getShareRingPlayer().state() == 1) {
                                            btn_tts.setBackgroundResource(R.drawable.xml_btn_re_play);
                                            if(view_city_play_tts!=null){
                                                view_city_play_tts.setBackgroundResource(R.drawable.play96);
                                            }
                                            currentPlayProgress = pb_tts.getProgress();
                                            Log.e("newTest6","先暂停");
                                            RingPlayer.getShareRingPlayer().pausePlayback();
                                        }else {
                                            btn_tts.setBackgroundResource(R.drawable.xml_btn_re_pause);
                                            if(view_city_play_tts!=null){
                                                view_city_play_tts.setBackgroundResource(R.drawable.pause96);
                                            }
                                            Log.e("newTest6","再播放");
                                            RingPlayer.getShareRingPlayer().startPlayback(iTourData.getAudioPath(),iTourData.getTourName(),currentPlayProgress/100.0f);

                                            mHandler.postDelayed(mUpdateSeekBar,200);
                                        }
                                    }
                                    else{
                                        // A different audio item pauses any playback, shows pause
                                        // and starts this item through the speech service with the
                                        // saved progress.
                                        if (MyApp.getInstance().getTtsServcie().getState() == 1
                                                || RingPlayer.getShareRingPlayer().state() == 1) {
                                            btn_tts.setBackgroundResource(R.drawable.xml_btn_re_play);
                                            Log.e("newTest6","当前景点正在播放，进入暂停");
                                            if(view_city_play_tts!=null){
                                                view_city_play_tts.setBackgroundResource(R.drawable.play96);
                                            }
                                            MyApp.getInstance().getTtsServcie().pauseSpeak();
                                        }

                                        btn_tts.setBackgroundResource(R.drawable.xml_btn_re_pause);
                                        if(view_city_play_tts!=null){
                                            view_city_play_tts.setBackgroundResource(R.drawable.pause96);
                                        }
                                        Log.e("newTest6"," 播放 ");
                                        MyApp.getInstance().getTtsServcie().chooseStartPlay(iTourData,currentPlayProgress,0);
                                    }
                                }
                            } else {
                                createNoAudioDialog();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                view_city_play_tts.setOnClickListener(onClickListenerPlay);
                btn_tts.setOnClickListener(onClickListenerPlay);

            }
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep it alive; onDestroy clears its
     * queue.
     */
    static class DelayHandler extends Handler {

        private WeakReference<DetailActivity> weakReference;

        public DelayHandler(DetailActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DetailActivity detailActivity = weakReference.get();
        }
    }

    private DelayHandler delayHandler;


    /**
     * Inner class so it can use the activity's progressHUD; the progress bar passed in only
     * decides whether the HUD is shown and dismissed.
     */
    public class AddToFavoriteOrRemoveAsyncTask extends AsyncTask<Void, Integer, Integer> {

        public static final int ADD = 1;
        public static final int REMOVE = 2;


        private int isAdd;
        private int u_type;
        private String name;
        private String pw;
        private int id;
        private int type_id;
        private ServerConnectionReturn serverConnectionReturn;
        private ProgressBar progressBar;
        private IOStatusObject ioStatusObject;

        public AddToFavoriteOrRemoveAsyncTask(int isAdd, int id, int type_id, int u_type, String name, String pw, ServerConnectionReturn serverConnectionReturn, ProgressBar progressBar){
            this.isAdd = isAdd;
            this.id = id;
            this.type_id = type_id;
            this.u_type = u_type;
            this.name = name;
            this.pw = pw;
            this.serverConnectionReturn = serverConnectionReturn;
            this.progressBar = progressBar;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A task cancelled before it starts shows no HUD.
            if (!isCancelled()) {
                if (progressBar != null) {
                    progressHUD.show();
                }
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {

            // ADD calls addCollect and REMOVE calls removeCollect; any other value sends nothing,
            // leaving ioStatusObject null so the callback is skipped.
            if (!isCancelled()) {
                ConnectServerObject connectServerObject = new ConnectServerObject();
                if (isAdd == ADD) {
                    ioStatusObject = connectServerObject.addCollect(id, type_id, u_type, name, pw);
                } else if(isAdd == REMOVE){
                    ioStatusObject = connectServerObject.removeCollect(id, type_id, u_type, name, pw);
                }
            }

            return null;

        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // The callback runs only when a request was made; the HUD is dismissed whenever it was
            // shown.
            if (!isCancelled()) {
                if (ioStatusObject != null) {
                    if (serverConnectionReturn != null) {
                        serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
                    }
                }
                if (progressBar != null) {
                    progressHUD.dismiss();
                }
            }
        }
    }

    /**
     * Toggles the introduction between six lines with an ellipsis and full text, and sets the
     * button label to the action that would undo it; e.g. from collapsed it shows all lines and
     * the label becomes hide.
     */
    private void shrinkOrExpandTextView(TextView textView, Button button) {
        if (isTextViewShrink) {
            textView.setEllipsize(null);
            textView.setMaxLines(Integer.MAX_VALUE); // 展开全文
            button.setText(getString(R.string.hide_part));
        } else {
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setMaxLines(6); // 隐藏部分内容
            button.setText(getString(R.string.show_all));
        }

        textView.requestFocus();
        // Flipping after the change makes the next call do the opposite.
        isTextViewShrink = !isTextViewShrink;
    }


    //播放控制相关函数
    private Button btn_tts;
    /**
     * The play area view and btn_tts share one click listener and always show the same play or
     * pause state.
     */
    public View view_city_play_tts;
    private ProgressBar pb_tts;
    private TextView play_audiotime;
    LinearLayout layout_play;

    /**
     * Marks playback that was already running when the page opened, so onDestroy leaves it
     * playing.
     */
    boolean isPlay = false;

    /**
     * The bar runs from 0 to 100; currentPlayProgress stores the last value as the resume point.
     */
    protected static final int SEEK_BAR_MAX = 100;
    protected int currentPlayProgress = 0;
    /**
     * True while this page's item is playing; it keeps the progress loop going and makes onDestroy
     * stop playback.
     */
    private boolean playStatus = false;
    /**
     * Created while the activity is built on the main thread, so its posted runnables change views
     * on that thread.
     */
    protected final Handler mHandler = new Handler();

    boolean playtoppause = false;
    /**
     * Resets the controls after playback ends: play icons, empty time, progress 0 and playStatus
     * false so the progress loop stops.
     */
    private void playStoping() {
        btn_tts.setBackgroundResource(R.drawable.xml_btn_re_play);
        setAudioTime("");
        playStatus = false;
        pb_tts.setProgress(0);
        if(view_city_play_tts!=null){
            view_city_play_tts.setBackgroundResource(R.drawable.play96);
        }
    }

    /**
     * Updates the bar and time only while speech plays this page's item in TTS mode; the percent
     * is saved as the resume point, and exceptions such as a null iTourData are caught and
     * printed.
     */
    @Override
    public void onSpeakProgress(int percent) {
        try {
            if (MyApp.getInstance().getTtsServcie().getTourData()!=null &&MyApp.getInstance().getTtsServcie().getTourData().getTourId() == iTourData.getTourId() && MyApp.getInstance().getTtsServcie().IsTTSMode())    //是当前播放景点
            {
                setAudioTime(MyApp.getInstance().getTtsServcie().getDisplayPlayTimer());
                if(pb_tts != null){
                    pb_tts.setVisibility(View.VISIBLE);
                    pb_tts.setProgress(percent);
                    currentPlayProgress = percent;}
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resets the controls only in TTS mode; recorded audio ends through onOnlinePlayStop.
     */
    @Override
    public void onSpeakStop() {
        try {
            if (MyApp.getInstance().getTtsServcie().IsTTSMode()) {
                playStoping();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Clears isPlay so onDestroy may stop playback, and sets playStatus and the pause icons only
     * when the speech service's item is this page's item.
     */
    @Override
    public void onSpeakStart() {
        try {
            isPlay = false;
            if((MyApp.getInstance().getTtsServcie().getTourData() != null)&& MyApp.getInstance().getTtsServcie().IsTTSMode()){
                ITourData td = MyApp.getInstance().getTtsServcie().getTourData();
                if(td!=null && iTourData!=null && iTourData.getTourId()==td.getTourId()){
                    playStatus = true;

                    btn_tts.setBackgroundResource(R.drawable.xml_btn_re_pause);
                    if(view_city_play_tts!=null){
                        view_city_play_tts.setBackgroundResource(R.drawable.pause96);
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the play icons and clears playStatus for any pause, whichever item was playing.
     */
    @Override
    public void onSpeakPause() {
        try {
            btn_tts.setBackgroundResource(R.drawable.xml_btn_re_play);

            if(view_city_play_tts!=null){
                view_city_play_tts.setBackgroundResource(R.drawable.play96);
            }
            playStatus = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSpeakResumed() {
        // A resumed text plays again like a started one: this page's own speech marks playStatus.
        onSpeakStart();
    }

    @Override
    public void onStateChanged(int state) {

    }

    /**
     * For RingPlayer play mode 1 with this page's item, marks playing, starts the progress loop
     * after 400 ms and shows the pause icons.
     */
    @Override
    public void onStartOnlinePlay(String url) {
        try {
            isPlay = false;
            if(RingPlayer.getShareRingPlayer().getPlayMode()==1) {
                ITourData td = MyApp.getInstance().getTtsServcie().getTourData();
                if(td!=null && iTourData!=null && iTourData.getTourId()==td.getTourId()){
                    playStatus = true;
                    mHandler.postDelayed(mUpdateSeekBar, 400);

                    btn_tts.setBackgroundResource(R.drawable.xml_btn_re_pause);
                    if(view_city_play_tts!=null)
                        view_city_play_tts.setBackgroundResource(R.drawable.pause96);
                }
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onPauseEvent(String url, float percentage) {

    }

    /**
     * Resets the controls only when the stopped path is this item's audio.
     */
    @Override
    public void onOnlinePlayStop() {
        try {
            if (iTourData != null&&iTourData.isAudio()&& iTourData.getAudioPath()
                    .equalsIgnoreCase(RingPlayer.getShareRingPlayer().currentPlayPath)) {
                playStoping();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onError(int error) {

    }

    /**
     * Each tick checks playStatus, so stopping or pausing ends the loop without removing
     * callbacks.
     */
    protected final Runnable mUpdateSeekBar = new Runnable() {
        @Override
        public void run() {
            if(playStatus){
                updateSeekBar();
            }
        }
    };

    /**
     * 资源下载各项进度处理
     */

    private boolean isDataDownloadSuccess = false;
    /**
     * Set by success broadcasts for this item and not reset; the success handler compares them
     * with the package sizes.
     */
    private boolean isAudioDownloadSuccess = false;

    private BroadcastReceiver networkBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MyApp.checkNetworkStatus() != 0 && iTourData != null) {
                Log.e("zhouxi","需要加载");
            }
        }
    };




    /**
     * Opens the download manager and hides the one-time hint if it is showing.
     */
    private View.OnClickListener gotoDownload = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gotoDownloadActivity();

            if(ll_to_download_view.getVisibility() == View.VISIBLE){
                ll_to_download_view.setVisibility(View.GONE);
            }
        }
    };

    /**
     * When a thumbnail download for this item finishes, the header shows the cached bitmap from
     * its thumb path; if the file is missing the bitmap is null and the image is cleared.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ImageDownAction")) {
                int id = intent.getIntExtra("ImageDownActionId", -1);

                if (iTourData != null && id == iTourData.getTourId()) {
                    String iconPath = iTourData.getThumbPath();
                    Log.e("test","景点缩略图  "+iconPath);
                    Bitmap bmp = null;

                    if(iconPath!=null) {
                        File file = new File(iconPath);
                        if (file.exists()) {
                            bmp = ImageDownLoader.getShareImageDownLoader().showCacheBitmap(iconPath);
                        }
                    }
                    iv_topimg.setVisibility(View.VISIBLE);
                    iv_topimg.setImageBitmap(bmp);
                }

            }
        }
    };

    /**
     * Called from onCreate, so this receiver lives until onDestroy unregisters it.
     */
    public void registerBoradcastReceiver() {

        IntentFilter myIntentFilter = new IntentFilter();

        myIntentFilter.addAction("ImageDownAction");
        myIntentFilter.addAction("TTSErrorAction");
        myIntentFilter.addAction("TTSErrorQuitAction");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * Releases what the page holds: receivers, queued messages and player listeners; it stops
     * playback only when this page started it (isPlay false, playStatus true) and finally frees
     * the header bitmap.
     */
    @Override
    protected void onDestroy() {
        if (mBroadcastReceiver != null) {
            try {
                unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        delayHandler.removeCallbacksAndMessages(null);


        RingPlayer.getShareRingPlayer().removeListener(this);
        MyApp.getInstance().getTtsServcie().removeListener(this);

        if(!isPlay) {
            if (playStatus) {
                MyApp.getInstance().getTtsServcie().stopSpeak();
                RingPlayer.getShareRingPlayer().stopPlayback();
            }
        }

        unRigisterBoradCastReceiver();
        // The start receiver may already have unregistered itself and set the field to null, hence
        // the check.
        if (downloadServiceStartBroadcastReceiver != null) unregisterReceiver(downloadServiceStartBroadcastReceiver);

        // The image is removed from the view before recycling so the view never draws a recycled
        // bitmap.
        iv_topimg.setImageResource(0);

        if(topBitmap!=null && !topBitmap.isRecycled()){
            topBitmap.recycle();
            System.gc();
        }

        super.onDestroy();
    }

    /**
     * Opens the share sheet with the link in every field; the title is the item name or, when it
     * is empty, the share string.
     */
    private void showShare(String url) {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.icon, getString(R.string.app_name));
        String shareTitle = "";
        if(iTourData!=null){
            shareTitle = iTourData.getTourName();
        }
        if(shareTitle.length()<1){
            shareTitle = getString(R.string.share);
        }
        oks.setTitle(shareTitle);
        oks.setTitleUrl(url);
        oks.setText(url);
        oks.setUrl(url);
        oks.setComment(url);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(url);
        // 启动分享GUI
        oks.show(this);

    }
}
