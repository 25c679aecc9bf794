/*
 * Loads the guide app's place data (map layout configs, regions, countries, cities, scenes, spots,
 * routes and guide texts) from bundled assets and from per-item folders on disk, then registers
 * the results in the static caches of TourDataTool. The XML loaders pass each file through
 * XMEnDecrypt.XMDecrypt before DOM parsing, read the children of root or item elements by tag
 * name, and fill model objects through a shared set of readers such as readSubObject, readHotSpot
 * and readRefObject. startDataLoad is the entry point for callers that need to know whether a
 * given item and data kind are available. It looks up allSpotCacheList and calls the matching load
 * method on a miss. When an index file is absent, the app type is 2 and the network status is
 * non-zero, a background DataDownloadRunnable is started for the full package while the current
 * call returns null.
 */
package com.alnora.hnhs.data;

import android.content.Intent;
import android.util.Log;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.happytour.utils.Configure;
import com.alnora.hnhs.happytour.utils.DefinitionAdv;
import com.alnora.hnhs.happytour.utils.FileHandler;
import com.alnora.hnhs.happytour.utils.XMEnDecrypt;
import com.alnora.hnhs.runnable.DataDownloadRunnable;
import com.alnora.hnhs.service.GlobalParam;
import com.alnora.hnhs.total.model.GuideInfoObject;
import com.alnora.hnhs.total.model.Sub;
import com.alnora.hnhs.total.network.ConnectServerObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 数据解析工具类，所有数据的读取、解析、封装等操作
 */
