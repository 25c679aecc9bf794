package com.alnora.hnhs.runnable;

/**
 * A mutable job record that the marker runnables keep in their maps and use to rebuild queued
 * workers.
 */
public class CreateMarkerObject {
	public int id = 0;
	public String imagePath = "";
	public String savePath = "";
	public int spotNum = 0;
	
	public String title = "";
	public boolean isAudio = false;
}
