/*
 * Carries battery replacement date data as a Jackson-mapped bean whose four package-private fields
 * are filled through the setters, with unknown JSON keys ignored. Every getter turns a null field
 * into -1, so callers compare against -1 instead of checking for null. A value that was never set
 * cannot be told apart from an explicit -1.
 */
package powerpanel.business.cloud.database.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BatteryReplacementDateInformation {
	
	Long batteryReplacementDate;
	Integer batteryReplacementDateFrom;
	Long batteryReplacementDateUpdateTime;
	Integer batteryLifeMonth;
	
	/**
	 * The Long getters use the long literal -1l so the result boxes to a Long; a plain int -1
	 * would not compile as a Long return.
	 */
	public Long getBatteryReplacementDate() {
		if (batteryReplacementDate == null) {
			return -1l;
		}
		return batteryReplacementDate;
	}
	
	public void setBatteryReplacementDate(Long batteryReplacementDate) {
		this.batteryReplacementDate = batteryReplacementDate;
	}
	
	public Integer getBatteryReplacementDateFrom() {
		if (batteryReplacementDateFrom == null) {
			return -1;
		}
		return batteryReplacementDateFrom;
	}
	
	public void setBatteryReplacementDateFrom(Integer batteryReplacementDateFrom) {
		this.batteryReplacementDateFrom = batteryReplacementDateFrom;
	}
	
	public Long getBatteryReplacementDateUpdateTime() {
		if(batteryReplacementDateUpdateTime == null){
			return - 1l;
		}
		return batteryReplacementDateUpdateTime;
	}
	
	public void setBatteryReplacementDateUpdateTime(Long batteryReplacementDateUpdateTime) {
		this.batteryReplacementDateUpdateTime = batteryReplacementDateUpdateTime;
	}
	
	public Integer getBatteryLifeMonth() {
		if (batteryLifeMonth == null) {
			return -1;
		}
		return batteryLifeMonth;
	}

	public void setBatteryLifeMonth(Integer batteryLifeMonth) {
		this.batteryLifeMonth = batteryLifeMonth;
	}
}
