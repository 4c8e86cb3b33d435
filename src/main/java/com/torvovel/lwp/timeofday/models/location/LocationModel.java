package com.torvovel.lwp.timeofday.models.location;

import com.torvovel.lwp.timeofday.json.Expose;
import com.torvovel.lwp.timeofday.json.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LocationModel {


	/**
	 * A newly constructed model holds an empty list here, not null.
	 */
	@Expose
	@SerializedName(value = "geonames")
	private List<Geoname> geonames = new ArrayList<>();
	
}
