/*
 * Holds four public string fields, id, title, infocontent and sendtime; no methods.
 */
package com.velriria.yyhuanzhe.bean;

public class MyMessage {
	public String id;
	public String title;
	public String infocontent;
	public String sendtime;
}
