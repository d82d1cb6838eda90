/*
 * Generic reply shape: a result flag plus msg.body, with body kept as an untyped JSON tree for the
 * caller to read. Unknown keys at either level are ignored, and ResponseMsg is non-static, so each
 * instance belongs to a CommonResponse.
 */
package powerpanel.business.cloud.website;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CommonResponse {

	@JsonProperty(value = "msg")
	public ResponseMsg msg;
	@JsonProperty(value = "result")
	public Boolean result;
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public class ResponseMsg{
		@JsonProperty(value = "body")
		public JsonNode body;
	}

}
