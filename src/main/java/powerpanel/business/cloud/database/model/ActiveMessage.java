/*
 * Holds a JSON message with `times`, `hmac`, `dur`, `active` and `ts` keys, read through Jackson
 * with unknown keys ignored. Values are stored as given. Only the `dur` and `active` getters
 * replace a missing value, so callers can read those two without null checks.
 */
package powerpanel.business.cloud.database.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActiveMessage {
	
	@JsonProperty("times")
    private Integer times;
	@JsonProperty("hmac")
    private String hmac;
	@JsonProperty("dur")
    private Integer dur;
	@JsonProperty("active")
    private Boolean active;
	@JsonProperty("ts")
    private Long ts;
    
	public Integer getTimes() {
		return times;
	}
	
	public void setTimes(Integer times) {
		this.times = times;
	}
	
	public String getHmac() {
		return hmac;
	}
	
	public void setHmac(String hmac) {
		this.hmac = hmac;
	}
	
	/**
	 * Returns 300 when `dur` was absent or null, so callers always get a number to unbox.
	 */
	public Integer getDur() {
		if (dur == null) {
			return 300;
		}
		return dur;
	}
	
	public void setDur(Integer dur) {
		this.dur = dur;
	}
	
	/**
	 * A missing or null `active` reads as false rather than null.
	 */
	public Boolean getActive() {
		if (active == null) {
			return false;
		}
		return active;
	}
	
	public void setActive(Boolean active) {
		this.active = active;
	}
	
	public Long getTs() {
		return ts;
	}
	
	public void setTs(Long ts) {
		this.ts = ts;
	}
}
