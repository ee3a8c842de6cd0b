/*
 * Holds the metadata of one video and carries it between Android components as a Parcelable. The
 * Parcel constructor reads the fields in exactly the order that writeToParcel writes them, and
 * CREATOR rebuilds instances through that constructor. Two videos are equal by id, duration and
 * whether a bucket name is set.
 */
package com.prisario.video.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Video implements Parcelable {

	protected int id;
	protected String name;
	protected long size;// 视频的大小
	protected long dateAdded;// 视频被添加的日期
	protected long dateModified;// 视频被修改后的日期
	protected int duration;// 视频时长
	protected String path;// 视频的路径
	protected String bucketName;// 视频所在文件夹名称
	protected int position;
	protected int width, height, orientation;
	protected long dateTaken;// 拍摄时间

	public Video() {

	}
	
	/**
	 * Reads must mirror writeToParcel field for field: id, name, width, size, path, dateAdded,
	 * dateModified, duration, bucketName, height, orientation, dateTaken, position. Reordering
	 * either side shifts every later read onto the wrong field.
	 */
	public Video(Parcel source) {
		this.id = source.readInt();
		this.name = source.readString();
		this.width = source.readInt();
		this.size = source.readLong();
		this.path = source.readString();
		this.dateAdded = source.readLong();
		this.dateModified = source.readLong();
		this.duration = source.readInt();
		this.bucketName = source.readString();
		this.height = source.readInt();
		this.orientation = source.readInt();
		this.dateTaken = source.readLong();
		this.position = source.readInt();
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setDateModified(long dateModified) {
		this.dateModified = dateModified;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setDateTaken(long dateTaken) {
		this.dateTaken = dateTaken;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getDateModified() {
		return dateModified;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setDateAdded(long dateAdded) {
		this.dateAdded = dateAdded;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getWidth() {
		return width;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Compares id and duration, plus whether each has a bucketName; name, path and size take no
	 * part.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Uses an exact class match, so a subclass instance never equals a Video, even with
		// identical fields.
		if (o == null || Video.class != o.getClass()) {
			return false;
		}
		Video video = (Video) o;
		if (duration != video.duration) {
			return false;
		}
		// For example, bucket names "A" and "B" pass this check, but "A" and null fail it.
		if ((bucketName == null) != (video.bucketName == null)) {
			return false;
		}
		return id == video.id;

	}

	public int getId() {
		return id;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getName() {
		return name;
	}

	/** The name shown for the video. */
	public String getTitle() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public long getDateTaken() {
		return dateTaken;
	}

	public int getPosition() {
		return position;
	}

	public long getDateAdded() {
		return dateAdded;
	}

	public long getSize() {
		return size;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public String toString() {
		// Includes only id, name, size, bucketName and path; dimensions, dates and duration are
		// left out.
		return "Video [id=" + id + ", name=" + name + ", size=" + size + ", bucketName=" + bucketName + ", path=" + path + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.name);
		dest.writeInt(this.width);
		dest.writeLong(this.size);
		dest.writeString(this.path);
		dest.writeLong(this.dateAdded);
		dest.writeLong(this.dateModified);
		dest.writeInt(this.duration);
		dest.writeString(this.bucketName);
		dest.writeInt(this.height);
		dest.writeInt(this.orientation);
		dest.writeLong(this.dateTaken);
		dest.writeInt(this.position);
	}

	/**
	 * Android finds this static field by name when unparcelling. Because it is the raw Creator
	 * type, createFromParcel returns Object and callers must cast the result.
	 */
	public static final Creator CREATOR = new Creator() {

		@Override
		public Object createFromParcel(Parcel source) {
			return new Video(source);
		}

		@Override
		public Object[] newArray(int size) {
			return new Video[size];
		}
	};
}
