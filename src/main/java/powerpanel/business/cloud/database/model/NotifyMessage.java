/*
 * Holds a notification message whose JSON key `CMD` is read into `cmd`, alongside `hmac`, `ts` and
 * `tkn`, with unknown keys ignored. Getters pass values through unchanged, so missing keys read
 * back as null.
 */
package powerpanel.business.cloud.database.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NotifyMessage {
	
	@JsonProperty("CMD")
	Integer cmd;
	@JsonProperty("hmac")
	String hmac;
	@JsonProperty("ts")
	Long ts;
	@JsonProperty("tkn")
	String tkn;
	
	public Integer getCmd() {
		return cmd;
	}
	
	public void setCmd(Integer cmd) {
		this.cmd = cmd;
	}
	
	public String getHmac() {
		return hmac;
	}
	
	public void setHmac(String hmac) {
		this.hmac = hmac;
	}
	
	public Long getTs() {
		return ts;
	}
	
	public void setTs(Long ts) {
		this.ts = ts;
	}

	public String getTkn() {
		return tkn;
	}

	public void setTkn(String token) {
		this.tkn = token;
	}
}
