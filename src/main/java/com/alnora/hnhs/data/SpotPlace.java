/*
 * Holds one tour spot's data (coordinates, radius, type, folder number, text and audio flags, map
 * zoom range) and serves it to the rest of the app through ITourData by delegating to its own
 * getters. The isLocalSpot flag picks where files live: local spots use the spot folder or the
 * onsite folder named by getTourId, and other spots use the onsite folder named by onsiteName.
 * Several getters have side effects: when an icon, marker or label file is missing they start a
 * background thread to download or build it, and return a default, empty or not-yet-existing path
 * for now. Distance to the user comes from GlobalParam's last fix. JSON for the webview and XML
 * are built by hand from the same fields.
 */
package com.alnora.hnhs.data;

import android.graphics.BitmapFactory;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.alnora.hnhs.ForJson.SpotIndexForTypeSeriable;
import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.happytour.utils.DefinitionAdv;
import com.alnora.hnhs.happytour.utils.FileHandler;
import com.alnora.hnhs.happytour.utils.MD5Util;
import com.alnora.hnhs.runnable.CreateGoodSpotMarkerRunnable;
import com.alnora.hnhs.runnable.CreateMarkerLableRunnable;
import com.alnora.hnhs.runnable.ImageDownloadRunnable;
import com.alnora.hnhs.service.GeoCoordinate;
import com.alnora.hnhs.service.GlobalParam;
import com.alnora.hnhs.service.LocalLocationService;

import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 景点的资料结构类
 */
public class SpotPlace implements ITourData, Serializable, Comparable<SpotPlace> {

	private static final long serialVersionUID = -6698333998587735262L;
	private String debugName = "";
	public boolean isDelayedLoad = true;
	public List<RefObject> refList = new ArrayList<RefObject>();
	/**
	 * When positive, isDataComplete also requires the guide file in the spot folder.
	 */
	public int guide_num = 0;

	private String name = "";
	private String name_en = "";
	private int is_play = 0;
	public int link_data_type_id = 1;
	private double lat = 0;
	private double lon = 0;
	private double radius = 0; // 景点半径
	/**
	 * Stays -1 until set; it is returned by getId and is the base of getTourId and of most file
	 * paths below.
	 */
	private int foldername = -1; // 景点的源文件夹编号;
	/**
	 * Metres to the user, written by setDistance, setToDist, both updateDistance overloads and
	 * getToDistNew.
	 */
	private float distance = 0.0f;
	/**
	 * compareTo sorts on this, and exactly 100 selects the featured-spot marker icons in
	 * getMarkerIconPath and getMarkerSelectIconPath.
	 */
	private double score = 0.0;// 用于显示是否是精品景点

	/**
	 * Compared case-insensitively with "1"; when it matches, isDataComplete requires the brief
	 * file to exist.
	 */
	private String withtext = "1"; // 景点是否有文本
	/**
	 * isTrueAudio reports true when this is "1" but the audio file is absent; the JSON builders
	 * send "1" instead in TTS mode for types below 300.
	 */
	private String withaudio = "1"; // 景点是否有音频

	private boolean isAlike = false;

	
	
	/**
	 * Names the onsite folder for non-local spots, and is hashed with the name to name their label
	 * file.
	 */
	private String onsiteName = ""; // 景点所在的景区对应的目录名
	// 景点是否是包含在景区包里,否的话景点是在景点包里
	private boolean isLocalSpot = true;
	

	/**
	 * Also gates behaviour: getJson sends an empty name for 300 and above, isPlay needs less than
	 * 100, and getLabelPath only draws labels for 1 to 99.
	 */
	private int type = 1; // 景点的类型,注意如果是相关景点，则有300以上的类型
	private int subType = 1;
	
	/**
	 * Lazy cache of the brief text, filled by getSpotContext; both methods that touch it are
	 * synchronized.
	 */
	private StringBuffer sb = new StringBuffer();
	private int iaudio = -1; // 景点的默认语音
	private String smallpicname = ""; // 小图的名称,不要前缀，也不要后缀;
	/**
	 * Written only while empty, so the first non-empty value passed to setPinYinName sticks.
	 */
	private String pinYinName = ""; // 对应的景点拼音(帮助对应搜索功能);
	private String pinHeadName = ""; // 对应的景点拼音首字母(帮助对应搜索功能);

