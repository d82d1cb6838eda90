/*
 * One process-wide instance wires together the logger, the resource-file configuration, the
 * database services, a website client and an MQTT publisher, and each public call hands off to one
 * of them. Construction runs in a fixed order: credentials and the logger first, then the config,
 * the services, storage and the shared timer, and only then the website client and publisher,
 * which both receive that timer and config. Device data arrives through handlePublishData or
 * updateDeviceInformation. It is stored through the services, registered with the website, and
 * sent over MQTT keyed by serial number. A task on the same timer trims old UPS status records
 * every minute.
 */
package powerpanel.business.cloud;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import powerpanel.business.cloud.database.CloudDatabase;
import powerpanel.business.cloud.database.CloudMessageDatabase;
import powerpanel.business.cloud.mqtt.EmqConnectionManager;
import powerpanel.business.cloud.util.CloudSettings;
import powerpanel.business.cloud.util.Log;
import powerpanel.business.cloud.database.model.ActiveMessage;
import powerpanel.business.cloud.database.model.BatteryReplacementDateInformation;
import powerpanel.business.cloud.database.model.BatteryReplacementDateMessage;
import powerpanel.business.cloud.database.model.BatteryTestMessage;
import powerpanel.business.cloud.database.model.CloudDeviceDetailsStatus;
import powerpanel.business.cloud.database.model.CloudDeviceInfo;
import powerpanel.business.cloud.database.model.CloudPreference;
import powerpanel.business.cloud.database.model.DeviceInformation;
import powerpanel.business.cloud.database.model.NotifyMessage;
import powerpanel.business.cloud.database.model.UpsBHIinfo;
import powerpanel.business.cloud.database.model.UpsStatusRecord;
import powerpanel.business.cloud.database.model.WebsiteSetting;
import powerpanel.business.cloud.database.service.ActiveMessageService;
import powerpanel.business.cloud.database.service.BatteryReplacementDateInformationService;
import powerpanel.business.cloud.database.service.BatteryReplacementDateMessageService;
import powerpanel.business.cloud.database.service.BatteryTestMessageService;
import powerpanel.business.cloud.database.service.CloudDeviceDetailsStatusService;
import powerpanel.business.cloud.database.service.CloudDeviceInformationService;
import powerpanel.business.cloud.database.service.CloudPreferenceService;
import powerpanel.business.cloud.database.service.DeviceInformationService;
import powerpanel.business.cloud.database.service.NotifyMessageService;
import powerpanel.business.cloud.database.service.UpsStatusRecordService;
import powerpanel.business.cloud.database.service.WebsiteSettingService;
import powerpanel.business.cloud.website.CloudWebsiteManager;

public class CloudService
{

  private String CONFIG_FILE = "cloudConfig.properties";
  private CloudContext config = null;
  /**
   * Volatile so that a thread taking the unlocked fast path in getInstance sees a fully built
   * instance, not a partly initialised one.
   */
  private static volatile CloudService instance = null;

  private CloudPreferenceService cloudPreferenceService = null;

  private DeviceInformationService deviceInformationService = null;
  private WebsiteSettingService websiteSettingService = null;
  private ActiveMessageService activeMessageService = null;
  private UpsStatusRecordService upsStatusRecordService = null;
  private NotifyMessageService notifyMessageService = null;
  private BatteryTestMessageService batteryTestMessageService = null;
  private BatteryReplacementDateMessageService batteryReplacementDateMessageService = null;
  private BatteryReplacementDateInformationService batteryReplacementDateInformationService = null;
  private CloudDeviceDetailsStatusService cloudDeviceDetailsStatusService = null;

  private CloudWebsiteManager websiteClient = null;
  private CloudPublisher cloudPublisher = null;

  private Timer timer = null;
  private TimerTask timerTask = null;
  /**
   * Sixty seconds, used both as the first delay and as the repeat period of the purge task.
   */
  private final long timerPeriod = 60000L;

  /**
   * Starts empty and is only changed through setOtpCode, which also pushes the value to the
   * website client.
   */
  private String otpCode = "";

  /**
   * Double-checked locking: only the first successful call builds the service, and the arguments
   * of every later call are ignored. For example, a second call with a different database user
   * still returns the instance built against the first user.
   */
  public static CloudService getInstance(String mqu, String mqp,
      String appKey, String appSecret,
      String accessToken, String deviceToken,
      String defaultOtpCode,
      String dbUser, String dbOldPassword, String dbNewPassword)
  {
    if (instance != null)
    {
      return instance;
    }

    synchronized (CloudService.class)
    {
      if (instance == null)
      {
        instance = new CloudService(mqu, mqp,
            appKey, appSecret, accessToken, deviceToken,
            defaultOtpCode, dbUser, dbOldPassword, dbNewPassword);
      }
    }

    return instance;
  }

