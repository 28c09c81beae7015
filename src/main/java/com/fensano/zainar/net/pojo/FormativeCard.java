package com.fensano.zainar.net.pojo;

import java.io.Serializable;

/**
 * 文字名片的内容。Card 可序列化，故本类也须可序列化
 */
public class FormativeCard implements Serializable {

	private static final long serialVersionUID = -6418790263187525931L;

	private String Name;
	private String Position;
	private String Company;
	private String Address;
	private String Cellphone;
	private String Telephone;
	private String EMail;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getPosition() {
		return Position;
	}

	public void setPosition(String position) {
		Position = position;
	}

	public String getCompany() {
		return Company;
	}

	public void setCompany(String company) {
		Company = company;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getCellphone() {
		return Cellphone;
	}

	public void setCellphone(String cellphone) {
		Cellphone = cellphone;
	}

	public String getTelephone() {
		return Telephone;
	}

	public void setTelephone(String telephone) {
		Telephone = telephone;
	}

	public String getEMail() {
		return EMail;
	}

	public void setEMail(String eMail) {
		EMail = eMail;
	}
}
