/*
 * Example, not a test: the module used as its caller uses it. With the stand-ins running (README),
 * it logs in with an account the stand-in was started with, hands one UPS reading to the module and
 * prints what comes back.
 *
 *   java example.CloudExample EMAIL PASSWORD
 */
package example;

import powerpanel.business.cloud.CloudService;
import powerpanel.business.cloud.PublishData;
import powerpanel.business.cloud.database.model.CloudPreference;
import powerpanel.business.cloud.database.model.UpsBHIinfo;

public class CloudExample {

  public static void main(String[] args) {
    CloudService cloud = CloudService.getInstance("", "",
        "example-app-key-0123456789abcdef", "appSecret", "example-access-token-0123456789", "devToken",
        "", "SA", "example-db-password", "example-db-password");

    CloudPreference preference = cloud.getCloudPreference();
    preference.setCloudEnable(true);
    preference.setAgreePolicy(true);
    cloud.updateCloudPreference(preference);
    boolean loggedIn = cloud.login(args[0], args[1]);
    System.out.println("login: " + loggedIn);
    if (!loggedIn) {
      System.out.println("The website refused the login.");
      return;
    }

    PublishData reading = new PublishData();
    reading.Model = "UPS-1500";
    reading.SN = "EXAMPLE-SN-0001";
    reading.FV = "1.0";
    reading.BatCap = 100;
    cloud.handlePublishData(reading);

    UpsBHIinfo batteryHealth = cloud.getUpsBhiInfo();
    System.out.println("device name: " + cloud.getDeviceName());
    System.out.println("battery health: " + batteryHealth.getBHI() + " (known: " + batteryHealth.getBHI_Enable() + ")");
    System.out.println("publish frequency (s): " + cloud.getWebsiteSetting().getFreq_constant());
    System.out.println("connection alive: " + cloud.isConnectionAlive());
    System.out.println("disconnect: " + cloud.disconnect());
  }
}
