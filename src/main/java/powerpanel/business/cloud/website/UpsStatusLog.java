/*
 * Pairs a dsn with a list of UpsStatusRecord entries. logs stays null, not empty, when the JSON
 * has no logs key.
 */
package powerpanel.business.cloud.website;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import powerpanel.business.cloud.database.model.UpsStatusRecord;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpsStatusLog {
	
	@JsonProperty(value = "dsn")
	public String dsn;
	
	@JsonProperty(value = "logs")
	public List<UpsStatusRecord> logs;

}
