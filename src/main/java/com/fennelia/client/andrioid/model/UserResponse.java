package com.fennelia.client.andrioid.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plain holder for a user response. Every field starts null, 0 or 0L until its setter is called.
 * Getters return the stored list and map references, so changes made through them affect this
 * object.
 */
public class UserResponse {
	private Map<String, String> analyticsIds;
	private String authToken;
	private int billPkgDayRemaining;
	private String billPkgType;
	private ArrayList<ContactEventVO> contactEventList;
	private ArrayList<ContactVO> contactList;
	private String country;
	private String emailAddr;
	/**
	 * emailVerifiedAt is a long holding 0 until set; a caller cannot tell "not set" apart from a
	 * real 0.
	 */
	private long emailVerifiedAt;
	private String i18nMobileNumber;
	private String mobileCountry;
	private String mobileNumber;
	private String name;
	/**
	 * packageExpiredAt is a long; like emailVerifiedAt it is 0 until set.
	 */
	private long packageExpiredAt;
	private String packageName;
	private String referralURL;
	private SafetyLevel safetyLevel;
	/**
	 * SMS credit balance is kept as a String, so callers must parse it before doing arithmetic.
	 */
	private String smsCreditBalance;
	private int totalEventRegistered;
	/**
	 * Named userid here, while User uses userId; the getter and setter follow this spelling.
	 */
	private String userid;
	private String profilePictureURL;
	/**
	 * Holds the same SafeZoneVO type that ollie persists, though this class itself does no
	 * persistence.
	 */
	private ArrayList<SafeZoneVO> safeZoneList;
	private EventVO userLatestEvent;
	private List<UserSnsConfig> userSNSConfigs;

	public String getProfilePictureURL(){
		return this.profilePictureURL;
	}
	
	public void setProfilePictureURL(String profilePictureURL){
		this.profilePictureURL = profilePictureURL;
	}
	
	
	/**
	 * Returns the stored list itself, which may be null.
	 */
	public ArrayList<SafeZoneVO> getSafeZoneList (){
		return this.safeZoneList;
	}
	
	public void setSafeZoneList (ArrayList<SafeZoneVO> safeZoneList){
		this.safeZoneList = safeZoneList;
	}
	
	
	/**
	 * @return the analyticsIds
	 */
	public Map<String, String> getAnalyticsIds() {
		return this.analyticsIds;
	}

	/**
	 * @param analyticsIds
	 *            the analyticsIds to set
	 */
	public void setAnalyticsIds(Map<String, String> analyticsIds) {
		this.analyticsIds = analyticsIds;
	}

	/**
	 * @return the authToken
	 */
	public String getAuthToken() {
		return this.authToken;
	}

	/**
	 * @param authToken
	 *            the authToken to set
	 */
	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	/**
	 * @return the billPkgDayRemaining
	 */
	public int getBillPkgDayRemaining() {
		return this.billPkgDayRemaining;
	}

	/**
	 * @param billPkgDayRemaining
	 *            the billPkgDayRemaining to set
	 */
	public void setBillPkgDayRemaining(int billPkgDayRemaining) {
		this.billPkgDayRemaining = billPkgDayRemaining;
	}

	/**
	 * @return the billPkgType
	 */
	public String getBillPkgType() {
		return this.billPkgType;
	}

	/**
	 * @param billPkgType
	 *            the billPkgType to set
	 */
	public void setBillPkgType(String billPkgType) {
		this.billPkgType = billPkgType;
	}

	/**
	 * @return the contactEventList
	 */
	public ArrayList<ContactEventVO> getContactEventList() {
		return this.contactEventList;
	}

	/**
	 * @param contactEventList
	 *            the contactEventList to set
	 */
	public void setContactEventList(ArrayList<ContactEventVO> contactEventList) {
		this.contactEventList = contactEventList;
	}

	/**
	 * @return the contactList
	 */
	public ArrayList<ContactVO> getContactList() {
		return this.contactList;
	}

	/**
	 * @param contactList
	 *            the contactList to set
	 */
	public void setContactList(ArrayList<ContactVO> contactList) {
		this.contactList = contactList;
	}

