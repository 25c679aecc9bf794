/*
 * Builds a round 100x100 marker picture from a source image on a worker thread. It writes two
 * files from that picture: a plain one at the save path and a selected one at the save path plus
 * "_s". When it is done it broadcasts the tour id. Two static maps are shared by every instance:
 * one holds the jobs that are running and one holds the jobs that are waiting. run() first
 * registers its job through addcurrentTask. When the job finishes, deleteTask frees its slot and
 * starts a new thread for one waiting job. All access to the maps goes through static synchronized
 * methods.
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

public class CreateGoodSpotMarkerRunnable implements Runnable {
	
	/**
	 * This cap is compared with <= against the number of running jobs, so a fifth job is still
	 * admitted while four run; only a sixth job is queued.
	 */
	public static final int maxDownTask = 4;
	
	/**
	 * Jobs that are running now, keyed by id.
	 */
	private static HashMap<Integer, CreateMarkerObject> currentTask = new HashMap<Integer, CreateMarkerObject>();
	/**
	 * Jobs waiting for a free slot, keyed by id. A second job with an id that is already queued is
	 * dropped and does not replace the first.
	 */
	private static HashMap<Integer, CreateMarkerObject> inDownTask = new HashMap<Integer, CreateMarkerObject>();

	public static synchronized void clearInDownTask() {
		inDownTask.clear();
	}
	
	/**
	 * Frees the slot for id, then starts a thread for one waiting job. The job picked is the first
	 * entry the HashMap iterator yields, which need not be the oldest. The new thread must pass
	 * addcurrentTask again, so it can be queued again.
	 */
	public static synchronized void deleteTask(int id) {
		if (currentTask.containsKey(id)) {
			Log.e("newTest4", "生成景点五星标注删除任务:" + id);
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
			Log.e("newTest4", "生成景点五星标注添加任务:" + obj.id);
			new Thread(new CreateGoodSpotMarkerRunnable(obj.id, obj.imagePath, obj.savePath)).start();
		}	
	}
	
	/**
	 * Returns true only when o is newly registered as running. A duplicate id below the cap
	 * returns false and is not queued. Over the cap, o is moved to inDownTask and false is still
	 * returned.
	 */
	public static synchronized boolean addcurrentTask(CreateMarkerObject o) {
		boolean success = false;
		if (o != null) {
			if (currentTask.size() <= maxDownTask) {
				if (!currentTask.containsKey(o.id)) {
					Log.e("newTest4", "生成景点五星标注添加任务:" + o.id);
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
				Log.e("newTest4", "生成景点五星标注准备任务:" + o.id);
				inDownTask.put(o.id, o);
				success = true;
			}
		}
		return success;
	}
	
	private final String imagePath;
	private final String savePath;
	private final int tourId;

	public CreateGoodSpotMarkerRunnable(int id, String img, String save) {
		this.tourId = id;
		this.imagePath = img;
		this.savePath = save;
	}

	@Override
	public void run() {
		
		CreateMarkerObject obj = new CreateMarkerObject();
		obj.id =  tourId;
		obj.imagePath = imagePath;
		obj.savePath = savePath;		
		
		// On false this thread stops. A job that was queued is restarted by a later deleteTask
		// call.
		boolean isok = addcurrentTask(obj);
		if (!isok) {
			Log.e("newTest4", "生成景点五星标注任务等待中..." + obj.id);
		} else {		
			File path = new File(imagePath);
			if (path.exists()) {
				createMarkerImage(imagePath, savePath);
				
				Intent mIntent = new Intent("Tour_Create_Spot_Market_Icon");  
				mIntent.putExtra("Tour_Create_Spot_Market_Icon_ID", tourId);
				MyApp.getInstance().sendBroadcast(mIntent);
			}
			
			// This runs whether or not the source file exists, so an accepted job always gives up
			// its slot and the queue moves on.
			deleteTask(tourId);
		}
	}

	private void createMarkerImage(String img, String save) {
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
				// Input of exactly 100x100 is used as it is. Any other size, for example 200x150,
				// is scaled to 100x100 by ImageUtil.zoomImg.
				if (bm.getWidth() == 100 && bm.getHeight() == 100) {
					targetBm = bm;
					Log.e("newTest3", "createModeImage 跳过缩放 ");
				} else{
					Log.e("newTest2", "createModeImage 大图进行缩放：" + bm.getWidth() + "," + bm.getHeight());
					targetBm = ImageUtil.zoomImg(bm, 100, 100);
				}
				
				Bitmap result = ImageUtil.toRoundBitmap(targetBm);
				// Each file is drawn only when it is missing, so a rerun keeps the images already
				// on disk.
				if (!new File(save).exists()) {
					Bitmap single_mark = ImageUtil.getImageForAssets("img/spot_good");					
					if (single_mark != null) {
						ImageUtil.createGoodSpotImage(single_mark, result, save);
					}
				}
				if (!new File(save + "_s").exists()) {
					Bitmap single_mark = ImageUtil.getImageForAssets("img/spot_good_select");					
					if (single_mark != null) {
						ImageUtil.createGoodSpotImage(single_mark, result, save + "_s");
						
					}
				}
				// Both files have been written by this point, so the round bitmap and the sized
				// source can be released.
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
