/*
 * Middle layer of SocialInfoResponse that only unwraps the body key into a PlatformInfo. body
 * stays null when the key is absent.
 */
package powerpanel.business.cloud.website;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlatformWrapper {

	@JsonProperty("body")
	private PlatformInfo body;

	public PlatformInfo getBody() {
		return body;
	}

	public void setBody(PlatformInfo body) {
		this.body = body;
	}
}
