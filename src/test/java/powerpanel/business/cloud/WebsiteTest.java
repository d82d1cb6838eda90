/*
 * Drives CloudService's website calls against the website reached through CloudTestSupport. The
 * calls covered are account and social login, token checks, logout, device registration and
 * naming, battery health, and event-log uploads. Most tests start logged in and compare what the
 * service reports with what the website holds, reading the website's side (mailed codes, uploaded
 * logs) directly.
 */
package powerpanel.business.cloud;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;

import powerpanel.business.cloud.database.model.BatteryReplacementDateInformation;
import powerpanel.business.cloud.database.model.CloudPreference;
import powerpanel.business.cloud.database.model.DeviceInformation;
import powerpanel.business.cloud.database.model.UpsBHIinfo;
import powerpanel.business.cloud.database.model.UpsStatusRecord;
import powerpanel.business.cloud.util.CryptoUtil;

class WebsiteTest {

  /**
   * Thirty days in milliseconds, 2,592,000,000, used as one month.
   */
  private static final long MONTH_MS = 30L * 24 * 3600 * 1000;

  @Test
  void accountLoginAndTokenChecks() throws Exception {
    CloudService service = CloudTestSupport.loggedIn();
    assertTrue(service.isWebsiteLoggedIn());
    assertFalse(service.isOtpExpired());
    CloudPreference stored = service.getCloudPreference();
    assertEquals(CloudTestSupport.ACCOUNT, CryptoUtil.decrypt3DES(CloudTestSupport.ACCESS_TOKEN,
        CloudTestSupport.DEVICE_TOKEN, stored.getAccount()), "the account is stored encrypted");
    assertTrue(stored.isCloudEnable() && stored.isAgreePolicy(), "the flags are kept");

    // An unknown token is kept as given, but the website rejects it, so the service is not logged
    // in and the token counts as expired.
    service.setOtpCode("unknown-token");
    assertEquals("unknown-token", service.getOtpCode());
    assertFalse(service.isWebsiteLoggedIn());
    assertTrue(service.isOtpExpired());
    // An empty token also counts as expired.
    service.setOtpCode("");
    assertTrue(service.isOtpExpired(), "no token");
    // A refused login must not leave a usable token behind.
    assertFalse(service.login(CloudTestSupport.ACCOUNT, "wrong password"));
    assertFalse(service.isWebsiteLoggedIn(), "a refused login keeps no token");
  }

  @Test
  void socialLoginThroughTheSignInPage() throws Exception {
    CloudService service = CloudTestSupport.service();
    SocialAuthState state = new SocialAuthState();
    // A random uid keys this sign-in, so no earlier sign-in can answer getSocialAuthResult.
    state.setUid(UUID.randomUUID().toString());
    state.setAppName("cloud");
    state.setAgreePolicy(true);
    // Option 3 builds the sign-in page URL for this state; before anyone signs in, the result is
    // null.
    String url = service.resolveWebsiteUrl(3, state);
    assertNull(service.getSocialAuthResult(state), "nobody signed in yet");

    // Requesting the page with an email parameter performs the sign-in; reading the whole body
    // waits for the response before the result is checked.
    try (InputStream page = new URL(url + "&email=social@example.com").openStream()) {
      page.readAllBytes();
    }
    // Fetching the result also stores platform 3 and the agreed policy in the cloud preference,
    // which the next asserts read back.
    SocialAccountInfo account = service.getSocialAuthResult(state);
    assertEquals("social@example.com", account.getEmail());
    assertEquals(3, account.getPlatform());
    CloudPreference stored = service.getCloudPreference();
    assertEquals(3, stored.getPlatform());
    assertTrue(stored.isAgreePolicy());
    assertTrue(service.isCloudPreferenceValid(stored));

    assertFalse(service.verifyCode("social@example.com", 3, "wrong"));
    // mailTo reads the code last sent to that address; only that code verifies and logs the
    // service in, while a wrong code fails.
    assertTrue(service.verifyCode("social@example.com", 3, CloudTestSupport.website.mailTo("social@example.com")));
    assertTrue(service.isWebsiteLoggedIn());

    // once the token lapses, publishing logs in again with the stored PId and e-mail
    stored.setCloudEnable(true);
    service.updateCloudPreference(stored);
    // With cloud enabled and an unknown token, the publish must log in again and add the device;
    // the name UPS-700 shows the add reached the website.
    service.setOtpCode("lapsed");
    PublishData data = new PublishData();
    data.Model = "UPS-700";
    data.SN = "SN-SOCIAL";
    service.handlePublishData(data);
    assertTrue(service.isWebsiteLoggedIn());
    assertEquals("UPS-700", service.getDeviceName(), "the device was added to the social account");
  }