	boolean playthistime = true;

	private boolean userspot = false; // 是否是用户自定义的景点;
	// 0-99:景点;100-199:周边服务;200-300:交通服务;300-????:相关景点
	private int toAngle = 0; // 与用户的角度
	private int toDist = 0; // 与用户的距离
	private float minZoom = 1.0f; // 地图上显示的最小的zoom值;
	private float maxZoom = 25.0f; // 地图上显示的最大的zoom值;
	/**
	 * Kept at most 2 by setZoomLevel, and added to minZoom by setMinZoom when the main scene type
	 * is 0.
	 */
	private float zoomLevel = 0.0f;
	/**
	 * Recomputed as minZoom plus 2 each time setMinZoom runs, so a later setLabelZoom is
	 * overwritten by the next setMinZoom.
	 */
	private float labelZoom = 18.0f;
	// 限制计算距离的时间周期,单位毫秒
	private long lastCompDistTimer = 0L;
	// 保存计算自身的距离
	private int toSelfDist = -1;
	/**
	 * Returned by getParentId and getParentType; -1 unless assigned from outside.
	 */
	public int parentObjectId = -1;
	public int parentObjectType = -1;
	/**
	 * Transient, so it is null after deserialization and getGeoCoordinate rebuilds it on first
	 * use.
	 */
	private transient GeoCoordinate mGeoCoordinate = null;
	

	public SpotPlace() {
		super();
		lat = 0;
		lon = 0;
		radius = 0;
	}
	/**
	 * Filled at most once by loadGuideList; getGuideList hands out this same list object.
	 */
	List<GuideObject> guideList = new ArrayList<GuideObject>();

	
	public boolean isDataComplete() {
		// The guide file is always looked up in the spot folder, while the brief below goes
		// through getSpotBriefPath and so depends on isLocalSpot.
		if (guide_num > 0) {
			String path = DefinitionAdv.getSpotPath(getFoldername() + "") + DefinitionAdv.SUMMERPALACE_GUIDE_FILE;
			if (!new File(path).exists()) {
				return false;
			}
		}
		if (withtext.equalsIgnoreCase("1")) {
			String path = this.getSpotBriefPath();
			if (!new File(path).exists()){
				return false;
			}
		}
		return true;
	}
	@Override
	public int getGuideNum() {
		return guide_num;
	}
	public String getSpotThumbName() {
		return smallpicname;
	}
	
	public void setSpotThumbName(String name) {
		smallpicname = name;
	}
	

	@Override
	public String getThumbName() {
		return getSpotThumbName();
	}
	public double getScore() {
		return score;
	}
	public void setScore(double score) {
		this.score = score;
	}
	@Override
	public int compareTo(SpotPlace another) {
		// Sorts in descending score order: with this at 100 and another at 50 the result is -1, so
		// the higher score comes first.
		return (score < another.getScore()) ? 1 : (score == another.getScore()) ? 0 : -1;
	}
	public String getPinHeadName() {
		return pinHeadName;
	}
	public void setPinHeadName(String mname) {
		if (pinHeadName.length() < 1) {
			pinHeadName = mname;
		}
	}
	public boolean isPlaythistime() {
		return playthistime;
	}

	public void setPlaythistime(boolean playthistime) {
		this.playthistime = playthistime;
	}

	public String getDebugName() {
		return debugName;
	}

