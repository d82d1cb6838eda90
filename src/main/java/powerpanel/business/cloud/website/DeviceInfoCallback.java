/*
 * Battery test values sent under the BatTest key of the login requests. Res, Date and From are all
 * boxed and stay null until set.
 */
package powerpanel.business.cloud.website;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DeviceInfoCallback {
	
	@JsonProperty("Res")
	Integer res;
	
	@JsonProperty("Date")
	Long date;
	
	@JsonProperty("From")
	Integer from;

	public Integer getRes() {
		return res;
	}

	public void setRes(Integer res) {
		this.res = res;
	}

	public Long getDate() {
		return date;
	}

	public void setDate(Long date) {
		this.date = date;
	}

	public Integer getFrom() {
		return from;
	}

	public void setFrom(Integer from) {
		this.from = from;
	}

}
