/*
 * Request body holding an otp and an extend flag. extend is primitive, so it is sent as false
 * unless set.
 */
package powerpanel.business.cloud.website;

import com.fasterxml.jackson.annotation.JsonProperty;

public class OtpCheckRequest {
	
	@JsonProperty(value = "otp")
	String otp;
	
	@JsonProperty(value = "extend")
	boolean extend;

	public String getOtp() {
		return otp;
	}

	public void setOtp(String otp) {
		this.otp = otp;
	}

	public boolean isExtend() {
		return extend;
	}

	public void setExtend(boolean extend) {
		this.extend = extend;
	}
	

}
