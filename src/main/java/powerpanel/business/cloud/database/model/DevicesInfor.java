/*
 * Maps a device record whose JSON keys are capitalized, such as `DeviceSN` or `IsActive`, straight
 * onto public fields of the same names, with unknown keys ignored.
 */
package powerpanel.business.cloud.database.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DevicesInfor {

	@JsonProperty("Model")
	public String Model;
	/**
	 * Primitive fields such as `Id`, `DeviceType`, `IsActive` and `Device_ID` cannot hold null. A
	 * missing key leaves them at 0 or false, which cannot be told apart from a real 0 or false.
	 */
	@JsonProperty("Id")
	public int Id;
	@JsonProperty("AccountId")
	public String AccountId;
	@JsonProperty("DeviceSN")
	public String DeviceSN;
	@JsonProperty("Unique_ID")
	public String Unique_ID;
	@JsonProperty("Region")
	public String Region;
	@JsonProperty("UpdateUser")
	public String UpdateUser;
	@JsonProperty("CreateUser")
	public String CreateUser;
	@JsonProperty("Description")
	public String Description;
	@JsonProperty("OSVersion")
	public String OSVersion;
	@JsonProperty("FirmwareVersion")
	public String FirmwareVersion;
	@JsonProperty("DeviceType")
	public int DeviceType;
	@JsonProperty("DeviceOS")
	public String DeviceOS;
	/**
	 * `UpdateTime` and `CreateTime` are kept as strings; no date parsing happens here.
	 */
	@JsonProperty("UpdateTime")
	public String UpdateTime;
	@JsonProperty("IsActive")
	public boolean IsActive;
	@JsonProperty("Device_ID")
	public int Device_ID;
	@JsonProperty("CreateTime")
	public String CreateTime;
	@JsonProperty("DeviceName")
	public String DeviceName;
}
