/*
 * Callback receiving a response string or exception, each tagged with the request type.
 */
package com.velriria.yyhuanzhe.api;

/**
 * 数据回调到各个界面的接口类
 */
public interface DataListener {
	void onSuccess(String data, String type);
	void onFail(Exception e, String type);
}
