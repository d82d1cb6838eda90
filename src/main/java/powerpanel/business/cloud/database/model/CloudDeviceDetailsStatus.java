/*
 * Maps the JSON keys `BHI` and `BHI_Enable` onto two fields that start as -1 and false.
 */
package powerpanel.business.cloud.database.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudDeviceDetailsStatus {
	@JsonProperty("BHI")
	private Integer BHI=-1;
	@JsonProperty("BHI_Enable")
	private Boolean BHI_Enable=false;
	
	/**
	 * The initializer covers a missing key, but a JSON null or a null passed to the setter still
	 * clears the field, so the getter falls back to -1 again.
	 */
	public Integer getBHI() {
		if(BHI==null) {
			return -1;
		}
		return BHI;
	}
	public void setBHI(Integer bHI) {
		BHI = bHI;
	}
	public Boolean getBHI_Enable() {
		if(BHI_Enable==null) {
			return false;
		}
		return BHI_Enable;
	}
	public void setBHI_Enable(Boolean bHI_Enable) {
		BHI_Enable = bHI_Enable;
	}
}
