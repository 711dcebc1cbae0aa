package com.velriria.yyhuanzhe.bean;

/**
 * A name and the index letter it is listed under ("" for none).
 */
public class CodeNameBean {

	private String name;
	private String aleph;

	public CodeNameBean(String name, String aleph) {
		this.name = name;
		this.aleph = aleph;
	}

	public String getName() {
		return name;
	}

	public String getAleph() {
		return aleph;
	}
}
