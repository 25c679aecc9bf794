/*
 * Builds a round 146x146 scene marker from a source image on a worker thread. It draws two files
 * using bundled backgrounds: a plain one and a selected one with the suffix "_s". Each file also
 * takes a spot count. When it is done it broadcasts the tour id. Job control uses shared static
 * maps of running and waiting jobs, changed only inside synchronized static methods. run()
 * registers its job with addcurrentTask and always calls deleteTask afterwards, which starts a new
 * thread for one waiting job. The spot count is stored in the job record so that a restarted job
 * draws the same number.
 */
package com.alnora.hnhs.runnable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.happytour.utils.ImageUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CreateSceneMarkerRunnable implements Runnable {
	
	/**
	 * Checked with <=, so five jobs can run at once before a sixth is queued.
	 */
	public static final int maxDownTask = 4;
	public static final String Scene_Marker_Image = "img/scene";
	public static final String Scene_Marker_Image_Select = "img/scene_select";
	
	private static HashMap<Integer, CreateMarkerObject> currentTask = new HashMap<Integer, CreateMarkerObject>();
	private static HashMap<Integer, CreateMarkerObject> inDownTask = new HashMap<Integer, CreateMarkerObject>();

	public static synchronized void clearInDownTask() {
		inDownTask.clear();
	}
	
	/**
	 * Frees the slot for id and starts a thread for whichever waiting job the HashMap iterator
	 * yields first, passing along its spot count.
	 */
	public static synchronized void deleteTask(int id) {		
		if (currentTask.containsKey(id)) {
			Log.e("newTest4", "生成景区标注删除任务:" + id);
			currentTask.remove(id);
		}
		
		if (inDownTask.size() > 0) {
			int key = 0;
			CreateMarkerObject obj = null;
			for (Iterator<Map.Entry<Integer, CreateMarkerObject>> iterator = inDownTask.entrySet().iterator(); iterator
					.hasNext();) {
				Map.Entry<Integer, CreateMarkerObject> entry = iterator.next();
				key = entry.getKey();
				obj = entry.getValue();
				break;
			}
			
			inDownTask.remove(key);
			Log.e("newTest4", "生成景区标注添加任务:" + obj.id);
			new Thread(new CreateSceneMarkerRunnable(obj.id, obj.imagePath, obj.savePath, obj.spotNum)).start();
		}	
	}
	
	/**
	 * Returns true only for a new id admitted below the cap. A duplicate id is ignored, and a job
	 * over the cap is queued; both of these return false.
	 */
	public static synchronized boolean addcurrentTask(CreateMarkerObject o) {
		boolean success = false;
		if (o != null) {
			if (currentTask.size() <= maxDownTask) {
				if (!currentTask.containsKey(o.id)) {
					Log.e("newTest4", "生成景区标注添加任务:" + o.id);
					currentTask.put(o.id, o);
					success = true;
				}
			} else {
				addinDownTask(o);
			}
		}	
		return success;
	}
	
	public static synchronized boolean addinDownTask(CreateMarkerObject o) {
		boolean success = false;
		if (o != null) {
			if (!inDownTask.containsKey(o.id)) {
				Log.e("newTest4", "生成景区标注准备任务:" + o.id);
				inDownTask.put(o.id, o);
				success = true;
			}
		}
		return success;
	}
	
	private final String imagePath;
	private final String savePath;
	private final int tourId;
	private final int spotNum;

	public CreateSceneMarkerRunnable(int id, String img, String save, int num) {
		this.tourId = id;
		this.imagePath = img;
		this.savePath = save;
		this.spotNum = num;
	}

	@Override
	public void run() {
		
		CreateMarkerObject obj = new CreateMarkerObject();
		obj.id =  tourId;
		obj.imagePath = imagePath;
		obj.spotNum = spotNum;
		obj.savePath = savePath;
		
		// When this is false the thread ends with no image drawn and no broadcast sent.
		boolean isok = addcurrentTask(obj);
		if (!isok) {
			Log.e("newTest4", "生成景区标注任务等待中..." + obj.id);
		} else {					
			Log.e("newTest4", "开始生成景区标注图片:" + imagePath + " " + savePath);
			File path = new File(imagePath);
			if (path.exists()) {
				createSceneMarkerImage(imagePath, savePath, spotNum);
				
				Intent mIntent = new Intent("Tour_Create_Spot_Market_Icon");  
				mIntent.putExtra("Tour_Create_Spot_Market_Icon_ID", tourId);
				MyApp.getInstance().sendBroadcast(mIntent);
			} else {
				// A missing source is only logged. The broadcast is skipped, but the slot is still
				// freed below.
				Log.e("newTest4", "imagePath 不存在 " + imagePath);
			}
			
			deleteTask(tourId);
		}
	}

	private void createSceneMarkerImage(String img, String save, int num) {
		Bitmap targetBm = null;
		Bitmap bm = null;
		File path = new File(img);
		if (path.exists()) {
			try {
				bm = BitmapFactory.decodeFile(img);
			} catch (Exception e) {
				e.printStackTrace();
				System.gc();
				return;
			}

			if (bm == null) {
				return ;
			} else {	
				Log.e("newTest2", "createModeImage ：" + bm.getWidth() + "," + bm.getHeight());
				// Input of exactly 146x146 is used as it is. Anything else, for example 300x300,
				// is scaled to 146x146 by ImageUtil.zoomImg.
				if (bm.getWidth() == 146 && bm.getHeight() == 146) {
					targetBm = bm;
					Log.e("newTest3", "createModeImage 跳过缩放 ");
				} else{
					Log.e("newTest2", "createModeImage 大图进行缩放：" + bm.getWidth() + "," + bm.getHeight());
					targetBm = ImageUtil.zoomImg(bm, 146, 146);
				}
				
				Bitmap result = ImageUtil.toRoundBitmap(targetBm);
				// Each file is drawn only when it is missing, so existing markers are never
				// redrawn.
				if (!new File(save).exists()) {
					Bitmap single_mark = ImageUtil.getImageForAssets(Scene_Marker_Image);					
					if (single_mark != null) {
						ImageUtil.createModeImage(single_mark, result, save, num);
					}
				}
				if (!new File(save + "_s").exists()) {
					Bitmap single_mark = ImageUtil.getImageForAssets(Scene_Marker_Image_Select);					
					if (single_mark != null) {
						ImageUtil.createModeImage(single_mark, result, save + "_s", num);
						
					}
				}
				if (result != null && !result.isRecycled()) {
					result.recycle();
				}
				
				if (targetBm != null && !targetBm.isRecycled()) {
					targetBm.recycle();
				}
			}
		}
	}
}
