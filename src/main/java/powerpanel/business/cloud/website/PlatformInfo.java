/*
 * Innermost part of the social info reply, holding the platform id, platform number and email.
 * SocialInfoResponse reaches it through PlatformWrapper.getBody().
 */
package powerpanel.business.cloud.website;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlatformInfo {

	@JsonProperty("PlatformId")
	private String platformId;

	/**
	 * Platform is an Integer, like LoginRequest's Platform field, while PlatformId is text. Both
	 * stay null when their key is missing.
	 */
	@JsonProperty("Platform")
	private Integer platform;

	@JsonProperty("Email")
	private String email;

	public String getPlatformId() {
		return platformId;
	}

	public void setPlatformId(String platformId) {
		this.platformId = platformId;
	}

	public Integer getPlatform() {
		return platform;
	}

	public void setPlatform(Integer platform) {
		this.platform = platform;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}
