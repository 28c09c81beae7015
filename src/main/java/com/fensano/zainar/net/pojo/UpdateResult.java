/*
 * Version, recommendation and URL values as public fields with no accessors.
 */
package com.fensano.zainar.net.pojo;

public class UpdateResult {	
		public String NewestVersion;
		public int UpdateRecommendation;
		public String DownloadUrl;
		public String ReleaseNoteUrl;
}
