/*
 * Record of one downloadable attachment tied to a link id, stored in the fileinfo table.
 * addFileInfo adds a record unless that link already has a file with the same name, and
 * getDownLoadProcess turns the byte counts into a percentage.
 */
package com.allanor.nettrmp.android.model;

import android.content.Context;

import com.allanor.nettrmp.android.db.DBDaoFileInfo;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/**
 * 附件下载状态描述表
 * 
 *
 */
public class FileInfo implements Serializable {

	public FileInfo() {
	}

	/**
	 * Each new object gets a random UUID here, which serves as the fileinfo primary key.
	 */
	private String recid = UUID.randomUUID().toString();

	private String linkid;// 表示该对象与课程建立关联的id

	private String fileurl;// 文件地址

	private String fileName;

	private long length;// 文件长度

	private int isfinish;// 文件是否下载完成

	private long finished;// 文件下载已经完成的长度

	public static void addFileInfo(Context context, String fileurl, String filename, String linkid) {

		List<FileInfo> filelist = DBDaoFileInfo.instant(context).getByLinkId(linkid);

		for (FileInfo file : filelist) {
			// Names match ignoring case, so "A.mp4" and "a.MP4" count as one file. fileurl is not
			// compared. A null filename throws here.
			if (filename.equalsIgnoreCase(file.fileName)) {
				return;
			}
		}

		// length, finished and isfinish start at zero for a new record.
		FileInfo filenew = new FileInfo();

		filenew.fileurl = fileurl;
		filenew.linkid = linkid;
		filenew.fileName = filename;

		DBDaoFileInfo.instant(context).add(filenew);
	}

	public String getRecid() {
		return recid;
	}

	public void setRecid(String recid) {
		this.recid = recid;
	}

	public String getLinkid() {
		return linkid;
	}

	public void setLinkid(String linkid) {
		this.linkid = linkid;
	}

	public String getFileurl() {
		return fileurl;
	}

	public void setFileurl(String fileurl) {
		this.fileurl = fileurl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public int getIsfinish() {
		return isfinish;
	}

	public void setIsfinish(int isfinish) {
		this.isfinish = isfinish;
	}

	public long getFinished() {
		return finished;
	}

	public void setFinished(long finished) {
		this.finished = finished;
	}

	/**
	 * 获取当前FileInfo的下载进度
	 * 
	 * @param context
	 * @return
	 */
	public double getDownLoadProcess(Context context) {
		// isfinish 1 gives 100, and finished 0 gives 0 before length is checked. Otherwise the
		// result is 100 * finished / length; for example, 256 of 1024 bytes gives 25.0.
		if (isfinish == 1) {
			return 100;
		} else {

			if (finished == 0) {
				return 0;
			}
			return 100.0 * finished / length;
		}

	}

}
