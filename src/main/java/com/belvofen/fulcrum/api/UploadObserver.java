package com.belvofen.fulcrum.api;

/**
 * Receives upload progress; percent is the only state passed.
 */
public interface UploadObserver
{

	/**
	 * Called when upload progress state is changed.
	 *
	 * @param percent The new upload progress.
	 */
	void onUploadProgress(int percent);

}
