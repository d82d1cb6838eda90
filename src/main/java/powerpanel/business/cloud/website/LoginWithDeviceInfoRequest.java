/*
 * Login request body that bundles the account credentials with device, battery test and battery
 * replacement details, all set by one constructor call.
 */
package powerpanel.business.cloud.website;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LoginWithDeviceInfoRequest {
	
	@JsonProperty("Account")
	public String Account; 
	
	@JsonProperty("Password")
	public String Password;
	
	@JsonProperty("LoginType")
	public Integer LoginType;
	
	@JsonProperty("AddDeviceParam")
	public AddDeviceParam AddDeviceParam = new AddDeviceParam();
	
	@JsonProperty("BatTest")
	public DeviceInfoCallback BatTest = new DeviceInfoCallback();
	
	@JsonProperty("BatRep")
	public BatteryReplacementParam BatRep = new BatteryReplacementParam();
	
	@JsonProperty("UpsSn")
	public String UpsSn;
	
	/**
	 * Field initializers run first and then every field is overwritten, so a null argument
	 * replaces the default empty object and is sent as null.
	 */
	public LoginWithDeviceInfoRequest(String account, String password, Integer loginType, AddDeviceParam addDeviceParam, DeviceInfoCallback batTest, BatteryReplacementParam batRep, String upsSn){
		this.Account = account;
		this.Password = password;
		this.LoginType = loginType;
		this.AddDeviceParam = addDeviceParam;
		this.BatTest = batTest;
		this.BatRep = batRep;
		this.UpsSn = upsSn;
	}

}