	public void setDebugName(String debugName) {
		// Removes CR, LF and outer spaces, so " A\r\nB " becomes "AB".
		String strTMP = debugName.replace("\r\n", "");
		strTMP = strTMP.replace("\n", "");
		strTMP = strTMP.replace("\r", "");
		strTMP = strTMP.trim();
		this.debugName = strTMP;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public void setRadius(double r) {
		radius = r;
	}

	public double getRadius() {
		return radius;
	}

	public void setFoldername(int id) {
		foldername = id;
	}

	public int getFoldername() {
		return foldername;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setUserspot(boolean s) {
		userspot = s;
	}

	public boolean getUserspot() {
		return userspot;
	}

	/**
	 * @category 和用户的距离单位为米
	 */
	public void setDistance(float distance) {
		this.distance = distance;
		// The cast truncates toward zero, so 12.9 metres gives toDist 12.
		this.toDist = (int)distance;
	}

	public float getDistance() {
		return distance;
	}



	public void setWithtext(String str) {
		withtext = str;
	}

	public String getWithtext() {
		return withtext;
	}

	public void setWithaudio(String str) {
		withaudio = str;
	}

	public String getWithaudio() {
		return withaudio;
	}

	/**
	 * 更新景点的距离
	 * 
	 */
	public boolean updateDistance() {
		// Does not check locationReady, unlike getToSelfDistance and getToDistNew; it uses
		// whatever last coordinates GlobalParam holds and always returns true.
		GlobalParam gp = GlobalParam.getInstance();
		final double mLat = gp.getLastLat();
		final double mLng = gp.getLastLng();
		float[] results = new float[1];
		Location.distanceBetween(mLat, mLng, lat, lon, results);
		// Keeps toDist with distance, as setDistance and setToDist do.
		distance = results[0];
		toDist = (int)distance;
		return true;
	}

	public boolean updateDistance(Location loc) {
		boolean ret = false;
		// A null location leaves every field unchanged and returns false; otherwise only distance
		// is written and toDist keeps its previous value.
		if (loc != null) {
			float[] results = new float[1];
			Location.distanceBetween(loc.getLatitude(), loc.getLongitude(), lat, lon, results);
			distance = results[0];
			ret = true;
		}
		return ret;
	}

	public String getSpotXmlPath() {
		return DefinitionAdv.getSpotPath(getFoldername() + "") + "/" + DefinitionAdv.SUMMERPALACE_SPOT_IMAGES_FILE;
	}
	public ArrayList<String> getSpotImageList() {
		// Local spots start from the images listed in the spot's image file, then add every .jpg
		// in the onsite folder named by getTourId; other spots get only the .jpg files in the
		// onsite folder named by onsiteName.
		ArrayList<String> list = new ArrayList<String>();
		String mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getOnsiteName() + File.separator;
		if (isLocalSpot) {
			list = FileHandler.parseImages(this.getSpotXmlPath(), "");
			mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getTourId() + File.separator;
		}
		File root = new File(mSpotRawFolder);
		File[] files = root.listFiles();
		// listFiles gives null when the folder is missing or unreadable, so nothing is added;
		// File.listFiles does not guarantee any order.
		if (files != null) {
			for (File file : files) {
				if (!file.isDirectory() && file.getName().endsWith(".jpg")) {
					list.add(file.getAbsolutePath());
				}
			}
		}
		return list;
	}
	public String getSpotIconPath() {
		String mSpotRawFolder;
		// A 32-character name is looked up in the thumbnail folder; if that file is absent a
		// download starts and its future path is still returned at once.
		if (smallpicname.length() == 32) {// 比则是从网上-懒加载下来
			mSpotRawFolder = DefinitionAdv.getThumbPath() + smallpicname;
			if (!new File(mSpotRawFolder).exists()) {
				(new Thread(new ImageDownloadRunnable(this.getTourId(), smallpicname, mSpotRawFolder))).start();
			}
		}else {
			// Otherwise the first .jpg found in the onsite folder is returned, chosen the same way
			// as in getSpotImageList.
			mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getOnsiteName() + File.separator;
			if (isLocalSpot) {
				mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getTourId() + File.separator;
			}
			File root = new File(mSpotRawFolder);
			File[] files = root.listFiles();
			if (files != null) {
				for (File file : files) {
					if (!file.isDirectory() && file.getName().endsWith(".jpg")) {
						return file.getAbsolutePath();
					}
				}
			}
			// Reached when the folder holds no .jpg or cannot be listed.
			mSpotRawFolder = "";
		}
		return mSpotRawFolder;
	}
	public String getSmSpotIconPath() {
		String mSpotRawFolder;
		// Same choice of path as getSpotIconPath, but a 32-character name gets the small-icon
		// folder and no existence check or download.
		if (smallpicname.length() == 32) {// 比则是从网上-懒加载下来
			mSpotRawFolder = DefinitionAdv.getSSmPath() + smallpicname;
		}else {
			mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getOnsiteName() + File.separator;
			if (isLocalSpot) {
				mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getTourId() + File.separator;
			}
			File root = new File(mSpotRawFolder);
			File[] files = root.listFiles();
			if (files != null) {
				for (File file : files) {
					if (!file.isDirectory() && file.getName().endsWith(".jpg")) {
						return file.getAbsolutePath();
					}
				}
			}
			mSpotRawFolder = "";
		}
		return mSpotRawFolder;
	}

	
	public String getSpotBriefPath() {
		String path;
		if (isLocalSpot) {
			path = DefinitionAdv.getSpotPath(getFoldername() + "") + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_FILE;
		} else {
			path = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getOnsiteName() + File.separator + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_FILE;
			Log.e("test","getSpotBriefPath onsite Path："+path);
		}
		return path;
	}
	public String getSpotTtsBriefPath() {
		String path;
		if (isLocalSpot) {
			path = DefinitionAdv.getSpotPath(getFoldername() + "") + DefinitionAdv.SUMMERPALACE_SPOT_TTS_BRIEF_FILE;
		} else {
			path = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getOnsiteName() + File.separator + DefinitionAdv.SUMMERPALACE_SPOT_TTS_BRIEF_FILE;
			Log.e("test","getSpotTtsBriefPath onsite Path："+path);
		}
		return path;
	}
	public String getSpotTtsBriefContext() {
		String ttsBriefPath = getSpotTtsBriefPath();
		String context = "";
		if (new File(ttsBriefPath).exists()) {
			context = FileHandler.getFileContent(ttsBriefPath);
		}
		// A TTS brief shorter than 10 characters, including a missing file, falls back to the
		// normal brief from getSpotContext.
		if (context.length() < 10) {
			context = getSpotContext();
		}
		return context;
	}
	public String getSpotAudioPath() {
		// Built from the audio folder and folder number alone, whatever isLocalSpot is.
		return DefinitionAdv.getAudioPath() + getFoldername() + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
	}

	/**
	 * 产生景点的json数据(用于加入到webview中)要求生成：
	 * {"name":<景点官方名称>，"lat":<纬度＞，"lng":<精度＞，"radius":<景点范围
	 * >，"type":<景点的类型>，"id":<景点的文件夹名称>"IsUser":<是否为用户自定义>“Img”:<图片路径>,“audio”
	 * ：<默认语音>，“text”：<默认的文字语言>}
	 */
	public String getJson() {

		String imgPath = getFoldername() + "/index";
		int isUser = 0;
		String withAudio = getWithaudio();
		if (MyApp.getInstance().getTtsServcie().IsTTSMode() && getType() < 300) {
			withAudio = "1";
		}
		// Each call to getSpotIconPath may start a download thread for a 32-character thumbnail
		// name; Img becomes "0" when neither the path nor the path plus ".jpg" exists.
		if (!(new File(this.getSpotIconPath()).exists()) && !(new File(this.getSpotIconPath() + ".jpg").exists())) {
			imgPath = "0";
		}
		com.alnora.hnhs.ForJson.SpotTypeClass.getInstance();
		String markerIcon = SpotIndexForTypeSeriable.getInstance().getSpotTypeMarkerIcon(
				this.getType());
		if (userspot == true) {
			isUser = 1;
		}
		String name = getName();
		if (getType() >= 300) {
			name = "";
		}
		String strJson = "{";
		// Only name is escaped with JSONObject.quote; radius, id, audio, text, Img and icon go
		// inside plain quotes as strings, and lat, lng, type and IsUser are numbers, e.g.
		// {"name":"A","lat":39.9,"lng":116.3,"radius":"50.0","type":1,...}.
		strJson += "\"name\":" + JSONObject.quote(name) + ",";
		strJson += "\"lat\":" + this.getLat() + ",";
		strJson += "\"lng\":" + this.getLon() + ",";
		strJson += "\"radius\":\"" + this.getRadius() + "\",";
		strJson += "\"type\":" + this.getType() + ",";
		strJson += "\"id\":\"" + this.getFoldername() + "\",";
		strJson += "\"IsUser\":" + isUser + ",";
		strJson += "\"audio\":\"" + withAudio + "\",";
		strJson += "\"text\":\"" + this.getWithtext() + "\",\"Img\":\"" + imgPath + "\",";
		// Double quotes are stripped from the icon name because it is written inside a quoted
		// value.
		strJson += "\"icon\":\"" + markerIcon.replace("\"", "") + "\"";
		strJson += "}";
		return strJson;
	}

	/**
	 * 产生景点的json数据，在getJson()的字段之外还包含上传者信息：
	 * {"name":<景点官方名称>，"lat":<纬度＞，"lng":<精度＞，"radius":<景点范围
	 * >，"type":<景点的类型>，"id":<景点的文件夹名称>"IsUser":<是否为用户自定义>“Img”:<图片路径>,“audio”
	 * ：<默认语音>，“text”：<默认的文字语言>}
	 */
	public String getJsonUpdate(String mobileid, String authorName, String authorContact, String otherNote) {
		// Builds the same fields as getJson, in the same way, then appends the uploader fields.
		String imgPath = getFoldername() + "/index";
		int isUser = 0;
		String withAudio = getWithaudio();
		if (MyApp.getInstance().getTtsServcie().IsTTSMode() && getType() < 300) {
			withAudio = "1";
		}
		if (!(new File(this.getSpotIconPath()).exists()) && !(new File(this.getSpotIconPath() + ".jpg").exists())) {
			imgPath = "0";
		}
		com.alnora.hnhs.ForJson.SpotTypeClass.getInstance();
		String markerIcon = SpotIndexForTypeSeriable.getInstance().getSpotTypeMarkerIcon(
				this.getType());
		if (userspot == true) {
			isUser = 1;
		}
		String name = getName();
		if (getType() >= 300) {
			name = "";
		}
		String strJson = "{";
		strJson += "\"name\":" + JSONObject.quote(name) + ",";
		strJson += "\"lat\":" + this.getLat() + ",";
		strJson += "\"lng\":" + this.getLon() + ",";
		strJson += "\"radius\":\"" + this.getRadius() + "\",";
		strJson += "\"type\":" + this.getType() + ",";
		strJson += "\"id\":\"" + this.getFoldername() + "\",";
		strJson += "\"IsUser\":" + isUser + ",";
		strJson += "\"audio\":\"" + withAudio + "\",";
		strJson += "\"text\":\"" + this.getWithtext() + "\",\"Img\":\"" + imgPath + "\",";
		strJson += "\"icon\":\"" + markerIcon.replace("\"", "") + "\",";
		// 上传景点时扩充的字段
		strJson += "\"authorname\":" + JSONObject.quote(authorName) + ",";
		strJson += "\"authorcontact\":" + JSONObject.quote(authorContact) + ",";
		strJson += "\"othernote\":" + JSONObject.quote(otherNote) + ",";
		strJson += "\"mobileid\":\"" + mobileid + "\"";
		strJson += "}";
		return strJson;
	}


	public int getToAngle() {
		return toAngle;
	}

	public void setToAngle(int toAngle) {
		this.toAngle = toAngle;
	}


	public int getToDistNew() {
		GlobalParam gp = GlobalParam.getInstance();
		// Returns -1 when GlobalParam has no last coordinate; otherwise it refreshes distance, but
		// not toDist, and returns the truncated metres.
		int ret = -1;
		if (GlobalParam.getLastCoord() != null) {
			final double mLat = gp.getLastLat();
			final double mLng = gp.getLastLng();
			float[] results = new float[1];
			Location.distanceBetween(mLat, mLng, lat, lon, results);
			distance = results[0];
			ret = (int) distance;
		}
		return ret;
	}

	public int getToDist() {
		return toDist;
	}

	public void setToDist(double toDist) {
		this.toDist = (int)toDist;
		// Keeps both distance fields in step, as setDistance does from the float side.
		this.distance = (float)toDist;
	}

	@Override
	public int getToSelfDistance() {
		// Returns -1 until the location is ready, then recomputes at most once per 5000 ms and
		// otherwise returns the cached value: calls at 0 and 3000 ms share one result and a call
		// at 6000 ms recomputes. The first call always computes because lastCompDistTimer starts
		// at 0.
		int ret = -1;
		if (GlobalParam.getInstance().locationReady()) {
			long curTimer = System.currentTimeMillis();
			if ((curTimer - this.lastCompDistTimer) > 1000L * 5L) {
				double lat1 = GlobalParam.getInstance().getLastLat();
				double lng1 = GlobalParam.getInstance().getLastLng();
				// This value goes only to toSelfDist and does not change distance or toDist.
				this.toSelfDist = (int) LocalLocationService.compDist(lat1, lng1, getTourLat(), getTourLng());
				this.lastCompDistTimer = System.currentTimeMillis();
			}
			ret = toSelfDist;
		}
		return ret;
	}

	public String getXML() {
		// Every line ends with CRLF and every value is escaped through addXML; userspot is written
		// as 1 or 0.
		String strXML = "<Spot>\r\n";
		strXML += addXML("name", this.getName());
		strXML += addXML("folder", this.getFoldername() + "");
		strXML += addXML("longitude", this.getLon() + "");
		strXML += addXML("latitude", this.getLat() + "");
		strXML += addXML("radius", this.getRadius() + "");
		strXML += addXML("type", this.getType() + "");
		strXML += addXML("text", this.getWithtext() + "");
		strXML += addXML("audio", this.getWithaudio() + "");
		if (userspot) {
			strXML += addXML("userspot", "1");
		} else {
			strXML += addXML("userspot", "0");
		}
		strXML += "</Spot>\r\n";
		return strXML;
	}

	public static String addXML(String strMark, String strValue) {
		// TextUtils.htmlEncode escapes the value, so addXML("name", "A&B") gives
		// "<name>A&amp;B</name>" plus CRLF.
		return "<" + strMark + ">" + TextUtils.htmlEncode(strValue) + "</" + strMark + ">\r\n";
	}

	
	public String getPinYinName() {
		return pinYinName;
	}

	public void setPinYinName(String mname) {
		if (pinYinName.length() < 1) {
			pinYinName = mname;
		}
	}

	public synchronized String getSpotContext() {
		// Reads the file only while the buffer is empty, so empty file content is read again on
		// each call.
		if (sb.length() < 1) {
			// Local spots are read with FileHandler.getFileContent and others with
			// getFileContentNoDecrypt, matching the two brief locations in getSpotBriefPath.
			if (isLocalSpot) {
				sb.append(FileHandler.getFileContent(this.getSpotBriefPath()));
			} else {
				sb.append(FileHandler.getFileContentNoDecrypt(this.getSpotBriefPath()));
			}
		}
		return sb.toString();
	}

	public synchronized void setSpotContext(String text) {
		// The buffer is replaced only when it holds more than one character; a one-character
		// buffer keeps that character and the text is appended after it.
		if (sb.length() > 1) {
			sb = new StringBuffer();
		}
		sb.append(text);
	}

	public int getSubType() {
		return subType;
	}
	public void setSubType(int subType) {
		this.subType = subType;
	}
	
	@Override
	public float getMinZoom() {
		return minZoom;
	}

	public void setMinZoom(float minZoom) {
		// In main scene type 0 the clamped zoomLevel is added, so setZoomLevel must run first:
		// zoomLevel 2 with minZoom 14 gives 16 and labelZoom 18.
		if (GlobalParam.getInstance().getAppMainSceneType() == 0) {
			this.minZoom = zoomLevel + minZoom;
		}else {
			this.minZoom = minZoom;
		}		

		labelZoom = this.minZoom + 2.0f;
		if (labelZoom >= 17.0f) {
		}
	}

	@Override
	public float getMaxZoom() {
		return maxZoom;
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	@Override
	public int getTourId() {
		// Non-local spots use the folder number as is; local ones add 200000, so folder 15 gives
		// 200015.
		if (!isLocalSpot) {
			return getFoldername();
		}else {
			return 200000 + getFoldername();
		}		
	}

	@Override
	public String getTourName() {
		return getName();
	}

	@Override
	public String getTourNameEn() {
		return getName_en();
	}

	@Override
	public double getTourLat() {
		return getLat();
	}

	@Override
	public double getTourLng() {
		return getLon();
	}

	@Override
	public String getThumbPath() {
		return getSpotIconPath();
	}

	@Override
	public double getTourScore() {
		return getScore();
	}

	@Override
	public int getTourType() {
		// Always 3 for spots, whatever their type.
		return 3;
	}

	@Override
	public boolean isAudio() {
		File f = new File(getAudioPath());
		Log.e("testclick", "-------------> getAudioPath()="+getAudioPath());
		return f.exists();
	}

	@Override
	public String getAudioPath() {
		return getSpotAudioPath();
	}

	@Override
	public String getTtsBrief() {
		return getSpotTtsBriefContext();
	}

	@Override
	public float getLabelZoom() {
		return labelZoom;
	}

	public void setLabelZoom(float labelZoom) {
		this.labelZoom = labelZoom;
	}

	@Override
	public int getTourDataType() {
		return this.getType();
	}

	public double getZoomLevel() {
		return zoomLevel;
	}

	public void setZoomLevel(int zoomLevel) {
		// Values above 2 become 2; smaller values, including negatives, are kept.
		if (zoomLevel > 2) {
			this.zoomLevel = 2f;
		}else {
			this.zoomLevel = zoomLevel;
		}
	}

	@Override
	public double getTourRadius() {
		return this.radius;
	}

	@Override
	public void setTourRadius(double radius) {
		this.radius = radius;
	}
	

	/**
	 * 获取精品景点-在地图上显示图标的名称
	 * @param szIconName 小图的名称
	 * @return 图标名称
	 */
	public static String getGoodSpotIconName(String szIconName) {
		// For example "abc" gives "abc_icon", and getSelectGoodSpotIconName gives "abc_icon_s".
		return szIconName + "_icon";
	}
	/**
	 * 获取精品景点-在地图上显示图标-选中时的名称
	 * @param szIconName 小图的名称
	 * @return 选中时的图标名称
	 */
	public static String getSelectGoodSpotIconName(String szIconName) {
		return szIconName + "_icon_s";
	}
	
	public String getGoodSpotIconPath() {
		return DefinitionAdv.getSpotPath(foldername + "") + getGoodSpotIconName(smallpicname);
	}
	
	public String getGoodSpotSelectIconPath() {
		return DefinitionAdv.getSpotPath(foldername + "") + getSelectGoodSpotIconName(smallpicname);
	}

	public String getMarkerIconPath() {
		String szPath = "";
		// Exactly 100 uses the featured icon from the spot folder; any other score uses the type's
		// marker icon under poi_img.
		if (getScore() == 100) {
			szPath = getGoodSpotIconPath();
			if (!new File(szPath).exists()) {
				String mSpotFolder = DefinitionAdv.getThumbPath() + smallpicname;
				if (GlobalParam.getCurrentAppType() == 2) {
					mSpotFolder = DefinitionAdv.getSSm2Path() + smallpicname;
				}
				String szSmSpotIconPath = getSmSpotIconPath();
				// Decoding only the bounds checks that the small icon is a readable image before
				// the marker is built from it in the background; an unreadable one is downloaded
				// again.
				if (new File(szSmSpotIconPath).exists()) {
					// 只解码尺寸，确认小图是有效图片后再生成精品景点图标
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(szSmSpotIconPath, options);
					if (options.outWidth > 0 && options.outHeight > 0) {
						new Thread(new CreateGoodSpotMarkerRunnable(getTourId(), szSmSpotIconPath, szPath)).start();
					} else {
						new Thread(new ImageDownloadRunnable(getTourId(), smallpicname, szSmSpotIconPath, 6)).start();
					}
				}else {
					(new Thread(new ImageDownloadRunnable(this.getTourId(), smallpicname, szSmSpotIconPath,
							6))).start();
				}
				szPath = DefinitionAdv.getSpotCoodDefPath("spot_good");
			}
		} else {
			szPath = DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + SpotIndexForTypeSeriable.getInstance().getSpotTypeMarkerIcon(getType());
		}
		return szPath;
	}
	
	public String getMarkerSelectIconPath() {
		String szPath = "";
		// Unlike getMarkerIconPath, a missing selected icon only falls back to the default and
		// starts no background work.
		if (getScore() == 100) {
			szPath = getGoodSpotSelectIconPath();
			if (!new File(szPath).exists()) {
				szPath = DefinitionAdv.getSpotCoodDefPath("spot_good_select");
			}
		} else {
			szPath = DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator + SpotIndexForTypeSeriable.getInstance().getSpotTypeMarkerIcon(getType()) + "_select";
		}
		return szPath;
	}

	@Override
	public String getLabelPath() {
		String ret = "";
		// Types outside 1 to 99 get an empty label path.
		if (type > 0 && type < 100) {
			String szIconPath = DefinitionAdv.getSpotMapTextIconPath() + getFoldername();
			// Non-local spots name the label file by the MD5 of name plus onsiteName instead of
			// the folder number.
			if (!isLocalSpot) {
				String md5Name = MD5Util.getStringMd5(this.getName() + this.getOnsiteName());
				szIconPath = DefinitionAdv.getSpotMapTextIconPath() + md5Name;
			}
			ret = szIconPath;
			// A missing label returns empty now and starts CreateMarkerLableRunnable, passing
			// isPlay(); a later call finds the file once it is written.
			if (!new File(szIconPath).exists()) {
				ret = "";
				new Thread(new CreateMarkerLableRunnable(getTourId(), this.name, szIconPath,isPlay())).start();
			}			
		}
		return ret;
	}

	public boolean isAlike() {
		return isAlike;
	}

	public void setAlike(boolean isAlike) {
		this.isAlike = isAlike;
	}

	
	public String getOnsiteName() {
		return onsiteName;
	}

	public void setOnsiteName(String onsiteName) {
		this.onsiteName = onsiteName;
	}

	public String getOnsitePath() {
		String mSpotRawFolder;
		// Picks the folder with the same isLocalSpot rule as the image and icon lookups.
		if (!isLocalSpot) {
			mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + onsiteName + File.separator;
		}else {
			mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getTourId() + File.separator;
		} 
		return mSpotRawFolder;
	}

	public boolean isLocalSpot() {
		return isLocalSpot;
	}

	public void setLocalSpot(boolean isLocalSpot) {
		this.isLocalSpot = isLocalSpot;
	}
	@Override
	public int getParentType() {
		return parentObjectType;
	}
	@Override
	public int getParentId() {
		return parentObjectId;
	}
	
	/**
	 * 将景点的经纬度自动转换成地图对应的坐标，并缓存结果
	 * 
	 * @return 与地图对应的坐标系
	 */
	@Override
	public GeoCoordinate getGeoCoordinate() {
		// Converted once and then cached, so later changes to lat or lon do not show here; the tag
		// points back to this spot.
		if (mGeoCoordinate == null) {
			mGeoCoordinate = GeoCoordinate.autoConvertCoord(this.getTourLat(), this.getTourLng());
			mGeoCoordinate.setTag(this);
		}
		return mGeoCoordinate;
	}
	
	@Override
	public String getIconPath() {
		return getMarkerIconPath();
	}
	
	@Override
	public String getSelectIconPath() {
		return getMarkerSelectIconPath();
	}
	
	@Override
	public int getId() {
		return foldername;
	}
	public int getIs_play() {
		return is_play;
	}

	public void setIs_play(int is_play) {
		this.is_play = is_play;
	}
	@Override
	public boolean isPlay() {
		// Needs is_play equal to 1 and a type below 100.
		return (is_play ==1 && (getType() < 100));
	}
	@Override
	public boolean isTrueAudio() {
		boolean ret = false;
		// True when audio is promised by withaudio but the audio file is not present.
		if (getWithaudio().equalsIgnoreCase("1") && !isAudio()) {
			Log.e("zzy", "景点需要下载真人： " + getName() + " " + getFoldername() + " " + getWithaudio());
			ret = true;
		}
		return ret;
	}
	public String getName_en() {
		return name_en;
	}

	public void setName_en(String name_en) {
		this.name_en = name_en;
	}

	@Override
	public void loadGuideList() {
		// Loads only while the list is empty; an empty load leaves it empty, so the next call
		// tries again.
		if (guideList.size() < 1) {
			List<GuideObject> loadedGuides = DataLoad.loadGuide(foldername, 3, DataDownTool.data_type_spot_guide);
			if (loadedGuides.size()>0) {
				guideList.addAll(loadedGuides);
			}			
		}
	}

	@Override
	public List<GuideObject> getGuideList() {
		return guideList;
	}
	public String desc = "";
	@Override
	public String getDesc() {
		return desc;
	}

}
