/*
 * The account that a device is added to, nested under a_param in the add-device request.
 */
package powerpanel.business.cloud.website;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AccountIdParam {

	@JsonProperty("Account")
	String account;

	public AccountIdParam(String account) {
		this.account = account;
	}
}
