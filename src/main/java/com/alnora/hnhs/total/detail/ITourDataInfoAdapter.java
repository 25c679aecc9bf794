/*
 * Builds the rows of a place's detail menu and sends row clicks to an OnInfoClick callback. The
 * constructor decides which rows exist from the ITourData: an info row when it has guides, a photo
 * row when the concrete object for its tour type has images, and a navigation row in every case.
 * It then attaches itself to the given RecyclerView. Each row's kind is stored in Item.id, which
 * both binding and click handling switch on.
 */
package com.alnora.hnhs.total.detail;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.hnhs.R;
import com.alnora.hnhs.data.CityObject;
import com.alnora.hnhs.data.CountryObject;
import com.alnora.hnhs.data.ITourData;
import com.alnora.hnhs.data.SceneObject;
import com.alnora.hnhs.data.SpotPlace;

import java.util.ArrayList;
import java.util.List;

public class ITourDataInfoAdapter extends
		RecyclerView.Adapter<ITourDataInfoAdapter.ITourDataInfoViewHolder> {
	private int itemHeight;
	private List<Item> items;
	private ITourData iTourData;
	private RecyclerView recyclerView;

	private OnInfoClick oninfoClick;

	private int tourType;

	/**
	 * Callbacks for the three row kinds; navi also receives the clicked view.
	 */
	public interface OnInfoClick {

		void info();

		void image();

		void navi(View view);

	}

	@SuppressLint("NewApi")
	public ITourDataInfoAdapter(ITourData iTourData, RecyclerView recyclerView
			,OnInfoClick onInfoClick
			) {
		oninfoClick = onInfoClick;
		this.items = new ArrayList<Item>();
		this.iTourData = iTourData;
		this.recyclerView = recyclerView;
		this.tourType = iTourData.getTourType();

		if (iTourData.getGuideNum() > 0) {
			final Item row = new Item();
			row.id = 0;
			this.items.add(row);
		}

		List<String> imgList = null;
		// tourType picks the class to cast to: 0 city, 1 country, 2 scene, 3 spot; any other value
		// yields no image list and so no photo row.
		if (tourType == 0) {
			CityObject cityObject = (CityObject) this.iTourData;
			imgList = cityObject.getImages();
		} else if (tourType == 1) {
			CountryObject countryObject = (CountryObject) this.iTourData;
			imgList = countryObject.getImages();
		} else if (tourType == 2) {
			SceneObject sceneObject = (SceneObject) this.iTourData;
			imgList = sceneObject.getImages();
		} else if (tourType == 3) {
			SpotPlace spotPlace = (SpotPlace) this.iTourData;
			imgList = spotPlace.getSpotImageList();
		}
		if (imgList != null && imgList.size() > 0) {
			final Item row = new Item();
			row.id = 1;
			this.items.add(row);
		}

		// The navigation row is added unconditionally, so items is never empty and the size check
		// below always passes.
		final Item row = new Item();
		row.id = 2;
		this.items.add(row);
		itemHeight = dp2Px(48);
		// The list's height is fixed to one 48dp row, and nested scrolling is turned off, before
		// this adapter is attached.
		if (recyclerView != null) {
			if (items.size() > 0)
				recyclerView.getLayoutParams().height = itemHeight;
			recyclerView.setNestedScrollingEnabled(false);
			recyclerView.setAdapter(this);
		}

	}

	/**
	 * Rounds to the nearest pixel using the display density read through recyclerView; for
	 * example, 48dp at density 2.0 gives 96.5, which the cast truncates to 96.
	 */
	public int dp2Px(float dp) {
		float scale = recyclerView.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	@Override
	public int getItemCount() {
		return this.items.size();
	}

	@Override
	public void onBindViewHolder(final ITourDataInfoViewHolder holder,
			final int position) {
		Item item = this.items.get(position);

		if (item != null) {

			if (item.id == 0) {
				holder.img.setImageResource(R.drawable.ic_con_info);
				holder.text.setText(holder.text.getContext().getString(
						R.string.city_info));
			} else if (item.id == 1) {
				holder.img.setImageResource(R.drawable.ic_con_photo);
				holder.text.setText(holder.text.getContext().getString(
						R.string.city_pic));
			} else if (item.id == 2) {
				holder.img.setImageResource(R.drawable.bt_contents_nav2);
				holder.text.setText(holder.text.getContext().getString(
						R.string.zenmequ));
			}
		}
	}

	@Override
	public ITourDataInfoViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {

		final View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.view_detail_info_adapter, parent, false);

		return new ITourDataInfoViewHolder(view);
	}

	public class ITourDataInfoViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout ll_press;
		public TextView text;
		public ImageView img;

		public ITourDataInfoViewHolder(View itemView) {
			super(itemView);
			this.ll_press = (LinearLayout) itemView
					.findViewById(R.id.ll_press);

			this.text = (TextView) itemView.findViewById(R.id.text);
			this.img = (ImageView) itemView.findViewById(R.id.img);
			this.ll_press.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The clicked row is looked up by layout position, which matches the order of
					// items.
					final Item item = items
							.get(ITourDataInfoViewHolder.this.getLayoutPosition());
					if (item.id == 0) {
						oninfoClick.info();
					} else if (item.id == 1) {
						oninfoClick.image();
					} else if (item.id == 2) {
						oninfoClick.navi(v);
					}
				}
			});
		}
	}

	/**
	 * Row kind: 0 info, 1 photos, 2 navigation.
	 */
	public class Item {
		public int id;
	}

}
