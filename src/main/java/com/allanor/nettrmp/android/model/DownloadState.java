/*
 * Records the download state of each link id through DBDaoDownloadState. The static helpers read
 * or change that state. A missing record reads as NONE, and END is final: neither start nor stop
 * overwrites it.
 */
package com.allanor.nettrmp.android.model;

import android.content.Context;

import com.allanor.nettrmp.android.db.DBDaoDownloadState;

/**
 * 下载附件的状态记录表
 *
 */
public class DownloadState {

	private String downloadLinkId;
	
	private EDownloadState downloadEDownloadState;
	
	// 将下载状态设为开始，已完成的不再改动
	public static void start(Context context,String linkid){
		// A missing record is added as START. An existing record in any state other than END,
		// including STOP, NONE or ERROR, is switched to START and updated.
		DBDaoDownloadState db = DBDaoDownloadState.instant(context);
		DownloadState state = db.getByID(linkid);
		if(state==null){
			state=new DownloadState();
			state.downloadLinkId=linkid;
			state.downloadEDownloadState=EDownloadState.START;
			db.add(state);
		}
			else{
				if(state.downloadEDownloadState!=EDownloadState.END){
					state.downloadEDownloadState=EDownloadState.START;
					db.update(state);
				}
			}
	}
	
	public static void stop(Context context,String linkid){
		
		// A missing record is not created, so GetDownloadState keeps returning NONE rather than
		// STOP for that link.
		DBDaoDownloadState db = DBDaoDownloadState.instant(context);
		DownloadState state = db.getByID(linkid);
		if(state!=null){
			if(state.downloadEDownloadState!=EDownloadState.END){
				state.downloadEDownloadState=EDownloadState.STOP;
				db.update(state);
			}
		}		
	}
	
	public static EDownloadState GetDownloadState(Context context,String linkid){
		DBDaoDownloadState db = DBDaoDownloadState.instant(context);
		DownloadState state = db.getByID(linkid);
		// No stored record means the file was never queued, reported as NONE.
		if(state==null){
			return EDownloadState.NONE;
		}
		else{
			return state.downloadEDownloadState;
		}
	}
	
	public String getDownloadLinkId() {
		return downloadLinkId;
	}

	public void setDownloadLinkId(String downloadLinkId) {
		this.downloadLinkId = downloadLinkId;
	}
	
	public EDownloadState getDownloadEDownloadState() {
		return downloadEDownloadState;
	}

	public void setDownloadEDownloadState(EDownloadState downloadEDownloadState) {
		this.downloadEDownloadState = downloadEDownloadState;
	}

}
