// Stand-in for the Fresco SDK, which is not served here: hears how a controller's image ended.
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

public interface ControllerListener<INFO> {
	void onFinalImageSet(String id, INFO imageInfo, Animatable animatable);

	void onFailure(String id, Throwable throwable);
}
