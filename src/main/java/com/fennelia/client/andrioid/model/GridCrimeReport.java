package com.fennelia.client.andrioid.model;

import java.util.Date;
import java.util.List;

/**
 * The Safer Streets report of one map grid (parsed by Gson): the grid's corners, its safety rating
 * (null when the city is not covered), the crime types by count and the crimes themselves, up to
 * endDate.
 */
public class GridCrimeReport {

	/**
	 * The corners span the grid rectangle, with bottom-left holding the lower latitude and
	 * longitude. Absent corners read as 0.0.
	 */
	private double bottomLeftLat;
	private double bottomLeftLng;
	private double topRightLat;
	private double topRightLng;
	private String safetyRating;
	private Date endDate;
	/**
	 * Null, not empty, when the reply lacks the key.
	 */
	private List<CrimeTrend> crimeTrend;
	private List<CrimeList> crimeList;

	public double getBottomLeftLat() {
		return bottomLeftLat;
	}

	public double getBottomLeftLng() {
		return bottomLeftLng;
	}

	public double getTopRightLat() {
		return topRightLat;
	}

	public double getTopRightLng() {
		return topRightLng;
	}

	public String getSafetyRating() {
		return safetyRating;
	}

	public Date getEndDate() {
		return endDate;
	}

	public List<CrimeTrend> getCrimeTrend() {
		return crimeTrend;
	}

	public List<CrimeList> getCrimeList() {
		return crimeList;
	}
}
