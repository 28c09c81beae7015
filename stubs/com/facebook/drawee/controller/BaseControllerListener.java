// Stand-in for the Fresco SDK, which is not served here: a ControllerListener that does nothing until overridden.
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

public class BaseControllerListener<INFO> implements ControllerListener<INFO> {
	@Override
	public void onFinalImageSet(String id, INFO imageInfo, Animatable animatable) {
	}

	@Override
	public void onFailure(String id, Throwable throwable) {
	}
}
