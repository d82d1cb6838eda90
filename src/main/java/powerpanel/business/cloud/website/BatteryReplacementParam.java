/*
 * Battery replacement values nested under BatRep or bat_rep in the login and add-device requests.
 * All fields are boxed, so unset ones are null.
 */
package powerpanel.business.cloud.website;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BatteryReplacementParam {
	
	@JsonProperty(value = "Brd")
	Long brd;
	
	@JsonProperty(value = "BrdFrom")
	Integer brdFrom;
	
	/**
	 * UpdateTs has no counterpart in AddDeviceParam, which carries only Brd, BrdFrom and Brdm.
	 */
	@JsonProperty(value = "UpdateTs")
	Long updateTs;
	
	@JsonProperty(value = "Brdm")
	Integer brdm;

	public Long getBrd() {
		return brd;
	}

	public void setBrd(Long brd) {
		this.brd = brd;
	}

	public Integer getBrdFrom() {
		return brdFrom;
	}

	public void setBrdFrom(Integer brdFrom) {
		this.brdFrom = brdFrom;
	}

	public Long getUpdateTs() {
		return updateTs;
	}

	public void setUpdateTs(Long updateTs) {
		this.updateTs = updateTs;
	}

	public Integer getBrdm() {
		return brdm;
	}

	public void setBrdm(Integer brdm) {
		this.brdm = brdm;
	}

}
