/*
 * Holds one device record as read from the cloud service's JSON, mapping capitalised keys onto
 * private fields reached through getters and setters. Unknown keys are skipped, so extra fields in
 * a reply don't break deserialization. No field is validated or converted, and every one is boxed,
 * so any key missing from the JSON leaves its field null rather than a default such as 0.
 */
package powerpanel.business.cloud.website;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudDeviceItem {

	@JsonProperty("Model")
	private String model;

	/**
	 * CreateId, Id, AccountId and UpdateId are Long, so values beyond the int range are kept
	 * intact.
	 */
	@JsonProperty("CreateId")
	private Long createId;
	
	@JsonProperty("Id")
	private Long id;
	
	@JsonProperty("AccountId")
	private Long accountId;
	
	/**
	 * The JSON key here is DeviceSN with a capital N, while AddDeviceParam sends DeviceSn. Key
	 * matching is case-sensitive, so the spelling must stay exactly as annotated for the value to
	 * be picked up.
	 */
	@JsonProperty("DeviceSN")
	private String deviceSn;
	
	@JsonProperty("UpdateUser")
	private String updateUser;
	
	@JsonProperty("CreateUser")
	private String createUser;
	
	@JsonProperty("OSVersion")
	private String OSVersion;
	
	@JsonProperty("UpdateId")
	private Long updateId;
	
	@JsonProperty("DeviceType")
	private Integer deviceType;
	
	/**
	 * Both timestamps are kept as the raw strings from the reply, and nothing here parses them.
	 */
	@JsonProperty("UpdateTime")
	private String updateTime;
	
	@JsonProperty("CreateTime")
	private String createTime;
	
	@JsonProperty("DeviceName")
	private String deviceName;

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public Long getCreateId() {
		return createId;
	}

	public void setCreateId(Long createId) {
		this.createId = createId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public String getDeviceSn() {
		return deviceSn;
	}

	public void setDeviceSn(String deviceSn) {
		this.deviceSn = deviceSn;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getOSVersion() {
		return OSVersion;
	}

	/**
	 * Jackson maps through the annotated OSVersion field, so the parameter's odd spelling has no
	 * effect on the JSON key.
	 */
	public void setOSVersion(String oSVersion) {
		OSVersion = oSVersion;
	}

	public Long getUpdateId() {
		return updateId;
	}

	public void setUpdateId(Long updateId) {
		this.updateId = updateId;
	}

	public Integer getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(Integer deviceType) {
		this.deviceType = deviceType;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	
}
