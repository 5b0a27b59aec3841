package com.fennelia.client.andrioid.model;

import java.util.Date;

import ollie.Model;
import ollie.annotation.Column;
import ollie.annotation.Table;

/**
 * A message shown after an event, persisted by ollie in the cute_messages table. The day flags
 * say on which weekdays it may be shown; only the UTC hour of startTime and endTime is used.
 */
@Table("cute_messages")
public class CuteMessage extends Model {

	@Column("user_id")
	public User user;

	@Column("body")
	public String body;

	/**
	 * STAR, HEART, SUPERMAN, PUPPY, CLOUD_AND_MOON or TOOTH.
	 */
	@Column("icon_name")
	public String iconName;

	/**
	 * These flags are boxed and hold null until set. Unboxing a null flag, here or in the day
	 * flags, throws NullPointerException.
	 */
	@Column("showed")
	public Boolean showed;

	@Column("monday")
	public Boolean monday;

	@Column("tuesday")
	public Boolean tuesday;

	@Column("wednesday")
	public Boolean wednesday;

	@Column("thursday")
	public Boolean thursday;

	@Column("friday")
	public Boolean friday;

	@Column("saturday")
	public Boolean saturday;

	@Column("sunday")
	public Boolean sunday;

	/**
	 * Only the UTC hour counts: the day and minutes of startTime and endTime are ignored.
	 */
	@Column("start_time")
	public Date startTime;

	@Column("end_time")
	public Date endTime;

	@Column("created_at")
	public Date createdAt;

	@Column("updated_at")
	public Date updatedAt;

	public CuteMessage() {

	}

}
