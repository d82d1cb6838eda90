/*
 * Holds publish settings that Jackson reads from JSON. Unknown properties are skipped because of
 * the class annotation. Properties missing from the JSON leave the boxed fields null, while
 * isAppActive, a primitive boolean, stays false.
 */
package powerpanel.business.cloud;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PublishSetting
{
  public Integer appMessageTimes;
  public boolean isAppActive;
  public Long appMessageTimestamp;
  public Integer freq_constant;
  public Integer freq_app_act;
  public Integer dur_stat_lost;
  public Integer dur_apn_lost;
  public String evt_log_send;
  public Integer evt_log_dur;
  public Long batteryTestTimestamp;
  public Integer batteryTestDelayTime;
  public Integer batteryTestFrom;
  public Long batteryReplacementDateTimestamp;
  public Long batteryReplacementDate;
  public Integer batteryReplacementDateFrom;
  public Long batteryReplacementDateUpdateTimestamp;
  public String btToken;
  public String brdToken;
  public Integer cmd;
  public String tkn;
  public Long ts;
  
}
