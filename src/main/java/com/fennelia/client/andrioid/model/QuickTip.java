package com.fennelia.client.andrioid.model;

import java.util.Date;

import ollie.Model;
import ollie.annotation.Column;
import ollie.annotation.Table;

/**
 * A tip persisted by ollie in the quick_tips table.
 */
@Table("quick_tips")
public class QuickTip extends Model {

	@Column("user_id")
	public User user;

	@Column("icon_name")
	public String iconName;

	@Column("title")
	public String title;

	@Column("body")
	public String body;

	@Column("button_content")
	public String buttonContent;

	@Column("action")
	public String action;

	/**
	 * Boxed: a new tip holds null, not false, until set, and unboxing it then throws.
	 */
	@Column("showed")
	public Boolean showed;

	@Column("created_at")
	public Date createdAt;

	@Column("updated_at")
	public Date updatedAt;

	public QuickTip() {

	}

}