  @Test
  void logout() throws Exception {
    CloudService service = CloudTestSupport.loggedIn();
    // The first disconnect logs out; the second has no token and returns false. isConnected is
    // false too, since the MQ user needs a login.
    assertTrue(service.disconnect());
    assertFalse(service.isWebsiteLoggedIn());
    assertFalse(service.isConnected(), "no MQ user without a login");
    assertFalse(service.disconnect(), "no token to log out");
  }

  @Test
  void deviceRegistrationAndName() throws Exception {
    CloudService service = CloudTestSupport.loggedIn();
    DeviceInformation device = new DeviceInformation();
    device.setModelName("UPS-1000");
    device.setSerialNumber("SN-WEB-0");
    device.setFirmwareVersion("1.0");
    // Registering the device makes the website return UPS-1000 as its name.
    assertTrue(service.updateDeviceInformation(device));
    assertEquals("UPS-1000", service.getDeviceName(), "the name the website holds");
    assertFalse(service.checkDeviceAuth("unknown-token"));

    CloudPreference preference = service.getCloudPreference();
    // With the policy not agreed, registration returns false.
    preference.setAgreePolicy(false);
    service.updateCloudPreference(preference);
    device.setSerialNumber("SN-WEB-NOT-AGREED");
    assertFalse(service.updateDeviceInformation(device), "nothing is stored before the policy is agreed");
  }

  @Test
  void batteryHealth() throws Exception {
    CloudService service = CloudTestSupport.loggedIn();
    BatteryReplacementDateInformation replaced = new BatteryReplacementDateInformation();
    // Replaced six months and one hour ago with a 12-month life, so 6 of 12 months used gives a
    // BHI of 50. The extra hour keeps the elapsed time from falling short of six whole months.
    replaced.setBatteryReplacementDate(System.currentTimeMillis() - 6 * MONTH_MS - 3600 * 1000L);
    replaced.setBatteryReplacementDateFrom(0);
    replaced.setBatteryReplacementDateUpdateTime(System.currentTimeMillis());
    replaced.setBatteryLifeMonth(12);
    service.updateBatteryReplacementDateInformation(replaced);

    DeviceInformation device = new DeviceInformation();
    device.setModelName("UPS-1500");
    device.setSerialNumber("SN-WEB-1");
    device.setFirmwareVersion("1.0");
    assertTrue(service.updateDeviceInformation(device));
    UpsBHIinfo health = service.getUpsBhiInfo();
    assertEquals(50, health.getBHI(), "six months of a twelve-month battery life");
    assertTrue(health.getBHI_Enable());
    // An unknown token never binds, whatever the limit.
    assertFalse(service.bindDeviceWithTimeout("unknown-token", 60, 0));
  }

  @Test
  void websiteEventsUploadRecentRecordsWhenEnabled() throws Exception {
    CloudService service = CloudTestSupport.loggedIn();
    PublishData data = new PublishData();
    data.Model = "UPS-1500";
    data.SN = "SN-EVENTS";
    data.FV = "1.0";
    // The publish registers SN-EVENTS and fetches the setting, whose evt_log_send of 0,ID_UPS_OFF
    // selects the events to upload.
    service.handlePublishData(data);
    assertEquals("0,ID_UPS_OFF", service.getWebsiteSetting().getEvt_log_send(), "fetched from the website");

    UpsStatusRecord record = new UpsStatusRecord();
    record.ts = System.currentTimeMillis();
    record.SN = "SN-EVENTS";
    // A current record for SN-EVENTS, so the upload has a recent record to include.
    service.addUpsStatusRecord(record);
    // Uploads are counted before the events so only the new ones are compared.
    int uploaded = CloudTestSupport.website.uploadedLogs(CloudTestSupport.ACCOUNT).size();
    service.notifyWebsiteEvent(CloudWebsiteEvent.WebsiteEventCode.ID_UPS_OFF);
    service.notifyWebsiteEvent(CloudWebsiteEvent.WebsiteEventCode.ID_UTILITY_FAILURE);
    service.notifyWebsiteEvent(CloudWebsiteEvent.WebsiteEventCode.ID_BATTERY_LOW);
    var logs = CloudTestSupport.website.uploadedLogs(CloudTestSupport.ACCOUNT);
    // Three events yield two uploads; the last comes from ID_UTILITY_FAILURE, sent as event 0,
    // because ID_BATTERY_LOW is left out.
    assertEquals(uploaded + 2, logs.size(), "by name and by number; not the event the setting leaves out");
    JsonNode last = logs.get(logs.size() - 1);
    assertEquals("0", last.path("event").asText());
    // The upload names the device in dsn and includes the recent record among its logs.
    assertEquals("SN-EVENTS", last.path("log").path("dsn").asText());
    assertTrue(last.path("log").path("logs").findValuesAsText("SN").contains("SN-EVENTS"));
  }
}
