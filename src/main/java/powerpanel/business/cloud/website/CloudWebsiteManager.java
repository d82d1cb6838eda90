/*
 * The website client. Every call is a JSON POST through the client from HttpClientFactory, and
 * every reply is read with Jackson; a call that fails, or whose result is false, is logged and gives
 * false or null. The current token (otp) starts as the default code handed in, and is replaced by
 * setCurrentToken and by every successful login.
 */
package powerpanel.business.cloud.website;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.json.JsonSanitizer;

import powerpanel.business.cloud.CloudContext;
import powerpanel.business.cloud.CloudWebsiteEvent;
import powerpanel.business.cloud.PasswordKey;
import powerpanel.business.cloud.SocialAccountInfo;
import powerpanel.business.cloud.SocialAuthState;
import powerpanel.business.cloud.UsernameKey;
import powerpanel.business.cloud.database.model.BatteryReplacementDateInformation;
import powerpanel.business.cloud.database.model.CloudDeviceDetailsStatus;
import powerpanel.business.cloud.database.model.CloudDeviceInfo;
import powerpanel.business.cloud.database.model.CloudPreference;
import powerpanel.business.cloud.database.model.DeviceInformation;
import powerpanel.business.cloud.database.model.WebsiteSetting;
import powerpanel.business.cloud.database.service.BatteryReplacementDateInformationService;
import powerpanel.business.cloud.database.service.CloudDeviceDetailsStatusService;
import powerpanel.business.cloud.database.service.CloudDeviceInformationService;
import powerpanel.business.cloud.database.service.CloudPreferenceService;
import powerpanel.business.cloud.database.service.DeviceInformationService;
import powerpanel.business.cloud.database.service.UpsStatusRecordService;
import powerpanel.business.cloud.database.service.WebsiteSettingService;
import powerpanel.business.cloud.mqtt.EmqConnectionManager;
import powerpanel.business.cloud.util.HttpClientFactory;
import powerpanel.business.cloud.util.Log;

public class CloudWebsiteManager {

	/**
	 * The password of the JDK's own trust store, which HttpClientFactory loads.
	 */
	private static final String TRUST_STORE_PASSWORD = "changeit";

	/**
	 * One minute between a failed login in ensureLoggedIn and its single scheduled retry.
	 */
	private static final long LOGIN_RETRY_DELAY_MS = 60000L;

	private final Timer timer;
	private final CloudContext context;
	private final ObjectMapper mapper = new ObjectMapper();
	private final HttpClient httpClient = HttpClientFactory.createHttpClient(TRUST_STORE_PASSWORD);
	/**
	 * Volatile because the timer thread's retry and the callers' threads both read and replace it;
	 * login replaces it only on success, and logoutWebsite clears it to null.
	 */
	private volatile String currentToken;
	/**
	 * Set before the retry task is scheduled and cleared only after that task's own ensureLoggedIn
	 * returns, which keeps the retry from scheduling a further one.
	 */
	private volatile boolean loginRetryScheduled = false;

	/**
	 * The timer is used only for the login retry; defaultOtpCode is the token until a login or
	 * setCurrentToken replaces it.
	 */
	public CloudWebsiteManager(Timer timer, CloudContext context, String defaultOtpCode) {
		this.timer = timer;
		this.context = context;
		this.currentToken = defaultOtpCode;
	}

	/**
	 * Sends the account, the password and the stored device, battery test and battery replacement
	 * data in one login request; a failed login leaves the stored preference untouched.
	 */
	public boolean loginWebsite(String account, String password) {
		DeviceInformation device = new DeviceInformationService().getDeviceInformationWithSnComplete();
		LoginWithDeviceInfoRequest request = new LoginWithDeviceInfoRequest(account, password, loginType(),
				deviceParam(device), batteryTest(device), batteryReplacement(), serialNumber(device));
		if (!login(context.getAuthHost() + "/login", request)) {
			return false;
		}

		CloudPreferenceService preferenceService = new CloudPreferenceService();
		CloudPreference stored = preferenceService.getCloudPreference();
		// The fresh preference keeps only the stored enable, policy and auto login flags; platform
		// -1 and the emptied pid and email make ensureLoggedIn and addDeviceByOtp take the account
		// path.
		CloudPreference preference = new CloudPreference();
		preference.setCloudEnable(stored.isCloudEnable());
		preference.setAgreePolicy(stored.isAgreePolicy());
		preference.setAutoLogin(stored.isAutoLogin());
		preference.setPlatform(-1);
		preference.setAccount(account);
		preference.setPassword(password);
		preference.setPid("");
		preference.setEmail("");
		preferenceService.setCloudPreferenceWithEncryption(preference);
		return true;
	}

