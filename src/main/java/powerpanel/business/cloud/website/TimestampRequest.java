/*
 * Request body with an otp and a ttl. The property order annotation writes otp before ttl in the
 * JSON, and unknown keys are ignored when it is read back.
 */
package powerpanel.business.cloud.website;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder({ "otp", "ttl"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimestampRequest {

	    @JsonProperty(value ="otp")
		private String otp;
		
		@JsonProperty(value ="ttl")
		private Integer ttl;

		
		public Integer getTtl() {
			return ttl;
		}
		public void setTtl(Integer ttl) {
			this.ttl = ttl;
		}
		
		public String getOtp() {
			return otp;
		}
		public void setOtp(String otp) {
			this.otp = otp;
		}  
}
