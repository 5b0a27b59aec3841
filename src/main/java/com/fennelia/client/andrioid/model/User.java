/*
 * Maps a user account to the users table through the ollie Model base class, with each public
 * field bound to the column named in its annotation. It carries identity, contact, billing,
 * locale, referral and location data, and SafeZoneVO refers to it through its user field. An
 * object is either made empty and filled field by field, or filled in one step through the full
 * constructor.
 */
package com.fennelia.client.andrioid.model;

import java.util.Date;

import ollie.Model;
import ollie.annotation.Column;
import ollie.annotation.Table;

@Table("users")
public class User extends Model {
	
	@Column("user_id")
	public String userId;
	
	@Column("email_address")
	public String emailAddress;
	
	@Column("user_id_type")
	public String userIdType;
	
	@Column("billing_pkg")
	public String billingPkg;
	
	/**
	 * Boxed, like the Boolean and Double fields below, so it can hold null when no value is set.
	 */
	@Column("current_balance")
	public Integer currentBalance;
	
	@Column("last_name")
	public String lastName;
	
	@Column("first_name")
	public String firstName;
	
	@Column("nick_name")
	public String nickName;
	
	@Column("mobile_no")
	public String mobileNo;
	
	@Column("office_tel")
	public String officeTel;
	
	@Column("home_tel")
	public String homeTel;
	
	@Column("country_iso")
	public String countryISO;
	
	@Column("created_at")
    public Date createdAt;
	
	@Column("updated_at")
    public Date updatedAt;
	
	@Column("verified")
	public Boolean verified;
	
	@Column("time_zone")
	public String timeZone;
	
	@Column("lang_code")
	public String langCode;
	
	@Column("promote_code")
	public String promoteCode;
	
	@Column("promote_sign_up_date")
	public Date promoteSignUpDate;
	
	@Column("referral_url")
	public String referralURL;
	
	@Column("referral_short_url")
	public String referralShortURL;
	
	/**
	 * Kept apart from the coordinates in SafeZoneVO, which belong to a zone rather than to the
	 * user.
	 */
	@Column("latitude")
	public Double latitude;
	
	@Column("longitude")
	public Double longitude;
	
	@Column("profile_picture_url")
	public String profilePictureURL;
	
	
	public User(){
		
	}

	/**
	 * Arguments follow the field order above, except that the value named activated is stored in
	 * verified. Because so many parameters are Strings, passing two of them in the wrong order
	 * compiles without error and silently swaps their values.
	 */
	public User(String userId, String emailAddress, String userIdType,
			String billingPkg, Integer currentBalance, String lastName,
			String firstName, String nickName, String mobileNo,
			String officeTel, String homeTel, String countryISO,
			Date createdAt, Date updatedAt, Boolean activated, String timeZone,
			String langCode, String promoteCode, Date promoteSignUpDate,
			String referralURL, String referralShortURL, Double latitude,
			Double longitude, String profilePictureURL) {
		super();
		this.userId = userId;
		this.emailAddress = emailAddress;
		this.userIdType = userIdType;
		this.billingPkg = billingPkg;
		this.currentBalance = currentBalance;
		this.lastName = lastName;
		this.firstName = firstName;
		this.nickName = nickName;
		this.mobileNo = mobileNo;
		this.officeTel = officeTel;
		this.homeTel = homeTel;
		this.countryISO = countryISO;
		this.createdAt = createdAt;
		this.updatedAt = updatedAt;
		this.verified = activated;
		this.timeZone = timeZone;
		this.langCode = langCode;
		this.promoteCode = promoteCode;
		this.promoteSignUpDate = promoteSignUpDate;
		this.referralURL = referralURL;
		this.referralShortURL = referralShortURL;
		this.latitude = latitude;
		this.longitude = longitude;
		this.profilePictureURL = profilePictureURL;
	}

	
}
