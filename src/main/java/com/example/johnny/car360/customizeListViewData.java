package com.example.johnny.car360;

public class customizeListViewData {

	private int img;
	private String str1;
	private String str2;
	
	public customizeListViewData(int imgs,String str1s,String str2s) {

		img=imgs;
		str1=str1s;
		str2=str2s;
	}
	
	public int getType() {
		return img;
	}

	public void setType(int type) {
		this.img = type;
	}


	public String getName() {

		return str1;
	}

	public void setName(String name) {
		this.str1 = name;
	}

	public String getTime() {

		return str2;
	}
	public void setTime(String time) {
		this.str2 = time;
	}	

}
