/*
 * Holds one product's fields with plain getters and setters and no checks; each field stays null,
 * or 0 for is_url, until set.
 */
package com.jaldavio.bean;

/**
 * One product of the mall's product list.
 */
public class BigDiseaseInsuranceBean {

	private String id;
	private String title;
	private String brief;
	private String price;
	private String img;
	/**
	 * Stored as an int beside url; nothing here links the two.
	 */
	private int is_url;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getIs_url() {
		return is_url;
	}

	public void setIs_url(int is_url) {
		this.is_url = is_url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
