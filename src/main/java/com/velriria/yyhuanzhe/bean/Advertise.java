/*
 * Holds three public string fields, id, title and img, with no behavior.
 */
package com.velriria.yyhuanzhe.bean;

public class Advertise {
	public String id;
	public String title;
	public String img;
}
