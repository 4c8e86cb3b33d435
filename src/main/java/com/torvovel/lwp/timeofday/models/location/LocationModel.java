/*
 * Gson model that maps the JSON "geonames" array to a list of Geoname objects.
 */
package com.torvovel.lwp.timeofday.models.location;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LocationModel {


	@Expose
	@SerializedName(value = "geonames")
	private List<Geoname> geonames = new ArrayList<>();
	
}
