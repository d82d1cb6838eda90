/*
 * Holds the cloud endpoints and options read from the properties resource by
 * CloudService.loadConfig, which then passes this object to the website client, the publisher and
 * storage set-up. The static key constants name the properties to read. The two software checks
 * compare the software field against fixed names.
 */
package powerpanel.business.cloud;

public class CloudContext
{
  /**
   * Property names looked up in the resource file; each key fills the setter of the same name.
   */
  public static String WEBSITE_AUTH_HOST_KEY = "WEBSITE_AUTH_HOST";
  public static String WEBSITE_DEVICE_HOST_KEY = "WEBSITE_DEVICE_HOST";
  public static String EMQ_HOST_KEY = "EMQ_HOST";
  public static String EMQ_PORT_KEY = "EMQ_PORT";
  public static String EMQ_TLS_ENABLE_KEY = "EMQ_TLS_ENABLE";
  public static String EMQ_KEYSTORE_PATH_KEY = "EMQ_KEYSTORE_PATH";
  public static String SOFTWARE_KEY = "SOFTWARE";
  public static String REDIRECT_HOST_KEY = "REDIRECT_HOST";
  
  /**
   * Compared exactly by the is...Software methods below.
   */
  private static String POWER_PANEL_SOFTWARE = "PowerPanel";
  private static String POWER_MASTER_SOFTWARE = "PowerMaster";
  
  private String authHost;
  private String deviceHost;
  private String emqHost;
  private String emqPort;
  private Boolean emqTlsEnable;
  private String emqKeystorePath;
  private String software;
  private String redirectHost;
  
  public String getAuthHost()
  {
    return authHost;
  }

  public void setAuthHost(String authHost)
  {
    this.authHost = authHost;
  }

  public String getDeviceHost()
  {
    return deviceHost;
  }

  public void setDeviceHost(String deviceHost)
  {
    this.deviceHost = deviceHost;
  }

  public String getEmqHost()
  {
    return emqHost;
  }

  public void setEmqHost(String emqHost)
  {
    this.emqHost = emqHost;
  }

  public String getEmqPort()
  {
    return emqPort;
  }

  public void setEmqPort(String emqPort)
  {
    this.emqPort = emqPort;
  }

  public Boolean getEmqTlsEnable()
  {
    return emqTlsEnable;
  }

  public void setEmqTlsEnable(Boolean emqTlsEnable)
  {
    this.emqTlsEnable = emqTlsEnable;
  }

  public String getEmqKeystorePath()
  {
    return emqKeystorePath;
  }

  public void setEmqKeystorePath(String emqKeystorePath)
  {
    this.emqKeystorePath = emqKeystorePath;
  }
  
  public String getSoftware()
  {
    return software;
  }

  public void setSoftware(String software)
  {
    this.software = software;
  }
  
  public String getRedirectHost()
  {
    return redirectHost;
  }

  public void setRedirectHost(String redirectHost)
  {
    this.redirectHost = redirectHost;
  }
  
  /**
   * Returns false for null or empty, and otherwise requires an exact, case-sensitive match. For
   * example, "PowerPanel" gives true but "powerpanel" gives false.
   */
  public boolean isPowerPanelSoftware()
  {
    if (software == null || software.isEmpty())
    {
      return false;
    }
    
    return software.equals(CloudContext.POWER_PANEL_SOFTWARE);
  }
  
  /**
   * Follows the same rules as isPowerPanelSoftware, but against the other fixed name.
   */
  public boolean isPowerMasterSoftware()
  {
    if (software == null || software.isEmpty())
    {
      return false;
    }
    
    return software.equals(CloudContext.POWER_MASTER_SOFTWARE);
  }
}
