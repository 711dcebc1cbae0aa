/*
 * Holds ten public string fields; amounts, dates and states are all kept as text.
 */
package com.velriria.yyhuanzhe.bean;

public class Order {
	public String id;
	public String cost;
	public String score;
	public String name;
	public String subtime;
	public String paystate;
	public String appointdate;
	public String appointtime;
	public String subjectid;
	public String typeid;
}
