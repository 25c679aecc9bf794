/*
 * Shows a list of guide entries as a grid of icon buttons, with a content list that shows the
 * selected entry. init fills the shared dataSource, either from the given data or by loading it
 * for a type and id. selectPosition then pushes the chosen entry into InfoContentViewAdapter,
 * moves the highlight in BottomViewAdapter and retitles the toolbar. The whole view tree is built
 * in code in onCreateView. isViewLoaded, set in onViewCreated and cleared in onDestroyView,
 * decides whether init and showNoContent touch views at once or leave it to view creation, and
 * isShowToolBar switches between a full screen with toolbar and a compact embedded layout.
 */
package com.alnora.hnhs.total.detail;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.R;
import com.alnora.hnhs.data.DataLoad;
import com.alnora.hnhs.happytour.utils.AssetsUtil;
import com.alnora.hnhs.total.fragment.MyFragment;
import com.alnora.hnhs.total.imagedownloader.ImageDownloaderAsyncTask;
import com.alnora.hnhs.total.model.GuideInfoObject;
import com.alnora.hnhs.total.model.OnRecyclerOnClickListener;
import com.alnora.hnhs.total.widget.SyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class GuideInfoFragment extends MyFragment {

	/**
	 * The same list instance is handed to BottomViewAdapter, so the clear and addAll in init
	 * change what the grid shows; the field is never reassigned.
	 */
	private List<GuideInfoObject> dataSource;
	private LinearLayout contentView;
	private Toolbar toolbar;
	private RecyclerView bottomView;
	private RecyclerView recyclerView;
	/**
	 * Guide type set by init (0 city, 1 country, 2 scene, 3 spot); it is passed to DataLoad and
	 * picks the toolbar prefix.
	 */
	private int type;

	/**
	 * Index into dataSource of the highlighted entry; init resets it to 0.
	 */
	private int nowSelectPosition = 0;
	private GuideInfoObject nowSelectGuideInfoObject = null;

	private BottomViewAdapter bottomViewAdapter;
	private InfoContentViewAdapter contentViewAdapter;

	/**
	 * Height in dp of one grid button; two of these size the grid when there are more than 3
	 * entries.
	 */
	private int aItemHeight = 48;
	/**
	 * Margin in dp around each grid button, and the base unit for the label margins.
	 */
	private int contentViewMargin = 4;

	private ProgressBar progressBar;

	private boolean isShowToolBar = true;

	/**
	 * True only between onViewCreated and onDestroyView; while it is false, view updates are
	 * deferred.
	 */
	private boolean isViewLoaded;
	/**
	 * Kept so that onViewCreated can replay showNoContent when it was called before the views
	 * existed.
	 */
	private boolean isNoContent = false;

	private TextView noGuideInfoTextView;

	/**
	 * Chooses full-screen mode with a toolbar (true) or compact embedded mode (false); the flag is
	 * only assigned here.
	 */
	public GuideInfoFragment(boolean isShowToolBar) {
		this.isShowToolBar = isShowToolBar;
		dataSource = new ArrayList<GuideInfoObject>();
		isViewLoaded = false;
	}

	/** The system re-creates a restored fragment through this; it shows the toolbar. */
	public GuideInfoFragment() {
		this(true);
	}

	/**
	 * @param id
	 *            公用
	 * @param type
	 *            导游资讯类型，0为城市，1为国家，2为景区，3为景点
	 * @param data
	 *            资讯数据，为null时按type与id加载
	 */
	public void init(int id, int type, List<GuideInfoObject> data) {
		this.type = type;
		// Selection always restarts at the first entry when new data comes in.
		nowSelectPosition = 0;
		nowSelectGuideInfoObject = null;
		if (data != null) {
			dataSource.clear();
			dataSource.addAll(data);
		} else {
			dataSource.clear();
			dataSource.addAll(DataLoad.getGuideInfoObject(type, id));
		}
		// Views are switched here only when they already exist; otherwise onCreateView does it
		// from dataSource. An empty result leaves the spinner showing until showNoContent replaces
		// it.
		if (dataSource.size() > 0) {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			if (contentView != null) {
				contentView.setVisibility(View.VISIBLE);
			}
		}
		// Before view creation, onCreateView calls selectPosition itself, so this call only
		// refreshes an existing view.
		if (isViewLoaded) {
			selectPosition(nowSelectPosition);
		}
	}
	public void showNoContent(){
		isNoContent = true;
		// Without views only the flag is kept, and onViewCreated calls this method again.
		if(isViewLoaded){
			// Null drops the entry title, leaving only the type prefix.
			setToolbarTextString(null);
			progressBar.setVisibility(View.GONE);
			noGuideInfoTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so that later init and showNoContent calls leave the discarded views alone.
		isViewLoaded = false;
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		/*
		 * 根视图
		 */
		LinearLayout rootView = new LinearLayout(getContext());
		rootView.setOrientation(LinearLayout.VERTICAL);
		// Full height with a toolbar; when embedded, the root only wraps its content so that a
		// parent can place it among other views.
		rootView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, isShowToolBar ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));

		/*
		 * 添加工具栏
		 */
		toolbar = (Toolbar) getActivity().getLayoutInflater().inflate(
				R.layout.view_toolbar, null);
		rootView.addView(toolbar);
		// The toolbar is still created and attached when hidden; setToolbarTextString skips it in
		// that mode.
		if(!isShowToolBar){
			toolbar.setVisibility(View.GONE);
		}
		
		
		// Holds the content column, the progress spinner and the no-content message in one area,
		// with the last two centered over it.
		RelativeLayout relativeLayout = new RelativeLayout(getContext());
		LinearLayout.LayoutParams relativeLayoutLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(relativeLayoutLayoutParams);
		rootView.addView(relativeLayout);
		/*
		 * content根视图
		 */
		contentView = new LinearLayout(getContext());
		RelativeLayout.LayoutParams contentViewLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(contentViewLayoutParams);
		contentView.setOrientation(LinearLayout.VERTICAL);

		relativeLayout.addView(contentView);

		/*
		 * 内容的Recyclerview
		 */
		recyclerView = new RecyclerView(getContext());

		recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
		LinearLayout.LayoutParams recyclerViewLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// With a toolbar, the content list takes all the height left after the data-source strip
		// below it.
		if(isShowToolBar){
			recyclerViewLayoutParams.weight = 1;
		}
		recyclerView.setLayoutParams(recyclerViewLayoutParams);
		// Embedded lists are kept out of nested scrolling; the guard limits the call to Android
		// 5.0 and later.
		if (!isShowToolBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			recyclerView.setNestedScrollingEnabled(false);

		/*
		 * 数据来源的布局
		 */
		LinearLayout bottomLinearLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams bottomLinearLayoutLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		bottomLinearLayout.setLayoutParams(bottomLinearLayoutLayoutParams);
		bottomLinearLayout.setOrientation(LinearLayout.VERTICAL);

		// With a toolbar, the data-source strip sits under the content; when embedded, it sits
		// above it.
		if(isShowToolBar){
			contentView.addView(recyclerView);
			contentView.addView(bottomLinearLayout);
		}else{
			contentView.addView(bottomLinearLayout);
			contentView.addView(recyclerView);
		}
		
		/*
		 * 指南
		 */
		TextView zhinan = new TextView(getContext());
		LinearLayout.LayoutParams zhinanLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// With contentViewMargin at 4dp, this gives 4dp below, three times that (12dp) on the left
		// and 8dp above; the left margin becomes 0 when embedded.
		zhinanLp.bottomMargin = dp2Px(contentViewMargin);
		zhinanLp.leftMargin = dp2Px(contentViewMargin) * 3;
		zhinanLp.topMargin = dp2Px(contentViewMargin * 2);
		zhinan.setLayoutParams(zhinanLp);
		zhinan.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.text_size_small));
		if (!isShowToolBar) {
			zhinanLp.leftMargin = 0;
			zhinan.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			zhinan.setTextColor(Color.parseColor("#626262"));
		}else{
			zhinan.getPaint().setFakeBoldText(true);
		}
		zhinan.setText(getString(R.string.datasource));
		bottomLinearLayout.addView(zhinan);
		/*
		 * 数据来源的Recyclerview
		 */
		bottomView = new RecyclerView(getContext());
		bottomView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
		LinearLayout.LayoutParams bottomViewLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dp2Px(56));
		if(isShowToolBar){
			bottomViewLayoutParams.leftMargin = dp2Px(8);
			bottomViewLayoutParams.rightMargin = dp2Px(8);
		}
		bottomView.setLayoutParams(bottomViewLayoutParams);

		bottomLinearLayout.addView(bottomView);
		if (!isShowToolBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			bottomView.setNestedScrollingEnabled(false);

		// Shows the prefix-only title until an entry is selected.
		setToolbarTextString(null);

		/*
		 * Adapter
		 */

		/*
		 * bottomViewAdapter
		 */
		GridLayoutManager bottomViewGridLayoutManager = new GridLayoutManager(
				getContext(), 3);
		bottomView.setLayoutManager(bottomViewGridLayoutManager);
		// Gets dataSource itself, so later changes from init reach the grid.
		bottomViewAdapter = new BottomViewAdapter(dataSource, bottomView);
		// Must be set before the adapter creates holders, because each holder captures the
		// listener when it is built and skips a null one.
		bottomViewAdapter.setOnRecyclerOnClickListener(bottomViewPressListener);
		bottomView.setAdapter(bottomViewAdapter);

		/*
		 * contentViewAdapter
		 */
		SyLinearLayoutManager contentViewLinearLayoutManager = new SyLinearLayoutManager(
				getContext(), LinearLayout.VERTICAL, false);
		recyclerView.setLayoutManager(contentViewLinearLayoutManager);
		contentViewAdapter = new InfoContentViewAdapter();
		contentViewAdapter.isShowToolBar = isShowToolBar;
		recyclerView.setAdapter(contentViewAdapter);
		// Runs after both adapters exist so that the current entry is shown at once; with an empty
		// dataSource it does nothing.
		selectPosition(nowSelectPosition);
		/*
		 * progressBar
		 */
		progressBar = new ProgressBar(getContext());
		RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(
				dp2Px(56), dp2Px(56));
		progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(progressBarLayoutParams);
		relativeLayout.addView(progressBar);
		
		/*
		 * No Guide info
		 */
		noGuideInfoTextView = new TextView(getContext());
		RelativeLayout.LayoutParams noGuideInfoTextViewLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		noGuideInfoTextViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		noGuideInfoTextView.setLayoutParams(noGuideInfoTextViewLayoutParams);
		noGuideInfoTextView.setSingleLine();
		noGuideInfoTextView.setText(getContext().getResources().getString(R.string.spot_no_guide_info));
		noGuideInfoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.text_size_mid));
		noGuideInfoTextView.setTextColor(getContext().getResources().getColor(R.color.total_color_primary));
		noGuideInfoTextView.setVisibility(View.GONE);
		
		relativeLayout.addView(noGuideInfoTextView);
		
		// Hidden by default so that the spinner shows alone until data is present.
		contentView.setVisibility(View.INVISIBLE);
		
		if (dataSource != null && dataSource.size() > 0) {
			contentView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			// Example: 4 entries in 3 columns need 2 rows, so the height becomes 2 × 48dp = 96dp;
			// with 1 to 3 entries the 56dp height stays.
			if (dataSource.size() > 3) {
				ViewGroup.LayoutParams lParams = bottomView.getLayoutParams();
				lParams.height = dp2Px(aItemHeight) * 2;
			}
		}
		
		return rootView;
	}

	@Override
	public void onViewCreated(View view,  Bundle savedInstanceState) {
		super.onViewCreated(view,  savedInstanceState);
		// Set only after the whole view tree exists, so that the deferred showNoContent can use
		// the views.
		isViewLoaded = true;
		if(isNoContent){
			showNoContent();
		}
	}
	private void selectPosition(int newPosition) {
		// Accepts only indices below dataSource.size(); for example, with 2 entries, index 2 is
		// ignored and the old selection stays.
		if (newPosition + 1 <= dataSource.size()) {
			nowSelectPosition = newPosition;
			nowSelectGuideInfoObject = dataSource.get(newPosition);
			// contentViewAdapter exists only after onCreateView, so before that only the selection
			// fields are stored.
			if (contentViewAdapter != null) {
				contentViewAdapter
						.notifiDataSourceChanged(nowSelectGuideInfoObject);
				// The whole grid is rebound so that the old button loses the pressed background
				// and the new one gets it.
				bottomViewAdapter.nowSelectedPosition = newPosition;
				bottomViewAdapter.notifyDataSetChanged();
				setToolbarTextString(nowSelectGuideInfoObject.getTitle());
			}
		}
	}
	/**
	 * The title prefix depends on type: 0 city, 1 country, 2 scene, 3 spot. A non-null suffix adds
	 * "——" and the entry title after it.
	 */
	private void setToolbarTextString(String suffix){
		if (isShowToolBar) {
			toolbar.setTitle("");
			String prefix = null;
			if (type == 0) {
				prefix = getString(R.string.city);
			} else if (type == 2) {
				prefix = getString(R.string.scene);
			} else if (type == 3) {
				prefix = getString(R.string.spot);
			} else if (type == 1) {
				prefix = getString(R.string.country);
			}
			String center = getString(R.string.guide);
			if (null != suffix) {
				toolbar.setTitle(prefix + center + "——" + suffix);
			} else {
				toolbar.setTitle(prefix + center);
			}
			toolbar.setTitleTextColor(getResources().getColor(
					android.R.color.white));
			toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
			// The back arrow is wired only when the host is an AppCompatActivity, and the toolbar
			// is made its action bar again on every title change.
			if (getActivity() instanceof AppCompatActivity) {
				final AppCompatActivity activity = (AppCompatActivity) getActivity();
				activity.setSupportActionBar(toolbar);
				toolbar.setNavigationOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.onBackPressed();
					}
				});
			}
		}
	}

	/**
	 * A grid click just selects by position; the clicked item passed along is ignored.
	 */
	private OnRecyclerOnClickListener bottomViewPressListener = new OnRecyclerOnClickListener() {
		@Override
		public void onRecyclerOnClick(int position, Object... o) {
			selectPosition(position);
		}
	};

	/**
	 * Grid of icon buttons, one per guide entry; the fragment writes nowSelectedPosition before
	 * calling notifyDataSetChanged so that binding picks the highlighted row.
	 */
	public class BottomViewAdapter extends
			RecyclerView.Adapter<BottomViewAdapter.BottomViewViewHolder> {

		private List<GuideInfoObject> list;
		private RecyclerView recyclerView;
		private OnRecyclerOnClickListener onClickListener;
		public int nowSelectedPosition = 0;

		/**
		 * Loaded once and reused as the background for every bound row.
		 */
		private Drawable normal, selected;

		public BottomViewAdapter(List<GuideInfoObject> list,
				RecyclerView recyclerView) {
			super();
			this.list = list;
			this.normal = MyApp.getInstance().getResources()
					.getDrawable(R.drawable.guide_info_bottom_btn_normal);
			this.selected = MyApp.getInstance().getResources()
					.getDrawable(R.drawable.guide_info_bottom_btn_press);
			this.recyclerView = recyclerView;
		}

		public void setOnRecyclerOnClickListener(
				OnRecyclerOnClickListener listener) {
			onClickListener = listener;
		}

		@Override
		public int getItemCount() {
			return list.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void onBindViewHolder(BottomViewViewHolder holder, int position) {
			// The title text is set here but hidden at the end of binding, so each row ends up
			// showing only its icon.
			GuideInfoObject guideInfoObject = list.get(position);
			
			holder.imageView.setVisibility(View.GONE);
			
			holder.textView.setText(guideInfoObject.getTitle());
			if (position == nowSelectedPosition) {
				holder.contentView.setBackgroundDrawable(selected);
			} else {
				holder.contentView.setBackgroundDrawable(normal);
			}

			final ImageView imageView = holder.imageView;

			// The icon is read from the app assets under guide_icon, named by the entry's type id.
			String strFileName = "guide_icon/"+guideInfoObject.getType_id();

			Bitmap bm = AssetsUtil.getImageFromAssetsFile(strFileName);
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageBitmap(bm);

			holder.textView.setVisibility(View.GONE);
		}

		@Override
		public BottomViewViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {

			/*
			 * 根ViewItem
			 */
			LinearLayout rootView = new LinearLayout(parent.getContext());
			// Each row is aItemHeight (48dp) tall, which matches the two-row height set in
			// onCreateView.
			ViewGroup.LayoutParams rootViewLayoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, dp2Px(aItemHeight));
			rootView.setLayoutParams(rootViewLayoutParams);
			rootView.setGravity(Gravity.CENTER);

			/*
			 * 有背景色的Container
			 */
			RelativeLayout contentView = new RelativeLayout(parent.getContext());
			// Tags let the view holder find these children with findViewWithTag.
			contentView.setTag("contentView");
			LinearLayout.LayoutParams contentViewLayoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			contentViewLayoutParams.leftMargin = dp2Px(contentViewMargin);
			contentViewLayoutParams.rightMargin = dp2Px(contentViewMargin);
			contentViewLayoutParams.bottomMargin = dp2Px(contentViewMargin);
			contentViewLayoutParams.topMargin = dp2Px(contentViewMargin);
			contentView.setLayoutParams(contentViewLayoutParams);
			rootView.addView(contentView);

			/*
			 * ImageView
			 */
			ImageView imageView = new ImageView(parent.getContext());
			RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// Placeholder until onBindViewHolder sets the asset icon.
			imageView.setImageBitmap(ImageDownloaderAsyncTask.default_bmp);
			imageViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			imageView.setLayoutParams(imageViewLayoutParams);
			imageView.setTag("imageView");
			contentView.addView(imageView);

			/*
			 * TextView
			 */
			TextView textView = new TextView(parent.getContext());
			RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			textViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			textView.setLayoutParams(textViewLayoutParams);
			textView.setTag("textView");
			contentView.addView(textView);
			return new BottomViewViewHolder(rootView, onClickListener);
		}

		public class BottomViewViewHolder extends RecyclerView.ViewHolder {

			public View itemView;
			public TextView textView;
			public RelativeLayout contentView;
			public ImageView imageView;

			public BottomViewViewHolder(View itemView,
					final OnRecyclerOnClickListener onClickListener) {
				super(itemView);
				this.itemView = itemView;

				this.textView = (TextView) itemView
						.findViewWithTag("textView");
				this.contentView = ((RelativeLayout) itemView
						.findViewWithTag("contentView"));
				this.imageView = (ImageView) itemView.findViewWithTag("imageView");
				
				// A listener set after this holder was made never reaches it.
				if (onClickListener != null) {
					itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The layout position is used directly as the list index, because rows
							// follow the list order.
							int position = BottomViewViewHolder.this.getLayoutPosition();
							onClickListener.onRecyclerOnClick(position,
									BottomViewAdapter.this.list.get(position));
							// The fragment listener has already set this through selectPosition,
							// so the same index is stored again.
							BottomViewAdapter.this.nowSelectedPosition = BottomViewViewHolder.this.getLayoutPosition();
						}
					});
				}
			}
		}
	}

}