	/**
	 * @return the country
	 */
	public String getCountry() {
		return this.country;
	}

	/**
	 * @param country
	 *            the country to set
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * @return the emailAddr
	 */
	public String getEmailAddr() {
		return this.emailAddr;
	}

	/**
	 * @param emailAddr
	 *            the emailAddr to set
	 */
	public void setEmailAddr(String emailAddr) {
		this.emailAddr = emailAddr;
	}

	/**
	 * @return the emailVerifiedAt
	 */
	public long getEmailVerifiedAt() {
		return this.emailVerifiedAt;
	}

	/**
	 * @param emailVerifiedAt
	 *            the emailVerifiedAt to set
	 */
	public void setEmailVerifiedAt(long emailVerifiedAt) {
		this.emailVerifiedAt = emailVerifiedAt;
	}

	/**
	 * @return the i18nMobileNumber
	 */
	public String getI18nMobileNumber() {
		return this.i18nMobileNumber;
	}

	/**
	 * @param i18nMobileNumber
	 *            the i18nMobileNumber to set
	 */
	public void setI18nMobileNumber(String i18nMobileNumber) {
		this.i18nMobileNumber = i18nMobileNumber;
	}

	/**
	 * @return the mobileCountry
	 */
	public String getMobileCountry() {
		return this.mobileCountry;
	}

	/**
	 * @param mobileCountry
	 *            the mobileCountry to set
	 */
	public void setMobileCountry(String mobileCountry) {
		this.mobileCountry = mobileCountry;
	}

	/**
	 * @return the mobileNumber
	 */
	public String getMobileNumber() {
		return this.mobileNumber;
	}

	/**
	 * @param mobileNumber
	 *            the mobileNumber to set
	 */
	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the packageExpiredAt
	 */
	public long getPackageExpiredAt() {
		return this.packageExpiredAt;
	}

	/**
	 * @param packageExpiredAt
	 *            the packageExpiredAt to set
	 */
	public void setPackageExpiredAt(long packageExpiredAt) {
		this.packageExpiredAt = packageExpiredAt;
	}

	/**
	 * @return the packageName
	 */
	public String getPackageName() {
		return this.packageName;
	}

	/**
	 * @param packageName
	 *            the packageName to set
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * @return the referralURL
	 */
	public String getReferralURL() {
		return this.referralURL;
	}

	/**
	 * @param referralURL
	 *            the referralURL to set
	 */
	public void setReferralURL(String referralURL) {
		this.referralURL = referralURL;
	}

	/**
	 * @return the safetyLevel
	 */
	public SafetyLevel getSafetyLevel() {
		return this.safetyLevel;
	}

	/**
	 * @param safetyLevel
	 *            the safetyLevel to set
	 */
	public void setSafetyLevel(SafetyLevel safetyLevel) {
		this.safetyLevel = safetyLevel;
	}

	public String getSmsCreditBalance() {
		return this.smsCreditBalance;
	}

	public void setSmsCreditBalance(String smsCreditBalance) {
		this.smsCreditBalance = smsCreditBalance;
	}

	/**
	 * @return the totalEventRegistered
	 */
	public int getTotalEventRegistered() {
		return this.totalEventRegistered;
	}

	/**
	 * @param totalEventRegistered
	 *            the totalEventRegistered to set
	 */
	public void setTotalEventRegistered(int totalEventRegistered) {
		this.totalEventRegistered = totalEventRegistered;
	}

	/**
	 * @return the userid
	 */
	public String getUserid() {
		return this.userid;
	}

	/**
	 * @param userid
	 *            the userid to set
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}

	public EventVO getUserLatestEvent() {
		return this.userLatestEvent;
	}

	public void setUserLatestEvent(EventVO userLatestEvent) {
		this.userLatestEvent = userLatestEvent;
	}
	
	public List<UserSnsConfig> getUserSNSConfigs(){
		return this.userSNSConfigs;
	}
	
	public void setUserSNSConfigs(List<UserSnsConfig> userSNSConfigs){
		this.userSNSConfigs = userSNSConfigs;
	}

}
