/*
 * Request body for adding a device. The constructor sets every field once, and Jackson writes them
 * under snake_case keys.
 */
package powerpanel.business.cloud.website;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AddDeviceRequest {
	
	@JsonProperty(value = "otp")
	String otp;
	
	@JsonProperty(value = "is_update_license")
	boolean isUpdateLicense;
	
	@JsonProperty(value = "ip")
	String ip;
	
	@JsonProperty(value = "d_param")
	AddDeviceParam dParam;
	
	@JsonProperty(value = "bat_rep")
	BatteryReplacementParam batRep;
	
	@JsonProperty(value = "a_param")
	AccountIdParam aParam;

	@JsonProperty(value = "login_type")
	public Integer loginType;
	
	public AddDeviceRequest(String otp, boolean isUpdateLicense, String ip, AddDeviceParam dParam, BatteryReplacementParam batRep, AccountIdParam aParam, Integer loginType){
		this.otp = otp;
		this.isUpdateLicense = isUpdateLicense;
		this.ip = ip;
		this.dParam = dParam;
		this.batRep = batRep;
		this.aParam = aParam;
		this.loginType = loginType;
	}
	

}
