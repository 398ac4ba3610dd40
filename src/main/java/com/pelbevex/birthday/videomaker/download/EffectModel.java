/*
 * Holds one downloadable item's id, thumbnail name and file name, plus the JSON key names
 * EffectReader reads them by. Setters return this so fields can be set in a chain.
 */
package com.pelbevex.birthday.videomaker.download;

public class EffectModel {
	public static final String KEY_DATA = "data";
	public static final String KEY_ID = "id";
	public static final String KEY_THUMB = "thumbnail";
	public static final String KEY_VIDEOURL = "url_video";
	/**
	 * Stays 0 when built with the two-argument constructor.
	 */
	private int id;
	private String thumbnail;
	private String url_video;

	public EffectModel() {
	}

	public EffectModel(String thumbnail, String url_video) {
		this.thumbnail = thumbnail;
		this.url_video = url_video;
	}

	public int getId() {
		return id;
	}

	public EffectModel setId(int id) {
		this.id = id;
		return this;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public EffectModel setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
		return this;
	}

	public String getUrl_video() {
		return url_video;
	}

	public EffectModel setUrl_video(String url_video) {
		this.url_video = url_video;
		return this;
	}
}
