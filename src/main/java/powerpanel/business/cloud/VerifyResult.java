/*
 * Holds the outcome of a verification: a status number, the social account result and a list of
 * messages. All are plain fields with no checks.
 */
package powerpanel.business.cloud;

import java.util.List;

public class VerifyResult
{
  private int status;
  private SocialAccountInfo authResult;
  /**
   * Stays null until it is set; callers must handle that.
   */
  private List<String> verifyMsgs;
  
  public int getStatus()
  {
    return status;
  }
  
  public void setStatus(int status)
  {
    this.status = status;
  }
   
  public SocialAccountInfo getAuthResult()
  {
    return authResult;
  }
  
  public void setAuthResult(SocialAccountInfo authResult)
  {
    this.authResult = authResult;
  }

  public List<String> getVerifyMsgs()
  {
    return verifyMsgs;
  }

  public void setVerifyMsgs(List<String> verifyMsgs)
  {
    this.verifyMsgs = verifyMsgs;
  }
}
