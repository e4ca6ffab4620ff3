/*
 * Holds one news item's titles, content, image link, type, authorship and timestamps as strings.
 * The getters for the first eight fields, createTime through newsIcon, return an empty string
 * whenever StringUtil.isEmpty flags the stored value. The remaining five getters hand back the
 * field as stored, null included. toString reads the fields directly.
 */
package com.mh.library.bean;

import com.mh.library.util.StringUtil;

import java.io.Serializable;

/**
 * 用来封装news
 */

public class News implements Serializable {
	String createTime;// 创建时间
	String creator;// 创建人
	String id;
	String mainTitle;
	String modifier;// 修改人
	String modifyTime;// 修改时间
	String newsContent;// 新闻内容
	String newsIcon;// 图片链接
	String newsType;// 新闻类型
	String primaryKey;
	String remark;// 备注
	String subTitle;// 副标题
	String tableName;// 表名

	/**
	 * The substitution runs on each read. The field keeps its null or empty value, so toString can
	 * still show null.
	 */
	public String getCreateTime() {
		return StringUtil.isEmpty((createTime)) ? "" : createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreator() {
		return StringUtil.isEmpty((creator)) ? "" : creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	/**
	 * id falls back to an empty string, not "0" as in the vehicle status bean. A check for a
	 * missing id here should test for empty.
	 */
	public String getId() {
		return StringUtil.isEmpty((id)) ? "" : id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMainTitle() {
		return StringUtil.isEmpty((mainTitle)) ? "" : mainTitle;
	}

	public void setMainTitle(String mainTitle) {
		this.mainTitle = mainTitle;
	}

	public String getModifier() {
		return StringUtil.isEmpty((modifier)) ? "" : modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

	public String getModifyTime() {
		return StringUtil.isEmpty((modifyTime)) ? "" : modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getNewsContent() {
		return StringUtil.isEmpty((newsContent)) ? "" : newsContent;
	}

	public void setNewsContent(String newsContent) {
		this.newsContent = newsContent;
	}

	public String getNewsIcon() {
		return StringUtil.isEmpty((newsIcon)) ? "" : newsIcon;
	}

	public void setNewsIcon(String newsIcon) {
		this.newsIcon = newsIcon;
	}

	/**
	 * From here on the getters apply no fallback. newsType, primaryKey, remark, subTitle and
	 * tableName may come back null, so callers must check.
	 */
	public String getNewsType() {
		return newsType;
	}

	public void setNewsType(String newsType) {
		this.newsType = newsType;
	}

	public String getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Prints the raw fields, so an unset value shows as null even where its getter returns an
	 * empty string.
	 */
	@Override
	public String toString() {
		return "News [createTime=" + createTime + ", creator=" + creator + ", id=" + id + ", mainTitle=" + mainTitle
				+ ", modifier=" + modifier + ", modifyTime=" + modifyTime + ", newsContent=" + newsContent
				+ ", newsIcon=" + newsIcon + ", newsType=" + newsType + ", primaryKey=" + primaryKey + ", remark="
				+ remark + ", subTitle=" + subTitle + ", tableName=" + tableName + "]";
	}

}
