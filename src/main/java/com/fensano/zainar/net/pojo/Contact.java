/*
 * Serializable contact with public id, cellphone and nickname fields, reached without accessors.
 */
package com.fensano.zainar.net.pojo;

import java.io.Serializable;

public class Contact implements Serializable {

    private static final long serialVersionUID = 6169964562885200793L;
    public int Id;
	public String Cellphone;
	public String NickName;
}
