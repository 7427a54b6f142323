/*
 * Holds a cache entry's url key, its modification time and a date string.
 */
package com.calnolor.cpicmobilelife.cs.model;

public class Cache
{
	// 缓存id
	public String url;

	// 修改时间，客户端的生成时间，以服务器为准
	public long lastmodify;

	public String date;
}
