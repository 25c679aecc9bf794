/*
 * Models one scenic area as an ITourData: its text and audio metadata, a lat/lng bounding box,
 * zoom limits, and the spots, look-alike markers, explore spots and routes that belong to it. Most
 * list getters go through getSpotList, which reads alike.xml and spot.xml from the scene folder
 * only while spotList and exploreSpotList are both empty, and registers each entry in the shared
 * TourDataTool caches. Sub scenes are found again in TourDataTool.allSpotCacheList by tour id, and
 * route search and route collection recurse into them. Several path getters start background
 * threads that download or build images when a file is missing. The value 999 marks an unset
 * coordinate; an unset centre falls back to the middle of the box.
 */
package com.alnora.hnhs.data;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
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
import com.alnora.hnhs.service.LocalLocationService;
import com.alnora.hnhs.service.Rectangle;
import com.alnora.hnhs.total.imagedownloader.ImageDownloaderClass;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SceneObject implements ITourData, Serializable {
	public static final String Scene_Marker_Image_Name = "scene.png";
	private static final long serialVersionUID = -6120135917369611024L;
	public List<HotSpot> hotSpotList = new ArrayList<HotSpot>();
	public List<SubObject> subObjectList = new ArrayList<SubObject>();
	public List<RefObject> refList = new ArrayList<RefObject>();
	public int guide_num = 0;
	public int link_data_type_id = 1;
	private int is_hot = 0;
	private ExploreObject sceneExploreObject = null;
	public int spotNum = 0;
	private int scene_id = -1;
	private String scene_name = "";
	private String scene_name_en = "";
	private String search_key = "";
	private String version = "0";
	private int is_play = 0;
	private String scene_tts = "";
	private String city_tts = "";
	/**
	 * 999 means unset; getLatitude then replaces it with the box midpoint on first read and keeps
	 * that value.
	 */
	private double latitude = 999d;
	private double longitude = 999d;
	/**
	 * Read by getTourRadius, which fills it from the box while below 1, and passed by initSpotData
	 * to resetArea as the expansion amount.
	 */
	private int radius = -1;// 景区半径
	private int scene_level = -1;
	private int scene_type = -1;
	private int scene_scroe = -1;
	private int iaudio = -1;
	private int city_audio = -1;
	private String scene_note = "";
	private String scene_tips = "";
	private String scene_thumb = "";
	private String scene_traffic = "";
	private String scene_ticket = "";
	/**
	 * Scales degrees to integer units for Algorithm.checkIsCross. For example, 116.3 becomes
	 * 1,163,000,000, which fits in an int because 180 * 10^7 is 1.8e9.
	 */
	private static int coordScale = 10000000;
	private List<String> images = null;
	private List<SpotPlace> spotList = new ArrayList<SpotPlace>();
	private List<SpotPlace> exploreSpotList = new ArrayList<SpotPlace>();
	private List<SpotTypeClass> spotTypeList = new ArrayList<SpotTypeClass>();
	private List<AlikeMarkerObject> alikeMarkerList = new ArrayList<AlikeMarkerObject>();
	private boolean isIndexScene = false;
	private int scene_densitys = -1;
	/**
	 * The four bounds start at 999 (unset); getTourLat/Lng, inScene, getToSelfDistance and
	 * getScene_densitys test against it.
	 */
	private double minLat = 999.0;
	private double minLng = 999.0;
	private double maxLat = 999.0;
	private double maxLng = 999.0;
	/**
	 * Set by initSpotData, either from a map config or from the area width, and then adjusted by
	 * resetMinZoom.
	 */
	private float minZoom = 1;
	private float maxZoom = -1;
	private float labelZoom = 18f;
	private List<Route> routeList = new ArrayList<Route>();
	private GeoCoordinate minCoord = null;
	private GeoCoordinate maxCoord = null;
	/**
	 * Compared against the current time by isUpdateLatLngTimer; 0 makes that check true on the
	 * first call.
	 */
	private long lastUpdateLatlngTimer = 0l;
	/**
	 * Time of the last getToSelfDistance computation. toSelfDist is reused for 5 seconds after it.
	 */
	private long lastCompDistTimer = 0l;
	private int toSelfDist = -1;

	public int parentObjectId = -1;
	public int parentObjectType = -1;
	private GeoCoordinate mGeoCoordinate = null;
	/**
	 * Built once by getRectangle and not rebuilt when the bounds later move.
	 */
	Rectangle rect = null;
	List<GuideObject> guideList = new ArrayList<GuideObject>();

	public int getGuideNum() {
		return guide_num;
	}

	public int getScene_id() {
		return scene_id;
	}

	public void setScene_id(int scene_id) {
		this.scene_id = scene_id;
	}

	public String getScene_name() {
		return scene_name;
	}

	public void setScene_name(String scene_name) {
		this.scene_name = scene_name;
	}

	public String getSearch_key() {
		return search_key;
	}

	public void setSearch_key(String search_key) {
		this.search_key = search_key;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Lazy and cached. For example, minLat 39.9 and maxLat 40.1 give 40.0. If the bounds are also
	 * unset, this stays 999.
	 */
	public double getLatitude() {
		if (latitude == 999.0) {
			latitude = (maxLat + minLat) / 2.0;
		}
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		if (longitude == 999.0) {
			longitude = (maxLng + minLng) / 2.0;
		}
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Computes the distance from the (minLat, minLng) corner to the box centre, which is half the
	 * diagonal, truncated to int. It does not read the radius field.
	 */
	public int getRadius() {
		return (int) LocalLocationService.compDist(minLat, minLng,
				(minLat + maxLat) / 2.0, (minLng + maxLng) / 2.0);
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public int getScene_level() {
		return scene_level;
	}

	public void setScene_level(int scene_level) {
		this.scene_level = scene_level;
	}

	public int getScene_type() {
		return scene_type;
	}

	public void setScene_type(int scene_type) {
		this.scene_type = scene_type;
	}

	public int getScene_scroe() {
		return scene_scroe;
	}

	public void setScene_scroe(int scene_scroe) {
		this.scene_scroe = scene_scroe;
	}

	public int getScene_audio() {
		return iaudio;
	}

	public void setScene_audio(int scene_audio) {
		this.iaudio = scene_audio;
	}

	public String getScene_note() {
		return scene_note;
	}

	public void setScene_note(String scene_note) {
		this.scene_note = scene_note;
	}

	public String getScene_tips() {
		return scene_tips;
	}

	public void setScene_tips(String scene_tips) {
		this.scene_tips = scene_tips;
	}

	public String getScene_tts() {
		return scene_tts;
	}

	public void setScene_tts(String scene_tts) {
		this.scene_tts = scene_tts;
	}

	public String getScene_thumb() {
		return scene_thumb;
	}

	public void setScene_thumb(String scene_thumb) {
		this.scene_thumb = scene_thumb;
	}

	public String getScene_traffic() {
		return scene_traffic;
	}

	public void setScene_traffic(String scene_traffic) {
		this.scene_traffic = scene_traffic;
	}

	public String getScene_ticket() {
		return scene_ticket;
	}

	public void setScene_ticket(String scene_ticket) {
		this.scene_ticket = scene_ticket;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public boolean isIndexScene() {
		return isIndexScene;
	}

	public void setIndexScene(boolean isIndexScene) {
		this.isIndexScene = isIndexScene;
	}

	/**
	 * Returns the live list, not a copy, so callers that change it change this scene's explore
	 * spots.
	 */
	public List<SpotPlace> getExploreSpotList() {
		if (spotList.size() < 1 && exploreSpotList.size() < 1) {
			getSpotList();
		}
		return exploreSpotList;
	}

	public List<SpotPlace> getAllExploreSpotList() {
		if (spotList.size() < 1 && exploreSpotList.size() < 1) {
			getSpotList();
		}
		List<SpotPlace> tmp = new ArrayList<SpotPlace>();
		tmp.addAll(exploreSpotList);
		return tmp;
	}

	/**
	 * Returns spots that getSpotList flagged as alike and whose folder id appears in the marker's
	 * id list. A null marker gives an empty list. The load guard here checks alikeMarkerList
	 * instead of exploreSpotList.
	 */
	public List<SpotPlace> getAllAlikeSpotList(AlikeMarkerObject amo) {
		List<SpotPlace> tmp = new ArrayList<SpotPlace>();
		if (amo != null) {
			if (spotList.size() < 1 && alikeMarkerList.size() < 1) {
				getSpotList();
			}
			for (int i = 0; i < spotList.size(); i++) {
				if (spotList.get(i).isAlike()
						&& amo.getSpotIdList().contains(
								spotList.get(i).getFoldername())) {
					Log.e("test",
							"景点坐标相同 ： " + spotList.get(i).getName());
					tmp.add(spotList.get(i));
				}
			}
		}
		return tmp;
	}

	/**
	 * removeExploreSpotForId first moves any explore spot with the same folder id back into
	 * spotList. The loop then finds that entry and overwrites it with sp. If no entry matches, sp
	 * is appended. Returns false only for null.
	 */
	public boolean exploreSpotChange(SpotPlace sp) {
		if (sp != null) {
			removeExploreSpotForId(sp.getFoldername());
			for (int i = 0; i < spotList.size(); i++) {
				if (spotList.get(i).getFoldername() == sp.getFoldername()) {
					spotList.set(i, sp);
					return true;
				}
			}
			spotList.add(sp);
			return true;
		}
		return false;
	}

	/**
	 * Removes the explore spot with this folder id, adds it back to spotList, and drops it from
	 * the ExploreObject's list. If it is not found here, each sub scene held in the spot cache is
	 * searched recursively. Returns true at the first hit.
	 */
	public boolean removeExploreSpotForId(int id) {
		if (spotList.size() < 1 && exploreSpotList.size() < 1) {
			getSpotList();
		}
		for (int i = 0; i < exploreSpotList.size(); i++) {
			if (exploreSpotList.get(i).getFoldername() == id) {
				SpotPlace mSpotPlace = exploreSpotList.get(i);
				Log.e("test", "删除探索景点成功：" + exploreSpotList.get(i).getName());
				exploreSpotList.remove(i);
				spotList.add(mSpotPlace);
				ExploreObject eo = getExploreObject();
				if (eo != null) {
					for (int s = 0; s < eo.getExploreSpotList().size(); s++) {
						if (eo.getExploreSpotList().get(s).getFoldername() == id) {
							eo.getExploreSpotList().remove(s);
							break;
						}
					}
					// When the last explore spot is gone, the ExploreObject is removed from the
					// explore cache and cleared. getExploreObject then returns null until explore
					// spots exist again.
					if (exploreSpotList.size() < 1) {
						TourDataTool.removeTourData(
								TourDataTool.allExploreCacheList,
								sceneExploreObject.getTourId());
						sceneExploreObject = null;
					}
				}
				return true;
			}
		}
		// not found here: try the sub scenes
		for (int i = 0; i < subObjectList.size(); i++) {
			ITourData td = TourDataTool.getTourDataForId(
					TourDataTool.allSpotCacheList,
					subObjectList.get(i).getTourId());
			if (td != null && td instanceof SceneObject) {
				SceneObject so = (SceneObject) td;
				if (so.removeExploreSpotForId(id)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Keeps only types 1 to 99 and sorts them by SpotPlace's natural order. The underlying spot
	 * list is not changed.
	 */
	public List<SpotPlace> getAllSpotList() {
		List<SpotPlace> result = new ArrayList<SpotPlace>();
		List<SpotPlace> list = getSpotList();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getType() > 0 && list.get(i).getType() < 100) {
				result.add(list.get(i));
			}
		}
		Collections.sort(result);
		return result;
	}

	/**
	 * Keys are tour ids, so a later put with the same id replaces an earlier coordinate in the
	 * map.
	 */
	public void getOtherGeoCoordinate(SparseArray<GeoCoordinate> spotMap) {
		List<AlikeMarkerObject> alikeObjectList = this.getAlikeMarkerList();
		for (int i = 0; i < alikeObjectList.size(); i++) {
			spotMap.put(alikeObjectList.get(i).getTourId(), alikeObjectList
					.get(i).getGeoCoordinate());
		}
		ExploreObject eo = this.getExploreObject();
		if (eo != null) {
			spotMap.put(eo.getTourId(), eo.getGeoCoordinate());
		}
	}

	/**
	 * A null map is ignored. Sub scenes are added first, then spots, then alike markers and the
	 * explore object, so on duplicate tour ids the last added wins.
	 */
	public void getAllGeoCoordinate(SparseArray<GeoCoordinate> spotMap) {
		if (spotMap != null) {
			for (int i = 0; i < subObjectList.size(); i++) {
				spotMap.put(subObjectList.get(i).getTourId(), subObjectList
						.get(i).getGeoCoordinate());
			}
			List<SpotPlace> list = getSpotList();
			Log.e("zzy", "getAllGeoCoordinate list.size " + list.size());
			for (int i = 0; i < list.size(); i++) {
				spotMap.put(list.get(i).getTourId(), list.get(i)
						.getGeoCoordinate());
			}
			getOtherGeoCoordinate(spotMap);
		}
	}

	public int getAllSpotSize() {
		return getSpotList().size() + subObjectList.size();
	}

	/**
	 * Sorts the subObjectList field itself in ascending score_value order, so its stored order
	 * changes. The result lists sub scenes first, then spots of types 1 to 99.
	 */
	public List<ITourData> getAllITourData() {
		List<ITourData> result = new ArrayList<ITourData>();
		Collections.sort(subObjectList, new Comparator<SubObject>() {

			@Override
			public int compare(SubObject lhs, SubObject rhs) {
				return lhs.score_value > rhs.score_value ? 1
						: (lhs.score_value < rhs.score_value ? -1 : 0);
			}

		});
		result.addAll(subObjectList);
		result.addAll(getAllSpotList());
		return result;
	}

	/**
	 * typeId 0 means all types. Both branches return a new list, never the cached one.
	 */
	public List<SpotPlace> getSpotListForType(int typeId) {
		List<SpotPlace> list = getSpotList();
		List<SpotPlace> result = new ArrayList<SpotPlace>();
		if (typeId != 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getType() == typeId) {
					result.add(list.get(i));
				}
			}
		} else {
			result.addAll(list);
		}
		return result;
	}

	/**
	 * No duplicate check. Adding here also makes spotList non-empty, so a later getSpotList no
	 * longer loads spot.xml.
	 */
	public void addOnsiteSpot(SpotPlace sp) {
		if (sp != null) {
			spotList.add(sp);
		}
	}

	/**
	 * Loads only while both spotList and exploreSpotList are empty. alike.xml is read before
	 * spot.xml because the spot loop below marks spots as alike by matching them against
	 * alikeMarkerList. Alike markers and spots are stored with their file coordinates;
	 * resetMoveLatLng adds the MyApp move offset to both.
	 */
	public List<SpotPlace> getSpotList() {
		String spotPath = DefinitionAdv.getScenePath(scene_id) + "spot.xml";
		// Once either list holds entries, the files are never read again. If spot.xml is missing
		// or yields nothing, the next call tries again.
		if (spotList.size() < 1 && exploreSpotList.size() < 1) {
			String alikePath = DefinitionAdv.getScenePath(scene_id)
					+ "alike.xml";
			long timer = System.currentTimeMillis();
			if (new File(alikePath).exists()) {
				List<AlikeMarkerObject> list = FileHandler
						.parseAlikeInfo(alikePath);
				Log.e("zzy",
						"加载相同景点时间：" + (System.currentTimeMillis() - timer));
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						// Object type 2 is the same value getTourType returns, so alike markers
						// point back to this scene.
						list.get(i).parentObjectId = scene_id;
						list.get(i).parentObjectType = 2;
						list.get(i).setTarget_id(scene_id);
						list.get(i).setObject_type_id(2);
						TourDataTool.addTourData(
								TourDataTool.allAlikeCacheList, list.get(i));
					}
					getAlikeMarkerList().addAll(list);
				}
			}
			timer = System.currentTimeMillis();
			if (new File(spotPath).exists()) {
				List<SpotPlace> list = DataLoad.loadSpotList(spotPath);
				Log.e("zzy",
						"加载Spot.xml景点时间2："
								+ (System.currentTimeMillis() - timer) + "  "
								+ list.size());
				// The loop runs backwards because list.remove(i) below would otherwise shift the
				// indices of spots not yet visited.
				for (int i = list.size() - 1; i >= 0; i--) {
					SpotPlace sp = list.get(i);
					// Spot minimum zoom comes from the scene's current maxZoom. For example,
					// maxZoom 16 gives 16 for types below 100 and 17.5 for others. initSpotData
					// sets maxZoom before it calls this method; a load triggered earlier uses
					// maxZoom's default of -1.
					if (sp.getType() < 100) {
						sp.setMinZoom(maxZoom);
					} else {
						sp.setMinZoom(maxZoom + 1.5f);
					}
					sp.parentObjectId = scene_id;
					sp.parentObjectType = 2;
					// Only spots with both coordinates set go to the spot cache and are checked
					// against alike markers. A spot listed by several markers is flagged once in
					// effect.
					if (sp.getLat() != 999d && sp.getLon() != 999d) {
						TourDataTool.addTourData(
								TourDataTool.allSpotCacheList, sp);
						for (int s = 0; s < alikeMarkerList.size(); s++) {
							if (alikeMarkerList.get(s).getSpotIdList()
									.contains(sp.getFoldername())) {
								Log.e("test",
										"清除坐标相同的景点："
												+ list.get(i).getName()
												+ " lat  "
												+ alikeMarkerList.get(s)
														.getLatitude()
												+ " lng  "
												+ alikeMarkerList.get(s)
														.getLongitude());
								sp.setAlike(true);
							}
						}
					} else {
						// spots without coordinates become explore spots
						exploreSpotList.add(sp);
						TourDataTool
								.addTourData(
										TourDataTool.allExploreCacheList,
										sp);
						list.remove(i);
					}
				}
				// Sorting happens after coordinate-less spots are removed, so spotList holds only
				// placed spots in natural order.
				Collections.sort(list);
				spotList.addAll(list);
			} else {
				// With no spot.xml, an app of type 2 that has a network connection starts a
				// download thread. The list stays empty, so each call until the file arrives can
				// start another download.
				if (GlobalParam.getCurrentAppType() == 2
						&& MyApp.checkNetworkStatus() != 0) {
					new Thread(new DataDownloadRunnable(scene_id, 2,
							DataDownTool.data_type_scene_spot)).start();
				}
			}
		}
		return spotList;
	}

	public void setSpotList(List<SpotPlace> spotList) {
		this.spotList = spotList;
	}

	/**
	 * Built once from the bounds at first call. Later changes from resetArea or resetMoveLatLng
	 * are not reflected.
	 */
	public GeoCoordinate getMinCoord() {
		if (minCoord == null) {
			minCoord = GeoCoordinate.autoConvertCoord(minLat, minLng);
		}
		return minCoord;
	}

	public GeoCoordinate getMaxCoord() {
		if (maxCoord == null) {
			maxCoord = GeoCoordinate.autoConvertCoord(maxLat, maxLng);
		}
		return maxCoord;
	}

	/**
	 * Raises minZoom by a step set by the score: up to 60 adds 3, up to 70 adds 2, up to 80 adds
	 * 1.5, up to 90 adds 1, and above 90 adds nothing. For example, score 75 with minZoom 12 and
	 * maxZoom 16 gives 13.5; minZoom 15 would exceed 16, so it becomes 15 (maxZoom - 1).
	 */
	public void resetMinZoom() {
		float upZoom = 0;
		if (scene_scroe <= 60) {
			upZoom = 3f;
		} else if (scene_scroe <= 70) {
			upZoom = 2f;
		} else if (scene_scroe <= 80) {
			upZoom = 1.5f;
		} else if (scene_scroe <= 90) {
			upZoom = 1;
		}
		if (minZoom + upZoom > maxZoom) {
			minZoom = maxZoom - 1;
		} else {
			minZoom += upZoom;
		}
	}

	/**
	 * A cached map config overrides both zooms and skips the area work. Otherwise maxZoom comes
	 * from the box width in pixels. minZoom follows the parent scene (parent maxZoom + 0.5) when
	 * there is one. Without a parent, zoom is raised to minZoom + 1 if minZoom is higher. The box
	 * is expanded by radius, and resetMinZoom runs. getSpotList is called last so newly loaded
	 * spots get the final maxZoom.
	 */
	public void initSpotData() {
		int tourId = TourDataTool.getTourDataId(getTourType(), getTourId());
		MapConfigObject mco = TourDataTool.allMapConfigCacheList.get(tourId);
		if (mco != null) {
			minZoom = mco.minzoom;
			maxZoom = mco.maxzoom;
		} else {
			Rect rect = TourDataTool.getObjectarea(minLat, maxLat, minLng, maxLng);
			float dzoom = GlobalParam.compMinZoomByWidth(rect.width());
			float zoom = dzoom;
			ITourData parentTd = TourDataTool
					.getTourDataForId(TourDataTool.allSpotCacheList,
							parentObjectId, parentObjectType);
			if (parentTd != null) {
				// 自动调整
				minZoom = parentTd.getMaxZoom() + 0.5f;
			} else {// 不管什么情况以后，最好都要大于这个点对应的缩放值
				if (minZoom > zoom) {
					zoom = minZoom + 1;
				}
			}
			resetArea(rect, this.radius);
			maxZoom = zoom;
			Log.e("testZyy", "景区  initSpotData " + getScene_name()
					+ "  this.radius：" + this.radius + " " + minZoom + "  zoom "
					+ zoom + "  dzoom " + dzoom);
			resetMinZoom();
		}
		getSpotList();
	}

	/**
	 * Converts dExtend from rect units to degrees, using the span-per-unit ratio on each axis. For
	 * example, a lat span of 0.02 over a height of 200 with dExtend 50 widens each side by 0.005.
	 * It returns early for a non-positive extent or size.
	 */
	private void resetArea(Rect rect, double dExtend) {
		if (dExtend <= 0 || rect.width() <= 0 || rect.height() <= 0) {
			return;
		}
		double dExt = Math.abs(maxLat - minLat) / rect.height() * dExtend;
		minLat -= dExt;
		maxLat += dExt;
		dExt = Math.abs(maxLng - minLng) / rect.width() * dExtend;
		minLng -= dExt;
		maxLng += dExt;
	}

	public float getMaxZoom() {
		return maxZoom;
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	public float getMinZoom() {
		return minZoom;
	}

	/**
	 * Keeps labelZoom two levels above the minimum, for example 14 gives 16.
	 */
	public void setMinZoom(float minZoom) {
		labelZoom = 2f + minZoom;
		this.minZoom = minZoom;
	}

	/**
	 * Returns the path even when the file does not exist yet. Each call while it is missing starts
	 * another download thread.
	 */
	public String getThumbIconPath() {
		String path = DefinitionAdv.getThumbPath() + scene_thumb;
		if (!new File(path).exists()) {
			new Thread(new ImageDownloadRunnable(getTourId(), scene_thumb,
					path, ImageDownloaderClass.mid)).start();
		}
		return path;
	}

	public String getSmIconPath() {
		return DefinitionAdv.getSmPath() + scene_thumb;
	}

	/**
	 * The path is the thumb name plus "_" plus the scene id, for example "a.png_7".
	 * getSceneSelectMarkerPath adds "_s" to it.
	 */
	public String getSceneMarkerPath() {
		return DefinitionAdv.getScenePath(scene_id) + scene_thumb + "_"
				+ scene_id;
	}

	public String getSceneSelectMarkerPath() {
		return DefinitionAdv.getScenePath(scene_id) + scene_thumb + "_"
				+ scene_id + "_s";
	}

	/**
	 * While the generated marker is missing, it is built in the background from the thumbnail if
	 * that thumbnail decodes to a positive size. The returned path may not exist yet while that
	 * thread runs. Without a thumbnail, a download starts and the default scene icon is returned;
	 * a thumbnail that does not decode is downloaded again.
	 * Each call during this time can start another thread.
	 */
	public String getMarkerIconPath() {
		String path = DefinitionAdv.getScenePath(scene_id)+ scene_thumb+"_"+ scene_id;
		if(!new File(path).exists()){
		String thumbPath = DefinitionAdv.getThumbPath() + scene_thumb;
		// App type 2 builds markers from the SSm thumbnail folder instead of the thumb folder.
		if(GlobalParam.getCurrentAppType() == 2){
			thumbPath = DefinitionAdv.getSSmPath() + scene_thumb;
		}
		if(new File(thumbPath).exists()){
			// only read the image size to check that the thumb is a valid image
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(thumbPath, options);
			if(options.outWidth>0&&options.outHeight>0){
				new Thread(new CreateSceneMarkerRunnable(getTourId(), thumbPath, path, spotNum)).start();
			}else{
				new Thread(new ImageDownloadRunnable(getTourId(), scene_thumb, thumbPath, 5)).start();
			}
		}else{
			new Thread(new ImageDownloadRunnable(getTourId(), scene_thumb,
					thumbPath, 5)).start();
			path = DefinitionAdv
			.getSpotCoodDefPath("scene");
		}
		}
		return path;
	}

	/**
	 * Offsets scene ids by 100000, so scene 42 has tour id 100042.
	 */
	public int getTourId() {
		return 100000 + scene_id;
	}

	public String getTourName() {
		return getScene_name();
	}

	public String getTourNameEn() {
		return getScene_name_en();
	}

	public double getTourLat() {
		return getLatitude();
	}

	public double getTourLng() {
		return getLongitude();
	}

	public String getThumbPath() {
		return getThumbIconPath();
	}

	public double getTourScore() {
		return this.getScene_scroe();
	}

	public int getTourType() {
		return 2;
	}

	/**
	 * Both audio getters return "" when nothing is found, and new File("").exists() is false, so
	 * this is true only when one of the files is present.
	 */
	public boolean isAudio() {
		Log.e("testclick", "-------------> getAudioPath()="+getAudioPath());
		Log.e("testclick", "-------------> getAudioPath_Scene()="+getAudioPath_Scene());
		return new File(getAudioPath()).exists()||new File(getAudioPath_Scene()).exists();
	}

	public String getAudioPath() {
		String path = DefinitionAdv.getAudioPath() +"s_"
				+ scene_id
				+ DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
		Log.e("test", "景区真人播报："+path);
		File f = new File(path);
		if (!f.exists()) {
			path = "";
		}
		return path;
	}
	/**
	 * Prefers the "s2_" file, falls back to the "s_" file, and returns "" when neither exists.
	 */
	public String getAudioPath_Scene() {
		String path = DefinitionAdv.getAudioPath() + "s2_"
				+ scene_id
				+ DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
		Log.e("test", "景区真人播报："+path);
		File f = new File(path);
		if (!f.exists()) {
			path = DefinitionAdv.getAudioPath() +"s_"
					+ scene_id
					+ DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
			f = new File(path);
			if(f.exists()){
				return path;
			}
			path = "";
		}
		return path;
	}
	/**
	 * Uses the city text only when it is longer than 10 characters; otherwise uses the scene note.
	 */
	public String getTtsBrief() {
		return city_tts.length() > 10 ? city_tts : scene_note;
	}

	@Override
	public float getLabelZoom() {
		return 0;
	}

	@Override
	public int getTourDataType() {
		return getScene_type();
	}

	public List<Route> getRouteList() {
		return routeList;
	}

	public void setRouteList(List<Route> routeList) {
		this.routeList = routeList;
	}

	/**
	 * Depth first: sub scenes from the spot cache are searched before this scene's own routes. The
	 * match is the first route whose name equals key, ignoring case.
	 */
	public Route searchRouteForKey(String key) {
		for (int i = 0; i < subObjectList.size(); i++) {
			ITourData td = TourDataTool.getTourDataForId(
					TourDataTool.allSpotCacheList, subObjectList.get(i)
							.getTourId());
			if (td != null && td instanceof SceneObject) {
				SceneObject so = (SceneObject) td;
				Route route = so.searchRouteForKey(key);
				if (route != null) {
					return route;
				}
			}
		}
		List<Route> routeList = this.getRouteList();
		for (int s = 0; s < routeList.size(); s++) {
			if (routeList.get(s).getName().equalsIgnoreCase(key)) {
				return routeList.get(s);
			}
		}
		return null;
	}

	/**
	 * Includes a sub scene's routes only when zoom has reached its maxZoom and the view touches
	 * the scene. The view touches it when the scene centre lies in the view, when the view's min
	 * corner is within getRadius of the centre, or when checkIsCross reports overlap. This scene's
	 * own routes are added only when zoom is strictly above each route's minZoom.
	 */
	public List<Route> getALLRouteList(float zoom, GeoCoordinate viewMin,
			GeoCoordinate viewMax) {
		List<Route> list = new ArrayList<Route>();
		for (int i = 0; i < subObjectList.size(); i++) {
			ITourData td = TourDataTool.getTourDataForId(
					TourDataTool.allSpotCacheList, subObjectList.get(i)
							.getTourId());
			if (td != null && td instanceof SceneObject) {
				SceneObject so = (SceneObject) td;
				if (zoom >= so.getMaxZoom()) {
					boolean isSceneArea = false;
					Rectangle viewRect = new Rectangle(viewMin.getLatitude(),
							viewMin.getLongitude(), viewMax.getLatitude(),
							viewMax.getLongitude());
					// Uses the raw latitude/longitude fields, not the getters, so an unset centre
					// is not replaced by the box midpoint here.
					if (Rectangle.InRectangle(viewRect, new GeoCoordinate(
							so.latitude, so.longitude))) {
						isSceneArea = true;
					}
					if (!isSceneArea) {
						double dist = LocalLocationService.compDist(
								so.getLatitude(), so.getLongitude(),
								viewMin.getLatitude(), viewMin.getLongitude());
						if (dist < so.getRadius()) {
							isSceneArea = true;
						}
					}
					if (!isSceneArea) {
						// Points put scaled latitude in x and scaled longitude in y, and the
						// lengths use only the longitude span. For example, a view from 116.30 to
						// 116.32 gives len1 = 200,000.
						Point p1 = new Point(
								(int) (viewMin.getLatitude() * coordScale),
								(int) (viewMin.getLongitude() * coordScale));
						// Width of the viewport in longitude units scaled by coordScale.
						int len1 = Math.abs((int) (viewMax.getLongitude() * coordScale)
								- p1.y);
						GeoCoordinate soMinCoord = so.getMinCoord();
						Point p2 = new Point(
								(int) (soMinCoord.getLatitude() * coordScale),
								(int) (soMinCoord.getLongitude() * coordScale));
						int len2 = Math.abs((int) (so.getMaxCoord()
								.getLongitude() * coordScale)
								- p2.y);
						if (Algorithm.checkIsCross(p1, len1, p2, len2)) {
							isSceneArea = true;
						}
					}
					if (isSceneArea) {
						list.addAll(so.getALLRouteList(zoom, viewMin, viewMax));
					}
				}
			}
		}
		for (int i = 0; i < routeList.size(); i++) {
			if (zoom > routeList.get(i).getMinZoom()) {
				list.add(routeList.get(i));
			}
		}
		return list;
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

	/**
	 * Computed once, while below 1, as the square root of the box area per spot, which gives an
	 * average spacing. For example, 2000 by 1000 with 50 spots gives 40,000 per spot, so 200. A
	 * result of 0 is recomputed on the next call.
	 */
	public int getScene_densitys() {
		if (scene_densitys < 1) {
			if (minLat != 999d && minLng != 999d && maxLat != -999d
					&& maxLng != -999d) {
				double northSouth = LocalLocationService.compDist(minLat, minLng,
						maxLat, minLng);
				double eastWest = LocalLocationService.compDist(minLat, minLng,
						minLat, maxLng);
				long areaPerSpot = (long) ((northSouth * eastWest) / spotNum);
				scene_densitys = (int) Math.sqrt(areaPerSpot);
			} else {
				scene_densitys = 0;
			}
		}
		return scene_densitys;
	}

	public void setScene_densitys(int scene_densitys) {
		this.scene_densitys = scene_densitys;
	}

	public long getLastUpdateLatlngTimer() {
		return lastUpdateLatlngTimer;
	}

	public void setLastUpdateLatlngTimer(long lastUpdateLatlngTimer) {
		this.lastUpdateLatlngTimer = lastUpdateLatlngTimer;
	}

	private static final int UpdateLatLngTimer = 120000;

	/**
	 * True once more than 120,000 ms (two minutes) have passed since the last stored update time.
	 */
	public boolean isUpdateLatLngTimer() {
		return System.currentTimeMillis() - lastUpdateLatlngTimer > UpdateLatLngTimer;
	}

	/**
	 * Needs all four bounds set, meaning none has absolute value 999. Otherwise the answer is
	 * false without a test. Each test is logged, and a hit is also saved to LogPT.txt.
	 */
	public boolean inScene(GeoCoordinate coord) {
		boolean inside = false;
		if (coord != null) {
			if (Math.abs(minLat) != 999d && Math.abs(minLng) != 999d
					&& Math.abs(maxLat) != 999d && Math.abs(maxLng) != 999d) {
				Rectangle rect = new Rectangle(minLat, minLng, maxLat, maxLng);
				MyApp.appendLogContext(scene_name + " inScene " + minLat + "  "
						+ minLng + "  " + maxLat + " " + maxLng + " coord "
						+ coord.getLatitude() + "  " + coord.getLongitude());
				inside = Rectangle.InRectangle(rect, coord);
				if (inside) {
					MyApp.appendLogContext("在景区：<" + scene_name + "> 范围内。");
					MyApp.saveLog("在景区：<" + scene_name + "> 范围内。", "LogPT.txt");
				}
			}
		}
		return inside;
	}

	/**
	 * Returns -1 until a location is ready. After that the cached distance is refreshed at most
	 * every 5 seconds, measured to the box centre when all bounds are set and to
	 * getLatitude/getLongitude otherwise.
	 */
	@Override
	public int getToSelfDistance() {
		if (GlobalParam.getInstance().locationReady()) {
			// the distance is recomputed at most every 5 seconds
			if (System.currentTimeMillis() - lastCompDistTimer > 5000) {
				double lat1 = GlobalParam.getInstance().getLastLat();
				double lng1 = GlobalParam.getInstance().getLastLng();
				if (minLat == 999d || maxLat == 999d || minLng == 999d
						|| maxLng == 999d) {
					this.toSelfDist = (int) LocalLocationService.compDist(
							lat1, lng1, getLatitude(), getLongitude());
				} else {
					this.toSelfDist = (int) LocalLocationService.compDist(
							lat1, lng1, (minLat + maxLat) / 2.0, (minLng + maxLng) / 2.0);
				}
				lastCompDistTimer = System.currentTimeMillis();
			}
			return toSelfDist;
		}
		return -1;
	}

	/**
	 * While radius is below 1, it is filled with half the box diagonal and stored. Later calls,
	 * and resetArea in initSpotData, see that value.
	 */
	@Override
	public double getTourRadius() {
		if (radius < 1) {
			radius = (int) (LocalLocationService.compDist(minLat, minLng, maxLat,
					maxLng) / 2);
		}
		return radius;
	}

	public void setTourRadius(double radius) {
		this.radius = (int) radius;
	}

	/**
	 * While the label image is missing, a thread builds it and "" is returned. The audio flag is
	 * set by city audio, scene audio or play being 1.
	 */
	public String getLabelPath() {
		String path = DefinitionAdv.getSceneMapTextIconPath() + getScene_id();
		if (!new File(path).exists()) {
			boolean isaudio = false;
			if (getCity_audio() == 1 || getScene_audio() == 1 || isPlay()) {
				isaudio = true;
			}
			new Thread(new CreateMarkerLableRunnable(getTourId(),
					getScene_name(), path, isaudio)).start();
			path = "";
		}
		return path;
	}

	@Override
	public String getThumbName() {
		return scene_thumb;
	}

	/**
	 * Keeps playable spots of type below 100, and also types 100 to 299 with score exactly 100.
	 * For example, type 150 with score 100 is kept, and with score 90 it is dropped.
	 */
	public List<ITourData> getSceneTourData() {
		List<ITourData> list = new ArrayList<ITourData>();
		List<SpotPlace> tmpList = getSpotList();
		for (int s = 0; s < tmpList.size(); s++) {
			if (tmpList.get(s).getIs_play() == 1) {
				if (tmpList.get(s).getType() < 100
						|| (tmpList.get(s).getType() < 300 && tmpList.get(s)
								.getScore() == 100)) {
					list.add(tmpList.get(s));
				}
			}
		}
		return list;
	}

	public List<SpotTypeClass> getSpotTypeList() {
		return spotTypeList;
	}

	public void setSpotTypeList(List<SpotTypeClass> spotTypeList) {
		this.spotTypeList = spotTypeList;
	}

	public List<ITourData> getGoodTourData(int num) {
		return new ArrayList<ITourData>();
	}

	public int getIs_hot() {
		return is_hot;
	}

	public void setIs_hot(int is_hot) {
		this.is_hot = is_hot;
	}

	/**
	 * Created only when explore spots exist. It is tied to this scene by target id and object type
	 * 2, and it is given the live explore list.
	 */
	public ExploreObject getExploreObject() {
		if (sceneExploreObject == null) {
			List<SpotPlace> list = getExploreSpotList();
			if (list.size() > 0) {
				sceneExploreObject = new ExploreObject();
				sceneExploreObject.setTarget_id(scene_id);
				sceneExploreObject.setObject_type_id(2);
				sceneExploreObject.setExploreSpotList(list);
			}
		}
		return sceneExploreObject;
	}

	public List<AlikeMarkerObject> getAlikeMarkerList() {
		return alikeMarkerList;
	}

	public void setAlikeMarkerList(List<AlikeMarkerObject> alikeMarkerList) {
		this.alikeMarkerList = alikeMarkerList;
	}

	public List<AlikeMarkerObject> getSceneAlikeMarkerList() {
		if (spotList.size() < 1 && alikeMarkerList.size() < 1) {
			getSpotList();
		}
		return alikeMarkerList;
	}

	/**
	 * Shifts the box, the centre, the spots, the alike markers and the explore object's spots by
	 * MyApp's offset. It loads first so that freshly read items are shifted too. Each call adds
	 * the offset again. Cached minCoord, maxCoord, rect and mGeoCoordinate keep their old values.
	 */
	public void resetMoveLatLng() {
		double moveLat = MyApp.moveLat;
		double moveLng = MyApp.moveLng;
		minLat += moveLat;
		minLng += moveLng;
		maxLat += moveLat;
		maxLng += moveLng;
		latitude += moveLat;
		longitude += moveLng;
		if (spotList.size() < 1 && alikeMarkerList.size() < 1) {
			getSpotList();
		}
		for (int i = 0; i < spotList.size(); i++) {
			spotList.get(i).setLat(spotList.get(i).getLat() + moveLat);
			spotList.get(i).setLon(spotList.get(i).getLon() + moveLng);
		}
		for (int i = 0; i < alikeMarkerList.size(); i++) {
			alikeMarkerList.get(i).setLatitude(
					alikeMarkerList.get(i).getLatitude() + moveLat);
			alikeMarkerList.get(i).setLongitude(
					alikeMarkerList.get(i).getLongitude() + moveLng);
		}
		if (sceneExploreObject != null) {
			List<SpotPlace> list = sceneExploreObject.getExploreSpotList();
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setLat(list.get(i).getLat() + moveLat);
				list.get(i).setLon(list.get(i).getLon() + moveLng);
			}
		}
	}

	public int getParentType() {
		return parentObjectType;
	}

	public int getParentId() {
		return parentObjectId;
	}

	/**
	 * Built once from the tour centre and tagged with this scene, so later coordinate changes are
	 * not picked up.
	 */
	public GeoCoordinate getGeoCoordinate() {
		if (mGeoCoordinate == null) {
			mGeoCoordinate = GeoCoordinate.autoConvertCoord(
					getTourLat(), getTourLng());
			mGeoCoordinate.setTag(this);
		}
		return mGeoCoordinate;
	}

	public String getSelectIconPath() {
		String path = getSceneSelectMarkerPath();
		if (!new File(path).exists()) {
			path = DefinitionAdv.getSpotCoodDefPath("scene_select");
		}
		return path;
	}

	public String getIconPath() {
		return getMarkerIconPath();
	}

	@Override
	public int getId() {
		return scene_id;
	}

	/**
	 * Corners pass through autoConvertCoord before the Rectangle is built and cached.
	 */
	public Rectangle getRectangle() {
		if (rect == null) {
			GeoCoordinate coord1 = GeoCoordinate.autoConvertCoord(
					minLat, minLng);
			GeoCoordinate coord2 = GeoCoordinate.autoConvertCoord(
					maxLat, maxLng);
			rect = new Rectangle(coord1.getLatitude(), coord1.getLongitude(),
					coord2.getLatitude(), coord2.getLongitude());
		}
		return rect;
	}

	public String getCity_tts() {
		return city_tts;
	}

	public void setCity_tts(String city_tts) {
		this.city_tts = city_tts;
	}

	public int getCity_audio() {
		return city_audio;
	}

	public void setCity_audio(int city_audio) {
		this.city_audio = city_audio;
	}

	public int getIs_play() {
		return is_play;
	}

	public void setIs_play(int is_play) {
		this.is_play = is_play;
	}

	public boolean isPlay() {
		return is_play == 1;
	}

	/**
	 * True when iaudio is 1 and no scene audio file exists. Otherwise true only if some spot
	 * already in spotList reports true audio; this method does not trigger a load.
	 */
	public boolean isTrueAudio() {
		if (iaudio != 1 || isAudio()) {
			for (int i = 0; i < spotList.size(); i++) {
				if (spotList.get(i).isTrueAudio()) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	public String getScene_name_en() {
		return scene_name_en;
	}

	public void setScene_name_en(String scene_name_en) {
		this.scene_name_en = scene_name_en;
	}

	/**
	 * Loads once while the list is empty. An empty result leaves it empty, so the next call loads
	 * again.
	 */
	@Override
	public void loadGuideList() {
		if (guideList.size() < 1) {
			List<GuideObject> list = DataLoad.loadGuide(scene_id, 2,
					DataDownTool.data_type_scene_guide);
			if (list.size() > 0) {
				guideList.addAll(list);
			}
		}
	}

	@Override
	public List<GuideObject> getGuideList() {
		return guideList;
	}

	/**
	 * Public and returned as-is by getDesc.
	 */
	public String desc = "";

	@Override
	public String getDesc() {
		return desc;
	}
}
