/*
 * Holds one city's tour data: names, descriptive texts, bounding box, centre, zoom limits, and
 * lazily loaded child lists of spots, explore spots, alike markers, spot-type counts and guides.
 * getSpotList reads the city's alike.xml and spot.xml once, shifts alike coordinates by the app's
 * move offsets, registers entries in TourDataTool caches and splits spots into mapped and explore
 * lists. initSpotData must set maxZoom, from a map config or changeMinZoom, before the spots load,
 * because each spot's minimum zoom is derived from it. Icon, label, thumbnail and audio getters
 * return local file paths, start background threads to download or build missing files, and return
 * empty or default paths meanwhile.
 */
package com.alnora.hnhs.data;

import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.SparseArray;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.happytour.utils.DefinitionAdv;
import com.alnora.hnhs.happytour.utils.FileHandler;
import com.alnora.hnhs.runnable.CreateMarkerLableRunnable;
import com.alnora.hnhs.runnable.CreateSceneMarkerRunnable;
import com.alnora.hnhs.runnable.DataDownloadRunnable;
import com.alnora.hnhs.runnable.ImageDownloadRunnable;
import com.alnora.hnhs.service.GeoCoordinate;
import com.alnora.hnhs.service.GlobalParam;
import com.alnora.hnhs.service.Rectangle;
import com.alnora.hnhs.total.imagedownloader.ImageDownloaderClass;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CityObject implements ITourData, Serializable {

	public int spotNum = 0;
	public List<HotSpot> hotSpotList = new ArrayList<HotSpot>();
	public List<SubObject> subObjectList = new ArrayList<SubObject>();
	public List<RefObject> refList = new ArrayList<RefObject>();
	/**
	 * Stored as a string and returned unchanged; "0" until set.
	 */
	private String version = "0";
	private int city_id = -1,
			collect_num = 0,
			to_num = 0, place = 0;
	private int thumb_file_id = -1;
	/**
	 * minZoom starts at 5.5 and is reset by initSpotData, changeMinZoom and resetMinZoom; maxZoom
	 * stays -1 until one of them or setMaxZoom runs.
	 */
	private float minZoom = 5.5f;
	private float maxZoom = -1;
	private float labelZoom = 18;
	private String city_name = "",
			city_name_en = "",
			province_name = "",
			province_name_en = "",
			city_sketch = "",
			city_traffic = "",
			local_holiday = "",
			local_life = "";
	private String best_travel_note = "";
	public int link_data_type_id = 1;
	private int audio = -1;
	private String thumb = "";
	/**
	 * 999.0 is the unset marker for the centre and the bounds; getLatitude, getLongitude, inScene
	 * and getSpotList test against it.
	 */
	private double latitude = 999.0, longitude = 999.0;
	private int city_densitys = -1;
	private double minLat = 999.0;
    private double minLng = 999.0;
    private double maxLat = 999.0;
    private double maxLng = 999.0;
	private int radius = -1;
	private List<String> images = new ArrayList<String>();
	private List<SpotPlace> spotList = new ArrayList<SpotPlace>();
	public int score = 0;
	private List<SpotTypeClass> spotTypeList = new ArrayList<SpotTypeClass>();
	/**
	 * Set after the first getSpotTypeList call so scene counts are merged into spotTypeList only
	 * once.
	 */
	private boolean isLoadSceneSpotTypeList = false;
	/**
	 * Key used by changeMinZoom to look up the parent in allSpotCacheList; -1 until assigned.
	 */
	public int parentObjectId = -1;
	public int parentObjectType = -1;

	private GeoCoordinate mGeoCoordinate = null;
	Rectangle rect = null;
	private ExploreObject cityExploreObject = null;
	private List<SpotPlace> exploreSpotList = new ArrayList<SpotPlace>();
	private List<AlikeMarkerObject> alikeMarkerList = new ArrayList<AlikeMarkerObject>();
	/**
	 * Filled once by loadGuideList and returned directly by getGuideList.
	 */
	List<GuideObject> guideList = new ArrayList<GuideObject>();
	public int guide_num = 0;
	public void clear() {

	}

	public String getCity_name_en() {
		return city_name_en;
	}

	public void setCity_name_en(String city_name_en) {
		this.city_name_en = city_name_en;
	}

	public String getProvince_name() {
		return province_name;
	}

	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}

	public String getProvince_name_en() {
		return province_name_en;
	}

	public void setProvince_name_en(String province_name_en) {
		this.province_name_en = province_name_en;
	}

	public String getCity_sketch() {
		return city_sketch;
	}

	public void setCity_sketch(String city_sketch) {
		this.city_sketch = city_sketch;
	}

	public String getCity_traffic() {
		return city_traffic;
	}

	public void setCity_traffic(String city_traffic) {
		this.city_traffic = city_traffic;
	}

	public String getLocal_holiday() {
		return local_holiday;
	}

	public void setLocal_holiday(String local_holiday) {
		this.local_holiday = local_holiday;
	}

	public String getLocal_life() {
		return local_life;
	}

	public void setLocal_life(String local_life) {
		this.local_life = local_life;
	}

	public int getAudio() {
		return audio;
	}

	public void setAudio(int audio) {
		this.audio = audio;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	/**
	 * When no centre was set, the midpoint of the bounds is stored and reused, e.g. minLat 30.0
	 * and maxLat 31.0 give 30.5. With unset bounds the result stays 999.0.
	 */
	public double getLatitude() {
		if (latitude > 998.0){
			latitude = (maxLat+minLat)/2.0;
		}
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * Same fallback as getLatitude, using the longitude bounds.
	 */
	public double getLongitude() {
		if (longitude > 998.0){
			longitude = (minLng+maxLng)/2.0;
		}
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public int getCity_densitys() {
		return city_densitys;
	}

	public void setCity_densitys(int city_densitys) {
		this.city_densitys = city_densitys;
	}

	public double getMinLat() {
		return minLat;
	}

	public void setMinLat(double minLat) {
		this.minLat = minLat;
	}

	public double getMinLng() {
		return minLng;
	}

	public void setMinLng(double minLng) {
		this.minLng = minLng;
	}

	public double getMaxLat() {
		return maxLat;
	}

	public void setMaxLat(double maxLat) {
		this.maxLat = maxLat;
	}

	public double getMaxLng() {
		return maxLng;
	}

	public void setMaxLng(double maxLng) {
		this.maxLng = maxLng;
	}

	public CityObject() {

	}

	@Override
	public int getId() {
		return city_id;
	}

	@Override
	public String getTourName() {
		return city_name;
	}

	@Override
	public String getTourNameEn() {
		return city_name_en;
	}

	@Override
	public double getTourLat() {
		return latitude;
	}

	@Override
	public double getTourLng() {
		return longitude;
	}

	@Override
	public void setTourRadius(double radius) {

	}

	@Override
	public boolean isPlay() {
		return true;
	}

	@Override
	public int getTourId() {
		return 10000 + city_id;
	}

	@Override
	public double getTourScore() {
		return score;
	}

	@Override
	public double getTourRadius() {
		return radius;
	}

	@Override
	public int getTourType() {
		return 0;
	}

	@Override
	public int getTourDataType() {
		return 0;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public int getCity_id() {
		return this.city_id;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getCity_name() {
		return this.city_name;
	}

	public void setBest_travel_note(String best_travel_note) {
		this.best_travel_note = best_travel_note;
	}

	public String getBest_travel_note() {
		return this.best_travel_note;
	}

	public void setCollect_num(int collect_num) {
		this.collect_num = collect_num;
	}

	public int getCollect_num() {
		return this.collect_num;
	}

	public void setTo_num(int to_num) {
		this.to_num = to_num;
	}

	public int getTo_num() {
		return this.to_num;
	}

	public void setThumb_file_id(int thumb_file_id) {
		this.thumb_file_id = thumb_file_id;
	}

	public int getThumb_file_id() {
		return this.thumb_file_id;
	}

	public void setPlace(int place) {
		this.place = place;
	}

	public int getPlace() {
		return this.place;
	}

	/**
	 * False for a null point or when any bound still holds the 999 marker; only a fully set box is
	 * tested.
	 */
	public boolean inScene(GeoCoordinate geo) {
		boolean in = false;
		if (geo != null && Math.abs(minLat)!=999 && Math.abs(minLng)!=999 && Math.abs(maxLat)!=999 && Math.abs(maxLng)!=999) {
			Rectangle rect = new Rectangle(minLat, minLng, maxLat, maxLng);
			in = Rectangle.InRectangle(rect, geo);
		}
		return in;
	}

	/**
	 * Type 0 means every spot; any other value keeps only spots of exactly that type. Either way a
	 * new list is returned, and the call can trigger the lazy load in getSpotList.
	 */
	public List<SpotPlace> getSpotListForType(int spotplaceType){
		List<SpotPlace> spotlist = getSpotList(); 
		List<SpotPlace> selist = new ArrayList<SpotPlace>();
		if (spotplaceType != 0){
			for (int i = 0; i<spotlist.size(); i++){
				if (spotlist.get(i).getType() == spotplaceType){
					selist.add(spotlist.get(i));
				}
			}
		}else{
			selist.addAll(spotlist);
		}
		return selist;
	}

	public void addOnsiteSpot(SpotPlace sp) {
		if (sp != null) {
			this.spotList.add(sp);
		}
	}

	public List<SpotPlace> getSpotList() {
		String spotPath = DefinitionAdv.getCityPath(city_id) + "spot.xml";
		// Loading runs while both spotList and exploreSpotList are empty, so a file that yields
		// only spots without coordinates is read once.
		if (spotList.size() < 1 && exploreSpotList.size() < 1) {
			// The app-wide move offsets are added to alike coordinates here; spot coordinates are
			// not shifted in this method.
			double moveLat = MyApp.moveLat;
    		double moveLng = MyApp.moveLng;
    		
			String alikePath = DefinitionAdv.getCityPath(city_id) + "alike.xml";
			File alikeFile = new File(alikePath);
			// Alike markers load before spots so the spot loop below can mark spots that appear in
			// a marker's spot id list.
			if (alikeFile.exists()) {
				List<AlikeMarkerObject> alikeList = FileHandler.parseAlikeInfo(alikePath);
				if (alikeList != null) {
					for(int i=0;i<alikeList.size();i++) {
						alikeList.get(i).setTarget_id(city_id);
						alikeList.get(i).setObject_type_id(0);
						alikeList.get(i).setLatitude(alikeList.get(i).getLatitude()+moveLat);
						alikeList.get(i).setLongitude(alikeList.get(i).getLongitude()+moveLng);
						TourDataTool.addTourData(TourDataTool.allAlikeCacheList,alikeList.get(i));
					}
					this.alikeMarkerList.addAll(alikeList);
				}
			}

			File spotFile = new File(spotPath);
			if (spotFile.exists()) {
				List<SpotPlace> sptList = DataLoad.loadSpotList(spotPath);
				// Walks backwards because spots without coordinates are removed from sptList at
				// index i, which would skip entries in a forward loop.
				for (int i = sptList.size() - 1; i >= 0; i--) {
					SpotPlace sp = sptList.get(i);
					// Types below 100 appear from maxZoom and others from maxZoom + 1.5, e.g.
					// maxZoom 12 gives 12 and 13.5, so maxZoom must be set first, as initSpotData
					// does.
					if (sp.getType() < 100) {
						sp.setMinZoom(maxZoom);
					} else {
						sp.setMinZoom(maxZoom + 1.5f);
					}
					sp.parentObjectId = city_id;
					sp.parentObjectType = 0;
					// Spots whose coordinates are still 999.0 go to the explore list and cache
					// instead of the map list.
					if (sp.getLat() != 999.0 && sp.getLon() != 999.0){
						TourDataTool.addTourData(TourDataTool.allSpotCacheList, sp);

						for (int s = 0; s < this.alikeMarkerList.size(); s++) {
							if(alikeMarkerList.get(s).getSpotIdList().contains(sptList.get(i).getFoldername())){
								Log.e("test", "清除坐标相同的景点：" + sptList.get(i).getName()+" lat  "+alikeMarkerList.get(s).getLatitude()+" lng  "+alikeMarkerList.get(s).getLongitude());
								sp.setAlike(true);
							}
						}
					} else {
						this.exploreSpotList.add(sp);
						TourDataTool.addTourData(TourDataTool.allExploreCacheList, sptList.get(i));
						sptList.remove(i);
					} 
				}
				// Sorts by SpotPlace's natural ordering before the spots join spotList.
				Collections.sort(sptList);
				this.spotList.addAll(sptList);
			} else {
				// With no spot file, a download starts only for app type 2 and a non-zero network
				// status; spotList stays empty, so a later call checks for the file again.
				if(GlobalParam.getCurrentAppType() == 2){
					if(MyApp.checkNetworkStatus() != 0){
						new Thread(new DataDownloadRunnable(city_id,0, DataDownTool.data_type_city_spot)).start();
					}
			}
			}
		}
		return spotList;
	}

	public List<SpotTypeClass> getSpotTypeList() {
		// Counts from each sub object found in allSpotCacheList as a SceneObject are summed into a
		// temporary list and then merged into spotTypeList. Because of the flag, replacing the
		// list later with setSpotTypeList does not trigger another merge.
		if (!isLoadSceneSpotTypeList) {
			List<SpotTypeClass> sceneSpotTypeList = new ArrayList<SpotTypeClass>();
			for (int i = 0; i < subObjectList.size(); i++) {
				ITourData tourData = TourDataTool.getTourDataForId(
						TourDataTool.allSpotCacheList,
						subObjectList.get(i).getTourId());
				if (tourData != null && tourData instanceof SceneObject) {
					SceneObject sceneObject = (SceneObject) tourData;
					spotTypeListChange(sceneSpotTypeList,
							sceneObject.getSpotTypeList());
				}
			}
			spotTypeListChange(spotTypeList, sceneSpotTypeList);

			isLoadSceneSpotTypeList = true;
		}

		return spotTypeList;
	}

	public void setSpotTypeList(List<SpotTypeClass> spotTypeList) {
		this.spotTypeList = spotTypeList;
	}

	/**
	 * Merges counts into changeList by spot type. For example, {3:5} merged with {3:2, 7:1} gives
	 * {3:7, 7:1}. New types are appended as copies, so later merges leave the counts seen
	 * through originalList unchanged.
	 */
	public void spotTypeListChange(List<SpotTypeClass> changeList,
			List<SpotTypeClass> originalList) {
		for (int i = 0; i < originalList.size(); i++) {
			SpotTypeClass source = originalList.get(i);
			boolean isAdd = true;
			for (int j = 0; j < changeList.size(); j++) {
				SpotTypeClass existing = changeList.get(j);
				if (existing.getSpotType() == source
						.getSpotType()) {
					existing.setSpotNumber(existing
							.getSpotNumber()
							+ source.getSpotNumber());
					isAdd = false;
					break;
				}
			}
			if (isAdd) {
				SpotTypeClass copy = new SpotTypeClass();
				copy.setSpotType(source.getSpotType());
				copy.setSpotNumber(source.getSpotNumber());
				changeList.add(copy);
			}
		}
	}

	/**
	 * Drops the spot from the explore cache, then replaces the entry in spotList whose folder name
	 * compares equal under ==, or appends the spot. It returns true for any non-null spot and
	 * leaves exploreSpotList unchanged.
	 */
	public boolean exploreSpotChange(SpotPlace sp) {
		if (sp != null) {
			TourDataTool.removeTourData(TourDataTool.allExploreCacheList,
					sp.getTourId());
			for (int i = 0; i < this.spotList.size(); i++) {
				if (this.spotList.get(i).getFoldername() == sp.getFoldername()) {
					this.spotList.set(i, sp);
					return true;
				}
			}
			this.spotList.add(sp);
			return true;
		}
		return false;
	}
	/**
	 * Adds the app's move offsets to the bounds, centre, every mapped spot and each sub object;
	 * each call shifts again, so it should run once per offset. Explore spots and alike markers
	 * are not shifted here.
	 */
	public void resetMoveLatLng(){
		double moveLat = MyApp.moveLat;
		double moveLng = MyApp.moveLng;
		minLat = minLat + moveLat;
		minLng = minLng + moveLng;
		maxLat = maxLat + moveLat;
		maxLng = maxLng + moveLng;
		
		latitude = latitude + moveLat;
		longitude = longitude + moveLng;
		
		for (int i = 0; i<spotList.size(); i++){
			spotList.get(i).setLat(spotList.get(i).getLat() + moveLat);
			spotList.get(i).setLon(spotList.get(i).getLon() + moveLng);
		}
		for(int i = 0; i<subObjectList.size();i++){
			subObjectList.get(i).resetMoveLatLng();
		}
	}
	/**
	 * Returns the first non-null route found in the scenes of subObjectList, in list order, or
	 * null if none has it.
	 */
	public Route searchRouteForKey(String RouteId) {
		for (int i = 0; i < subObjectList.size(); i++) {
			ITourData tourData = TourDataTool.getTourDataForId(
					TourDataTool.allSpotCacheList,
					subObjectList.get(i).getTourId());
			if (tourData != null && tourData instanceof SceneObject) {
				SceneObject sceneObject = (SceneObject) tourData;
				Route route = sceneObject.searchRouteForKey(RouteId);
				if (route != null)
					return route;
			}
		}

		return null;
	}

	/**
	 * Builds a query box from the two corners and collects routes only from scenes whose rectangle
	 * intersects it.
	 */
	public List<Route> getALLRouteList(float zoom,GeoCoordinate sCoord, GeoCoordinate eCoord) {
		List<Route> routeList = new ArrayList<Route>();
		Rectangle queryRect = new Rectangle(sCoord.getLatitude(), sCoord.getLongitude(),
				eCoord.getLatitude(), eCoord.getLongitude());
		for (int i = 0; i < subObjectList.size(); i++) {
			ITourData tourData = TourDataTool.getTourDataForId(
					TourDataTool.allSpotCacheList,
					subObjectList.get(i).getTourId());
			if (tourData != null && tourData instanceof SceneObject) {
				SceneObject sceneObject = (SceneObject) tourData;

				if (Rectangle.Intersect(queryRect, sceneObject.getRectangle())) {
					Log.e("newTest1", "getALLRouteList " + sceneObject.getTourName());
					routeList.addAll(sceneObject.getALLRouteList(zoom,sCoord,eCoord));
				}
			}
		}

		return routeList;
	}

	/**
	 * Always returns a new empty list whatever count is passed.
	 */
	public List<ITourData> getGoodTourData(int count) {
		return new ArrayList<ITourData>();
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Raises minZoom by score band: up to 60 adds 3, up to 70 adds 2, up to 80 adds 1.5, up to 90
	 * adds 1, above 90 adds 0. The result is capped: minZoom 5.5 with score 75 becomes 7.0 if
	 * maxZoom is 8, but 5.0 (maxZoom - 1) if maxZoom is 6.
	 */
	public void resetMinZoom() {
		float upZoom = 0;
		if (score <= 60) {
			upZoom = 3;
		} else if (score <= 70) {
			upZoom = 2;
		} else if (score <= 80) {
			upZoom = 1.5f;
		} else if (score <= 90) {
			upZoom = 1.0f;
		}
		if (minZoom + upZoom > this.maxZoom) {
			minZoom = this.maxZoom - 1f;
		} else {
			minZoom += upZoom;
		}
	}

	public void changeMinZoom() {
	    // A negative or unset density is clamped to 0 before GlobalParam.getMinZoom converts it to
	    // this city's maxZoom.
	    int density = Math.max(getCity_densitys(), 0);
		float zoom = GlobalParam.getMinZoom(density);
		maxZoom = zoom;
		Log.e("newTest1","changeMinZoom 城市   initSpotData "+this.city_name+"  密度："+density+" 最小显示层级: "+  zoom+" minzoom "+minZoom+" maxZoom "+maxZoom);
		// With a cached parent, this city starts half a level above the parent's maxZoom, before
		// resetMinZoom adds the score-based step.
		ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, parentObjectId,parentObjectType);
		if(td != null){
			minZoom = td.getMaxZoom() + 0.5f;
		}else if(minZoom > zoom){
			float newMinZoom = minZoom + 1;
		}
		resetMinZoom();
		
	}

	public void initSpotData() {
		// A map config stored for this tour id overrides both zoom limits; otherwise they are
		// computed. getSpotList runs last because spot zooms depend on maxZoom.
		int tourId = TourDataTool.getTourDataId(getTourType(), getTourId());
		MapConfigObject mco = TourDataTool.allMapConfigCacheList.get(tourId);
		if(mco != null){
			minZoom = mco.minzoom;
			maxZoom = mco.maxzoom;
		}else{
			changeMinZoom();
		}
		getSpotList();
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	public void setLabelZoom(float labelZoom) {
		this.labelZoom = labelZoom;
	}

	@Override
	public float getMinZoom() {
		return minZoom;
	}

	@Override
	public float getMaxZoom() {
		return maxZoom;
	}

	@Override
	public float getLabelZoom() {
		return 0;
	}

	@Override
	public int getParentType() {
		return parentObjectType;
	}

	@Override
	public int getParentId() {
		return parentObjectId;
	}

	@Override
	public GeoCoordinate getGeoCoordinate() {
		// Built once from getTourLat and getTourLng and tagged with this object, so later
		// coordinate changes are not reflected.
		if (mGeoCoordinate == null) {
			mGeoCoordinate = GeoCoordinate.autoConvertCoord(getTourLat(),
					getTourLng());
			mGeoCoordinate.setTag(this);
		}
		return mGeoCoordinate;
	}

	@Override
	public String getThumbName() {
		return thumb;
	}

	@Override
	public String getThumbPath() {
		String path = "";
		if(thumb.length()==32){
			path = DefinitionAdv.getThumbPath()+ thumb;
			if(!new File(path).exists()){
				new Thread(new ImageDownloadRunnable(getTourId(), thumb, path,ImageDownloaderClass.mid)).start();
			}
		}
		return path;
	}

	@Override
	public String getLabelPath() {
		// Returns an empty string until the background thread has written the label file; each
		// call made while it is missing starts another thread.
		String path = DefinitionAdv.getCityMapTextIconPath() + city_id;
		if(!new File(path).exists()){
			new Thread(new CreateMarkerLableRunnable(getTourId(), city_name,path,true)).start();
			path = "";
		}
		return path;

	}

	/**
	 * The per-city marker is built from the thumbnail. Decoding only the bounds checks that the
	 * source is a readable image before the marker is created; an unreadable one is downloaded
	 * again. Until the marker exists, the default scene icon path is returned.
	 */
	@Override
	public String getIconPath() {
		String path = "";
		if(thumb.length()!=32){
			return path;
		}
		path = DefinitionAdv.getCityPath(city_id) + thumb+ "_"+city_id ;
		File f = new File(path);
		if(!f.exists()){
			String oPath = DefinitionAdv.getThumbPath() + thumb;
			// App type 2 uses a different source directory for the thumbnail.
			if(GlobalParam.getCurrentAppType() == 2) {
				oPath = DefinitionAdv.getSSmPath() + thumb;
			}
			File of = new File(oPath);
			if(of.exists()){
				BitmapFactory.Options opt = new BitmapFactory.Options();
		        opt.inJustDecodeBounds = true;
		        BitmapFactory.decodeFile(oPath, opt);
		        if(opt.outWidth>0 && opt.outHeight >0){
		        	new Thread(new CreateSceneMarkerRunnable(getTourId(), oPath,path,0)).start();
		        }else{
		        	new Thread(new ImageDownloadRunnable(getTourId(), thumb,oPath,5)).start();
		        }
			}else{
				
				new Thread(new ImageDownloadRunnable(getTourId(), thumb,oPath,5)).start();
			}
			path = DefinitionAdv.getSpotCoodDefPath("scene");
		}
		return path;

	}

	@Override
	public String getSelectIconPath() {

		// Looks for the selected-state marker with an "_s" suffix and falls back to the default
		// selected icon; nothing is built or downloaded here.
		String path = DefinitionAdv.getCityPath(city_id) + thumb+ "_"+city_id +"_s";
		File f = new File(path);
		if(!f.exists()){
			path = DefinitionAdv.getSpotCoodDefPath("scene_select");
		}
		return path;

	}

	@Override
	public String getAudioPath() {
		// The audio file is named "c_" plus the city id plus a fixed suffix; a missing file gives
		// an empty string, which isAudio reads as no audio.
		String audioPath = DefinitionAdv.getAudioPath()+ "c_"
				+city_id + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
		Log.e("test", "城市真人播报："+ audioPath);
		File f = new File(audioPath);
		if(!f.exists())audioPath = "";
		return audioPath;
		
		
	}

	@Override
	public String getTtsBrief() {
		return city_sketch;
	}

	@Override
	public boolean isAudio() {
		String path = getAudioPath();
		if(path.length() < 2){
			return false;
		}
		return true;
	}

	@Override
	public int getToSelfDistance() {
		return 0;
	}

	/**
	 * Keys by tour id, so a later put with the same id replaces the earlier coordinate. The
	 * getters used can trigger the lazy spot load.
	 */
	public void getOtherGeoCoordinate(SparseArray<GeoCoordinate> spotMap) {
		List<AlikeMarkerObject> alikeObjectList = getAlikeMarkerList();
		for(int i=0;i<alikeObjectList.size();i++){
			spotMap.put(alikeObjectList.get(i).getTourId(), alikeObjectList.get(i).getGeoCoordinate());
		}
		ExploreObject eo = getExploreObject();
		if(eo != null){
			spotMap.put(eo.getTourId(), eo.getGeoCoordinate());
		}
	}

	/**
	 * Does nothing for a null map. Adds spots, then sub objects, then alike markers and the
	 * explore object, so on equal tour ids the later groups win.
	 */
	public void getAllGeoCoordinate(SparseArray<GeoCoordinate> spotMap) {
		if(spotMap == null) return;
		for(int i=0;i<spotList.size();i++){
			spotMap.put(spotList.get(i).getTourId(), spotList.get(i).getGeoCoordinate());
		}
		for(int i=0;i<this.subObjectList.size();i++){
			spotMap.put(subObjectList.get(i).getTourId(), subObjectList.get(i).getGeoCoordinate());
		}
		getOtherGeoCoordinate(spotMap);
	}

	
	
	public List<ITourData> getAllITourData(){
		List<ITourData> list = new ArrayList<ITourData>();
		// Sorts subObjectList itself in ascending score_value order, so the field's order changes
		// for every later reader.
		Collections.sort(subObjectList, new Comparator<SubObject>() {



			@Override
			public int compare(SubObject lhs, SubObject rhs) {
				if(lhs.score_value > rhs.score_value){
					return 1;
				}else if(lhs.score_value < rhs.score_value){
					return -1;
				}else{
					return 0;
				}
			}
		});

		
		list.addAll(subObjectList);
		list.addAll(this.getAllSpotList());
		return list;
	}
	
	/**
	 * Keeps only spot types 1 to 99 from the loaded spots and returns them sorted in a new list.
	 */
	public List<SpotPlace> getAllSpotList(){
		List<SpotPlace> spotList = new ArrayList<SpotPlace>();
		List<SpotPlace> allSpotList = this.getSpotList();
		for(int i=0;i<allSpotList.size();i++){
			if(allSpotList.get(i).getType() > 0 && allSpotList.get(i).getType() < 100){
				spotList.add(allSpotList.get(i));
			}
		}
		Collections.sort(spotList);
		return spotList;
	}
	
	public Rectangle getRectangle(){
		// Built once from the converted bounds; later changes such as resetMoveLatLng do not
		// rebuild it.
		if(rect == null){
			GeoCoordinate sCoord = GeoCoordinate.autoConvertCoord(minLat, minLng); 
			GeoCoordinate eCoord = GeoCoordinate.autoConvertCoord(maxLat, maxLng); 
			rect = new Rectangle(sCoord.getLatitude(),sCoord.getLongitude(),eCoord.getLatitude(),eCoord.getLongitude());
			
		}
		return rect;
	}

	public ExploreObject getExploreObject(){
		// Created only when explore spots exist, so this returns null for a city without them;
		// once built it is reused.
		if(cityExploreObject == null){
			List<SpotPlace> qwSpotPlaceList = getExploreSpotList();
			if(qwSpotPlaceList.size() > 0){
				cityExploreObject = new ExploreObject();
				cityExploreObject.setTarget_id(this.city_id);
				cityExploreObject.setObject_type_id(0);
				cityExploreObject.setExploreSpotList(qwSpotPlaceList);
			}
		}
		return cityExploreObject;
	}
	
	public List<AlikeMarkerObject> getAlikeMarkerList(){
		
		// Triggers the spot load only while both spotList and the marker list are empty, matching
		// the guard inside getSpotList.
		if(this.spotList.size()<1&&alikeMarkerList.size()<1){
			getSpotList();
		}
		return this.alikeMarkerList;
	}
	
	public List<SpotPlace> getExploreSpotList(){
		if(this.spotList.size()<1&&exploreSpotList.size()<1){
			getSpotList();
		}
		return this.exploreSpotList;
	}
	public List<SpotPlace> getAllExploreSpotList(){
		if(this.spotList.size()<1&&exploreSpotList.size()<1){
			getSpotList();
		}
		// Returns a copy, so callers can change it without touching exploreSpotList.
		List<SpotPlace> tmp = new ArrayList<SpotPlace>();
		tmp.addAll(this.exploreSpotList);
		return tmp;
	}
	
	public List<SpotPlace> getAllAlikeSpotList(AlikeMarkerObject amo){
		List<SpotPlace> tmp = new ArrayList<SpotPlace>();
		
		// A null marker gives an empty list. Otherwise it returns spots flagged alike during
		// loading whose folder name is in this marker's spot id list.
		if(amo != null){
			if(this.spotList.size()<1&&this.alikeMarkerList.size()<1){
				getSpotList();
			}
			for(int i=0;i<this.spotList.size();i++){
				if(spotList.get(i).isAlike()&&amo.getSpotIdList().contains(spotList.get(i).getFoldername())){
					Log.e("test", "景点坐标相同 ： "+spotList.get(i).getName());
					tmp.add(spotList.get(i));
				}
			}
		}
		return tmp;
	}

	@Override
	public boolean isTrueAudio() {
		// The city itself reports true only when audio equals 1 and no city audio file exists. In
		// every other case the result is true only if some mapped spot reports true.
		if(audio != 1 || isAudio()){
			for(int i=0;i<spotList.size();i++){
				if(spotList.get(i).isTrueAudio()){
					Log.e("zzy", "景点需要下载真人： "+spotList.get(i).getName()+" "+spotList.get(i).getFoldername());
					return true;
				}
			}
			return false;
		}else{
			Log.e("zzy", "城市需要下载真人： "+city_name);
			return true;
		}
	}

	@Override
	public void loadGuideList() {
		// Loads only while the list is empty, so repeated calls do not duplicate guides; an empty
		// load result leaves it empty for a later retry.
		if(guideList.size()<1){
			List<GuideObject> list = DataLoad.loadGuide(city_id, 0, DataDownTool.data_type_city_guide);
			if(list.size()>0){
				guideList.addAll(list);
			}
		}
		
		
	}

	@Override
	public List<GuideObject> getGuideList() {
		return guideList;
	}

	@Override
	public int getGuideNum() {
		return guide_num;
	}

	public String desc = "";
	@Override
	public String getDesc() {
		return desc;
	}
	
	

}
