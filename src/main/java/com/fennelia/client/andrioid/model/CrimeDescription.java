package com.fennelia.client.andrioid.model;

import java.util.Date;

import ollie.Model;
import ollie.annotation.Column;
import ollie.annotation.Table;

/**
 * A Safer Streets crime type, persisted by ollie in the crime_descriptions table. Names are
 * stored upper-case as sent by the server.
 */
@Table("crime_descriptions")
public class CrimeDescription extends Model {

	@Column("crime_type_id")
	public Integer crimeTypeId;

	@Column("name")
	public String name;

	@Column("violent")
	public Boolean violent;

	@Column("description")
	public String description;

	@Column("created_at")
	public Date createdAt;

	@Column("updated_at")
	public Date updatedAt;

	public CrimeDescription() {

	}

	/**
	 * The primitive crimeTypeId and violent are boxed here, so rows built this way never hold null
	 * in them. The no-arg constructor leaves them null for ollie to fill.
	 */
	public CrimeDescription(Date createdAt, int crimeTypeId, String description,
			String name, Date updatedAt, boolean violent) {
		super();
		this.createdAt = createdAt;
		this.crimeTypeId = crimeTypeId;
		this.description = description;
		this.name = name;
		this.updatedAt = updatedAt;
		this.violent = violent;
	}

}
