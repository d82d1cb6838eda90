/*
 * Describes a device's model, serial number, firmware, `batT*` values, OS and OS version as a
 * Jackson bean that ignores unknown keys. Getters never return null: text fields fall back to an
 * empty string and numeric fields to fixed defaults. Only the `deviceOS` and `osVersion` setters
 * also turn null into an empty string. The other fields keep null internally and rely on their
 * getters.
 */
package powerpanel.business.cloud.database.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceInformation {

	private String modelName;
	private String serialNumber;
	private String firmwareVersion;
	
	private Integer batTRes;
	private Long batTDate;
	private Integer batTFrom;
	private String deviceOS;
	private String osVersion;
	
	public String getModelName() {
		if(modelName == null){
			return "";
		}
		return modelName;
	}
	
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
	
	public String getSerialNumber() {
		if(serialNumber == null){
			return "";
		}
		return serialNumber;
	}
	
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	
	public String getFirmwareVersion() {
		if(firmwareVersion == null){
			return "";
		}
		return firmwareVersion;
	}
	
	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}
	
	/**
	 * A missing `batTRes` reads as 3, whereas `batTDate` and `batTFrom` read as 0.
	 */
	public Integer getBatTRes() {
		if(batTRes == null){
			return 3;
		}
		return batTRes;
	}
	
	public void setBatTRes(Integer batTRes) {
		this.batTRes = batTRes;
	}
	
	public Long getBatTDate() {
		if(batTDate == null){
			return 0L;
		}
		return batTDate;
	}
	
	public void setBatTDate(Long batTDate) {
		this.batTDate = batTDate;
	}
	
	public Integer getBatTFrom() {
		if(batTFrom == null){
			return 0;
		}
		return batTFrom;
	}
	
	public void setBatTFrom(Integer batTFrom) {
		this.batTFrom = batTFrom;
	}
	
	public String getDeviceOS() {
		if(deviceOS == null){
			return "";
		}
		return deviceOS;
	}
	
	public void setDeviceOS(String deviceOS) {
		if(deviceOS==null) {
			this.deviceOS = "";
		}else {
		this.deviceOS = deviceOS;
		}
	}
	
	public String getOsVersion() {
		if(osVersion == null){
			return "";
		}
		return osVersion;
	}
	
	public void setOsVersion(String osVersion) {
		if(osVersion==null) {
			this.osVersion = "";
		}else {
			this.osVersion = osVersion;
		}
	}
}
