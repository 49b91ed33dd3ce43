package com.daldania.xunle.model;

public class ActionPartInfo {
	private String content;
	private int count;
	private String description;
	private String footer;
	private String iconUrl;
	private int level;
	private String linkUrl;
	private String notice;
	private String partId;
	private String partName;
	private int price;
	private String remark;
	private String sign;
	private int sortOrder;
	private int status;
	private String subtitle;
	private String tip;
	private String title;
	private int type;

	public String getActionId() {
		return remark;
	}

	public String getActionTitle() {
		return notice;
	}

	public int getAge() {
		return sortOrder;
	}

	public int getAppealStatus() {
		return level;
	}

	public String getAvatar() {
		return description;
	}

	public int getBeansNumber() {
		return price;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDistance() {
		return subtitle;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public int getGender() {
		return type;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getNickname() {
		return iconUrl;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getPartId() {
		return partId;
	}

	public void setPartId(String partId) {
		this.partId = partId;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}

	public int getPassStatus() {
		return count;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getReason() {
		return tip;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
