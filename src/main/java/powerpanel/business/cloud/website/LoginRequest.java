/*
 * Login request body filled through setters after the default constructor, covering platform, PId,
 * email, login type and an optional code. It also carries the same device, battery test and
 * battery replacement objects as LoginWithDeviceInfoRequest, under the same keys, next to a
 * WithDevice flag. Unknown keys are ignored when it is read.
 */
package powerpanel.business.cloud.website;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginRequest {

	@JsonProperty("Platform")
	private Integer platform;

	@JsonProperty("PId")
	private String pid;

	@JsonProperty("Email")
	private String email;

	@JsonProperty("LoginType")
	private Integer loginType;

	/**
	 * NON_NULL drops the Code key from the output entirely while code is null, instead of writing
	 * a null value. No other field in this class has that rule.
	 */
	@JsonProperty("Code")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private String code;
	
	/**
	 * Boxed Boolean, so it is null, not false, until setWithDevice is called.
	 */
	@JsonProperty("WithDevice")
	private Boolean withDevice;
	
	/**
	 * These three start as fresh empty objects, so they are serialized as nested objects even if
	 * never set. Passing null to their setter replaces that default.
	 */
	@JsonProperty("AddDeviceParam")
	public AddDeviceParam AddDeviceParam = new AddDeviceParam();
	
	@JsonProperty("BatTest")
	public DeviceInfoCallback BatTest = new DeviceInfoCallback();
	
	@JsonProperty("BatRep")
	public BatteryReplacementParam BatRep = new BatteryReplacementParam();
	
	@JsonProperty("UpsSn")
	public String UpsSn;

	public Integer getPlatform() {
		return platform;
	}

	public void setPlatform(Integer platform) {
		this.platform = platform;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Integer getLoginType() {
		return loginType;
	}

	public void setLoginType(Integer loginType) {
		this.loginType = loginType;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public AddDeviceParam getAddDeviceParam() {
		return AddDeviceParam;
	}

	public void setAddDeviceParam(AddDeviceParam addDeviceParam) {
		AddDeviceParam = addDeviceParam;
	}

	public DeviceInfoCallback getBatTest() {
		return BatTest;
	}

	public void setBatTest(DeviceInfoCallback batTest) {
		BatTest = batTest;
	}

	public BatteryReplacementParam getBatRep() {
		return BatRep;
	}

	public void setBatRep(BatteryReplacementParam batRep) {
		BatRep = batRep;
	}

	public String getUpsSn() {
		return UpsSn;
	}

	public void setUpsSn(String upsSn) {
		UpsSn = upsSn;
	}

	public Boolean getWithDevice() {
		return withDevice;
	}

	public void setWithDevice(Boolean withDevice) {
		this.withDevice = withDevice;
	}
	
	
}
