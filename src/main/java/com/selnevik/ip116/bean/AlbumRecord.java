package com.selnevik.ip116.bean;

import java.io.Serializable;

/**
 * One recording of the video album: the path of its thumbnail (the mp4 lies beside it), the day
 * and time it shows, and whether it is selected. The file name is "yyyyMMdd_HHmmss.png", so
 * records sort newest first by it.
 */
public class AlbumRecord implements Comparable<AlbumRecord>, Serializable {
	private String filePath;
	private String day;
	private String fileName;
	private String time;
	private boolean flag;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	@Override
	public int compareTo(AlbumRecord another) {
		return another.fileName.compareTo(fileName);
	}
}
