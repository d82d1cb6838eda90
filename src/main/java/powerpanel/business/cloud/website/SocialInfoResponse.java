/*
 * Top of a three-level reply: msg holds a PlatformWrapper whose body is a PlatformInfo, next to an
 * errmsg and a result flag. Any level is null when its key is missing, so reads through
 * getMsg().getBody() need null checks at each step.
 */
package powerpanel.business.cloud.website;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SocialInfoResponse {

	@JsonProperty("msg")
	private PlatformWrapper msg;

	@JsonProperty("errmsg")
	private ErrorMessage errmsg;

	@JsonProperty("result")
	private Boolean result;

	public PlatformWrapper getMsg() {
		return msg;
	}

	public void setMsg(PlatformWrapper msg) {
		this.msg = msg;
	}

	public Boolean getResult() {
		return result;
	}

	public void setResult(Boolean result) {
		this.result = result;
	}

	public ErrorMessage getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(ErrorMessage errmsg) {
		this.errmsg = errmsg;
	}
}
