/*
 * Plain holder for a stream's url, quality, type and title.
 */
package com.renbevo.data;

public class Youtube {
	public String url;
	public String quality;
	public String type;
	public String title;
}