  /**
   * The order matters. loadConfig must run before initStorage because initStorage passes the
   * filled config on. startTimer must run before the website client and publisher are created,
   * because both are handed this timer; created earlier, they would receive null.
   */
  private CloudService(String mqu, String mqp,
      String appKey, String appSecret,
      String accessToken, String deviceToken,
      String defaultOtpCode,
      String dbUser, String dbOldPassword, String dbNewPassword)
  {
    initCloudSettings(appKey, appSecret, accessToken, deviceToken);
    initLogger();

    loadConfig();
    initServices();
    initStorage(config, dbUser, dbOldPassword, dbNewPassword, appKey, appSecret, accessToken, deviceToken);
    startTimer();

    websiteClient = new CloudWebsiteManager(timer, config, defaultOtpCode);
    cloudPublisher = new CloudPublisher(this, timer, config, mqu, mqp);
  }

  private void initCloudSettings(String appKey, String appSecret,
      String accessToken, String deviceToken)
  {
    CloudSettings.setAppKey(appKey);
    CloudSettings.setAppSecret(appSecret);
    CloudSettings.setAccessToken(accessToken);
    CloudSettings.setDeviceToken(deviceToken);
  }

  private void initLogger()
  {
    Log.init();
  }

  /**
   * When the resource file is missing, the config object is still created but every field stays
   * null, and only an error-level log entry records it. I/O errors are logged and swallowed, so
   * construction always continues.
   */
  private void loadConfig()
  {
    config = new CloudContext();
    InputStream inputStream = null;
    try
    {
      ClassLoader classLoader = getClass().getClassLoader();
      inputStream = classLoader.getResourceAsStream(CONFIG_FILE);
      Log.println(Log.LEVEL_INFO, "read config file: " + CONFIG_FILE);
      if (inputStream != null)
      {
        Properties prop = new Properties();
        prop.load(inputStream);
        Log.println(Log.LEVEL_INFO, "loaded properties: ");
        prop.forEach((k, v) -> Log.println(Log.LEVEL_INFO, "key: " + k + ", value: " + v));

        String authHost = prop.getProperty(CloudContext.WEBSITE_AUTH_HOST_KEY);
        config.setAuthHost(authHost);

        String deviceHost = prop.getProperty(CloudContext.WEBSITE_DEVICE_HOST_KEY);
        config.setDeviceHost(deviceHost);

        String emqHost = prop.getProperty(CloudContext.EMQ_HOST_KEY);
        config.setEmqHost(emqHost);

        String emqPort = prop.getProperty(CloudContext.EMQ_PORT_KEY);
        config.setEmqPort(emqPort);

        // TLS is switched on only when the value equals "enable", ignoring case; any other text,
        // such as "true", or no entry at all turns it off.
        Boolean emqTlsEnable = "enable".equalsIgnoreCase(prop.getProperty(CloudContext.EMQ_TLS_ENABLE_KEY));
        config.setEmqTlsEnable(emqTlsEnable);

        String emqKeystorePath = prop.getProperty(CloudContext.EMQ_KEYSTORE_PATH_KEY);
        config.setEmqKeystorePath(emqKeystorePath);

        String software = prop.getProperty(CloudContext.SOFTWARE_KEY);
        config.setSoftware(software);

        String redirectHost = prop.getProperty(CloudContext.REDIRECT_HOST_KEY);
        config.setRedirectHost(redirectHost);
      }
      else
      {
        Log.println(Log.LEVEL_WRONG, "can not load resource file: " + CONFIG_FILE);
      }
    }
    catch (IOException e)
    {
      Log.println(e);
    }
    finally
    {
      // Closed in finally so the stream is released whether loading succeeded or threw; a failed
      // close is only logged.
      if (inputStream != null)
      {
        try
        {
          inputStream.close();
        }
        catch (IOException e)
        {
          Log.println(e);
        }
      }
    }
  }

  private void initServices()
  {
    this.cloudPreferenceService = new CloudPreferenceService();
    this.deviceInformationService = new DeviceInformationService();
    this.websiteSettingService = new WebsiteSettingService();
    this.activeMessageService = new ActiveMessageService();
    this.upsStatusRecordService = new UpsStatusRecordService();
    this.batteryTestMessageService = new BatteryTestMessageService();
    this.notifyMessageService = new NotifyMessageService();
    this.batteryReplacementDateMessageService = new BatteryReplacementDateMessageService();
    this.batteryReplacementDateInformationService = new BatteryReplacementDateInformationService();
    this.cloudDeviceDetailsStatusService = new CloudDeviceDetailsStatusService();
  }

