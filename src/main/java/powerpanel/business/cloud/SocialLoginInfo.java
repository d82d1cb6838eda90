/*
 * Holds the JSON pair of a social login state and its URL. Unknown JSON properties are ignored.
 */
package powerpanel.business.cloud;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SocialLoginInfo
{
  /**
   * Nested object, deserialised with SocialAuthState's own mapping.
   */
  @JsonProperty("socialState")
  private SocialAuthState socialState;
  
  @JsonProperty("url")
  private String url;

  public SocialAuthState getSocialState()
  {
    return socialState;
  }

  public void setSocialState(SocialAuthState socialState)
  {
    this.socialState = socialState;
  }

  public String getUrl()
  {
    return url;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

}
