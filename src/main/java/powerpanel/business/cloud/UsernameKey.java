/*
 * Holds a fixed string that getValue returns unchanged.
 */
package powerpanel.business.cloud;

public class UsernameKey
{

  private String value = "mqu";
  
  public UsernameKey()
  {

  }

  public String getValue()
  {
    return value;
  }
}
