/*
 * Holds one list row's text, id and checked flag in public fields, all set together by the
 * constructor.
 */
package com.fensano.zainar.net.pojo;

public class ListContent {
	public boolean isChecked;
	public int id;
	public String text;
	public ListContent(String text,int id,boolean isChecked){
		this.text=text;
		this.id=id;
		this.isChecked=isChecked;
		
	}
	
}