	public boolean loginWebsiteBySocial(String email, Integer option, String code) {
		return login(context.getAuthHost() + "/login/social", socialLoginRequest(option, email, code));
	}

	/**
	 * Logs in again from the stored preference when the token no longer holds. When that fails too,
	 * one more attempt is scheduled on the timer, and isLoginRetryScheduled is true until it has run.
	 */
	public boolean ensureLoggedIn() {
		// Checks with extend true, so a token that still holds is also prolonged and no login
		// request is sent.
		if (verifyOtp()) {
			return true;
		}

		CloudPreference preference = new CloudPreferenceService().getCloudPreferenceWithDecryption();
		boolean loggedIn;
		// Null or -1 is the account-and-password login that loginWebsite stores; any other
		// platform repeats the social login with the stored email and no code.
		if (preference.getPlatform() == null || preference.getPlatform() == -1) {
			loggedIn = loginWebsite(preference.getAccount(), preference.getPassword());
		} else {
			loggedIn = login(context.getAuthHost() + "/login/social",
					socialLoginRequest(preference.getPlatform(), preference.getEmail(), null));
		}

		// Trace: the retry task calls ensureLoggedIn while the flag is still true, so if that
		// attempt fails too, no new task is scheduled; the flag is reset after the call returns,
		// and the next failing caller can schedule again.
		if (!loggedIn && !loginRetryScheduled) {
			Log.println(Log.LEVEL_WRONG, "Login failed, retry after(ms): " + LOGIN_RETRY_DELAY_MS);
			loginRetryScheduled = true;
			timer.schedule(new TimerTask() {
				public void run() {
					ensureLoggedIn();
					loginRetryScheduled = false;
				}
			}, LOGIN_RETRY_DELAY_MS);
		}
		return loggedIn;
	}

	public boolean verifyOtp() {
		return checkOtp(true);
	}

	/**
	 * A null or empty token counts as expired without a request; otherwise the website is asked
	 * without extending, and both a refusal and a failed call count as expired.
	 */
	public boolean isOtpExpired() {
		if (currentToken == null || currentToken.isEmpty()) {
			return true;
		}
		return !checkOtp(false);
	}

	public boolean isLoginRetryScheduled() {
		return loginRetryScheduled;
	}

	public void setCurrentToken(String otp) {
		this.currentToken = otp;
	}

	/**
	 * The token is cleared only by a reply whose Flag is true; a refused logout keeps the token
	 * and logs the Message, and a failed call returns false.
	 */
	public boolean logoutWebsite() {
		LogoutResponse response = post(context.getAuthHost() + "/logout",
				new LogoutRequest(currentToken, loginType()), LogoutResponse.class);
		if (response == null) {
			return false;
		}
		if (response.Flag) {
			currentToken = null;
		} else {
			Log.println(Log.LEVEL_WRONG, "Logout failed: " + response.Message);
		}
		return response.Flag;
	}

	/**
	 * The state goes to the redirect host as URL-encoded JSON in the query; null is returned when
	 * serializing it fails.
	 */
	public String buildSocialLoginUrl(int option, SocialAuthState state) {
		try {
			String stateJson = mapper.writeValueAsString(state);
			return context.getRedirectHost() + "/social?option=" + option + "&state="
					+ URLEncoder.encode(stateJson, StandardCharsets.UTF_8);
		} catch (Exception e) {
			Log.println(e);
			return null;
		}
	}