public class DataLoad {
	/**
	 * Extra key under which loadSceneObject puts the loaded scene's name in its broadcast Intent.
	 */
	public static final String DataLoadName = "DataLoadName";
	/**
	 * Broadcast action built by appending the text straight onto the package name with no
	 * separator, so package a.b gives a.bDataLoadAction. It is evaluated when the class loads, so
	 * MyApp.getInstance() must already return the application at that point.
	 */
	public static final String DataLoadAction = MyApp.getInstance().getPackageName()+ "DataLoadAction";
	/** 加载地图config */
	public static void loadMapConfig() {

		// Kept outside the try block so the finally block can close the asset stream whether
		// parsing succeeds or fails.
		InputStream isr = null;
		try {
			isr = MyApp.getInstance().getAssets().open("layout.xml");
			// Although the asset is named layout.xml, its UTF-8 text is handed to Gson below, so
			// the content must be a JSON array of MapConfigObject entries.
			String content = Configure.readFile(isr, "utf-8");
			// The anonymous TypeToken subclass keeps the generic List<MapConfigObject> type, which
			// Gson needs in order to build typed elements rather than generic maps.
			Type listtype = new TypeToken<List<MapConfigObject>>() {
			}.getType();
			Gson gson = new Gson();
			List<MapConfigObject> list = gson.fromJson(content, listtype);
			for (int i = 0; i < list.size(); i++) {
				Log.e("newTest2", "loadMapConfig:" + list.get(i).getTourId());
				// Each config is stored in allMapConfigCacheList under its tour id. Any exception,
				// including a null list from empty content, is only printed, so the cache may end
				// up partly filled or empty.
				TourDataTool.allMapConfigCacheList.put(list.get(i).getTourId(),list.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (isr != null)
				try {
					isr.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}

	/** 加载所有区域到缓存(内置数据) */
	public static void loadAllRegion() {
		// Loads the built-in continent-level regions from the allregion.xml asset into
		// allContinentsCacheList.
		InputStream isr = null;
		try {
			isr = MyApp.getInstance().getAssets().open("allregion.xml");
			InputStream inputStream = XMEnDecrypt.XMDecrypt(isr);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(inputStream);
			// Every element named id becomes a SubObject, and 100 is stored as its object_type_id.
			// readSubObject also registers each one through addSubObject.
			List<SubObject> mSubObjectList = DataLoad.readSubObject(doc, "id",100);
			for (int i = 0; i < mSubObjectList.size(); i++) {
				// continentSetZoom runs before caching, so the cached objects already carry their
				// adjusted zoom values.
				mSubObjectList.get(i).continentSetZoom();
				TourDataTool.addTourData(TourDataTool.allContinentsCacheList,mSubObjectList.get(i));// 加入旅游地缓存列表
				TourDataTool.addSubObject(mSubObjectList.get(i));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (isr != null)
				try {
					isr.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}

	/** 加载所有国家到缓存(内置数据) */
	public static void loadAllCountry() {
		InputStream isr = null;
		try {
			// Same flow as loadAllRegion, but it reads the allcountry.xml asset, tags the entries
			// with object type 1, applies changeMinZoom and fills allCountryCacheList.
			isr = MyApp.getInstance().getAssets().open("allcountry.xml");
			InputStream inputStream = XMEnDecrypt.XMDecrypt(isr);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(inputStream);
			List<SubObject> mSubObjectList = DataLoad.readSubObject(doc, "id",1);
			for (int i = 0; i < mSubObjectList.size(); i++) {
				mSubObjectList.get(i).changeMinZoom();
				TourDataTool.addTourData(TourDataTool.allCountryCacheList,mSubObjectList.get(i));
				TourDataTool.addSubObject(mSubObjectList.get(i));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (isr != null)
				try {
					isr.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	/**
	 * 开始数据加载需要的数据
	 * 如果外面需要判断是否数据加载完成 使用此函数。
	 * @param id 当前数据id
	 * @param type 当前数据类型
	 * @param datatype 需要加载的数据类型
	 * @return 返回是否需要的数据加载完成
	 */
	public  static boolean startDataLoad(int id,int type,int datatype){
		
		// Stays false unless one branch below confirms the requested data is present, so an
		// unknown type or datatype also yields false.
		boolean isok = false;
		// Ids start at 1, and negative type or datatype values are rejected before any cache
		// lookup or disk access.
		if(id<1||type<0||datatype<0){
			return isok;
		}
		// The cache key combines type and id, so the same numeric id can be cached separately as a
		// city, country, scene or spot.
		int key = TourDataTool.getTourDataId(type, id);
		// All four item kinds are looked up in allSpotCacheList. This works because every load
		// method below also registers its result there.
		ITourData cached = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, key);
		// Type codes follow the download calls in this class: 0 is a city, 1 a country, 2 a scene
		// and 3 a spot.
		switch(type){
		case 2: {
			//景区数据类型
			scene: {
				// An index or full-package request is satisfied by any cached scene. Otherwise
				// loadSceneObject is tried, and it returns null when index.xml is missing.
				if(datatype == DataDownTool.data_type_scene_index || datatype == DataDownTool.data_type_all_zip){
					if(cached == null){
						SceneObject s = loadSceneObject(id);
						if(s != null){
							isok = true;
						}
					}else{
						isok = true;
					}
					break scene;
				}
				// Spot availability needs a cached SceneObject. Any other cached type, or no entry
				// at all, falls through with false.
				if(datatype == DataDownTool.data_type_scene_spot){
					if(cached instanceof SceneObject){
						SceneObject s = (SceneObject) cached;
						if(s!=null){
							// A scene that declares at least one spot counts as ready only when
							// its spot list is already filled. A scene declaring spotNum 0 has
							// nothing more to load, so it counts as ready.
							if (s.spotNum >= 1) {
								List<SpotPlace> spotlist = s.getSpotList();
								if(spotlist.size()>0){
									isok = true;
								}
								
								break scene;
							} else {
								isok = true;
								break scene;
							}
						}
					}
					break scene;
				}
				
				// Guide readiness follows the same pattern for every type: no cache entry gives
				// false, a declared guide count below 1 gives true, and otherwise the guide list
				// must be non-empty.
				if(datatype ==DataDownTool.data_type_scene_guide){
					if (cached != null) {
						if(cached.getGuideNum()<1){
							isok = true;
							break scene;
						}
						
						
						if(cached.getGuideList().size()<=0){
							break scene;
						}else{
							isok = true;
							break scene;
						}
					}
					break scene;
				}
				
				if(datatype == DataDownTool.data_type_scene_route){
					
				}
				
			}
			break;
		}
		case 0:{
			
		city:
			{
				// Mirrors the scene index branch, loading through loadCityObject when nothing is
				// cached yet.
				if (datatype == DataDownTool.data_type_city_index||datatype == DataDownTool.data_type_all_zip) {
					if (cached == null) {
						CityObject c = loadCityObject(id);
						if(c!=null){
							isok = true;
							break city;
						}
					} else {
						isok = true;
						break city;
					}
					break city;
				}
				
				// For example, a cached city with spotNum 3 and an empty spot list returns false,
				// while the same city with spotNum 0 returns true.
				if(datatype == DataDownTool.data_type_city_spot){
					if(cached instanceof CityObject){
						CityObject c = (CityObject) cached;
						if(c!=null){
							
							if (c.spotNum >= 1) {
								List<SpotPlace> spotlist = c.getSpotList();
								if(spotlist.size()>0){
									isok = true;
								}
								break city;
							} else {
								isok = true;
								break city;
							}
						}
					}
					break city;
				}
				
				// Unlike the index branches, the guide branches never trigger a load. They only
				// inspect what is already cached.
				if (datatype == DataDownTool.data_type_city_guide) {
					//判断当前数据是否有导览数据
					if(cached == null){
						break city;
					}
					
					if(cached.getGuideNum() < 1){
						isok  = true;
						break city;
					}
					
					if(cached.getGuideList().size()<=0){
						break city;
					}else{
						isok = true;
						break city;
					}
					
				}
				
			}
			break;
		}
		case 1:{
		country:
		{
			// A country index or full-package request loads through loadCountryObject on a cache
			// miss. A country has no spot-list branch here.
			if(datatype == DataDownTool.data_type_country_index || datatype == DataDownTool.data_type_all_zip){
				if(cached == null){
					CountryObject c = loadCountryObject(id);
					if(c!=null){
						isok = true;
						break country;
					}
				}else{
					isok = true;
					break country;
				}
				break country;
			}
			
			if(datatype == DataDownTool.data_type_country_guide){
				if(cached != null){
					if(cached.getGuideNum()<1){
						isok = true;
						break country;
					}
					
					if(cached.getGuideList().size()<=0){
						break country;
					}else{
						isok = true;
						break country;
					}
				}
				break country;
			}
			
		}
		break;
		}
		
		case 3:{
			spot:
			{
				// For spots, a cache miss loads index.xml through loadSpotPlace and stores the
				// result in allSpotCacheList before reporting success.
				if (datatype == DataDownTool.data_type_spot_index || datatype == DataDownTool.data_type_all_zip) {
					if(cached == null){
						
						SpotPlace sp = loadSpotPlace(id);
						if(sp!=null){
							TourDataTool.addTourData(TourDataTool.allSpotCacheList, sp);
							isok = true;
							break spot;
						}
					}else{
						// The entry cached under a spot key is expected to be a SpotPlace; the
						// cast throws if another type was stored there.
						SpotPlace sp = (SpotPlace)cached;
						//判断是否懒加载
						if(sp.isDelayedLoad){
							// A delayed spot that is not data-complete returns false without
							// loading. A complete one is reloaded from disk, and the result still
							// counts as ready even if the reload returns null.
							if(!sp.isDataComplete()){
								break spot;
							}else{
								
								SpotPlace reloaded = loadSpotPlace(id);
								if(reloaded!=null){
									TourDataTool.addTourData(TourDataTool.allSpotCacheList, reloaded);
								}
								isok = true;
								break spot;
							}
						}else{
							isok = true;
							break spot;
						}
					}
					break spot;
				}
				
				if (datatype == DataDownTool.data_type_spot_desc) {
					if (cached != null) {
						// Any cached spot counts as having its description, since no field is
						// checked beyond the cast.
						SpotPlace mSpotPlace = (SpotPlace) cached;
						if (mSpotPlace != null) {
							isok = true;
							break spot;
						}
					}
					break spot;
				}
				
				if (datatype == DataDownTool.data_type_spot_guide) {
					if (cached != null) {
						if(cached.getGuideNum()<1){
							isok = true;
							break spot;
						}
						
						if(cached.getGuideList().size()<=0){
							break spot;
						}else{
							isok = true;
							break spot;
						}
						
					}
					break spot;
				}
				
				if (datatype == DataDownTool.data_type_spot_tts) {
					
				}
				
			}
			break;
		}
		
		
		}
		
		return isok;
		
	}

	/**
	 * 加载并缓存国家数据(index.xml)
	 * 
	 * @param countryId 国家id
	 * @return 国家对象，id无效或数据文件不存在时返回null
	 */

	public static CountryObject loadCountryObject(int countryId) {
		// Stays null unless the country's index.xml exists, so callers can read null as either an
		// invalid id or data not yet on disk.
		CountryObject mCountryObject = null;
		if (countryId < 1) {
			Log.e("zzy", "loadCountryObject country_id=" + countryId);
			return null;
		}
		// Unlike the scene and spot loaders, this path is joined to index.xml with an explicit
		// slash.
		String path = DefinitionAdv.getCountryPath(countryId);
		Log.e("newTest6", "开始加载国家：" + path);
		String tour_index_file = path + "/" + "index.xml";
		File file = new File(tour_index_file);
		// The object is created only once the file is known to exist. A parse failure after this
		// point still returns and caches the partly filled object.
		if (file.exists()) {
			mCountryObject = new CountryObject();
			InputStream isr = XMEnDecrypt.XMDecrypt(tour_index_file);
			DocumentBuilderFactory factory = null;
			DocumentBuilder builder = null;
			Document doc = null;
			try {
				factory = DocumentBuilderFactory.newInstance();
				builder = factory.newDocumentBuilder();
				doc = builder.parse(isr);
				// Only the direct children of root elements that themselves have children are
				// read. Empty elements are skipped, so their fields keep their defaults.
				NodeList nodelist = doc.getElementsByTagName("root");

				Log.e("zzy", "loadCountryObject：" + nodelist.getLength());
				for (int positon = 0; positon < nodelist.getLength(); positon++) {
					Node node = nodelist.item(positon);
					NodeList children = node.getChildNodes();
					for (int i = 0; i < children.getLength(); i++) {
						Node n = children.item(i);
						if (n.hasChildNodes()) {
							String nodename = children.item(i).getNodeName();
							String nodevalue = children.item(i).getTextContent();
							// Tag names are matched without regard to case. The province_* tags
							// fill the country name fields, and each match continues to the next
							// child so that one tag sets at most one field.
							if (nodename.equalsIgnoreCase("province_name")) {
								mCountryObject.setCountry_name(nodevalue);
								continue;
							}
							if (nodename.equalsIgnoreCase("province_name_en")) {
								mCountryObject.setCountry_name_en(nodevalue);
								continue;
							}
							if (nodename.equalsIgnoreCase("version")) {
								mCountryObject.setVersion(nodevalue);
								continue;
							}
							if (nodename.equalsIgnoreCase("province_desc")) {
								// Description text goes through stringFilter, which turns the
								// file's line markers into CRLF and ends the text with a CRLF.
								mCountryObject.province_desc = stringFilter(nodevalue);
								continue;
							}
							if (nodename.equalsIgnoreCase("spotNum")) {
								// Numeric tags go through getIntVal or getDoubleVal, which return
								// 0 on unparsable text instead of throwing.
								mCountryObject.spotNum = getIntVal(nodevalue);
								continue;
							}
							if (nodename.equalsIgnoreCase("thumb_image_file_id")) {
								mCountryObject
										.setThumb_file_id(getIntVal(nodevalue));
								continue;
							}
							if (nodename.equalsIgnoreCase("folder")) {
								mCountryObject
										.setCountry_id(getIntVal(nodevalue));
								continue;
							}

							if (nodename.equalsIgnoreCase("link_data_type_id")) {
								mCountryObject.link_data_type_id = getIntVal(nodevalue);
								continue;
							}
							if (nodename.equalsIgnoreCase("longitude")) {
								mCountryObject
										.setLongitude(getDoubleVal(nodevalue));
								continue;
							}
							if (nodename.equalsIgnoreCase("latitude")) {
								mCountryObject
										.setLatitude(getDoubleVal(nodevalue));
								continue;
							}

							if (nodename.equalsIgnoreCase("thumb")) {
								mCountryObject.setThumb(nodevalue);
								continue;
							}
							if (nodename.equalsIgnoreCase("guide_num")) {
								mCountryObject.guide_num = getIntVal(nodevalue);
								continue;
							}
							if (nodename.equalsIgnoreCase("minLat")) {
								mCountryObject.minLat = getDoubleVal(nodevalue);
								continue;
							}
							if (nodename.equalsIgnoreCase("maxLat")) {
								mCountryObject.maxLat = getDoubleVal(nodevalue);
								continue;
							}
							if (nodename.equalsIgnoreCase("minLng")) {
								mCountryObject.minLng = getDoubleVal(nodevalue);
								continue;
							}
							if (nodename.equalsIgnoreCase("maxLng")) {
								mCountryObject.maxLng = getDoubleVal(nodevalue);
								continue;
							}
						}

					}
				}
				// hot Spot
				List<HotSpot> mListHotSpot = readHotSpot(doc, "Spot");
				// readHotSpot throws on a non-numeric number field. That exception skips the
				// reference, image and sub-object reads below and lands in the catch.
				mCountryObject.hotSpotList.addAll(mListHotSpot);
				List<RefObject> mListRefObject = readRefObject(doc, "url");
				mCountryObject.refList.addAll(mListRefObject);
				List<String> mListImage = getXmlTagList(doc, "image");
				mCountryObject.setImages(mListImage);
				// Child places listed in the country index are tagged with object type 0.
				List<SubObject> mSubObjectList = readSubObject(doc, "id",0);
				mCountryObject.subObjectList.addAll(mSubObjectList);
				mCountryObject.changeMinZoom();
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (isr != null) {
					try {
						isr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}else{
			//数据文件不存在，需要加载在线数据
			
			//应用类型为2且有网络时自动下载完整数据包
			if(GlobalParam.getCurrentAppType() == 2){
				// The automatic download runs only for app type 2 and a non-zero network status.
				// It runs on a new thread, so this call still returns null, and a later call finds
				// the file once the download has written it.
				if(MyApp.checkNetworkStatus()!=0){
					// Arguments are the id, type code 1 for a country, and the full zip data type,
					// matching the type codes in startDataLoad.
					new Thread(new DataDownloadRunnable(countryId, 1, DataDownTool.data_type_all_zip)).start();
				}
			}
		}
		if (mCountryObject != null) {
			TourDataTool.addTourData(TourDataTool.allCountryCacheList,mCountryObject);
			// Registering in allSpotCacheList as well is what lets startDataLoad find the country,
			// since that is the only list it checks.
			TourDataTool.addTourData(TourDataTool.allSpotCacheList,mCountryObject);
			// changeMinZoom is applied to each child SubObject again after caching; readSubObject
			// itself does not adjust zoom.
			for(int i=0;i<mCountryObject.subObjectList.size();i++){
				mCountryObject.subObjectList.get(i).changeMinZoom();
			}
		}
		return mCountryObject;
	}

	/**
	 * 读取并缓存城市数据(index.xml)
	 * 
	 * @param cityId
	 *            城市Id
	 * @return CityObject 若id无效或数据文件不存在，则返回null
	 */

	public static CityObject loadCityObject(int cityId) {
		// Loads a city's index.xml into a CityObject. The flow matches loadCountryObject, but it
		// also reads spot type classes and calls initSpotData.
		CityObject mCityObject = null;
		if(cityId < 1){
			Log.e("zzy", "loadCityObject city_id="+cityId);
			return null;
		}
			// Created before the file check and reset to null at the end when the file is missing,
			// so the method returns null in that case.
			mCityObject = new CityObject();
			String path = DefinitionAdv.getCityPath(cityId);
			System.out.println("开始加载城市：" + path);
			String tour_index_file = path + "/" + "index.xml";
			File file = new File(tour_index_file);
			if (file.exists()) {
				InputStream isr = XMEnDecrypt.XMDecrypt(tour_index_file);
				DocumentBuilderFactory factory = null;
				DocumentBuilder builder = null;
				Document doc = null;
				try {
					factory = DocumentBuilderFactory.newInstance();
					builder = factory.newDocumentBuilder();
					doc = builder.parse(isr);
					NodeList nodelist = doc.getElementsByTagName("root");

					Log.e("zzy", "loadSceneObject2：" + nodelist.getLength());
					for (int positon = 0; positon < nodelist.getLength(); positon++) {
						Node node = nodelist.item(positon);
						NodeList children = node.getChildNodes();
						for (int i = 0; i < children.getLength(); i++) {
							Node n = children.item(i);
							if (n.hasChildNodes()) {
								String nodename = children.item(i).getNodeName();
								String nodevalue = children.item(i)
										.getTextContent();
								if (nodename.equalsIgnoreCase("name")) {
									mCityObject.setCity_name(nodevalue);
									continue;
								}
								if (nodename.equalsIgnoreCase("name_en")) {
									mCityObject.setCity_name_en(nodevalue);
									continue;
								}
								if (nodename.equalsIgnoreCase("province_name")) {
									mCityObject.setProvince_name(nodevalue);
									continue;
								}
								if (nodename.equalsIgnoreCase("province_name_en")) {
									mCityObject.setProvince_name_en(nodevalue);
									continue;
								}
								if (nodename.equalsIgnoreCase("version")) {
									mCityObject.setVersion(nodevalue);
									continue;
								}
								// The tag is matched under the spelling scroe, so a file using
								// another spelling leaves score at its default.
								if (nodename.equalsIgnoreCase("scroe")) {
									mCityObject.score = getIntVal(nodevalue);
									continue;
								}
								if (nodename.equalsIgnoreCase("best_travel_note")) {
									mCityObject.setBest_travel_note(stringFilter(nodevalue));
									continue;
								}
								if (nodename.equalsIgnoreCase("city_sketch")) {
									mCityObject
									.setCity_sketch(stringFilter(nodevalue));
									continue;
								}
								if (nodename.equalsIgnoreCase("city_traffic")) {
									mCityObject
									.setCity_traffic(stringFilter(nodevalue));
									continue;
								}
								if (nodename.equalsIgnoreCase("local_holiday")) {
									mCityObject
									.setLocal_holiday(stringFilter(nodevalue));
									continue;
								}
								if (nodename.equalsIgnoreCase("local_life")) {
									mCityObject
									.setLocal_life(stringFilter(nodevalue));
									continue;
								}

								if (nodename.equalsIgnoreCase("spotNum")) {
									mCityObject.spotNum = getIntVal(nodevalue);
									continue;
								}
								if (nodename.equalsIgnoreCase("audio")) {
									mCityObject.setAudio(getIntVal(nodevalue));
									continue;
								}
								if (nodename.equalsIgnoreCase("thumb")) {
									mCityObject.setThumb(nodevalue);
									continue;
								}

								if (nodename.equalsIgnoreCase("folder")) {
									mCityObject.setCity_id(getIntVal(nodevalue));
									continue;
								}

								if (nodename.equalsIgnoreCase("city_density")) {
									mCityObject.setCity_densitys(getIntVal(nodevalue));
									continue;
								}

								if (nodename.equalsIgnoreCase("link_data_type_id")) {
									mCityObject.link_data_type_id = getIntVal(nodevalue);
									continue;
								}
								if (nodename.equalsIgnoreCase("longitude")) {
									mCityObject
									.setLongitude(getDoubleVal(nodevalue));
									continue;
								}
								if (nodename.equalsIgnoreCase("latitude")) {
									mCityObject
									.setLatitude(getDoubleVal(nodevalue));
									continue;
								}
								if (nodename.equalsIgnoreCase("radius")) {
									// The radius text is parsed as a double and then cast, which
									// truncates it: 2.9 becomes 2.
									mCityObject.setRadius(((int) getDoubleVal(nodevalue)));
									continue;
								}
								if (nodename.equalsIgnoreCase("minLat")) {
									mCityObject
									.setMinLat(getDoubleVal(nodevalue));
									continue;
								}
								if (nodename.equalsIgnoreCase("maxLat")) {
									mCityObject
									.setMaxLat(getDoubleVal(nodevalue));
									continue;
								}
								if (nodename.equalsIgnoreCase("minLng")) {
									mCityObject
									.setMinLng(getDoubleVal(nodevalue));
									continue;
								}
								if (nodename.equalsIgnoreCase("maxLng")) {
									mCityObject
									.setMaxLng(getDoubleVal(nodevalue));
									continue;
								}
								if (nodename.equalsIgnoreCase("parent_id")) {
									mCityObject.parentObjectId = getIntVal(nodevalue);
									continue;
								}
								if (nodename.equalsIgnoreCase("parent_type")) {
									mCityObject.parentObjectType = getIntVal(nodevalue);
									continue;
								}
								if (nodename.equalsIgnoreCase("guide_num")) {
									mCityObject.guide_num = getIntVal(nodevalue);
									continue;
								}
							}

						}
					}

					List<String> mListImage = getXmlTagList(doc, "image");
					mCityObject.setImages(mListImage);
					// Child places in a city index are tagged with object type 2, the same code
					// the scene loader uses.
					List<SubObject> mSubObjectList = readSubObject(doc, "id",2);
					mCityObject.subObjectList.addAll(mSubObjectList);
					// Elements named t give the spot count per spot type; see readSpotTypeClass
					// for the ordering.
					List<SpotTypeClass> mSpotTypeClass = readSpotTypeClass(doc,
							"t");
					mCityObject.setSpotTypeList(mSpotTypeClass);

					List<HotSpot> mListHotSpot = readHotSpot(doc, "Spot");
					mCityObject.hotSpotList.addAll(mListHotSpot);

					List<RefObject> mListRefObject = readRefObject(doc, "url");
					mCityObject.refList.addAll(mListRefObject);

					// The city is cached before initSpotData runs and is cached only inside the
					// try block. A parse failure before this line therefore returns an uncached,
					// partly filled object.
					TourDataTool.addTourData(TourDataTool.allSpotCacheList, mCityObject);
					mCityObject.initSpotData();
					for(int i=0;i<mCityObject.subObjectList.size();i++){
						mCityObject.subObjectList.get(i).changeMinZoom();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (isr != null) {
						try {
							isr.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}else{
				//数据文件不存在，需要加载在线数据
				
				//应用类型为2且有网络时自动下载完整数据包
				if(GlobalParam.getCurrentAppType() == 2){
					if(MyApp.checkNetworkStatus()!=0){
						new Thread(new DataDownloadRunnable(cityId, 0, DataDownTool.data_type_all_zip)).start();
					}
				}
				// Discards the empty object created above, so a city without index.xml yields null
				// just as the country loader does.
				mCityObject = null;
			}
		return mCityObject;
	}

	/**
	 * 加载景区的数据
	 * 
	 */

	public static SceneObject loadSceneObject(int scene_id) {
		// Loads a scene's index.xml, its optional route.txt, caches the scene and announces it by
		// broadcast. It returns null for an id below 1 or a missing index file.
		SceneObject mSceneObject = null;
		if(scene_id < 1){
			Log.e("zzy", "loadSceneObject scene_id="+scene_id);
			return mSceneObject;
		}
			// The scene id is set from the argument rather than from the file, so it is correct
			// even if the XML omits it.
			mSceneObject = new SceneObject();
			mSceneObject.setScene_id(scene_id);
			String path_index = DefinitionAdv.getScenePath(scene_id)
					+ "index.xml";
			File file = new File(path_index);
			// A missing index file may start the same background full-package download as the
			// other loaders, with type code 2, before returning null.
			if (!file.exists()) {
				//应用类型为2且有网络时自动下载完整数据包
				if(GlobalParam.getCurrentAppType() == 2){
					if(MyApp.checkNetworkStatus()!=0){
						new Thread(new DataDownloadRunnable(scene_id, 2, DataDownTool.data_type_all_zip)).start();
					}
				}
				return null;
			}
			// Start time of the load, used only for the duration log near the end of the method.
			long startTime = System.currentTimeMillis();
			InputStream isr = XMEnDecrypt.XMDecrypt(path_index);
			DocumentBuilderFactory factory = null;
			DocumentBuilder builder = null;
			Document doc = null;
			try {
				factory = DocumentBuilderFactory.newInstance();
				builder = factory.newDocumentBuilder();
				doc = builder.parse(isr);
				// Parse failures are only printed. Routes, the broadcast and caching still run on
				// whatever fields were filled.
				NodeList nodelist = doc.getElementsByTagName("root");

				for (int positon = 0; positon < nodelist.getLength(); positon++) {
					Node node = nodelist.item(positon);
					NodeList children = node.getChildNodes();
					for (int i = 0; i < children.getLength(); i++) {
						Node n = children.item(i);
						if (n.hasChildNodes()) {
							String nodename = children.item(i).getNodeName();
							String nodevalue = children.item(i)
									.getTextContent();
							if (nodename.equalsIgnoreCase("name")) {
								mSceneObject.setScene_name(nodevalue);
								continue;
							}
							if (nodename.equalsIgnoreCase("name_en")) {
								mSceneObject.setScene_name_en(nodevalue);
								continue;
							}
							if (nodename.equalsIgnoreCase("version")) {
								mSceneObject.setVersion(nodevalue);
								continue;
							}
							if (nodename.equalsIgnoreCase("key")) {
								mSceneObject.setSearch_key(nodevalue);
								continue;
							}

							if (nodename.equalsIgnoreCase("thumb")) {
								mSceneObject.setScene_thumb(nodevalue);
								continue;
							}

							// The tags tts and audio fill the city_tts and city audio setters,
							// while scene_tts and scene_audio fill the scene ones.
							if (nodename.equalsIgnoreCase("tts")) {
								mSceneObject.setCity_tts(stringFilter(nodevalue));
								continue;
							}
							if (nodename.equalsIgnoreCase("scene_tts")) {
								mSceneObject
										.setScene_tts(stringFilter(nodevalue));
								continue;
							}
							if (nodename.equalsIgnoreCase("note")) {
								mSceneObject
										.setScene_note(stringFilter(nodevalue));
								continue;
							}
							if (nodename.equalsIgnoreCase("traffic")) {
								mSceneObject
										.setScene_traffic(stringFilter(nodevalue));
								continue;
							}
							if (nodename.equalsIgnoreCase("tips")) {
								mSceneObject
										.setScene_tips(stringFilter(nodevalue));
								continue;
							}
							if (nodename.equalsIgnoreCase("new_ticket")) {
								mSceneObject
										.setScene_ticket(stringFilter(nodevalue));
								continue;
							}
							if (nodename.equalsIgnoreCase("type")) {
								mSceneObject.setScene_type(getIntVal(nodevalue));
								continue;
							}
							if (nodename.equalsIgnoreCase("level")) {
								mSceneObject.setScene_level(getIntVal(nodevalue));
								continue;
							}
							if (nodename.equalsIgnoreCase("is_play")) {
								mSceneObject.setIs_play(getIntVal(nodevalue));
								continue;
							}
							if (nodename.equalsIgnoreCase("scroe")) {
								mSceneObject.setScene_scroe(getIntVal(nodevalue));
								continue;
							}
							if (nodename.equalsIgnoreCase("is_hot")) {
								mSceneObject.setIs_hot(getIntVal(nodevalue));
								continue;
							}
							
							if (nodename.equalsIgnoreCase("density")) {
								mSceneObject.setScene_densitys(getIntVal(nodevalue));
								continue;
							}
							
							if (nodename.equalsIgnoreCase("spotNum")) {
								mSceneObject.spotNum = getIntVal(nodevalue);
								continue;
							}
							if (nodename.equalsIgnoreCase("link_data_type_id")) {
								mSceneObject.link_data_type_id = getIntVal(nodevalue);
								continue;
							}

							if (nodename.equalsIgnoreCase("audio")) {
								mSceneObject
										.setCity_audio(getIntVal(nodevalue));
								continue;
							}
							if (nodename.equalsIgnoreCase("scene_audio")) {
								mSceneObject
										.setScene_audio(getIntVal(nodevalue));
								continue;
							}
							if (nodename.equalsIgnoreCase("longitude")) {
								mSceneObject
										.setLongitude(getDoubleVal(nodevalue));
								continue;
							}
							if (nodename.equalsIgnoreCase("latitude")) {
								mSceneObject
										.setLatitude(getDoubleVal(nodevalue));
								continue;
							}
							if (nodename.equalsIgnoreCase("radius")) {
								mSceneObject.setRadius(((int)getDoubleVal(nodevalue)));
								continue;
							}
							if (nodename.equalsIgnoreCase("minLat")) {
								mSceneObject
										.setMinLat(getDoubleVal(nodevalue));
								continue;
							}
							if (nodename.equalsIgnoreCase("maxLat")) {
								mSceneObject
										.setMaxLat(getDoubleVal(nodevalue));
								continue;
							}
							if (nodename.equalsIgnoreCase("minLng")) {
								mSceneObject
										.setMinLng(getDoubleVal(nodevalue));
								continue;
							}
							if (nodename.equalsIgnoreCase("maxLng")) {
								mSceneObject
										.setMaxLng(getDoubleVal(nodevalue));
								continue;
							}
							if (nodename.equalsIgnoreCase("parent_id")) {
								mSceneObject.parentObjectId = getIntVal(nodevalue);
								continue;
							}
							if (nodename.equalsIgnoreCase("parent_type")) {
								mSceneObject.parentObjectType = getIntVal(nodevalue);
								continue;
							}
							if (nodename.equalsIgnoreCase("guide_num")) {
								mSceneObject.guide_num = getIntVal(nodevalue);
								continue;
							}
						}

					}
				}

				// Each image element must contain text. getXmlTagList dereferences the first
				// child, so an empty image element throws and skips the reads that follow.
				List<String> mListImage = getXmlTagList(doc, "image");
				mSceneObject.setImages(mListImage);

				List<SubObject> mSubObjectList = readSubObject(doc, "id",2);
				mSceneObject.subObjectList.addAll(mSubObjectList);
				List<SpotTypeClass> mSpotTypeClass = readSpotTypeClass(doc,
						"t");
				mSceneObject.setSpotTypeList(mSpotTypeClass);

				List<HotSpot> mListHotSpot = readHotSpot(doc, "Spot");
				mSceneObject.hotSpotList.addAll(mListHotSpot);

				List<RefObject> mListRefObject = readRefObject(doc, "url");
				mSceneObject.refList.addAll(mListRefObject);
				// initSpotData runs after the sub-objects and spot types are attached, so it can
				// use both.
				mSceneObject.initSpotData();
				
				for(int i=0;i<mSceneObject.subObjectList.size();i++){
					mSceneObject.subObjectList.get(i).changeMinZoom();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (isr != null) {
					try {
						isr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			// Routes come from an optional route.txt in the same scene folder. Without the file,
			// the route list is left as it is.
			String path = DefinitionAdv.getScenePath(scene_id) + "route.txt";
			
			File f = new File(path);
			if (f.exists()) {
				Log.e("test", "景区推荐路线：" + path);
				List<Route> mRouteList = FileHandler
						.parseRoutesInfoNew(path);
				if (mRouteList != null) {
					for (int i = 0; i < mRouteList.size(); i++) {

						Log.e("test",
								"读取景区推荐路线："
										+ mRouteList.get(i).getName());
						// Every route is stamped with the owning scene's id, and its minimum zoom
						// is set to the scene's maximum zoom.
						mRouteList.get(i).setId(scene_id);
						mRouteList.get(i).setMinZoom(mSceneObject.getMaxZoom());
					}
					mSceneObject.getRouteList().addAll(mRouteList);
				}
			}
			long endTime = System.currentTimeMillis();
			Log.e("zzy", "loadSceneObject2： " + scene_id + " stop timer "+ endTime + " =  " + (endTime - startTime));
			// The broadcast goes out on every load that found index.xml, carrying the scene name
			// under the DataLoadName extra, before the scene is cached.
			Intent mIntent = new Intent(DataLoadAction);
			mIntent.putExtra(DataLoadName, mSceneObject.getScene_name());
			MyApp.getInstance().sendBroadcast(mIntent);
			TourDataTool.addTourData(TourDataTool.allSpotCacheList, mSceneObject);
		return mSceneObject;
	}

	/**
	 * 读取xml文件中的景点列表，读取的景点标记为延迟加载
	 * 
	 * @param path
	 *            xml文件路径
	 * @return List<SpotPlace>
	 */
	public static List<SpotPlace> loadSpotList(String path) {
		// Returns an empty list when the path is missing or is not a regular file. Spots parsed
		// before a failure stay in the list and the cache.
		List<SpotPlace> resultList = new ArrayList<SpotPlace>();
		File file = new File(path);
		if (file.exists() && file.isFile()) {
			try {
				InputStream inputStream = XMEnDecrypt.XMDecrypt(path);
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(inputStream);
				// Each Spot element anywhere in the document becomes one SpotPlace. Its direct
				// children with content are matched by tag name as in the index loaders.
				NodeList nodeList = doc.getElementsByTagName("Spot");
				for (int position = 0; position < nodeList.getLength(); position++) {
					Node mNode = nodeList.item(position);
					NodeList children = mNode.getChildNodes();
					SpotPlace mSpotPlace = new SpotPlace();
					for (int i = 0; i < children.getLength(); i++) {
						Node n = children.item(i);
						if (n.hasChildNodes()) {
							String nodename = children.item(i).getNodeName();
							String nodevalue = children.item(i)
									.getTextContent();
							if (nodename.equalsIgnoreCase("name")) {
								mSpotPlace.setName(nodevalue);
								continue;
							}
							if (nodename.equalsIgnoreCase("name_en")) {
								mSpotPlace.setName_en(nodevalue);
								continue;
							}
							if (nodename.equalsIgnoreCase("folder")) {
								mSpotPlace.setFoldername(getIntVal(nodevalue));
								continue;
							}
							if (nodename.equalsIgnoreCase("longitude")) {
								mSpotPlace.setLon(getDoubleVal(nodevalue));
								continue;
							}
							if (nodename.equalsIgnoreCase("latitude")) {
								mSpotPlace.setLat(getDoubleVal(nodevalue));
								continue;
							}
							if (nodename.equalsIgnoreCase("radius")) {
								mSpotPlace.setRadius(getDoubleVal(nodevalue));
								continue;
							}
							if (nodename.equalsIgnoreCase("type")) {
								mSpotPlace.setType(getIntVal(nodevalue));
								continue;
							}

							if (nodename.equalsIgnoreCase("scroe")) {
								mSpotPlace.setScore(getIntVal(nodevalue));
								continue;
							}
							if (nodename.equalsIgnoreCase("is_play")) {
								mSpotPlace
										.setIs_play(getIntVal(nodevalue));
								continue;
							}
							if (nodename.equalsIgnoreCase("zoomLevel")) {
								mSpotPlace.setZoomLevel(getIntVal(nodevalue));
								continue;
							}
							if (nodename.equalsIgnoreCase("audio")) {
								mSpotPlace.setWithaudio(nodevalue);
								continue;
							}
							// In list files the thumbnail name comes from the thumb tag, while
							// loadSpotPlace fills the same setter from the index tag.
							if (nodename.equalsIgnoreCase("thumb")) {
								mSpotPlace.setSpotThumbName(nodevalue);
								continue;
							}
							if (nodename.equalsIgnoreCase("text")) {
								mSpotPlace.setWithtext(nodevalue);
								continue;
							}
							if (nodename.equalsIgnoreCase("parent_id")) {
								mSpotPlace.parentObjectId = getIntVal(nodevalue);
								continue;
							}
							if (nodename.equalsIgnoreCase("parent_type")) {
								mSpotPlace.parentObjectType = getIntVal(nodevalue);
								continue;
							}
							if (nodename.equalsIgnoreCase("guide_num")) {
								mSpotPlace.guide_num = getIntVal(nodevalue);
								continue;
							}
							if (nodename.equalsIgnoreCase("desc")) {
								mSpotPlace.desc = nodevalue;
								continue;
							}

						}
					}
					// The delayed flag tells startDataLoad that this spot holds only list-level
					// data and may need its own index.xml.
					mSpotPlace.isDelayedLoad = true;
					TourDataTool.addTourData(TourDataTool.allSpotCacheList,mSpotPlace);
					resultList.add(mSpotPlace);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		Log.e("zzy", "loadSpotList " + resultList.size() + "  " + path);
		return resultList;

	}

	/**
	 * 读取并缓存单个地点数据
	 * 
	 */

	public static SpotPlace loadSpotPlace(int spot_id) {
		// Stays null when the id is below 1 or the spot's index.xml is absent. It is then neither
		// cached nor loaded.
		SpotPlace resultSpot = null;
		if(spot_id < 1){
			return null;
		}
			// The spot path helper takes the id as a string, so the int is converted by
			// concatenating it with an empty string.
			String path = DefinitionAdv.getSpotPath(spot_id + "")
					+ "index.xml";
			File file = new File(path);
			if (file.exists() && file.isFile()) {
				try {
					// Created inside the try block before parsing, so a parse failure still leaves
					// a non-null, partly filled spot that is cached and returned.
					resultSpot = new SpotPlace();
					InputStream inputStream = XMEnDecrypt.XMDecrypt(path);
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(inputStream);
					NodeList nodeList = doc.getElementsByTagName("root");
					for (int position = 0; position < nodeList.getLength(); position++) {
						Node mNode = nodeList.item(position);
						NodeList children = mNode.getChildNodes();
						for (int i = 0; i < children.getLength(); i++) {
							Node n = children.item(i);
							if (n.hasChildNodes()) {
								String nodename = children.item(i).getNodeName();
								String nodevalue = children.item(i)
										.getTextContent();
								if (nodename.equalsIgnoreCase("name")) {
									resultSpot.setName(nodevalue);
									continue;
								}
								if (nodename.equalsIgnoreCase("name_en")) {
									resultSpot.setName_en(nodevalue);
									continue;
								}
								if (nodename.equalsIgnoreCase("folder")) {
									resultSpot.setFoldername(getIntVal(nodevalue));
									continue;
								}
								if (nodename.equalsIgnoreCase("longitude")) {
									resultSpot.setLon(getDoubleVal(nodevalue));
									continue;
								}
								if (nodename.equalsIgnoreCase("latitude")) {
									resultSpot.setLat(getDoubleVal(nodevalue));
									continue;
								}
								if (nodename.equalsIgnoreCase("radius")) {
									resultSpot.setRadius(getDoubleVal(nodevalue));
									continue;
								}
								if (nodename.equalsIgnoreCase("type")) {
									resultSpot.setType(getIntVal(nodevalue));
									continue;
								}

								if (nodename.equalsIgnoreCase("scroe")) {
									resultSpot.setScore(getIntVal(nodevalue));
									continue;
								}
								if (nodename.equalsIgnoreCase("is_play")) {
									resultSpot.setIs_play(getIntVal(nodevalue));
									continue;
								}
								if (nodename.equalsIgnoreCase("zoomLevel")) {
									resultSpot.setZoomLevel(getIntVal(nodevalue));
									continue;
								}
								if (nodename.equalsIgnoreCase("audio")) {
									resultSpot.setWithaudio(nodevalue);
									continue;
								}
								if (nodename.equalsIgnoreCase("index")) {
									resultSpot.setSpotThumbName(nodevalue);
									continue;
								}
								if (nodename.equalsIgnoreCase("text")) {
									resultSpot.setWithtext(nodevalue);
									continue;
								}
								if (nodename.equalsIgnoreCase("parent_id")) {
									resultSpot.parentObjectId = getIntVal(nodevalue);
									continue;
								}
								if (nodename.equalsIgnoreCase("parent_type")) {
									resultSpot.parentObjectType = getIntVal(nodevalue);
									continue;
								}
								if (nodename.equalsIgnoreCase("guide_num")) {
									resultSpot.guide_num = getIntVal(nodevalue);
									continue;
								}
								if (nodename.equalsIgnoreCase("desc")) {
									resultSpot.desc = nodevalue;
									continue;
								}

							}
						}
					}
					// The folder name is overwritten with the requested id after parsing, so it
					// matches the cache key even when the file's folder tag differs.
					resultSpot.setFoldername(spot_id);
					// Marks the spot as fully loaded, clearing the delayed state that loadSpotList
					// sets.
					resultSpot.isDelayedLoad = false;
					resultSpot.refList.addAll(readRefObject(doc, "url"));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if(resultSpot!=null){
				Log.e("zhouxi4", resultSpot.getTourName()+"初始化完毕");
				TourDataTool.addTourData(TourDataTool.allSpotCacheList, resultSpot);
			}
		return resultSpot;

	}

	/**
	 * 根据数据id和类型获得导览词数据
	 * @param id 数据id
	 * @param type 数据类型
	 * @param data_type 下载数据类型
	 * @return 导览词集合
	 */
	public static List<GuideObject> loadGuide(int id, int type,int data_type) {
		// Reads a guide file whose path comes from DataDownTool.getDataDownPath for the id, type
		// and data type, and parses it as a JSON array of topics.
		Log.e("zhouxi", "loadGuide:" + id + "," + type);
		List<GuideObject> guideObjects = new ArrayList<GuideObject>();
		
		String filepath = DataDownTool.getDataDownPath(id, type, data_type);
		File file = new File(filepath);
		// A missing path or a directory yields an empty list, never null.
		if (!file.exists() || !file.isFile()) {
			return guideObjects;
		}
		Log.e("zhouxi", "file:" + file.toString());
		InputStream isr = XMEnDecrypt.XMDecrypt(file.toString());
		// If reading the stream fails, the empty content fails JSON parsing, and the method
		// returns an empty list.
		String content = "";
		try {
			content = ConnectServerObject.readInputStream(isr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Expected shape: an array of objects with a name and a sub array, where each sub
			// entry has a title and a desc.
			JSONArray jsonArray = new JSONArray(content);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String topic = jsonObject.getString("name");
				JSONArray subArray = jsonObject.getJSONArray("sub");
				List<Map<String, String>> guideSub = new ArrayList<Map<String, String>>();
				if (topic != null && subArray != null) {
					for (int j = 0; j < subArray.length(); j++) {
						Map<String, String> map = new HashMap<String, String>();
						JSONObject subJson = subArray.getJSONObject(j);
						String title = subJson.getString("title");
						String desc = subJson.getString("desc");
						if (title != null && desc != null) {
							map.put("title", title);
							map.put("desc", desc);
							guideSub.add(map);
						}
					}
				}
				// Topics whose sub array gives no title and desc pairs are dropped. For example, a
				// topic with an empty sub array produces no GuideObject.
				if (topic != null && guideSub.size() > 0) {
					GuideObject guideObject = new GuideObject(topic, guideSub);
					guideObjects.add(guideObject);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return guideObjects;
	}


	/**获取导览数据
	 * 
	 * @param type 父类类型
	 * @param id 父类id
	 * @return 返回一个导览集合
	 */
	public static List<GuideInfoObject> getGuideInfoObject(int type, int id){
		Log.e("zhouxi", "getGuideInfoObject:加载导游"+type+","+id);
		// Always returns a list. It is empty for an unknown type, a missing guide.xml, an
		// unreadable file or JSON that fails before any entry.
		List<GuideInfoObject> mGuideInfoObjectList = new ArrayList<GuideInfoObject>();
		String path = null;
		// Maps type codes to folders: 0 city, 2 scene, 3 spot, 1 country. This is the same coding
		// startDataLoad uses.
		if(type == 0){
			path = DefinitionAdv.getCityPath(id) + "guide.xml";
		}else if(type == 2){
			path = DefinitionAdv.getScenePath(id) + "guide.xml";
		}else if(type == 3){
			path = DefinitionAdv.getSpotPath(id+"") + "guide.xml";
		}else if(type == 1){
			path = DefinitionAdv.getCountryPath(id) + "guide.xml";
		}
		
		if(path == null){
			return mGuideInfoObjectList;
		}
		File file = new File(path);
		String mStrJsonValue = null;
		if(file.exists()&&file.isFile()){
			try {
				FileInputStream fis = new FileInputStream(file);
				InputStream is = XMEnDecrypt.XMDecrypt(fis);
				// The whole stream is copied in 1024-byte chunks into memory and then decoded as
				// UTF-8 text.
				byte [] buffer = new byte[1024];
				ByteArrayOutputStream bab = new ByteArrayOutputStream();
				int len = 0;
				while((len = is.read(buffer))!=-1){
					bab.write(buffer, 0, len);
				}
				bab.close();
				is.close();
				mStrJsonValue = new String(bab.toByteArray(),"utf-8");
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			if(mStrJsonValue != null){
				try {
					JSONArray mJSONArray = new JSONArray(mStrJsonValue);
					for(int i = 0;i<mJSONArray.length();i++){
						JSONObject mJSONObject = mJSONArray.getJSONObject(i);
						String title = mJSONObject.getString("title");
						// Every string field passes through JsonTextProcess.specialCharParse
						// before it is stored.
						title = JsonTextProcess.specialCharParse(title);
						
						int type_id = mJSONObject.getInt("type_id");
						String url = mJSONObject.getString("url");
						url = JsonTextProcess.specialCharParse(url);
						
						List<com.alnora.hnhs.total.model.GuideObject> mGuideObjectlist = new ArrayList<com.alnora.hnhs.total.model.GuideObject>();
						JSONArray mGuideArray = mJSONObject.getJSONArray("guide");
						for(int j = 0;j<mGuideArray.length();j++){
						JSONObject mGuideObjectJSON = mGuideArray.getJSONObject(j);
						String name = mGuideObjectJSON.getString("name");
						name = JsonTextProcess.specialCharParse(name);
						
						int sort_id = mGuideObjectJSON.getInt("sort_id");
						String url_guideObjectJSON = mGuideObjectJSON.getString("url");
						url_guideObjectJSON = JsonTextProcess.specialCharParse(url_guideObjectJSON);
						
						
							List<Sub> mSublist = new ArrayList<Sub>();
							
							JSONArray mSubArray = mGuideObjectJSON.getJSONArray("sub");
							for(int k = 0;k<mSubArray.length();k++){
								JSONObject mSubOBj = mSubArray.getJSONObject(k);
								String title_subArray = mSubOBj.getString("title");
								
								title_subArray = JsonTextProcess.specialCharParse(title_subArray);
								String desc = mSubOBj.getString("desc");
								desc = JsonTextProcess.specialCharParse(desc);
								// A getString call on a missing key throws JSONException. That
								// ends the whole parse and skips the final sort, while entries
								// added so far remain.
								if(title_subArray!=null&&desc!=null){
									Sub mSubObject = new Sub(title_subArray,desc);
									mSublist.add(mSubObject);
								}
							}
							
							if(name!=null&&url_guideObjectJSON!=null&&mSublist!=null){
								mGuideObjectlist.add(new com.alnora.hnhs.total.model.GuideObject(name,sort_id,url_guideObjectJSON,mSublist));
							}
							
						}
						// Guides inside one group are ordered by ascending sort_id. For example,
						// ids 3, 1, 2 become 1, 2, 3.
						Collections.sort(mGuideObjectlist, new Comparator<com.alnora.hnhs.total.model.GuideObject>() {

							@Override
							public int compare(com.alnora.hnhs.total.model.GuideObject lhs, com.alnora.hnhs.total.model.GuideObject rhs) {
								Integer lhsInteger = lhs.getSort_id();
								Integer rhsInteger = rhs.getSort_id();
								return lhsInteger.compareTo(rhsInteger);
							}
						});
						
						if(title!=null&&url!=null&&mGuideObjectlist!=null){
							mGuideInfoObjectList.add(new GuideInfoObject(title, type_id, url, mGuideObjectlist));
						}
					}
					// Groups are then ordered by ascending type_id. Both comparators box the ints
					// and use Integer.compareTo.
					Collections.sort(mGuideInfoObjectList, new Comparator<GuideInfoObject>() {
						
						@Override
						public int compare(GuideInfoObject lhs, GuideInfoObject rhs) {
							Integer lhsInteger = lhs.getType_id();
							Integer rhsInteger = rhs.getType_id();
							return lhsInteger.compareTo(rhsInteger);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
		return mGuideInfoObjectList;
	}
	
	/**
	 * Turns both line markers into CRLF, trims the ends and appends one CRLF. For example, "a#*#b
	 * " becomes "a\r\nb\r\n". A null argument throws.
	 */
	public static String stringFilter(String str) {
		
		str = str.replace("#*#", "\r\n").replace("*=*", "\r\n");
		return str.trim()+"\r\n";
	}

	/**
	 * Collects the first child's value of every element with the tag, in document order. A null
	 * document gives an empty list.
	 */
	public static List<String> getXmlTagList(Document doc, String tag) {
		List<String> list = new ArrayList<String>();
		if (doc != null) {
			NodeList nodelist = doc.getElementsByTagName(tag);
			for (int positon = 0; positon < nodelist.getLength(); positon++) {
				// An element with no children has a null first child here, so an empty tag throws
				// out to the caller.
				String strvalue = nodelist.item(positon).getFirstChild()
						.getNodeValue();
				list.add(strvalue);
			}
		}
		return list;
	}

	/**
	 * Collects the first child's value of each direct child of the node, skipping children that
	 * have no content.
	 */
	public static List<String> getXmlTagList(Node node) {
		List<String> list = new ArrayList<String>();
		if (node != null) {
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				if (children.item(i).hasChildNodes()) {
					String strvalue = children.item(i).getFirstChild()
							.getNodeValue();
					Log.e("zzy", "getXmlTagList：" + strvalue);
					list.add(strvalue);
				}
			}
		}
		return list;
	}

	// 读SubScene
	public static List<SubObject> readSubObject(Document doc, String tag,int objectType) {
		// Builds one SubObject per element with the given tag, taking fields from attributes and
		// the id from the element text.
		List<SubObject> resultList = new ArrayList<SubObject>();
		if (doc != null) {
			// getElementsByTagName searches the whole document, so nested elements with this tag
			// are included too.
			NodeList nodelist = doc.getElementsByTagName(tag);
			for (int positon = 0; positon < nodelist.getLength(); positon++) {
				Node node = nodelist.item(positon);

				SubObject mSubObject = new SubObject();
				try {

					//注意::由于在读取的某些内部文件中存在lat，lng两个不存在是地图默认为999.0注意屏蔽掉
					Node lat = node.getAttributes().getNamedItem("lat");
					// lat and lng are parsed even when empty, which yields 0 through getDoubleVal.
					// The bounding-box attributes are read only when non-empty.
					if (lat != null) {
						mSubObject.lat = getDoubleVal(lat.getNodeValue());
					}
					Node lng = node.getAttributes().getNamedItem("lng");
					if (lng != null) {
						mSubObject.lng = getDoubleVal(lng.getNodeValue());
					}

					Node minlat = node.getAttributes().getNamedItem("minlat");
					if (minlat != null && minlat.getNodeValue().length() > 0) {
						mSubObject.minLat = getDoubleVal(minlat.getNodeValue());
					}
					Node maxlat = node.getAttributes().getNamedItem("maxlat");
					if (maxlat != null && maxlat.getNodeValue().length() > 0) {
						mSubObject.maxLat = getDoubleVal(maxlat.getNodeValue());
					}
					Node minlng = node.getAttributes().getNamedItem("minlng");
					if (minlng != null && minlng.getNodeValue().length() > 0) {
						mSubObject.minLng = getDoubleVal(minlng.getNodeValue());
					}
					Node maxlng = node.getAttributes().getNamedItem("maxlng");
					if (maxlng != null && maxlng.getNodeValue().length() > 0) {
						mSubObject.maxLng = getDoubleVal(maxlng.getNodeValue());
					}

					Node radius = node.getAttributes().getNamedItem("radius");
					if (radius != null) {
						mSubObject.radius = (int) getDoubleVal(radius.getNodeValue());
					}
					
					Node name = node.getAttributes().getNamedItem("name");
					if (name != null) {
						mSubObject.name = name.getNodeValue();
					}
					Node name_en = node.getAttributes().getNamedItem("name_en");
					if (name_en != null) {
						mSubObject.name_en = name_en.getNodeValue();
					}
					Node thumb = node.getAttributes().getNamedItem("thumb");
					if (thumb != null) {
						mSubObject.thumbMd5 = thumb.getNodeValue();
					}
					Node scroe = node.getAttributes().getNamedItem("scroe");
					if (scroe != null) {
						mSubObject.score_value = getIntVal(scroe.getNodeValue());
					}
					Node spotNum = node.getAttributes().getNamedItem("spotNum");
					if (spotNum != null) {
						mSubObject.spotNum = getIntVal(spotNum.getNodeValue());
					}
					Node audio = node.getAttributes().getNamedItem("audio");
					if (audio != null) {
						mSubObject.audio = getIntVal(audio.getNodeValue());
					}
					Node parent_id = node.getAttributes().getNamedItem("p_id");
					if (parent_id != null) {
						mSubObject.parentObjectId = getIntVal(parent_id.getNodeValue());
					}
					Node parent_type = node.getAttributes().getNamedItem("p_type");
					if (parent_type != null) {
						mSubObject.parentObjectType = getIntVal(parent_type.getNodeValue());
					}

					Node audio_md5 = node.getAttributes().getNamedItem("audio_md5");
					if (audio_md5 != null) {
						mSubObject.audioMd5 = audio_md5.getNodeValue();
					}
					Node desc = node.getAttributes().getNamedItem("desc");
					if (desc != null) {
						mSubObject.desc = desc.getNodeValue();
					}
					// The caller's objectType is stored unchanged: 100 for regions, 1 for the
					// country list, 0 inside a country, and 2 inside cities and scenes.
					mSubObject.object_type_id = objectType;
					// The element text holds the id. Non-numeric text becomes 0 through getIntVal.
					mSubObject.complex_id = getIntVal(node.getTextContent());
					
					// A coordinate of 999.0 is replaced by the centre of the bounding box. For
					// example, minLat 10 and maxLat 20 give lat 15, and lng is recomputed the same
					// way.
					if(mSubObject.lat == 999.0 || mSubObject.lng == 999.0){
						mSubObject.lat = (mSubObject.maxLat + mSubObject.minLat)/2;
						mSubObject.lng = (mSubObject.maxLng + mSubObject.minLng)/2;
					}
					
					Log.e("newTest1", "readSubScene：" + mSubObject.name+"   "+mSubObject.lat+" "+mSubObject.lng);
					
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("zzy", e.getMessage());
				}

				// Runs outside the try block, so an object whose attribute parsing threw partway
				// is still registered and returned.
				TourDataTool.addSubObject(mSubObject);
				resultList.add(mSubObject);

			}
		}
		return resultList;
	}

	public static List<HotSpot> readHotSpot(Document doc, String tag) {
		List<HotSpot> resultList = new ArrayList<HotSpot>();
		if (doc != null) {
			// Each matching element becomes one HotSpot built from its direct child tags. Elements
			// without children still yield a HotSpot with default fields.
			NodeList nodelist = doc.getElementsByTagName(tag);
			for (int positon = 0; positon < nodelist.getLength(); positon++) {
				Node node = nodelist.item(positon);
				NodeList children = node.getChildNodes();
				HotSpot mHotSpot = new HotSpot();
				for (int i = 0; i < children.getLength(); i++) {
					Node n = children.item(i);
					if (n.hasChildNodes()) {
						String nodename = children.item(i).getNodeName();
						String nodevalue = children.item(i).getTextContent();
						if (nodename.equalsIgnoreCase("name")) {
							mHotSpot.name = nodevalue;
							continue;
						}
						if (nodename.equalsIgnoreCase("complex_id")) {
							// Integer.valueOf is used here instead of getIntVal, so a non-numeric
							// field throws out of this method and ends the whole read.
							mHotSpot.complex_id = Integer.valueOf(nodevalue);
							continue;
						}
						if (nodename.equalsIgnoreCase("object_type_id")) {
							mHotSpot.object_type_id = Integer.valueOf(nodevalue);
							continue;
						}
						if (nodename.equalsIgnoreCase("collect_num")) {
							mHotSpot.collect_num = Integer.valueOf(nodevalue);
							continue;
						}
						if (nodename.equalsIgnoreCase("score_value")) {
							mHotSpot.score_value = Integer.valueOf(nodevalue);
							continue;
						}
						if (nodename.equalsIgnoreCase("thumb_image_file_id")) {
							mHotSpot.thumb_image_file_id = Integer.valueOf(nodevalue);
							continue;
						}
						if (nodename.equalsIgnoreCase("thumb_image_file_md5")) {
							mHotSpot.thumb_image_file_md5 = nodevalue;
							continue;
						}

					}

				}
				resultList.add(mHotSpot);

			}
		}
		return resultList;
	}

	public static List<RefObject> readRefObject(Document doc, String tag) {
		List<RefObject> resultList = new ArrayList<RefObject>();
		if (doc != null) {
			NodeList nodelist = doc.getElementsByTagName(tag);
			for (int positon = 0; positon < nodelist.getLength(); positon++) {
				Node node = nodelist.item(positon);
				RefObject mRefObject = new RefObject();
				// Needs both a name and a type attribute. A missing attribute or a non-numeric
				// type throws, and that element is skipped by the catch.
				try {
					mRefObject.name = nodelist.item(positon).getAttributes()
							.getNamedItem("name").getNodeValue();
					mRefObject.url = node.getTextContent();
					mRefObject.type = Integer.valueOf(nodelist.item(positon)
							.getAttributes().getNamedItem("type")
							.getNodeValue());
					// Added only after all three fields are set, so the returned list holds only
					// complete references.
					resultList.add(mRefObject);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		return resultList;
	}

	// 读景点类型
	public static List<SpotTypeClass> readSpotTypeClass(Document doc, String tag) {
		List<SpotTypeClass> resultList = new ArrayList<SpotTypeClass>();
		if (doc != null) {
			NodeList nodelist = doc.getElementsByTagName(tag);
			for (int positon = 0; positon < nodelist.getLength(); positon++) {

				SpotTypeClass mSpotTypeClass = new SpotTypeClass();
				try {
					// The element text is the spot count and the id attribute is the type. A bad
					// value skips that element only.
					mSpotTypeClass.setSpotNumber(Integer
							.valueOf(nodelist.item(positon).getFirstChild()
									.getNodeValue()));
					mSpotTypeClass
							.setSpotType(Integer.valueOf(nodelist
									.item(positon).getAttributes()
									.getNamedItem("id").getNodeValue()));
					resultList.add(mSpotTypeClass);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
		// Sorted by SpotTypeClass's own ordering. The loop below then moves the first entry with
		// type 107 to the end, so 101, 107, 110 becomes 101, 110, 107.
		Collections.sort(resultList);
		// 将SpotType=107的放在list的最后位置
		for (int i = 0; i < resultList.size(); i++) {
			// The loop stops after one move. Without the break, the moved entry would be found
			// again at the end of the list.
			if (resultList.get(i).getSpotType() == 107) {
				SpotTypeClass mSpotTypeClass = resultList.get(i);
				resultList.remove(i);
				resultList.add(mSpotTypeClass);
				break;
			}
		}
		return resultList;
	}

	// 读取单个标签
	public static String getXmlTag(Document doc, String tag) {
		// Returns an empty string when the document is null or the tag is absent.
		String info = "";
		if (doc != null) {
			NodeList nodelist = doc.getElementsByTagName(tag);
			// Only the first matching element is read. If it has no child node, the call throws.
			if (nodelist != null && nodelist.getLength() > 0)
				info = nodelist.item(0).getFirstChild().getNodeValue();
		}
		return info;
	}

	// 类型转换
	public static int getIntVal(String val) {
		// Returns 0 for null or unparsable text such as "" or "1.5", after printing the stack
		// trace. The caller cannot tell this from a real 0.
		int value = 0;
		try {
			value = Integer.valueOf(val);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static double getDoubleVal(String val) {
		// Same fallback as getIntVal: null or unparsable text gives 0.0, so a missing coordinate
		// reads as 0.
		double value = 0;
		try {
			value = Double.valueOf(val);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

}
