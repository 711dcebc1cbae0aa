/*
 * Mutable data holder of twelve private string fields, each exposed through a matching getter and
 * setter pair. No field is validated, converted or defaulted, so every value, prices included,
 * stays exactly as last set and is null until then.
 */
package com.velriria.yyhuanzhe.bean;

public class Peilianyuan {
	private String id;// 教练ID
	private String name;// 教练姓名
	private String sex;// 性别
	private String proname;// 省份名称
	private String ctname;// 城市名称
	private String arname;//地址名称
	private String phone;
	private String teachtype;
	private String coachimg1;
	private String coachinfo;
	/**
	 * Prices are strings, so a caller must parse them before comparing or adding; an unset price
	 * reads back as null.
	 */
	private String pricetwo;
	private String pricethree;

	/**
	 * Accessors pass values straight through; a setter accepts null or empty text without
	 * complaint.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getProname() {
		return proname;
	}

	public void setProname(String proname) {
		this.proname = proname;
	}

	public String getCtname() {
		return ctname;
	}

	public void setCtname(String ctname) {
		this.ctname = ctname;
	}

	

	public String getArname() {
		return arname;
	}

	public void setArname(String arname) {
		this.arname = arname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTeachtype() {
		return teachtype;
	}

	public void setTeachtype(String teachtype) {
		this.teachtype = teachtype;
	}

	public String getCoachimg1() {
		return coachimg1;
	}

	public void setCoachimg1(String coachimg1) {
		this.coachimg1 = coachimg1;
	}

	public String getCoachinfo() {
		return coachinfo;
	}

	public void setCoachinfo(String coachinfo) {
		this.coachinfo = coachinfo;
	}

	public String getPricetwo() {
		return pricetwo;
	}

	public void setPricetwo(String pricetwo) {
		this.pricetwo = pricetwo;
	}

	public String getPricethree() {
		return pricethree;
	}

	public void setPricethree(String pricethree) {
		this.pricethree = pricethree;
	}

}