	/**
	 * Asks the website who signed in for this state. While nobody has, the answer is null; once
	 * somebody has, that account is stored as the cloud preference and returned.
	 */
	public SocialAccountInfo checkOtpRequest(SocialAuthState state) {
		SocialInfoResponse response = post(context.getAuthHost() + "/social/info", state, SocialInfoResponse.class);
		// A failed call, a result that is not true, or a missing msg or body all mean that nobody
		// has signed in yet; only a reply that carries errmsg is logged.
		if (response == null || !Boolean.TRUE.equals(response.getResult()) || response.getMsg() == null
				|| response.getMsg().getBody() == null) {
			if (response != null && response.getErrmsg() != null) {
				Log.println(Log.LEVEL_WRONG, "Social info failed, code: " + response.getErrmsg().getCode()
						+ ", message: " + response.getErrmsg().getMessage());
			}
			return null;
		}

		PlatformInfo platformInfo = response.getMsg().getBody();
		CloudPreferenceService preferenceService = new CloudPreferenceService();
		// The new preference keeps the stored cloud enable flag, takes policy and auto login from
		// the state, and empties account and password so that later logins take the social path.
		CloudPreference preference = new CloudPreference();
		preference.setCloudEnable(preferenceService.getCloudPreference().isCloudEnable());
		preference.setAgreePolicy(state.isAgreePolicy());
		preference.setAutoLogin(state.isAutoLogin());
		preference.setPlatform(platformInfo.getPlatform());
		preference.setPid(platformInfo.getPlatformId());
		preference.setEmail(platformInfo.getEmail());
		preference.setAccount("");
		preference.setPassword("");
		preferenceService.setCloudPreferenceWithEncryption(preference);

		SocialAccountInfo accountInfo = new SocialAccountInfo();
		accountInfo.setPlatformId(platformInfo.getPlatformId());
		accountInfo.setPlatform(platformInfo.getPlatform());
		accountInfo.setEmail(platformInfo.getEmail());
		return accountInfo;
	}

	public boolean addDeviceByOtp() {
		DeviceInformation device = new DeviceInformationService().getDeviceInformationWithSnComplete();
		CloudPreference preference = new CloudPreferenceService().getCloudPreferenceWithDecryption();
		// The website account is the stored account for a password login and the stored email for
		// a social one.
		String account = preference.getPlatform() == null || preference.getPlatform() == -1
				? preference.getAccount() : preference.getEmail();
		AddDeviceRequest request = new AddDeviceRequest(currentToken, false, localAddress(), deviceParam(device),
				batteryReplacement(), new AccountIdParam(account), loginType());
		return postCommon(context.getDeviceHost() + "/device/add", request) != null;
	}

	/**
	 * Fetches the website setting, stores it, then fetches the MQ user.
	 */
	public boolean ensureCloudDataFetched() {
		// The body of the setting reply is mapped to WebsiteSetting; a missing body, a mapping
		// error or a failed store each stop the method before the MQ user is fetched.
		JsonNode body = replyBody(postCommon(context.getDeviceHost() + "/device/setting", detailsRequest(currentToken)));
		if (body == null) {
			return false;
		}
		try {
			WebsiteSetting websiteSetting = mapper.treeToValue(body, WebsiteSetting.class);
			if (!new WebsiteSettingService().setWebsiteSetting(websiteSetting)) {
				return false;
			}
		} catch (Exception e) {
			Log.println(e);
			return false;
		}
		return fetchMqUser();
	}

	public boolean fetchMqUser() {
		JsonNode body = replyBody(postCommon(context.getDeviceHost() + "/device/mquser", detailsRequest(currentToken)));
		// Both key names must be present and non-null in the reply body, or the broker credentials
		// stay as they were.
		String usernameKey = new UsernameKey().getValue();
		String passwordKey = new PasswordKey().getValue();
		if (body == null || !body.hasNonNull(usernameKey) || !body.hasNonNull(passwordKey)) {
			return false;
		}
		EmqConnectionManager.getInstance().setCredentials(body.get(usernameKey).asText(), body.get(passwordKey).asText());
		return true;
	}

	public void clearEmqCredentials() {
		EmqConnectionManager.getInstance().setCredentials("", "");
	}

	/**
	 * deviceAuth is sent as the otp, so a caller may pass a token other than the current one; only
	 * the device name from the reply is stored, in a new CloudDeviceInfo.
	 */
	public boolean updateDeviceName(String deviceAuth) {
		JsonNode body = replyBody(postCommon(context.getDeviceHost() + "/device/info", detailsRequest(deviceAuth)));
		if (body == null) {
			return false;
		}
		try {
			CloudDeviceInfo cloudDeviceInfo = new CloudDeviceInfo();
			cloudDeviceInfo.setDeviceName(mapper.treeToValue(body, CloudDeviceItem.class).getDeviceName());
			return new CloudDeviceInformationService().setCloudDeviceInfo(cloudDeviceInfo);
		} catch (Exception e) {
			Log.println(e);
			return false;
		}
	}

	public void syncCloudDeviceName() {
		if (currentToken != null && !currentToken.isEmpty()) {
			updateDeviceName(currentToken);
		}
	}

