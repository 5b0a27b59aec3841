package com.fennelia.client.andrioid.model;

import java.util.Date;

import ollie.Model;
import ollie.annotation.Column;
import ollie.annotation.Table;

/**
 * An emergency contact, persisted by ollie in the emergency_contacts table and filled by Gson for
 * UserResponse.contactList (JSON keys equal the field names).
 */
@Table("emergency_contacts")
public class ContactVO extends Model {

	/**
	 * Transient so that Gson neither reads nor writes the owning user; ollie stores it as user_id.
	 */
	@Column("user_id")
	public transient User user;

	/**
	 * The server's id of the contact, kept in its own column apart from ollie's row id.
	 */
	@Column("emergency_contact_id")
	public Long contactId;

	/**
	 * Dial code with its plus, e.g. "+65" (ContactFragment shows it as it is).
	 */
	@Column("mobile_country_code")
	public String mobileCountryCode;

	/**
	 * ISO region code, e.g. "SG".
	 */
	@Column("mobile_country_iso")
	public String mobileCountry;

	@Column("name")
	public String name;

	@Column("email_address")
	public String emailAddr;

	@Column("mobile_number")
	public String mobileNumber;

	@Column("relationship")
	public String relationship;

	/**
	 * Callers unbox this, so it starts as FALSE and stays non-null when the JSON lacks the key.
	 */
	@Column("network_contact")
	public Boolean networkContact = Boolean.FALSE;

	@Column("created_at")
	public Date createdAt;

	@Column("updated_at")
	public Date updatedAt;

	/**
	 * Selection flag of the share lists; neither stored nor serialized.
	 */
	private transient boolean share;

	/**
	 * Gson and ollie create instances through this; networkContact starts as FALSE and share as
	 * false.
	 */
	public ContactVO() {

	}

	public boolean isShare() {
		return this.share;
	}

	/**
	 * Neither stored nor sent, so the flag is false again whenever the contact is reloaded or
	 * parsed.
	 */
	public void setShare(boolean share) {
		this.share = share;
	}

}
