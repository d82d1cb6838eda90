/*
 * Holds the cloud settings stored as the cloud preference: whether the cloud is on, policy
 * agreement, auto login, and either an account and password or a social platform's number, id and
 * email.
 */
package powerpanel.business.cloud.database.model;

public class CloudPreference {

	private boolean cloudEnable;
	private String account;
	private String password;
	private boolean agreePolicy;
	private String pid;
	private String email;
	/**
	 * In CloudWebsiteManager, null or -1 marks an account-and-password login, and any other number
	 * selects the social login.
	 */
	private Integer platform;
	private boolean autoLogin;

	public boolean isCloudEnable() {
		return cloudEnable;
	}

	public void setCloudEnable(boolean cloudEnable) {
		this.cloudEnable = cloudEnable;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isAgreePolicy() {
		return agreePolicy;
	}

	public void setAgreePolicy(boolean agreePolicy) {
		this.agreePolicy = agreePolicy;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Integer getPlatform() {
		return platform;
	}

	public void setPlatform(Integer platform) {
		this.platform = platform;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}
}
