/*
 * Represents one saved location in the safe_zones table, stored through the ollie Model base class
 * with each public field bound to the column named in its annotation. A zone is built field by
 * field, from an id alone, where -1 and -2 take the Home and Work names, or from a server JSON
 * object whose keys are all optional.
 */
package com.fennelia.client.andrioid.model;

import java.util.Date;

import ollie.Model;
import ollie.annotation.Column;
import ollie.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table("safe_zones")
public class SafeZoneVO extends Model {
	
	/**
	 * Names given only by the id constructor; any other id leaves zoneName null.
	 */
	public static final String HOME = "Home";
	public static final String WORK = "Work";
	
	/**
	 * Owner of the zone; neither the id constructor nor the JSON constructor sets it.
	 */
	@Column("user_id")
	public User user;
	
	@Column("zone_id")
	public Long zoneId;
	
	@Column("name")
	public String zoneName;
	
	@Column("address")
	public String zoneAddress;
	
	@Column("created_by")
	public String createdBy;
	
	@Column("latitude")
	public Double latitude;
	
	@Column("longitude")
	public Double longitude;
	
	@Column("accuracy")
	public Float accuracy;
	
	@Column("auto_confirm_safety")
	public Boolean autoConfirmSafety;
	
	@Column("created_at")
    public Date createdAt;
	
	@Column("updated_at")
    public Date updatedAt;

	
	public SafeZoneVO(){
		
	}
	
	public SafeZoneVO(User user, Long zoneId, String zoneName,
			String zoneAddress, String createdBy, Double latitude,
			Double longitude, Float accuracy, Boolean autoConfirmSafety,
			Date createdAt, Date updatedAt) {
		super();
		this.user = user;
		this.zoneId = zoneId;
		this.zoneName = zoneName;
		this.zoneAddress = zoneAddress;
		this.createdBy = createdBy;
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.autoConfirmSafety = autoConfirmSafety;
		this.createdAt = createdAt;
		this.updatedAt = updatedAt;
	}

	public SafeZoneVO(long zoneId) {
		this.zoneId = zoneId;
		if (zoneId == -1) {
			this.zoneName = this.HOME;
		} else if (zoneId == -2) {
			this.zoneName = this.WORK;
		}
	}
	
	/**
	 * A field is set only when its key is present. Keys are read in the order below, and a wrongly
	 * typed value stops the read, so fields read before it stay set. The exception is printed, not
	 * thrown. The user and both dates are never taken from JSON.
	 */
	public SafeZoneVO(JSONObject safeZoneObject){
		
		try {
			if (safeZoneObject.has("zoneId")) {
				this.zoneId = safeZoneObject.getLong("zoneId");
			}
			if (safeZoneObject.has("zoneName")) {
				this.zoneName = safeZoneObject.getString("zoneName");
			}
			if (safeZoneObject.has("zoneAddress")) {
				this.zoneAddress = safeZoneObject.getString("zoneAddress");
			}
			if (safeZoneObject.has("createdBy")) {
				this.createdBy = safeZoneObject.getString("createdBy");
			}
			if (safeZoneObject.has("latitude")) {
				this.latitude = safeZoneObject.getDouble("latitude");
			}
			if (safeZoneObject.has("longitude")) {
				this.longitude = safeZoneObject.getDouble("longitude");
			}
			if (safeZoneObject.has("accuracy")) {
				this.accuracy = (float) safeZoneObject.getDouble("accuracy");
			}
			if (safeZoneObject.has("autoConfirmSafety")) {
				this.autoConfirmSafety = safeZoneObject.getBoolean("autoConfirmSafety");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	

}
