/*
 * Holds settings read from JSON, covering a topic id, a flag, a message, `OtpKey`, `ExtMsg`,
 * frequency and duration values, `acode` and event-log fields, with unknown keys ignored. Most
 * getters replace a null with a default: an empty string for text, false for `Flag`, 300 for
 * `freq_constant`, 30 for `freq_app_act` and 60 for both `dur_` fields. The two event-log getters
 * have no default and can return null.
 */
package powerpanel.business.cloud.database.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WebsiteSetting {
	
	@JsonProperty("TopicId")
	private String TopicId;	
	@JsonProperty("Flag")
	private Boolean Flag;	
	@JsonProperty("Message")
	private String Message;	
	@JsonProperty("OtpKey")
	private String OtpKey;	
	@JsonProperty("ExtMsg")
	private String ExtMsg;	
	@JsonProperty("freq_constant")
	private Integer freq_constant;
	@JsonProperty("freq_app_act")
	private Integer freq_app_act;
	@JsonProperty("dur_stat_lost")
	private Integer dur_stat_lost;
	@JsonProperty("dur_apn_lost")
	private Integer dur_apn_lost;
	@JsonProperty("acode")
	private String acode;
	@JsonProperty("evt_log_send")
	private String evt_log_send;
	@JsonProperty("evt_log_dur")
	private Integer evt_log_dur;
	
	public String getTopicId() {
		if (TopicId == null) {
			return "";
		}
		return TopicId;
	}
	
	public void setTopicId(String topicId) {
		TopicId = topicId;
	}
	
	public Boolean getFlag() {
		if (Flag == null) {
			return false;
		}
		return Flag;
	}
	
	public void setFlag(Boolean flag) {
		Flag = flag;
	}
	
	public String getMessage() {
		if (Message == null) {
			return "";
		}
		return Message;
	}
	
	public void setMessage(String message) {
		Message = message;
	}
	
	public String getOtpKey() {
		if (OtpKey == null) {
			return "";
		}
		return OtpKey;
	}
	
	public void setOtpKey(String otpKey) {
		OtpKey = otpKey;
	}
	
	public String getExtMsg() {
		if (ExtMsg == null) {
			return "";
		}
		return ExtMsg;
	}
	
	public void setExtMsg(String extMsg) {
		ExtMsg = extMsg;
	}

	public Integer getFreq_constant() {
		if (freq_constant == null) {
			return 300;
		}
		return freq_constant;
	}

	public void setFreq_constant(Integer freq_constant) {
		this.freq_constant = freq_constant;
	}

	public Integer getFreq_app_act() {
		if (freq_app_act == null) {
			return 30;
		}
		return freq_app_act;
	}

	public void setFreq_app_act(Integer freq_app_act) {
		this.freq_app_act = freq_app_act;
	}

	/**
	 * Unlike the other defaulting getters, this one writes 60 back into the field, so the first
	 * read changes the object's state. A later setDur_stat_lost(null) clears it only until the
	 * next read.
	 */
	public Integer getDur_stat_lost() {
		if (dur_stat_lost == null) {
			dur_stat_lost = 60;
		}
		return dur_stat_lost;
	}

	public void setDur_stat_lost(Integer dur_stat_lost) {
		this.dur_stat_lost = dur_stat_lost;
	}

	/**
	 * Same write-back pattern as above: reading an unset `dur_apn_lost` stores 60 in the field.
	 */
	public Integer getDur_apn_lost() {
		if (dur_apn_lost == null) {
			dur_apn_lost = 60;
		}
		return dur_apn_lost;
	}

	public void setDur_apn_lost(Integer dur_apn_lost) {
		this.dur_apn_lost = dur_apn_lost;
	}

	public String getAcode() {
		if (acode == null) {
			return "";
		}
		return acode;
	}

	public void setAcode(String acode) {
		this.acode = acode;
	}

	/**
	 * No default here, so callers must handle null when the key was absent.
	 */
	public String getEvt_log_send() {
		return evt_log_send;
	}

	public void setEvt_log_send(String evt_log_send) {
		this.evt_log_send = evt_log_send;
	}

	public Integer getEvt_log_dur() {
		return evt_log_dur;
	}

	public void setEvt_log_dur(Integer evt_log_dur) {
		this.evt_log_dur = evt_log_dur;
	}
}
