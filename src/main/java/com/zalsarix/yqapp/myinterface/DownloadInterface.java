/*
 * Contract for starting and cancelling a single audio download.
 */
package com.zalsarix.yqapp.myinterface;

public interface DownloadInterface {

	void downloadMusic(boolean isDownloadCoulumn, int position, String url, Object record);

	void downloadCancel();
}
