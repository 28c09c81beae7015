// Stand-in for the Fresco SDK, which is not served here: what a SimpleDraweeView shows.
package com.facebook.drawee.interfaces;

import com.facebook.drawee.view.SimpleDraweeView;

public interface DraweeController {
	/** Called when the view takes this controller: starts showing its image in the view. */
	void onAttach(SimpleDraweeView view);
}
