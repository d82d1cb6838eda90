/*
 * Holds a fixed string that getValue returns unchanged.
 */
package powerpanel.business.cloud;

public class PasswordKey
{

  private String value = "mqp";
  
  public PasswordKey()
  {

  }

  public String getValue()
  {
    return value;
  }
}
