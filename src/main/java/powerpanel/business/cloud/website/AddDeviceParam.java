/*
 * Carries the device details sent with an account as a JSON object whose keys match the field
 * names exactly, capital letters included. Callers fill it through the setters and hand it to
 * LoginWithDeviceInfoRequest or LoginRequest, which nest it under the AddDeviceParam key. Nothing
 * here checks or transforms the values.
 */
package powerpanel.business.cloud.website;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AddDeviceParam {
	
	/**
	 * String fields start non-null, so an unset one is still written as a string value rather than
	 * JSON null.
	 */
	@JsonProperty("Account")
	String Account = "";
	public String getAccount() {
		return Account;
	}
	public void setAccount(String account) {
		Account = account;
	}
	public String getUniqueId() {
		return UniqueId;
	}
	public void setUniqueId(String uniqueId) {
		UniqueId = uniqueId;
	}
	public int getDeviceType() {
		return DeviceType;
	}
	public void setDeviceType(int deviceType) {
		DeviceType = deviceType;
	}
	public String getDeviceName() {
		return DeviceName;
	}
	public void setDeviceName(String deviceName) {
		DeviceName = deviceName;
	}
	public String getModel() {
		return Model;
	}
	public void setModel(String model) {
		Model = model;
	}
	public String getDeviceSn() {
		return DeviceSn;
	}
	public void setDeviceSn(String deviceSn) {
		DeviceSn = deviceSn;
	}
	public String getDeviceOS() {
		return DeviceOS;
	}
	public void setDeviceOS(String deviceOS) {
		DeviceOS = deviceOS;
	}
	public String getOSVersion() {
		return OSVersion;
	}
	public void setOSVersion(String oSVersion) {
		OSVersion = oSVersion;
	}
	public String getDeviceId() {
		return DeviceId;
	}
	public void setDeviceId(String deviceId) {
		DeviceId = deviceId;
	}
	public String getCreateUser() {
		return CreateUser;
	}
	public void setCreateUser(String createUser) {
		CreateUser = createUser;
	}
	public Long getBrd() {
		return Brd;
	}
	public void setBrd(Long brd) {
		Brd = brd;
	}
	public Integer getBrdFrom() {
		return BrdFrom;
	}
	public void setBrdFrom(Integer brdFrom) {
		BrdFrom = brdFrom;
	}
	public Integer getBrdm() {
		return Brdm;
	}
	public void setBrdm(Integer brdm) {
		Brdm = brdm;
	}
	
	
	@JsonProperty("UniqueId")
	String UniqueId = "";
	
	/**
	 * Primitive int, so it can't be absent: a type that was never set is written as 0.
	 */
	@JsonProperty("DeviceType")
	int DeviceType;
	
	@JsonProperty("DeviceName")
	String DeviceName = "";
	
	@JsonProperty("Model")
	String Model = "";
	
	@JsonProperty("DeviceSn")
	String DeviceSn = "";
	
	@JsonProperty("DeviceOS")
	String DeviceOS = "";
	
	@JsonProperty("OSVersion")
	String OSVersion = "";
	
	@JsonProperty("DeviceId")
	String DeviceId = "";
	
	@JsonProperty("CreateUser")
	String CreateUser = "";
	
	/**
	 * Brd, BrdFrom and Brdm are boxed and start null, unlike the string fields above, so they stay
	 * null until set. They repeat the names used in BatteryReplacementParam.
	 */
	@JsonProperty("Brd")
	Long Brd;
	@JsonProperty("BrdFrom")
	Integer BrdFrom;
	@JsonProperty("Brdm")
	Integer Brdm;
}
