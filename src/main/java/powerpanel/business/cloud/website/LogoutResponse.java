/*
 * Logout reply holding a Flag and a Message. Flag is primitive, so it is false when the key is
 * absent.
 */
package powerpanel.business.cloud.website;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LogoutResponse {
	
	@JsonProperty("Flag")
	public boolean Flag;
	
	@JsonProperty("Message")
	public String Message;

}
