// Stand-in for the Fresco SDK, which is not served here: builds a GenericDraweeHierarchy.
package com.facebook.drawee.generic;

import android.content.res.Resources;

public class GenericDraweeHierarchyBuilder {
	public GenericDraweeHierarchyBuilder(Resources resources) {
	}

	public GenericDraweeHierarchy build() {
		return new GenericDraweeHierarchy();
	}
}
