/*
 * Models a reply made of one flat Data item, a weekClassName and a list of WeekRecommendFlags
 * items whose values are split into Base, ParticipateInfo and ThumbInfo parts. Data and
 * WeekRecommendFlags carry mostly the same kinds of values (media, theme, uploader and time
 * fields, participant lists and thumb counts) but in different shapes, so code that reads one
 * shape cannot read the other. Every type is a plain holder with getters and setters; no method
 * derives, converts or checks a value.
 */
package com.ralderex.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Only the nested types implement Serializable; serializing a whole TvIndexModel with Java
 * serialization throws NotSerializableException, so pass a Data or WeekRecommendFlags item where a
 * Serializable value is needed.
 */
public class TvIndexModel {
	/**
	 * Null until set; callers reading getData().getThumb() must check both levels.
	 */
	private Data data;
	private String weekClassName;
	/**
	 * Null until set; the setter keeps the given list itself, so later edits through the caller's
	 * reference show here.
	 */
	private ArrayList<WeekRecommendFlags> weekRecommendFlags;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public String getWeekClassName() {
		return weekClassName;
	}

	public void setWeekClassName(String weekClassName) {
		this.weekClassName = weekClassName;
	}

	public ArrayList<WeekRecommendFlags> getWeekRecommendFlags() {
		return weekRecommendFlags;
	}

	public void setWeekRecommendFlags(ArrayList<WeekRecommendFlags> weekRecommendFlags) {
		this.weekRecommendFlags = weekRecommendFlags;
	}

	/**
	 * Keeps every value flat; its ints read 0 and its strings, lists and thumb read null until
	 * set. Serialization reaches the whole object graph because String, ArrayList and the nested
	 * Thumb are all serializable.
	 */
	public static class Data implements Serializable {
		private int id;
		private int classId;
		private String desc;
		private String mediaType;
		private String mediaUrl;
		private int mediaValue;
		private int recommendFlag;
		private int schoolId;
		/**
		 * Data has themeld and no themeId, while Base has themeId; copying between the two by
		 * field name leaves this value behind.
		 */
		private int themeld;
		private String themeName;
		private String updateTime;
		private String uploadTime;
		private int uploaderId;
		private String uploaderName;
		/**
		 * Names and ids sit in two separate lists; nothing here keeps their sizes or order in
		 * step.
		 */
		private ArrayList<String> participatorNames;
		/**
		 * Field and accessors keep the spelling particpatorIds, so a name-based mapper expects
		 * exactly that key.
		 */
		private ArrayList<String> particpatorIds;
		private Thumb thumb;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getClassId() {
			return classId;
		}

		public void setClassId(int classId) {
			this.classId = classId;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getMediaType() {
			return mediaType;
		}

		public void setMediaType(String mediaType) {
			this.mediaType = mediaType;
		}

		public String getMediaUrl() {
			return mediaUrl;
		}

		public void setMediaUrl(String mediaUrl) {
			this.mediaUrl = mediaUrl;
		}

		public int getMediaValue() {
			return mediaValue;
		}

		public void setMediaValue(int mediaValue) {
			this.mediaValue = mediaValue;
		}

		public int getRecommendFlag() {
			return recommendFlag;
		}

		public void setRecommendFlag(int recommendFlag) {
			this.recommendFlag = recommendFlag;
		}

		public int getSchoolId() {
			return schoolId;
		}

		public void setSchoolId(int schoolId) {
			this.schoolId = schoolId;
		}

		public int getThemeld() {
			return themeld;
		}

		public void setThemeld(int themeld) {
			this.themeld = themeld;
		}

		public String getThemeName() {
			return themeName;
		}

		public void setThemeName(String themeName) {
			this.themeName = themeName;
		}

		public String getUpdateTime() {
			return updateTime;
		}

		public void setUpdateTime(String updateTime) {
			this.updateTime = updateTime;
		}

		public String getUploadTime() {
			return uploadTime;
		}

		public void setUploadTime(String uploadTime) {
			this.uploadTime = uploadTime;
		}

		public int getUploaderId() {
			return uploaderId;
		}

		public void setUploaderId(int uploaderId) {
			this.uploaderId = uploaderId;
		}

		public String getUploaderName() {
			return uploaderName;
		}

		public void setUploaderName(String uploaderName) {
			this.uploaderName = uploaderName;
		}

		public ArrayList<String> getParticipatorNames() {
			return participatorNames;
		}

		public void setParticipatorNames(ArrayList<String> participatorNames) {
			this.participatorNames = participatorNames;
		}

		public ArrayList<String> getParticpatorIds() {
			return particpatorIds;
		}

		public void setParticpatorIds(ArrayList<String> particpatorIds) {
			this.particpatorIds = particpatorIds;
		}

		public Thumb getThumb() {
			return thumb;
		}

		public void setThumb(Thumb thumb) {
			this.thumb = thumb;
		}

		/**
		 * Holds the same two values as ThumbInfo under another type, so moving a count between
		 * Data and WeekRecommendFlags needs a field-by-field copy.
		 */
		public static class Thumb implements Serializable {
			private boolean thumbed;
			private int thumbUpNum;

			/**
			 * A boolean getter with the is prefix, so bean-style tools expose the property as
			 * thumbed.
			 */
			public boolean isThumbed() {
				return thumbed;
			}

			public void setThumbed(boolean thumbed) {
				this.thumbed = thumbed;
			}

			public int getThumbUpNum() {
				return thumbUpNum;
			}

			public void setThumbUpNum(int thumbUpNum) {
				this.thumbUpNum = thumbUpNum;
			}
		}
	}

