/*
 * Pairs a name with a phone number, and defines equality and hashing on both fields.
 */
package com.fensano.zainar.net.pojo;

public class PhoneContact {
	private String phonename;
	private String cellphone;

	public PhoneContact() {

	}

	public PhoneContact(String phonename, String cellphone) {

		this.phonename = phonename;
		this.cellphone = cellphone;
	}

	public String getPhonename() {
		return phonename;
	}

	public void setPhonename(String phonename) {
		this.phonename = phonename;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	/**
	 * Compares both fields null-safely. A null argument fails the instanceof check and returns
	 * false.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof PhoneContact)) {
			return false;
		}
		PhoneContact phone = (PhoneContact) obj;
		// 可以添加多个属性判断
		return (this.cellphone == null ? phone.cellphone == null : this.cellphone.equals(phone.cellphone))
				&& (this.phonename == null ? phone.phonename == null : this.phonename.equals(phone.phonename));

	}

	public int hashCode() {
		// Concatenation turns a null field into the text "null", and equal objects always give
		// equal strings. Cellphone "12" with name "3x" and cellphone "123" with name "x" both hash
		// "123x" yet stay unequal. Changing a field after the object enters a HashSet changes its
		// hash.
		String in = this.cellphone + this.phonename;
		return in.hashCode();
	}
}
