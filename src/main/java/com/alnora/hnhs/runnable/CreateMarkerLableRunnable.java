/*
 * Renders a tour's title as a transparent PNG label on a worker thread, optionally with an audio
 * icon in front of the text. It then broadcasts the tour id. Its job bookkeeping follows the
 * marker runnables: static maps of running and waiting jobs, changed only through synchronized
 * static methods. When a job finishes, deleteTask restarts one waiting job, but only after a 100
 * ms delay posted on the main looper. createTextImagte is public and static, so it can also be
 * called directly without any queuing.
 */
package com.alnora.hnhs.runnable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.happytour.utils.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CreateMarkerLableRunnable implements Runnable {
	/**
	 * Compared with <=, so two labels can render at once.
	 */
	public static final int maxDownTask = 1;
	
	/**
	 * The minimum label width in pixels. The height constant below is added to the text height and
	 * is also the y of the text baseline.
	 */
	static final int mapIconWidth = 54;
	static final int mapIconHeight = 30;
	public static final String Audio_Marker_Image = "img/audio";
	
	private static HashMap<Integer, CreateMarkerObject> currentTask = new HashMap<Integer, CreateMarkerObject>();
	private static HashMap<Integer, CreateMarkerObject> inDownTask = new HashMap<Integer, CreateMarkerObject>();

	public static synchronized void clearInDownTask() {
		inDownTask.clear();
	}
	
	/**
	 * After freeing the slot, this posts the restart of one waiting job to the main looper 100 ms
	 * later. The new thread starts outside this lock and must pass addcurrentTask again.
	 */
	public static synchronized void deleteTask(int id) {
		if (currentTask.containsKey(id)) {
			Log.e("newTest5", "生成名字 标注删除任务:" + id);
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
			Log.e("newTest5", "生成名字 标注添加任务:" + obj.id);
			if (obj != null) {
				final CreateMarkerObject newObj = obj;
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {    
		            public void run() {    
						new Thread(new CreateMarkerLableRunnable(newObj.id, newObj.title, newObj.savePath, newObj.isAudio)).start();
		            }    
		         }, 100);
								
			}
		}	
	}
	
	public static synchronized boolean addcurrentTask(CreateMarkerObject o) {
		boolean success = false;
		if (o != null) {
			if (currentTask.size() <= maxDownTask) {
				if (!currentTask.containsKey(o.id)) {
					Log.e("newTest5", "生成名字 标注添加任务:" + o.id);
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
				Log.e("newTest5", "生成名字 标注准备任务:" + o.id);
				inDownTask.put(o.id, o);
				success = true;
			}
		}
		return success;
	}
	
	private final String title;
	private final String savePath;
	private final int tourId;
	private final boolean isAudio;

	public CreateMarkerLableRunnable(int id, String title, String save, boolean isaudio) {
		this.tourId = id;
		this.title = title;
		this.isAudio = isaudio;
		this.savePath = save;
	}

	@Override
	public void run() {
		CreateMarkerObject obj = new CreateMarkerObject();
		obj.id =  tourId;
		obj.title = title;
		obj.isAudio = isAudio;
		obj.savePath = savePath;
		
		boolean isok = addcurrentTask(obj);
		if (!isok) {
			Log.e("newTest5", "生成名字 任务等待中..." + obj.id);
		} else {
			File path = new File(savePath);
			// Rendering and the broadcast are skipped when the label file already exists or the
			// title is empty. The slot is still freed below.
			if (!path.exists() && title.length() > 0) {
				Paint paint = new Paint(Paint.FAKE_BOLD_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				paint.setColor(Color.BLACK);
				paint.setTextSize(25f);
				paint.setAntiAlias(true);
				paint.setDither(true);
				// Gives the black text a white shadow with a 5 px blur, offset 10 px right and 10
				// px down.
				paint.setShadowLayer(5f, 10f, 10f, Color.WHITE);
					
				createTextImagte(savePath, title, paint, isAudio);
				
				Intent mIntent = new Intent("Tour_Create_Spot_Market_Icon");  
				mIntent.putExtra("Tour_Create_Spot_Market_Icon_ID", tourId);
				MyApp.getInstance().sendBroadcast(mIntent);
			}
			
			deleteTask(tourId);
		}
	}
	
	/**
	 * Sizes the bitmap from the text. The width is the larger of the measured text width and 54,
	 * and the height is the font's descent minus ascent, rounded up, plus 30. For example, text 40
	 * px wide and 30 px tall gives a 54x60 bitmap, or 114x60 when an audio icon is added.
	 */
	public static void createTextImagte(String path ,String labelName, Paint paint, boolean isAudio) {
		Log.e("test", "labelName " + labelName + " isAudio " + isAudio);
		try {
			float recWidth = paint.measureText(labelName);			
			Paint.FontMetrics fm = paint.getFontMetrics();
			int recHeight = (int) Math.ceil(fm.descent - fm.ascent);
			
			int wHeight = (recHeight + mapIconHeight);
			int wWidth = (int) (recWidth > mapIconWidth ? recWidth : mapIconWidth);

			Bitmap result = null;
			Canvas bufferCanvas = null;
			
			int padding = 0;
			if(isAudio) {
				Bitmap single_mark = ImageUtil.getImageForAssets(Audio_Marker_Image);
				if (single_mark != null) {
					// The icon is scaled to 28x28 and drawn at x = 30 - 28 = 2, y = 4. The text
					// then starts at x = 34, after the icon, and 60 px are added to the width to
					// make room for it.
					single_mark = ImageUtil.zoomImg(single_mark, 28, 28);
					padding = 34;
					wWidth += 60;
					
					result = Bitmap.createBitmap(wWidth, wHeight, Bitmap.Config.ARGB_8888);
					bufferCanvas = new Canvas(result);
					bufferCanvas.drawBitmap(single_mark, (float)(mapIconHeight -  single_mark.getWidth()), 4.0f, null);
					
					if (single_mark != null && !single_mark.isRecycled()) {
						single_mark.recycle();
					}
				}
			} else {				
				result = Bitmap.createBitmap(wWidth, wHeight, Bitmap.Config.ARGB_8888);
				bufferCanvas = new Canvas(result);
			}
			
			bufferCanvas.drawColor(0x00000000);

			// The text baseline sits at y = 30, the value of mapIconHeight.
			bufferCanvas.drawText(labelName,padding, mapIconHeight, paint);
			FileOutputStream fos = new FileOutputStream(path);
	        // PNG is lossless, so the quality value 80 has no effect.
	        result.compress(Bitmap.CompressFormat.PNG, 80, fos);					
			fos.flush();
			fos.close();

			if (result != null && !result.isRecycled()) {
				result.recycle();
			}
			
		} catch (Exception e) {
			// Any failure here, including a failed file write, is printed and swallowed. run()
			// still broadcasts afterwards.
			e.printStackTrace();
		}
		
	}
}
