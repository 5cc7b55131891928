/*
 * Exposes one key string as a public static constant.
 */
package com.renbevo.playlist.music.mate;

public class DeveloperKey {

  public static final String DEVELOPER_KEY = "YOUR_DEVELOPER_KEY";
}