  /**
   * A SQLException at any step is logged and not rethrown, so the service is still built even when
   * storage is unusable. Steps after the failing one are skipped; for example, if initSettings
   * throws, CloudMessageDatabase is never configured.
   */
  private void initStorage(CloudContext context, String dbUser, String dbOldPassword,
      String dbNewPassword, String appKey, String appSecret,
      String accessToken, String deviceToken)
  {
    try
    {
      CloudDatabase.initSettings(dbUser, dbOldPassword, dbNewPassword);
      CloudDatabase.reencryptCredentials(context, appKey, appSecret, accessToken, deviceToken);
      CloudDatabase.initDatabase();

      CloudMessageDatabase.initConfig(dbUser, dbOldPassword, dbNewPassword);
      CloudMessageDatabase.initDatabase();
    }
    catch (SQLException e)
    {
      Log.println(e);
    }
  }

  private void startTimer()
  {
    // The second argument makes this a daemon timer, so its tasks never keep the JVM alive on
    // their own.
    this.timer = new Timer("Cloud Service Timer", true);
    // Periodically purges UPS status records older than the configured event log duration
    this.timerTask = new TimerTask()
    {
      @Override
      public void run()
      {
        WebsiteSetting websiteSetting = CloudService.this.websiteSettingService.getWebsiteSetting();
        if (websiteSetting != null)
        {
          Integer evt_log_dur = websiteSetting.getEvt_log_dur();
          // A null or non-positive duration skips the purge, so records are kept until a positive
          // value is stored in the website setting.
          if (evt_log_dur != null && evt_log_dur > 0)
          {
            CloudService.this.upsStatusRecordService.deleteUpsStatusRecordWithTimeLength(evt_log_dur);
          }
        }
      }
    };
    timer.schedule(timerTask, timerPeriod, timerPeriod);
  }

  public boolean login(String account, String password)
  {
    return this.websiteClient.loginWebsite(account, password);
  }

  public boolean verifyCode(String email, Integer option, String code)
  {
    return this.websiteClient.loginWebsiteBySocial(email, option, code);
  }

  public boolean isConnected()
  {
    return this.websiteClient.fetchMqUser();
  }

  /**
   * Unsubscribes from MQTT and clears the EMQ credentials before logging out. The result reflects
   * only the logout, not the first two steps.
   */
  public boolean disconnect()
  {
    this.cloudPublisher.unsubscribe();
    this.websiteClient.clearEmqCredentials();

    boolean logoutResult = this.websiteClient.logoutWebsite();
    return logoutResult;
  }

  public CloudPreference getCloudPreference()
  {
    return this.cloudPreferenceService.getCloudPreference();
  }

  public boolean updateCloudPreference(CloudPreference cloudPreference)
  {
    Log.println(Log.LEVEL_INFO, "Update cloud preference.");
    boolean result = this.cloudPreferenceService.setCloudPreference(cloudPreference);

    return result;
  }

  /**
   * Static checks that use no instance state; both hand the preference to static methods of
   * CloudPreferenceService.
   */
  public boolean isCloudPreferenceValid(CloudPreference cloudPreference)
  {
    return CloudPreferenceService.isCloudPreferenceValid(cloudPreference);
  }

  public boolean hasEmptyIdentification(CloudPreference cloudPreference)
  {
    return CloudPreferenceService.isCloudPreferenceWithEmptyIdentification(cloudPreference);
  }
  
  /**
   * Returns false without contacting the website unless cloud is enabled and the policy is agreed.
   */
  public boolean checkDeviceAuth(String deviceAuth)
  {
    boolean result = false;
    if (this.cloudPreferenceService.isCloudEnableAndAgreePolicy())
    {
      result = this.websiteClient.updateDeviceName(deviceAuth);
    }
    return result;
  }
  
  /**
   * Syncs the device name from the website first, then reads fresh local records. The stored cloud
   * name wins when it is non-empty; otherwise the locally stored model name is used. For example,
   * a cloud name of "" and a model name of "X" gives "X". An empty string is returned when the
   * cloud record is missing, or when both the name and the device record are missing.
   */
  public String getDeviceName()
  {
    String result = "";
    this.websiteClient.syncCloudDeviceName();
    CloudDeviceInfo cloudDeviceInfo = new CloudDeviceInformationService().getCloudDeviceInfo();
    // Read before the branch even though it is only needed when the cloud name is empty.
    DeviceInformation deviceInformation = new DeviceInformationService().getDeviceInformation();
    if (cloudDeviceInfo == null)
    {
      result = "";
    }
    else
    {
      if (cloudDeviceInfo.getDeviceName() == null || cloudDeviceInfo.getDeviceName().isEmpty())
      {
        if (deviceInformation == null)
        {
          result = "";
        }
        else
        {
          result = deviceInformation.getModelName();
        }
      }
      else
      {
        result = cloudDeviceInfo.getDeviceName();
      }
    }
    return result;
  }

