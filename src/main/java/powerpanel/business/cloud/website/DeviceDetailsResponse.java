/*
 * Device status reply: a result flag plus msg.device_status, kept as an untyped JSON tree. The
 * inner class is non-static, so each instance belongs to a DeviceDetailsResponse.
 */
package powerpanel.business.cloud.website;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceDetailsResponse {

	@JsonProperty(value = "msg")
	public DeviceStatusMsg msg;
	@JsonProperty(value = "result")
	public Boolean result;
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public class DeviceStatusMsg{
		@JsonProperty(value = "device_status")
		public JsonNode deviceStatus;
	}
}