	public void updateCloudDeviceDetails() {
		// Uses post rather than postCommon because this reply carries deviceStatus instead of
		// body; a refused result ends the method without a log, and only a mapping error is
		// logged.
		DeviceDetailsResponse response = post(context.getDeviceHost() + "/device/details",
				detailsRequest(currentToken), DeviceDetailsResponse.class);
		if (response == null || !Boolean.TRUE.equals(response.result) || response.msg == null) {
			return;
		}
		try {
			new CloudDeviceDetailsStatusService().setCloudDeviceDetailsStatus(
					mapper.treeToValue(response.msg.deviceStatus, CloudDeviceDetailsStatus.class));
		} catch (Exception e) {
			Log.println(e);
		}
	}

	/**
	 * Refused without asking the website when the time difference (ms) is past the timeout (s).
	 */
	public boolean cloudControlVerify(String deviceAuth, int timeout, long timediff) {
		// The timeout is in seconds and the difference in ms, so the product is taken as a long;
		// with a timeout of 30, a difference of 30000 passes and 30001 is refused.
		if (timediff > timeout * 1000L) {
			Log.println(Log.LEVEL_WRONG, "Cloud control timeout, time difference(ms): " + timediff);
			return false;
		}
		TimestampRequest request = new TimestampRequest();
		request.setOtp(deviceAuth);
		request.setTtl(timeout);
		return postCommon(context.getDeviceHost() + "/device/control", request) != null;
	}

	/**
	 * Uploads the status records of the last evt_log_dur seconds when the website setting enables
	 * the event.
	 */
	public void onCloudWebsiteEvent(CloudWebsiteEvent.WebsiteEventCode event) {
		// isEventEnabled returns true only when a stored setting exists, so the setting read next
		// is normally present.
		if (!isEventEnabled(event.name(), event)) {
			return;
		}
		WebsiteSetting websiteSetting = new WebsiteSettingService().getWebsiteSetting();
		UpsStatusLog upsStatusLog = new UpsStatusLog();
		upsStatusLog.dsn = serialNumber(new DeviceInformationService().getDeviceInformationWithSnComplete());
		upsStatusLog.logs = new UpsStatusRecordService().getUpsStatusRecordWithTimeLength(websiteSetting.getEvt_log_dur());
		// The token and the event go URL-encoded in the query string, while the body carries the
		// serial number and the records; the reply is not used.
		postCommon(context.getDeviceHost() + "/device/log?otp=" + URLEncoder.encode(String.valueOf(currentToken),
				StandardCharsets.UTF_8) + "&event=" + event.value(), upsStatusLog);
	}

	/**
	 * True when the stored website setting's evt_log_send, a comma-separated list, names the event
	 * by its number or by its name.
	 */
	public static boolean isEventEnabled(String eventName, CloudWebsiteEvent.WebsiteEventCode event) {
		// Read on every call, so a setting stored by ensureCloudDataFetched takes effect at once.
		WebsiteSetting websiteSetting = new WebsiteSettingService().getWebsiteSetting();
		if (websiteSetting == null || websiteSetting.getEvt_log_send() == null) {
			return false;
		}
		for (String item : websiteSetting.getEvt_log_send().split(",")) {
			// Each item is trimmed first: with evt_log_send "1, 4", an event whose value is 4
			// matches the item " 4".
			if (item.trim().equals(String.valueOf(event.value())) || item.trim().equals(eventName)) {
				return true;
			}
		}
		return false;
	}

	private boolean checkOtp(boolean extend) {
		OtpCheckRequest request = new OtpCheckRequest();
		request.setOtp(currentToken);
		request.setExtend(extend);
		return postCommon(context.getAuthHost() + "/otp/check", request) != null;
	}

	/**
	 * Only a body with a non-null otp counts as a login; its text becomes the current token, and
	 * any failure leaves the old token in place.
	 */
	private boolean login(String url, Object request) {
		JsonNode body = replyBody(postCommon(url, request));
		if (body == null || !body.hasNonNull("otp")) {
			return false;
		}
		currentToken = body.get("otp").asText();
		return true;
	}

	/**
	 * Sets withDevice to true on every request and carries the same device, battery and serial
	 * number data as loginWebsite; the pid is read from the stored preference.
	 */
	private LoginRequest socialLoginRequest(Integer platform, String email, String code) {
		DeviceInformation device = new DeviceInformationService().getDeviceInformationWithSnComplete();
		LoginRequest request = new LoginRequest();
		request.setPlatform(platform);
		request.setEmail(email);
		request.setCode(code);
		request.setPid(new CloudPreferenceService().getCloudPreferenceWithDecryption().getPid());
		request.setLoginType(loginType());
		request.setWithDevice(true);
		request.setAddDeviceParam(deviceParam(device));
		request.setBatTest(batteryTest(device));
		request.setBatRep(batteryReplacement());
		request.setUpsSn(serialNumber(device));
		return request;
	}

