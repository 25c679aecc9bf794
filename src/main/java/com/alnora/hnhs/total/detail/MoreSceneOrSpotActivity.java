/*
 * Lists all scenes or spots of one city, country or scene in a two-column staggered grid. onCreate
 * loads the item through DataLoad according to "type", collects its getAllITourData into the list,
 * and hands that list to a StaggeredGridAdapter. A tap goes to open, which starts DetailActivity
 * for the tapped item.
 */
package com.alnora.hnhs.total.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.alnora.hnhs.R;
import com.alnora.hnhs.data.CityObject;
import com.alnora.hnhs.data.CountryObject;
import com.alnora.hnhs.data.DataLoad;
import com.alnora.hnhs.data.ITourData;
import com.alnora.hnhs.data.SceneObject;
import com.alnora.hnhs.data.SpotPlace;
import com.alnora.hnhs.staggeredview.StaggeredGridAdapter;
import com.alnora.hnhs.total.DetailActivity;
import com.alnora.hnhs.total.MyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * All scenes/spots (getAllITourData) of the city (0), country (1) or scene (2) given by the extras
 * id and type, in a staggered grid; a tap opens the item's detail screen.
 */
public class MoreSceneOrSpotActivity extends MyActivity {

    /**
     * Filled once in onCreate before the adapter is made, and not changed afterwards.
     */
    private List<ITourData> list = new ArrayList<ITourData>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int id = getIntent().getIntExtra("id", -1);
        int type = getIntent().getIntExtra("type", -1);
        setContentView(R.layout.activity_list);
        ITourData tourData = null;
        // Types other than 0, 1 or 2, including the default -1, load nothing, which leaves the
        // grid empty and the title blank.
        if (type == 0) {
            tourData = DataLoad.loadCityObject(id);
        } else if (type == 1) {
            tourData = DataLoad.loadCountryObject(id);
        } else if (type == 2) {
            tourData = DataLoad.loadSceneObject(id);
        }
        // The instanceof checks also cover a load that returns null, which adds nothing.
        if (tourData instanceof CityObject) {
            list.addAll(((CityObject) tourData).getAllITourData());
        } else if (tourData instanceof CountryObject) {
            list.addAll(((CountryObject) tourData).getAllITourData());
        } else if (tourData instanceof SceneObject) {
            list.addAll(((SceneObject) tourData).getAllITourData());
        }
        initToolbar(tourData != null ? tourData.getTourName() : "");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        StaggeredGridAdapter adapter = new StaggeredGridAdapter(this, list, recyclerView);
        adapter.setOnItemClickListener(new StaggeredGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ITourData td, int position) {
                open(td);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /** Opens the item's detail screen with the extras DetailActivity reads. */
    private void open(ITourData td) {
        Intent intent = new Intent(this, DetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", td.getId());
        bundle.putInt("type", td.getTourType());
        bundle.putString("name", td.getTourName());
        bundle.putString("thumb_id", td.getThumbName());
        // Only a SpotPlace is also passed whole, as the serializable "object" extra. Other item
        // types send just id, type, name and thumb_id.
        if (td instanceof SpotPlace) {
            bundle.putSerializable("object", (SpotPlace) td);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
