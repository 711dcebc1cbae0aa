/*
 * Holds nine public text fields, like Order but with trainid in place of score and typeid.
 */
package com.velriria.yyhuanzhe.bean;

public class PeilianOrder {
	public String id;
	public String cost;
	public String name;
	public String subtime;
	public String paystate;
	public String appointdate;
	public String appointtime;
	public String subjectid;
	public String trainid;
}