  public boolean isWebsiteLoggedIn()
  {
    return this.websiteClient.verifyOtp();
  }

  /**
   * Refreshes the cloud device details before reading them. When no status row exists, it returns
   * a BHI of -1 with BHI disabled instead of null, so callers always get an object.
   */
  public UpsBHIinfo getUpsBhiInfo()
  {
    this.websiteClient.updateCloudDeviceDetails();
    CloudDeviceDetailsStatus cloudDeviceDetailsStatus = cloudDeviceDetailsStatusService.getCloudDeviceDetailsStatus();
    UpsBHIinfo upsBHIinfo = new UpsBHIinfo();
    if (cloudDeviceDetailsStatus == null)
    {
      upsBHIinfo.setBHI(-1);
      upsBHIinfo.setBHI_Enable(false);
      return upsBHIinfo;
    }
    upsBHIinfo.setBHI(cloudDeviceDetailsStatus.getBHI());
    upsBHIinfo.setBHI_Enable(cloudDeviceDetailsStatus.getBHI_Enable());
    return upsBHIinfo;
  }

  /**
   * Only acts when cloud is enabled and the policy is agreed; otherwise it returns false and
   * nothing is stored. When the device info has changed, the current subscription is dropped
   * first, because topics are keyed by serial number. The new info is then stored and registered
   * with the website, and ensureSubscribed subscribes again using the stored serial number.
   */
  public boolean updateDeviceInformation(DeviceInformation deviceInformation)
  {
    boolean result = false;
    if (this.cloudPreferenceService.isCloudEnableAndAgreePolicy())
    {
      if (this.deviceInformationService.isDeviceInfoChanged(deviceInformation))
      {
        this.cloudPublisher.unsubscribe();
      }

      // The returned value reflects only this store; the website registration and the
      // resubscription that follow do not affect it.
      result = this.deviceInformationService.setDeviceInformation(deviceInformation);
      this.websiteClient.addDeviceByOtp();
      this.cloudPublisher.ensureSubscribed();
    }
    
    
    return result;
  }

  public WebsiteSetting getWebsiteSetting()
  {
    return this.websiteSettingService.getWebsiteSetting();
  }

  public ActiveMessage getActiveMessage()
  {
    return this.activeMessageService.getActiveMessage();
  }

  public BatteryTestMessage getBatteryTestMessage()
  {
    return this.batteryTestMessageService.getBatteryTestMessage();
  }

  public BatteryReplacementDateMessage getBatteryReplacementDateMessage()
  {
    return this.batteryReplacementDateMessageService.getBatteryReplacementDateMessage();
  }

  public NotifyMessage getNotifyMessage()
  {
    return this.notifyMessageService.getNotifyMessage();
  }

  /**
   * Returns the service result unchanged and adds an error-level log entry when the store fails.
   */
  public boolean updateNotifyMessage(NotifyMessage notifyMessage)
  {
    boolean result = this.notifyMessageService.setNotifyMessage(notifyMessage);
    if (result)
    {
      return true;
    }
    else
    {
      Log.println(Log.LEVEL_WRONG, "Update NotifyMessage Failed");
      return false;
    }
  }
  
  /**
   * Same pattern as updateNotifyMessage: passes the result through and logs an error-level entry
   * on failure.
   */
  public boolean updateBatteryReplacementDateInformation(BatteryReplacementDateInformation batteryReplacementDateInformation)
  {
    boolean result = this.batteryReplacementDateInformationService.setBatteryReplacementDateInformation(batteryReplacementDateInformation);
    if (result)
    {
      return true;
    }
    else
    {
      Log.println(Log.LEVEL_WRONG, "Update Battery Replacement Date Information Failed");
      return false;
    }
  }

