/*
 * Wraps one Picture string. It is Serializable without a declared serialVersionUID, so the JVM
 * derives one from the class shape.
 */
package com.fensano.zainar.net.pojo;

import java.io.Serializable;

public class PictureObj implements Serializable {

	private String Picture;

	public String getPicture() {
		return Picture;
	}

	public void setPicture(String picture) {
		Picture = picture;
	}
}
