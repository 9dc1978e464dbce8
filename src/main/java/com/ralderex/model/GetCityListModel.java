/*
 * A nested region tree in which provinces hold cities and cities hold districts. Each level has
 * its own id and name, and the lists stay null until set. Each child repeats its parent's id in a
 * field of its own.
 */
package com.ralderex.model;

import java.util.ArrayList;

public class GetCityListModel {
	private int provinceId;
	private String provinceName;
	private String provinceRemark;
	private ArrayList<cityList> cityList;

	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getProvinceRemark() {
		return provinceRemark;
	}

	public void setProvinceRemark(String provinceRemark) {
		this.provinceRemark = provinceRemark;
	}

	public ArrayList<cityList> getCityList() {
		return cityList;
	}

	public void setCityList(ArrayList<cityList> cityList) {
		this.cityList = cityList;
	}

	public static class cityList {
		private int cityId;
		private String cityName;
		/**
		 * Repeats the enclosing province's id. Nothing here keeps the two values equal.
		 */
		private int provinceId;
		private ArrayList<districtList> districtList;

		public int getCityId() {
			return cityId;
		}

		public void setCityId(int cityId) {
			this.cityId = cityId;
		}

		public String getCityName() {
			return cityName;
		}

		public void setCityName(String cityName) {
			this.cityName = cityName;
		}

		public int getProvinceId() {
			return provinceId;
		}

		public void setProvinceId(int provinceId) {
			this.provinceId = provinceId;
		}

		public ArrayList<districtList> getDistrictList() {
			return districtList;
		}

		public void setDistrictList(ArrayList<districtList> districtList) {
			this.districtList = districtList;
		}

		public static class districtList {
			/**
			 * Repeats the enclosing city's id, and as with provinceId above nothing keeps the two
			 * in step.
			 */
			private int cityId;
			private int districtId;
			private String districtName;

			public int getCityId() {
				return cityId;
			}

			public void setCityId(int cityId) {
				this.cityId = cityId;
			}

			public int getDistrictId() {
				return districtId;
			}

			public void setDistrictId(int districtId) {
				this.districtId = districtId;
			}

			public String getDistrictName() {
				return districtName;
			}

			public void setDistrictName(String districtName) {
				this.districtName = districtName;
			}
		}
	}
}
