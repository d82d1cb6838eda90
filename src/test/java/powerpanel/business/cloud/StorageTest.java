/*
 * Checks the module's local database and the CloudService methods that read and write it. This
 * covers the schema created and migrated at start, the cloud preference and its validity rules,
 * and status records with the timer task that purges them. It also covers notify and
 * battery-replacement data and the event-code tables of CloudEvent. Private members (CONFIG_FILE,
 * loadConfig, config, timerTask) are reached by reflection to run code the service otherwise runs
 * on its own. openSessions counts database sessions so a test can see that a failed insert closed
 * its connection.
 */
package powerpanel.business.cloud;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.TimerTask;

import org.junit.jupiter.api.Test;

import powerpanel.business.cloud.database.CloudDatabase;
import powerpanel.business.cloud.database.model.BatteryReplacementDateInformation;
import powerpanel.business.cloud.database.model.CloudPreference;
import powerpanel.business.cloud.database.model.NotifyMessage;
import powerpanel.business.cloud.database.model.UpsStatusRecord;
import powerpanel.business.cloud.database.model.WebsiteSetting;
import powerpanel.business.cloud.database.service.BatteryReplacementDateInformationService;
import powerpanel.business.cloud.database.service.CloudPreferenceService;
import powerpanel.business.cloud.database.service.UpsStatusRecordService;
import powerpanel.business.cloud.database.service.WebsiteSettingService;
import powerpanel.business.cloud.util.CryptoUtil;

class StorageTest {

  @Test
  void startCreatesSchemaMigratesAndReencryptsStoredCredentials() throws Exception {
    CloudService service = CloudTestSupport.service();
    try (Connection conn = CloudDatabase.getConnection()) {
      // Metadata is looked up with upper-case names in schema PUBLIC, the SQL form of unquoted
      // identifiers; a returned row means the AUTO_LOGIN column exists.
      ResultSet rs = conn.getMetaData().getColumns(null, "PUBLIC", "CLOUD_PREFERENCE", "AUTO_LOGIN");
      assertTrue(rs.next(), "migrated column");
      rs = conn.getMetaData().getTables(null, "PUBLIC", "CLOUD_DEVICE_DETAILS_STATUS", null);
      assertTrue(rs.next(), "migrated table");
    }
    // The account must decrypt with ACCESS_TOKEN and DEVICE_TOKEN back to OLD_ACCOUNT, which shows
    // the stored credential was encrypted again under those keys.
    CloudPreference reencrypted = CloudTestSupport.startPreference;
    assertEquals(CloudTestSupport.OLD_ACCOUNT, CryptoUtil.decrypt3DES(CloudTestSupport.ACCESS_TOKEN,
        CloudTestSupport.DEVICE_TOKEN, reencrypted.getAccount()));

    // a config file with no TLS entry: TLS stays off and the start goes on
    Field configFile = CloudService.class.getDeclaredField("CONFIG_FILE");
    // CONFIG_FILE is pointed at noTlsEntry.properties and loadConfig rerun, so the context read
    // back from config comes from that file; getEmqTlsEnable must be false while the host is still
    // read.
    configFile.setAccessible(true);
    configFile.set(service, "noTlsEntry.properties");
    Method loadConfig = CloudService.class.getDeclaredMethod("loadConfig");
    loadConfig.setAccessible(true);
    loadConfig.invoke(service);
    Field config = CloudService.class.getDeclaredField("config");
    config.setAccessible(true);
    CloudContext context = (CloudContext) config.get(service);
    assertFalse(context.getEmqTlsEnable());
    assertEquals("localhost", context.getEmqHost());
  }

  @Test
  void cloudPreferenceRoundTripAndValidity() throws Exception {
    CloudService service = CloudTestSupport.service();
    // Platform 2 with empty account and password is a social login, identified by PId and e-mail
    // instead.
    CloudPreference social = new CloudPreference();
    social.setCloudEnable(true);
    social.setAgreePolicy(true);
    social.setPlatform(2);
    social.setAccount("");
    social.setPassword("");
    social.setPid("pid-1");
    social.setEmail("a@example.com");
    assertTrue(service.updateCloudPreference(social));
    CloudPreference stored = service.getCloudPreference();
    assertEquals(2, stored.getPlatform());
    assertEquals("pid-1", stored.getPid());
    assertTrue(stored.isCloudEnable() && stored.isAgreePolicy());
    assertTrue(service.isCloudPreferenceValid(stored));
    assertFalse(service.hasEmptyIdentification(stored));
    // With account and password null and the PId changed, isPreferenceChanged must still report a
    // change rather than fail on the null fields.
    stored.setAccount(null);
    stored.setPassword(null);
    stored.setPid("pid-2");
    assertTrue(new CloudPreferenceService().isPreferenceChanged(stored), "a social login holds no account");

    // A single space counts as no e-mail, so the social login becomes invalid.
    social.setEmail(" ");
    assertFalse(service.isCloudPreferenceValid(social), "social login needs PId and e-mail");
    // Platform -1 switches to account login, where empty account and password count as no
    // identification.
    social.setPlatform(-1);
    assertTrue(service.hasEmptyIdentification(social), "account login with no account nor password");
    // An account with an empty password is still invalid.
    social.setAccount("user");
    assertFalse(service.isCloudPreferenceValid(social), "account login needs a password too");
    // A null preference must give false without throwing.
    assertFalse(service.isCloudPreferenceValid(null));
  }

