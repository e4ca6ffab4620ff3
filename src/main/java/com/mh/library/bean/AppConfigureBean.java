/*
 * Holds one application's configuration as a mutable bean: each field has a getter that returns it
 * as stored and a setter that replaces it, with no validation, conversion or cross-field checks.
 * Nothing is shared between instances and no call order is needed, so a field read before its
 * setter runs is null, or 0 for helpWebCount. toString joins every field into a single line.
 */
package com.mh.library.bean;

/**
 * Plain holder: setters store values unchanged and getters return them as stored, without the ""
 * defaulting of the other entities, so any String getter can return null.
 */
public class AppConfigureBean {

	/**
	 * Time fields are kept as raw strings, and no format is enforced here.
	 */
	private String createTime;
	private String appId;
	/**
	 * The URL fields are plain strings; nothing here parses them or checks that they are well
	 * formed, so an empty or malformed value passes straight through to callers.
	 */
	private String appAboutUsUrl;
	private String appTermsOfServiceUrl;
	private String about;
	private String androidAppUrl;
	/**
	 * Each platform keeps its own version and download URL pair, and nothing here ties
	 * iosAppVersion to iosAppUrl or links either to the Android pair.
	 */
	private String iosAppVersion;
	private String creator;
	/**
	 * id and primaryKey are separate fields; setting one does not change the other, so any match
	 * between them is up to the caller.
	 */
	private String id;
	private String help;
	private String tableName;
	private String iosAppUrl;
	private String androidAppVersion;
	/**
	 * modifyTime is independent of createTime, so nothing here stops it from being earlier than
	 * createTime.
	 */
	private String modifyTime;
	private String logo;
	/**
	 * This is the only primitive field. If it is never set it reads 0, which cannot be told apart
	 * from an explicit zero.
	 */
	private int helpWebCount;
	/**
	 * lowVersion and the two app version fields are Strings, so any ordering between versions must
	 * be parsed by the caller. Plain string comparison puts "10" before "9".
	 */
	private String lowVersion;
	private String mchId;
	private String appTitle;
	private String modifier;
	private String appName;
	private String primaryKey;
	private String appCode;
	private String serviceAgreement;
	/**
	 * appSecret is stored as given and is also part of toString, so printing the bean prints its
	 * value.
	 */
	private String appSecret;
	private String appLogUrl;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppAboutUsUrl() {
		return appAboutUsUrl;
	}

	public void setAppAboutUsUrl(String appAboutUsUrl) {
		this.appAboutUsUrl = appAboutUsUrl;
	}

	public String getAppTermsOfServiceUrl() {
		return appTermsOfServiceUrl;
	}

	public void setAppTermsOfServiceUrl(String appTermsOfServiceUrl) {
		this.appTermsOfServiceUrl = appTermsOfServiceUrl;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getAndroidAppUrl() {
		return androidAppUrl;
	}

	public void setAndroidAppUrl(String androidAppUrl) {
		this.androidAppUrl = androidAppUrl;
	}

	public String getIosAppVersion() {
		return iosAppVersion;
	}

	public void setIosAppVersion(String iosAppVersion) {
		this.iosAppVersion = iosAppVersion;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHelp() {
		return help;
	}

	public void setHelp(String help) {
		this.help = help;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getIosAppUrl() {
		return iosAppUrl;
	}

	public void setIosAppUrl(String iosAppUrl) {
		this.iosAppUrl = iosAppUrl;
	}

	public String getAndroidAppVersion() {
		return androidAppVersion;
	}

	public void setAndroidAppVersion(String androidAppVersion) {
		this.androidAppVersion = androidAppVersion;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	/**
	 * Returns the primitive directly, so it can never be null.
	 */
	public int getHelpWebCount() {
		return helpWebCount;
	}

	/**
	 * Accepts any int, including negatives, with no range check.
	 */
	public void setHelpWebCount(int helpWebCount) {
		this.helpWebCount = helpWebCount;
	}

	public String getLowVersion() {
		return lowVersion;
	}

	/**
	 * Stores the text unchanged; nothing compares it against androidAppVersion or iosAppVersion
	 * when it is set.
	 */
	public void setLowVersion(String lowVersion) {
		this.lowVersion = lowVersion;
	}

	public String getMchId() {
		return mchId;
	}

	public void setMchId(String mchId) {
		this.mchId = mchId;
	}

	public String getAppTitle() {
		return appTitle;
	}

	public void setAppTitle(String appTitle) {
		this.appTitle = appTitle;
	}

	public String getModifier() {
		return modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public String getServiceAgreement() {
		return serviceAgreement;
	}

	public void setServiceAgreement(String serviceAgreement) {
		this.serviceAgreement = serviceAgreement;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public String getAppLogUrl() {
		return appLogUrl;
	}

	public void setAppLogUrl(String appLogUrl) {
		this.appLogUrl = appLogUrl;
	}

	/**
	 * Fields appear in declaration order, and helpWebCount prints as a decimal number, for example
	 * helpWebCount=0 when it was never set.
	 */
	@Override
	public String toString() {
		// Concatenates every field as stored, so a null field prints as "null".
		return "AppConfigureBean [createTime=" + createTime + ", appId=" + appId + ", appAboutUsUrl=" + appAboutUsUrl
				+ ", appTermsOfServiceUrl=" + appTermsOfServiceUrl + ", about=" + about + ", androidAppUrl=" + androidAppUrl
				+ ", iosAppVersion=" + iosAppVersion + ", creator=" + creator + ", id=" + id + ", help=" + help + ", tableName="
				+ tableName + ", iosAppUrl=" + iosAppUrl + ", androidAppVersion=" + androidAppVersion + ", modifyTime=" + modifyTime
				+ ", logo=" + logo + ", helpWebCount=" + helpWebCount + ", lowVersion=" + lowVersion + ", mchId=" + mchId + ", appTitle="
				+ appTitle + ", modifier=" + modifier + ", appName=" + appName + ", primaryKey=" + primaryKey + ", appCode=" + appCode
				+ ", serviceAgreement=" + serviceAgreement + ", appSecret=" + appSecret + ", appLogUrl=" + appLogUrl + "]";
	}

}
