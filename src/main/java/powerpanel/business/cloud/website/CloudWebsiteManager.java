package powerpanel.business.cloud.website;

import java.util.Timer;

import powerpanel.business.cloud.CloudContext;
import powerpanel.business.cloud.CloudWebsiteEvent;
import powerpanel.business.cloud.SocialAccountInfo;
import powerpanel.business.cloud.SocialAuthState;

public class CloudWebsiteManager {

	public CloudWebsiteManager(Timer timer, CloudContext context, String defaultOtpCode) {
	}

	public boolean loginWebsite(String account, String password) { return false; }

	public boolean loginWebsiteBySocial(String email, Integer option, String code) { return false; }

	public boolean ensureLoggedIn() { return false; }

	public boolean verifyOtp() { return false; }

	public boolean isOtpExpired() { return true; }

	public boolean isLoginRetryScheduled() { return false; }

	public void setCurrentToken(String otp) { }

	public boolean logoutWebsite() { return false; }

	public String buildSocialLoginUrl(int option, SocialAuthState state) { return null; }

	public SocialAccountInfo checkOtpRequest(SocialAuthState state) { return null; }

	public boolean addDeviceByOtp() { return false; }

	public boolean ensureCloudDataFetched() { return false; }

	public boolean fetchMqUser() { return false; }

	public void clearEmqCredentials() { }

	public boolean updateDeviceName(String deviceAuth) { return false; }

	public void syncCloudDeviceName() { }

	public void updateCloudDeviceDetails() { }

	public boolean cloudControlVerify(String deviceAuth, int timeout, long timediff) { return false; }

	public void onCloudWebsiteEvent(CloudWebsiteEvent.WebsiteEventCode event) { }

	public static boolean isEventEnabled(String eventName, CloudWebsiteEvent.WebsiteEventCode event) { return false; }
}
