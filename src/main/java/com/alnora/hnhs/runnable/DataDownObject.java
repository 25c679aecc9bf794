/*
 * Holds the three ids of one data request and fills them into the shared URL template.
 */
package com.alnora.hnhs.runnable;

import com.alnora.hnhs.service.NetWorkTools;

public class DataDownObject {
	public int id = 0;
	public int type = 0;
	public int datatype = 0;
	
	public String getUrl() {
		return String.format(NetWorkTools.getDataUrl(), id, type, datatype);
	}
}
