/*
 * Holds one body-fat analysis as 24 string fields, each with a plain getter and setter that
 * neither parse nor check the value. The fields are declared in the same order as the parameters
 * of IBleStateListener.backResult, so a caller can pass the getters across one for one. No field
 * has an initializer, so each one reads null until its setter has run.
 */
package com.quatelix.sdk.shhc.bodyFat.bean;

/**
 * 体脂分析服务器返回的结果，JSON 的键与字段同名，值均为字符串
 * */
public class SHHCData {
	/**
	 * Values stay as the text they arrived as, so a reader must parse numbers such as weight or
	 * age itself, and must allow for empty or null text.
	 */
	private String age;
	private String gender;
	private String weight;
	private String height;
	private String bmi;
	private String bodyfat;
	private String bodyfatrate;
	private String fatfreemass;
	private String watercontent;
	private String watercontentrate;
	private String visceralfatindex;
	private String bonemass;
	private String musclemass;
	private String basalmetabolicrate;
	/**
	 * bfmt through bfmlr form the per-part fat-mass group that backResult's comment calls bfm*,
	 * and they keep the order that comment lists.
	 */
	private String bfmt;
	private String bfmal;
	private String bfmar;
	private String bfmll;
	private String bfmlr;
	/**
	 * lmt through lmlr form the matching muscle-mass group, lm* in backResult's comment, in the
	 * same order as the fat group above.
	 */
	private String lmt;
	private String lmal;
	private String lmar;
	private String lmll;
	private String lmlr;

	/**
	 * Each getter returns the stored reference as it is, null included, with no conversion or
	 * default.
	 */
	public String getAge() {
		return age;
	}

	/**
	 * Each setter accepts any string, null or empty included, and replaces the earlier value.
	 */
	public void setAge(String age) {
		this.age = age;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getBmi() {
		return bmi;
	}

	public void setBmi(String bmi) {
		this.bmi = bmi;
	}

	public String getBodyfat() {
		return bodyfat;
	}

	public void setBodyfat(String bodyfat) {
		this.bodyfat = bodyfat;
	}

	/**
	 * A rate is stored as text like every other value, so no unit or scale is fixed by this class.
	 */
	public String getBodyfatrate() {
		return bodyfatrate;
	}

	public void setBodyfatrate(String bodyfatrate) {
		this.bodyfatrate = bodyfatrate;
	}

	public String getFatfreemass() {
		return fatfreemass;
	}

	public void setFatfreemass(String fatfreemass) {
		this.fatfreemass = fatfreemass;
	}

	public String getWatercontent() {
		return watercontent;
	}

	public void setWatercontent(String watercontent) {
		this.watercontent = watercontent;
	}

	public String getWatercontentrate() {
		return watercontentrate;
	}

	public void setWatercontentrate(String watercontentrate) {
		this.watercontentrate = watercontentrate;
	}

	public String getVisceralfatindex() {
		return visceralfatindex;
	}

	public void setVisceralfatindex(String visceralfatindex) {
		this.visceralfatindex = visceralfatindex;
	}

	public String getBonemass() {
		return bonemass;
	}

	public void setBonemass(String bonemass) {
		this.bonemass = bonemass;
	}

	public String getMusclemass() {
		return musclemass;
	}

	public void setMusclemass(String musclemass) {
		this.musclemass = musclemass;
	}

	public String getBasalmetabolicrate() {
		return basalmetabolicrate;
	}

	public void setBasalmetabolicrate(String basalmetabolicrate) {
		this.basalmetabolicrate = basalmetabolicrate;
	}

	public String getBfmt() {
		return bfmt;
	}

	public void setBfmt(String bfmt) {
		this.bfmt = bfmt;
	}

	public String getBfmal() {
		return bfmal;
	}

	public void setBfmal(String bfmal) {
		this.bfmal = bfmal;
	}

	public String getBfmar() {
		return bfmar;
	}

	public void setBfmar(String bfmar) {
		this.bfmar = bfmar;
	}

	public String getBfmll() {
		return bfmll;
	}

	public void setBfmll(String bfmll) {
		this.bfmll = bfmll;
	}

	public String getBfmlr() {
		return bfmlr;
	}

	public void setBfmlr(String bfmlr) {
		this.bfmlr = bfmlr;
	}

	public String getLmt() {
		return lmt;
	}

	public void setLmt(String lmt) {
		this.lmt = lmt;
	}

	public String getLmal() {
		return lmal;
	}

	public void setLmal(String lmal) {
		this.lmal = lmal;
	}

	public String getLmar() {
		return lmar;
	}

	public void setLmar(String lmar) {
		this.lmar = lmar;
	}

	public String getLmll() {
		return lmll;
	}

	public void setLmll(String lmll) {
		this.lmll = lmll;
	}

	/**
	 * These are the last accessors. A new field needs a matching parameter in backResult if the
	 * two are to keep the same order.
	 */
	public String getLmlr() {
		return lmlr;
	}

	public void setLmlr(String lmlr) {
		this.lmlr = lmlr;
	}
}
