/*
 * Request body that pairs an otp with a device sn, written under the lowercase keys otp and sn.
 */
package powerpanel.business.cloud.website;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DeviceDetailsRequest {
	
	@JsonProperty(value = "otp")
	String otp;
	
	@JsonProperty(value = "sn")
	String sn;

	public String getOtp() {
		return otp;
	}

	public void setOtp(String otp) {
		this.otp = otp;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

}
