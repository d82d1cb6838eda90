/*
 * Sends device data over MQTT through the shared EmqConnectionManager and keeps it subscribed to
 * the topic for the device's serial number. publish fills in a missing serial number from the
 * database, serialises the data with Jackson, sends it and then makes sure the subscription
 * exists. CloudService calls unsubscribe when device info changes and ensureSubscribed after
 * storing the new info.
 */
package powerpanel.business.cloud;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.util.Timer;

import powerpanel.business.cloud.mqtt.EmqConnectionManager;
import powerpanel.business.cloud.util.Log;
import powerpanel.business.cloud.database.model.DeviceInformation;
import powerpanel.business.cloud.database.model.WebsiteSetting;
import powerpanel.business.cloud.database.service.DeviceInformationService;
import powerpanel.business.cloud.database.service.WebsiteSettingService;

public class CloudPublisher
{

  private final CloudService cloudService;
  private final EmqConnectionManager emqClient;

  /**
   * Initialises the shared connection manager with the service's timer, config and the two
   * credentials passed in.
   */
  public CloudPublisher(CloudService cloudService, Timer timer, CloudContext context, String mqu, String mqp)
  {
    this.cloudService = cloudService;
    this.emqClient = EmqConnectionManager.getInstance();
    this.emqClient.init(timer, context, mqu, mqp);
  }

  /**
   * Subscribes using the serial number from the device record with a complete SN. When that number
   * is null or empty, nothing is subscribed and the call is only logged.
   */
  private void subscribeDevice()
  {
    String deviceSerialNumber = getDeviceSerialNumber();
    if (deviceSerialNumber != null && !deviceSerialNumber.isEmpty())
    {
      this.emqClient.subscribe(deviceSerialNumber);
    }
    else
    {
      Log.println("EMQ subscribe ignored. SN is null or empty.");
    }
  }

  public void ensureSubscribed()
  {
    if (!this.emqClient.isSubscribed())
    {
      subscribeDevice();
    }
  }

  public void unsubscribe()
  {
    if (this.emqClient.isSubscribed())
    {
      this.emqClient.unsubscribeAll();
    }
  }

  /**
   * Returns silently, without sending or subscribing, when no website setting is stored. Enums are
   * written as their index numbers. A serialisation failure is logged and the message is skipped,
   * but ensureSubscribed still runs afterwards.
   */
  public void publish(PublishData publishData)
  {
    WebsiteSetting websiteSetting = new WebsiteSettingService().getWebsiteSetting();
    if (websiteSetting == null)
    {
      return;
    }

    try
    {
      fillSerialNumber(publishData);

      ObjectMapper objectMapper = new ObjectMapper();
      objectMapper.enable(SerializationFeature.WRITE_ENUMS_USING_INDEX);
      String message = objectMapper.writeValueAsString(publishData);
      sendMessage(publishData.SN, message);
    }
    catch (JsonParseException e)
    {
      Log.println(e);
    }
    catch (JsonMappingException e)
    {
      Log.println(e);
    }
    catch (IOException e)
    {
      Log.println(e);
    }

    ensureSubscribed();
  }

  /**
   * Fills in a null or empty SN from the stored device record. The caller's object is modified in
   * place, so the filled value is also used as the send key.
   */
  private void fillSerialNumber(PublishData publishData)
  {
    if (publishData.SN == null || publishData.SN.isEmpty())
    {
      publishData.SN = getDeviceSerialNumber();
    }
  }

  private String getDeviceSerialNumber()
  {
    String serialNumber = null;
    DeviceInformation deviceInformation
    = new DeviceInformationService().getDeviceInformationWithSnComplete();
    if (deviceInformation != null)
    {
      serialNumber = deviceInformation.getSerialNumber();
    }

    return serialNumber;
  }

  private void sendMessage(String serialNumber, String message)
  {
    this.emqClient.publish(serialNumber, message);
  }

  public boolean isConnected()
  {
    return this.emqClient.checkConnection();
  }
}
