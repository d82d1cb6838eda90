/*
 * Holds the identification for one social login attempt. Only app, time and uid map to JSON under
 * those names; unknown JSON properties are ignored. The policy and auto-login flags are kept
 * locally, and Jackson never reads or writes them.
 */
package powerpanel.business.cloud;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SocialAuthState {
    
    @JsonProperty("app")
    private String appName;
    
    /**
     * Primitive long, so it reads 0 when the JSON has no time property.
     */
    @JsonProperty("time")
    private long time;
   
    @JsonProperty("uid")
    private String uid;
    
    /**
     * Because of JsonIgnore, these flags come only from the setters; serialising and parsing back
     * resets both to false.
     */
    @JsonIgnore
    private boolean agreePolicy;  
    
    @JsonIgnore
    private boolean autoLogin;

    public String getAppName()
    {
      return appName;
    }

    public void setAppName(String appName)
    {
      this.appName = appName;
    }

    public long getTime()
    {
      return time;
    }

    public void setTime(long time)
    {
      this.time = time;
    }

    public String getUid()
    {
      return uid;
    }

    public void setUid(String uid)
    {
      this.uid = uid;
    }

    public boolean isAgreePolicy()
    {
      return agreePolicy;
    }

    public boolean isAutoLogin()
    {
      return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin)
    {
      this.autoLogin = autoLogin;
    }

    public void setAgreePolicy(boolean agreePolicy)
    {
      this.agreePolicy = agreePolicy;
    }
    
}