  @Test
  void localRecordsAndTheTimersPurge() throws Exception {
    CloudService service = CloudTestSupport.service();
    // One record is stamped now and one 7200 s (two hours) back; with evt_log_dur 3600 the purge
    // must drop the older one.
    long now = System.currentTimeMillis();
    UpsStatusRecord recent = new UpsStatusRecord();
    recent.ts = now;
    recent.SN = "SN-RECENT";
    recent.DevLoadPct = 42;
    UpsStatusRecord old = new UpsStatusRecord();
    old.ts = now - 7200 * 1000L;
    old.SN = "SN-OLD";
    service.addUpsStatusRecord(recent);
    service.addUpsStatusRecord(old);

    WebsiteSetting setting = new WebsiteSetting();
    setting.setEvt_log_dur(3600);
    new WebsiteSettingService().setWebsiteSetting(setting);
    assertEquals(3600, service.getWebsiteSetting().getEvt_log_dur());

    // timerTask is run directly on this thread instead of waiting for its timer.
    Field task = CloudService.class.getDeclaredField("timerTask");
    task.setAccessible(true);
    ((TimerTask) task.get(service)).run();
    // Reading ten hours back would include both records, so a missing SN-OLD can only come from
    // the purge.
    List<UpsStatusRecord> kept = new UpsStatusRecordService().getUpsStatusRecordWithTimeLength(10 * 3600);
    assertTrue(kept.stream().anyMatch(r -> r.SN.equals("SN-RECENT") && r.DevLoadPct == 42));
    assertFalse(kept.stream().anyMatch(r -> r.SN.equals("SN-OLD")));

    // a record the table refuses leaves no connection open
    UpsStatusRecord refused = new UpsStatusRecord();
    refused.ts = now;
    // The 300-character ExtData is the value the table refuses. The session count is taken before
    // the insert, and the wait allows 2 s for it to return to that count.
    refused.ExtData = "x".repeat(300);
    int sessions = openSessions();
    service.addUpsStatusRecord(refused);
    CloudTestSupport.await("the connection to close", 2000, () -> openSessions() <= sessions);

    NotifyMessage notify = new NotifyMessage();
    // Command 30 with a token, the shape the traffic topic delivers, must round-trip through the
    // store.
    notify.setCmd(30);
    notify.setTkn("tkn-1");
    assertTrue(service.updateNotifyMessage(notify));
    assertEquals("tkn-1", service.getNotifyMessage().getTkn());

    BatteryReplacementDateInformation brd = new BatteryReplacementDateInformation();
    // Stored with a 36-month battery life, which is read back through a new service object, i.e.
    // from the database.
    brd.setBatteryReplacementDate(now);
    brd.setBatteryReplacementDateFrom(0);
    brd.setBatteryReplacementDateUpdateTime(now);
    brd.setBatteryLifeMonth(36);
    assertTrue(service.updateBatteryReplacementDateInformation(brd));
    assertEquals(36, new BatteryReplacementDateInformationService().getBatteryReplacementDateInformation().getBatteryLifeMonth());
  }

  /**
   * The count includes this method's own open session; before and after are counted the same way,
   * so that session cancels out. SQLException is rethrown unchecked so the method fits in the
   * await lambda.
   */
  private static int openSessions() {
    try (Connection conn = CloudDatabase.getConnection();
        ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SYSTEM_SESSIONS")) {
      rs.next();
      return rs.getInt(1);
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }

  @Test
  void eventCodes() {
    // An event index n becomes a four-hex-digit mask with bit n set: 0 gives 0001, and 5 gives 1
    // << 5 = 32 = 0020. A negative index gives 0000.
    assertEquals("0001", CloudEvent.getEventInHexString(0));
    assertEquals("0020", CloudEvent.getEventInHexString(5));
    assertEquals("0000", CloudEvent.getEventInHexString(-1));
    CloudEvent event = new CloudEvent();
    // A fresh event with no code fields set names nothing.
    assertEquals("", CloudEvent.getEventName(event));
    event.O = "0001";
    assertEquals("ID_UPS_OFF", CloudEvent.getEventName(event));
    event.I = "0200";
    assertEquals("ID_UTILITY_TRANSFER_LOW_RESTORE", CloudEvent.getEventName(event), "I is read first");
    CloudEvent battery = new CloudEvent();
    // B1 carries its own table: 0004 there names battery replacement.
    battery.B1 = "0004";
    assertEquals("ID_BATTERY_REPLACEMENT_RECOMMENDED", CloudEvent.getEventName(battery));
  }
}