	/**
	 * With no device record, only the battery replacement fields are filled; the model name fills
	 * both the model and the device name.
	 */
	private AddDeviceParam deviceParam(DeviceInformation device) {
		AddDeviceParam param = new AddDeviceParam();
		if (device != null) {
			param.setModel(device.getModelName());
			param.setDeviceName(device.getModelName());
			param.setDeviceSn(device.getSerialNumber());
			param.setDeviceOS(device.getDeviceOS());
			param.setOSVersion(device.getOsVersion());
		}
		BatteryReplacementParam replacement = batteryReplacement();
		param.setBrd(replacement.getBrd());
		param.setBrdFrom(replacement.getBrdFrom());
		param.setBrdm(replacement.getBrdm());
		return param;
	}

	private DeviceInfoCallback batteryTest(DeviceInformation device) {
		DeviceInfoCallback batteryTest = new DeviceInfoCallback();
		if (device != null) {
			batteryTest.setRes(device.getBatTRes());
			batteryTest.setDate(device.getBatTDate());
			batteryTest.setFrom(device.getBatTFrom());
		}
		return batteryTest;
	}

	/**
	 * Reads the stored battery replacement information on each call; when none is stored, every
	 * field stays unset.
	 */
	private BatteryReplacementParam batteryReplacement() {
		BatteryReplacementParam param = new BatteryReplacementParam();
		BatteryReplacementDateInformation replacement = new BatteryReplacementDateInformationService().getBatteryReplacementDateInformation();
		if (replacement != null) {
			param.setBrd(replacement.getBatteryReplacementDate());
			param.setBrdFrom(replacement.getBatteryReplacementDateFrom());
			param.setUpdateTs(replacement.getBatteryReplacementDateUpdateTime());
			param.setBrdm(replacement.getBatteryLifeMonth());
		}
		return param;
	}

	private DeviceDetailsRequest detailsRequest(String otp) {
		DeviceDetailsRequest request = new DeviceDetailsRequest();
		request.setOtp(otp);
		request.setSn(serialNumber(new DeviceInformationService().getDeviceInformationWithSnComplete()));
		return request;
	}

	private String serialNumber(DeviceInformation device) {
		return device == null ? null : device.getSerialNumber();
	}

	/**
	 * PowerPanel is checked first, so it gives 1 even when the PowerMaster check would also be
	 * true; PowerMaster alone gives 2, and neither gives 0.
	 */
	private Integer loginType() {
		if (context.isPowerPanelSoftware()) {
			return 1;
		}
		return context.isPowerMasterSoftware() ? 2 : 0;
	}

	/**
	 * An empty string is sent when the local address cannot be found.
	 */
	private String localAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			Log.println(e);
			return "";
		}
	}

	/**
	 * Null for a missing reply, a missing msg or a missing body.
	 */
	private JsonNode replyBody(CommonResponse response) {
		return response == null || response.msg == null ? null : response.msg.body;
	}

	/**
	 * The reply, or null when there is none or its result is not true.
	 */
	private CommonResponse postCommon(String url, Object request) {
		// A null reply has already been logged by post; a reply whose result is missing or false
		// is logged here and also turned into null.
		CommonResponse response = post(url, request, CommonResponse.class);
		if (response != null && !Boolean.TRUE.equals(response.result)) {
			Log.println(Log.LEVEL_WRONG, "Website refused: " + url);
			return null;
		}
		return response;
	}

	/**
	 * Serializes the request as the JSON body, reads the whole reply as UTF-8 and passes it
	 * through JsonSanitizer before mapping it to the reply type; any exception along the way is
	 * logged and gives null.
	 */
	private <T> T post(String url, Object request, Class<T> replyType) {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new StringEntity(mapper.writeValueAsString(request), ContentType.APPLICATION_JSON));
			HttpResponse response = httpClient.execute(post);
			String reply = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			return mapper.readValue(JsonSanitizer.sanitize(reply), replyType);
		} catch (Exception e) {
			Log.println(Log.LEVEL_WRONG, "Website call failed: " + url + ", " + e.getMessage());
			return null;
		}
	}
}
