package com.jaldavio.bean;

/**
 * One mall icon (order, name, logo, brief, is_url, url, param) or one mall picture (name is the
 * group title; title, brief, logo, shareLogo, is_url, url and id come from its first entry).
 */
public class InsuranceShopBean {

	private String order;
	private String name;
	private String logo;
	private String brief;
	private int is_url;
	private String url;
	private String param;
	private String title;
	private String shareLogo;
	private String id;

	public void setOrder(String order) {
		this.order = order;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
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

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShareLogo() {
		return shareLogo;
	}

	public void setShareLogo(String shareLogo) {
		this.shareLogo = shareLogo;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