  /**
   * Runs a chain of gates: null data, cloud disabled or policy not agreed, login, cloud data
   * fetch, and device registration. Each failure is logged and the notification is dropped.
   */
  public void handlePublishData(PublishData publishData)
  {
    if (publishData == null)
    {
      Log.println(Log.LEVEL_WRONG, "Invalid publish data: null");
      return;
    }

    if (!this.cloudPreferenceService.isCloudEnableAndAgreePolicy())
    {
      Log.println(Log.LEVEL_WRONG, "isCloudEnableAndAgreePolicy: false. Ignore notification.");
      return;
    }

    if (!this.websiteClient.ensureLoggedIn())
    {
      Log.println(Log.LEVEL_WRONG, "Login failed!!. Ignore notification.");
      return;
    }

    if (!this.websiteClient.ensureCloudDataFetched())
    {
      Log.println(Log.LEVEL_WRONG, "Login failed!!. Ignore notification.");
      return;
    }
    
    if (!updateDeviceInfoIfNeeded(publishData))
    {
      Log.println(Log.LEVEL_WRONG, "Update device failed!!. Ignore nitification.");
      return;
    }

    // If the EMQ manager reports it is not authenticated after the first attempt, cloud data is
    // fetched again and the same data is published once more. There is no further retry.
    this.cloudPublisher.publish(publishData);
    if (!EmqConnectionManager.getInstance().isAuthenticated())
    {
      this.websiteClient.ensureCloudDataFetched();
      this.cloudPublisher.publish(publishData);
    }
  }

  /**
   * Copies model, firmware version and serial number from the publish data onto the stored record,
   * or onto a new one when none exists. When an identical record already exists, the result is
   * true with no writes. Otherwise the record is stored and the device is added by OTP, and the
   * result is true only if both steps succeed.
   */
  private boolean updateDeviceInfoIfNeeded(PublishData publishData)
  {
    Log.println(Log.LEVEL_INFO, "updateDeviceInfoIfNeed");
    boolean result = false;
    DeviceInformation deviceInformation = this.deviceInformationService.getDeviceInformation();
    if (deviceInformation == null)
    {
      deviceInformation = new DeviceInformation();
    }

    deviceInformation.setModelName(publishData.Model);
    deviceInformation.setFirmwareVersion(publishData.FV);
    deviceInformation.setSerialNumber(publishData.SN);

    if (this.deviceInformationService.isDeviceInformationExist(deviceInformation))
    {
      result = true;
    }
    else
    {
      if (this.deviceInformationService.setDeviceInformation(deviceInformation))
      {
        if (this.websiteClient.addDeviceByOtp())
        {
          result = true;
        }
      }
    }
    return result;
  }

  public void addUpsStatusRecord(UpsStatusRecord upsStatusRecord)
  {
    this.upsStatusRecordService.addUpsStatusRecord(upsStatusRecord);
  }

  /**
   * Ignored entirely unless cloud is enabled and the policy is agreed.
   */
  public void notifyWebsiteEvent(CloudWebsiteEvent.WebsiteEventCode event)
  {
    if (this.cloudPreferenceService.isCloudEnableAndAgreePolicy())
    {
      Log.println(Log.LEVEL_INFO, "Cloud website event occurred, event: " + event
          + ", event id: " + event.value());
      this.websiteClient.onCloudWebsiteEvent(event);
    }
  }

  /**
   * Delegates to the website client; the state object identifies the social login attempt in both
   * calls.
   */
  public String resolveWebsiteUrl(int option, SocialAuthState identification)
  {
    return this.websiteClient.buildSocialLoginUrl(option, identification);
  }

  public SocialAccountInfo getSocialAuthResult(SocialAuthState identification)
  {
    return this.websiteClient.checkOtpRequest(identification);
  }
  
  public boolean isConnectionAlive()
  {
    return this.cloudPublisher.isConnected();
  }

  public boolean isOtpExpired()
  {
    return this.websiteClient.isOtpExpired();
  }
  
  /**
   * Returns whatever the website client reports for isLoginRetryScheduled.
   */
  public boolean isWebsiteTokenValid()
  {
    return this.websiteClient.isLoginRetryScheduled();
  }

  public String getOtpCode()
  {
    return otpCode;
  }

  /**
   * Stores the code locally and also sets it as the website client's current token, so later
   * website calls use it.
   */
  public void setOtpCode(String otpCode)
  {
    this.otpCode = otpCode;
    this.websiteClient.setCurrentToken(otpCode);
  }
  
  /**
   * Both credentials are read from the shared EMQ connection manager, not from this service's own
   * state.
   */
  public String getMqttUsername()
  {
    return EmqConnectionManager.getInstance().getBtToken();
  }
  
  public String getMqttPassword()
  {
    return EmqConnectionManager.getInstance().getBrdToken();
  }
  
  /**
   * Passes all three arguments straight to the website client's cloudControlVerify.
   */
  public boolean bindDeviceWithTimeout(String deviceAuth, int timeout, long timediff)
  {
    return this.websiteClient.cloudControlVerify(deviceAuth, timeout, timediff);
  }
}
