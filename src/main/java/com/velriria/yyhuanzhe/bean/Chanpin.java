/*
 * Holds four private string fields and declares no methods or constructors.
 */
package com.velriria.yyhuanzhe.bean;

public class Chanpin {
	private String id;
	private String name;
	private String picture;  
	private String price;
}
