/*
 * Plain holder for one weather record whose public fields are filled directly. The nested PicData
 * keeps one string per density-named field, and both toString methods print every field for
 * logging.
 */
package com.quatelix.ihealthkeeper.model;

public class WeatherData {

	public String code;
	public String tmp;
	public int pm25;
	public String txt;
	public String qlty;
	public String bg_pic;
	public PicData pic;

	/**
	 * PicData is an inner, non-static class, so each instance is bound to an enclosing WeatherData
	 * instance when created.
	 */
	public class PicData {
		public String hdpi;
		public String mdpi;
		public String xhdpi;
		public String xxhdpi;

		@Override
		public String toString() {
			return "PicData [hdpi=" + hdpi + ", mdpi=" + mdpi + ", xhdpi="
					+ xhdpi + ", xxhdpi=" + xxhdpi + "]";
		}

	}

	@Override
	public String toString() {
		return "WeatherData [code=" + code + ", tmp=" + tmp + ", pm25=" + pm25
				+ ", txt=" + txt + ", qlty=" + qlty + ", bg_pic=" + bg_pic
				+ ", pic=" + pic + "]";
	}

}
