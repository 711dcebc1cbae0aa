/*
 * Holds the logged-in patient's id, name, sex and age in static fields that every caller in the
 * process shares; each setter fills one field, and exit nulls all four, so every getter returns
 * null before its setter is called or after exit.
 */
package com.velriria.yyhuanzhe;

/**
 * The logged-in patient, set at login and cleared at logout.
 */
public class UserCenter {

	private static String id;
	private static String name;
	private static String sex;
	private static String age;

	public static String getId() {
		return id;
	}

	public static void setId(String id) {
		UserCenter.id = id;
	}

	public static String getName() {
		return name;
	}

	public static void setName(String name) {
		UserCenter.name = name;
	}

	public static String getSex() {
		return sex;
	}

	public static void setSex(String sex) {
		UserCenter.sex = sex;
	}

	public static String getAge() {
		return age;
	}

	public static void setAge(String age) {
		UserCenter.age = age;
	}

	public static void exit() {
		id = null;
		name = null;
		sex = null;
		age = null;
	}
}
