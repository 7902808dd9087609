/*
 * Holds one list row's image resource id, name and time; getType and setType read and write the
 * image id, not a separate type value.
 */
package com.example.johnny.car360;

public class customizeListViewData {

	private int img;
	private String name;
	private String time;
	
	public customizeListViewData(int imgs,String name,String time) {

		img=imgs;
		this.name=name;
		this.time=time;
	}
	
	public int getType() {
		return img;
	}

	public void setType(int type) {
		this.img = type;
	}


	public String getName() {

		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {

		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}	

}
