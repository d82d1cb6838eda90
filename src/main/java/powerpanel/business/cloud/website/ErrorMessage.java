/*
 * The errmsg part of a reply: a code and a message. Both stay null when their key is missing.
 */
package powerpanel.business.cloud.website;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorMessage {

	@JsonProperty("Code")
	private String code;

	@JsonProperty("Message")
	private String message;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
