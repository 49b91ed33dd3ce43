/*
 * Serializable record of a country: its pinyin, Chinese and English names, SMS code, country code
 * and index letter, with a getter and setter for each and a toString that prints all six fields.
 */
package com.daldania.xunle.view.account;

import java.io.Serializable;

/**
 * 
 * 国家
 * 
 *
 */
public class Country implements Serializable{

	/**
	 * Fixing the UID keeps serialized instances readable for as long as this value stays the same.
	 */
	private static final long serialVersionUID = -1761455645302262377L;
	// 拼音
	private String pinyin;
	// 中文名字
	private String name_cn;
	// 短信代码
	private String sms_code;
	// 国家代码
	private String country_code;
	// 国家英文名字
	private String name_us;

	/**
	 * This is the grouping key that ChooseCountryAdapter compares to build its section headers and
	 * its index map.
	 */
	private String letter;

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getName_cn() {
		return name_cn;
	}

	public void setName_cn(String name_cn) {
		this.name_cn = name_cn;
	}

	public String getSms_code() {
		return sms_code;
	}

	public void setSms_code(String sms_code) {
		this.sms_code = sms_code;
	}

	public String getCountry_code() {
		return country_code;
	}

	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}

	public String getName_us() {
		return name_us;
	}

	public void setName_us(String name_us) {
		this.name_us = name_us;
	}

	@Override
	public String toString() {
		return "Country [pinyin=" + pinyin + ", name_cn=" + name_cn
				+ ", sms_code=" + sms_code + ", country_code=" + country_code
				+ ", name_us=" + name_us + ", letter=" + letter + "]";
	}

}