	/**
	 * Each of the three parts is null until set, so check getBase(), getParticipateInfo() and
	 * getThumbInfo() before reading through them.
	 */
	public static class WeekRecommendFlags implements Serializable {
		private Base base;
		private ParticipateInfo participateInfo;
		private ThumbInfo thumbInfo;

		public Base getBase() {
			return base;
		}

		public void setBase(Base base) {
			this.base = base;
		}

		public ParticipateInfo getParticipateInfo() {
			return participateInfo;
		}

		public void setParticipateInfo(ParticipateInfo participateInfo) {
			this.participateInfo = participateInfo;
		}

		public ThumbInfo getThumbInfo() {
			return thumbInfo;
		}

		public void setThumbInfo(ThumbInfo thumbInfo) {
			this.thumbInfo = thumbInfo;
		}

		/**
		 * Carries an item's scalar values: six ints that read 0 and seven strings that read null
		 * when unset.
		 */
		public static class Base implements Serializable {
			private int id;
			private int classId;
			private int recommendFlag;
			private int schoolId;
			private int themeId;
			private int uploaderId;
			private String desc;
			private String mediaType;
			private String mediaUrl;
			private String themeName;
			private String updateTime;
			private String uploadTime;
			private String uploaderName;

			public int getId() {
				return id;
			}

			public void setId(int id) {
				this.id = id;
			}

			public int getClassId() {
				return classId;
			}

			public void setClassId(int classId) {
				this.classId = classId;
			}

			public int getRecommendFlag() {
				return recommendFlag;
			}

			public void setRecommendFlag(int recommendFlag) {
				this.recommendFlag = recommendFlag;
			}

			public int getSchoolId() {
				return schoolId;
			}

			public void setSchoolId(int schoolId) {
				this.schoolId = schoolId;
			}

			public int getThemeId() {
				return themeId;
			}

			public void setThemeId(int themeId) {
				this.themeId = themeId;
			}

			public int getUploaderId() {
				return uploaderId;
			}

			public void setUploaderId(int uploaderId) {
				this.uploaderId = uploaderId;
			}

			public String getDesc() {
				return desc;
			}

			public void setDesc(String desc) {
				this.desc = desc;
			}

			public String getMediaType() {
				return mediaType;
			}

			public void setMediaType(String mediaType) {
				this.mediaType = mediaType;
			}

			public String getMediaUrl() {
				return mediaUrl;
			}

			public void setMediaUrl(String mediaUrl) {
				this.mediaUrl = mediaUrl;
			}

			public String getThemeName() {
				return themeName;
			}

			public void setThemeName(String themeName) {
				this.themeName = themeName;
			}

			public String getUpdateTime() {
				return updateTime;
			}

			public void setUpdateTime(String updateTime) {
				this.updateTime = updateTime;
			}

			public String getUploadTime() {
				return uploadTime;
			}

			public void setUploadTime(String uploadTime) {
				this.uploadTime = uploadTime;
			}

			public String getUploaderName() {
				return uploaderName;
			}

			public void setUploaderName(String uploaderName) {
				this.uploaderName = uploaderName;
			}
		}

		/**
		 * The same two-list layout and particpatorIds spelling as in Data, again with no link kept
		 * between the lists.
		 */
		public static class ParticipateInfo implements Serializable {
			private ArrayList<String> participatorNames;
			private ArrayList<String> particpatorIds;

			public ArrayList<String> getParticipatorNames() {
				return participatorNames;
			}

			public void setParticipatorNames(ArrayList<String> participatorNames) {
				this.participatorNames = participatorNames;
			}

			public ArrayList<String> getParticpatorIds() {
				return particpatorIds;
			}

			public void setParticpatorIds(ArrayList<String> particpatorIds) {
				this.particpatorIds = particpatorIds;
			}
		}

		public static class ThumbInfo implements Serializable {
			/**
			 * thumbed reads false and thumbUpNum reads 0 until set, so an unset ThumbInfo reads
			 * the same as an item with no thumbs.
			 */
			private boolean thumbed;
			private int thumbUpNum;

			public boolean isThumbed() {
				return thumbed;
			}

			public void setThumbed(boolean thumbed) {
				this.thumbed = thumbed;
			}

			public int getThumbUpNum() {
				return thumbUpNum;
			}

			public void setThumbUpNum(int thumbUpNum) {
				this.thumbUpNum = thumbUpNum;
			}
		}
	}
}
