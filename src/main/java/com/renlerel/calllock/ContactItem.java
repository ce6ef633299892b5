/*
 * Holds one phone contact for a list: name, number, id, a checked flag that starts false, and an
 * int photo flag that ContactLoader sets to 1 when the contact has a photo URI and to 0 otherwise.
 */
package com.renlerel.calllock;

public class ContactItem {
	private String name;
	private String number;
	boolean checked = false;
    private int photo;
    
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setName(String name) {
		this.name = name;
	}

	

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	

	public boolean isChecked() {
		return checked;
	}

	public void setStarred(int starred) {
		
	}
	String id;
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getId(){
		return id;
	}
	public void setNumber(String number) {
		this.number = number;
	}

	public ContactItem() {
		
	}
	int getPhoto() {
		
		return photo;
	}

	public void setPhoto(int photo) {
		this.photo = photo;
	}

	
}
