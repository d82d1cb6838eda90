/*
 * Logout request body carrying the otp string and a LoginType. The constructor sets both once, and
 * serialization reads them.
 */
package powerpanel.business.cloud.website;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LogoutRequest {
	
	@JsonProperty("otp")
	public String otp;
	
	@JsonProperty("LoginType")
	public Integer loginType;
	
	public LogoutRequest(String otp, Integer loginType){
		this.otp = otp;
		this.loginType = loginType;
	}

}
