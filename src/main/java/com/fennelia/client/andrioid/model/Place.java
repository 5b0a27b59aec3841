package com.fennelia.client.andrioid.model;

import java.util.Date;

import ollie.Model;
import ollie.annotation.Column;
import ollie.annotation.Table;

/**
 * A geocoded street, persisted by ollie in the safer_streets_rated_streets table.
 */
@Table("safer_streets_rated_streets")
public class Place extends Model {

	@Column("user_id")
	public User user;

	@Column("city")
	public String city;

	@Column("state")
	public String state;

	/**
	 * ISO country code.
	 */
	@Column("country")
	public String country;

	@Column("postcode")
	public String postcode;

	@Column("block")
	public String block;

	@Column("street_name")
	public String streetName;

	/**
	 * Boxed, so unset coordinates are null rather than 0.0, and unboxing them then throws
	 * NullPointerException.
	 */
	@Column("latitude")
	public Double latitude;

	@Column("longitude")
	public Double longitude;

	@Column("accuracy")
	public Float accuracy;

	@Column("created_at")
	public Date createdAt;

	@Column("updated_at")
	public Date updatedAt;

	public Place() {

	}

}
