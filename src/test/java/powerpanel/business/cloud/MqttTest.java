/*
 * Exercises the module's MQTT path end to end against a broker on localhost:1883 and the website
 * calls made through CloudTestSupport. The first test subscribes its own client to the device's
 * publish topic, built from the MQ user the website hands out. It then triggers
 * CloudService.handlePublishData and checks what arrives. It also reaches into
 * EmqConnectionManager by reflection to race clearConnection against subscribe, force a retry
 * count and point the broker URL at a closed port. The second test sends commands through
 * /device/command and waits for the service to store each one. The third checks the cases in which
 * a publish stores nothing.
 */
package powerpanel.business.cloud;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import org.fusesource.mqtt.client.BlockingConnection;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.Message;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import powerpanel.business.cloud.database.model.CloudPreference;
import powerpanel.business.cloud.database.model.DeviceInformation;
import powerpanel.business.cloud.database.service.DeviceInformationService;
import powerpanel.business.cloud.mqtt.EmqConnectionManager;
import powerpanel.business.cloud.util.CryptoUtil;

class MqttTest {

  /**
   * Serial number shared by the publish data, the subscriber's topic and every /device/command
   * request, so all three address the same device topic.
   */
  private static final String SN = "SN-MQTT";

  /**
   * Builds the payload the module publishes; the first test reads SN and BatCap 87 back from the
   * broker message to prove the fields pass through unchanged.
   */
  private static PublishData publishData(String sn) {
    PublishData data = new PublishData();
    data.Model = "UPS-1500";
    data.SN = sn;
    data.FV = "1.0";
    data.BatCap = 87;
    return data;
  }

  /** A publish always starts from a fresh broker connection here: the module drops its own after 10 s. */
  private static void awaitDisconnected() throws InterruptedException {
    // The 15000 ms limit gives 5 s of margin over the 10 s named above.
    CloudTestSupport.await("the module's broker connection to close", 15000,
        () -> !EmqConnectionManager.getInstance().isConnected());
  }

  /**
   * Opens a private field of EmqConnectionManager; callers pass null to get for the static
   * subscribeLock and the manager instance for instance fields.
   */
  private static Field field(String name) throws NoSuchFieldException {
    Field field = EmqConnectionManager.class.getDeclaredField(name);
    field.setAccessible(true);
    return field;
  }

  /**
   * Logs the test account in and returns the token at msg.body.otp; Jackson's asText gives an
   * empty string if that path is missing.
   */
  private static String websiteToken() throws Exception {
    return CloudTestSupport.websiteCall("/login", "{\"Account\":\"" + CloudTestSupport.ACCOUNT
        + "\",\"Password\":\"" + CloudTestSupport.PASSWORD + "\"}").path("msg").path("body").path("otp").asText();
  }

  /**
   * The fields argument is raw JSON pairs without braces, spliced after sn. The test fails unless
   * result is true, and the command token at msg.body.tkn is returned so later waits can compare
   * it with what the module received.
   */
  private static String command(String token, String fields) throws Exception {
    JsonNode reply = CloudTestSupport.websiteCall("/device/command",
        "{\"otp\":\"" + token + "\",\"sn\":\"" + SN + "\"," + fields + "}");
    assertTrue(reply.path("result").asBoolean(), reply.toString());
    return reply.path("msg").path("body").path("tkn").asText();
  }

  /**
   * The subscriber is the proof of delivery: only a message it receives shows the publish reached
   * the broker.
   */
  @Test
  void publishReachesTheBrokerAndRetriesOnceWhenCredentialsAreRefused() throws Exception {
    CloudService service = CloudTestSupport.loggedIn();
    // Takes the MQ user name (mqu) and password (mqp) the website hands out, so the subscriber
    // connects with the module's own credentials and the topic carries the same user name.
    JsonNode mqUser = CloudTestSupport.websiteCall("/device/mquser", "{\"otp\":\"" + websiteToken() + "\"}")
        .path("msg").path("body");
    MQTT mqtt = new MQTT();
    mqtt.setHost("localhost", 1883);
    mqtt.setClientId("test-subscriber");
    mqtt.setUserName(mqUser.path("mqu").asText());
    mqtt.setPassword(mqUser.path("mqp").asText());
    BlockingConnection subscriber = mqtt.blockingConnection();
    subscriber.connect();
    // With user name U the topic is c/U/ppp-SN-MQTT/pub.
    String topic = "c/" + mqUser.path("mqu").asText() + "/ppp-" + SN + "/pub";
    // BlockingConnection.subscribe returns after the broker acknowledges, so the subscription
    // exists before the publish below is triggered.
    subscriber.subscribe(new Topic[] {new Topic(topic, QoS.AT_MOST_ONCE)});
    try {
      // Waiting out the module's own connection makes handlePublishData connect afresh, which is
      // where the armed refusal takes effect.
      awaitDisconnected();
      // The refusal count is taken before one refusal is armed; the assert after receive expects
      // exactly one more, meaning one refused connect followed by a retry that succeeded.
      int refused = CloudTestSupport.brokerAuth.refused;
      CloudTestSupport.brokerAuth.refuseNext = true;
      service.handlePublishData(publishData(SN));

      // receive returns null after 10 s without a message, which the next assert turns into a
      // failure.
      Message message = subscriber.receive(10, TimeUnit.SECONDS);
      assertNotNull(message, "published after the refused connection");
      assertEquals(refused + 1, CloudTestSupport.brokerAuth.refused);
      JsonNode data = new ObjectMapper().readTree(message.getPayload());
      assertEquals(SN, data.path("SN").asText());
      assertEquals(87, data.path("BatCap").asInt());
      message.ack();
      assertTrue(service.isConnected(), "the website hands out an MQ user");
      assertTrue(service.isConnectionAlive());

      // the disconnect timer clears the connection while a subscribe holds its lock
      EmqConnectionManager manager = EmqConnectionManager.getInstance();
      // subscribeLock is the monitor subscribe is expected to run under, and clearConnection is
      // private, so both are reached by reflection.
      Object subscribeLock = field("subscribeLock").get(null);
      Method clearConnection = EmqConnectionManager.class.getDeclaredMethod("clearConnection");
      clearConnection.setAccessible(true);
      // This thread plays the disconnect timer by calling clearConnection directly on the manager.
      Thread timer = new Thread(() -> {
        try {
          clearConnection.invoke(manager);
        } catch (ReflectiveOperationException e) {
          throw new IllegalStateException(e);
        }
      });
      // Holds subscribeLock, starts the timer, then spins until the timer is BLOCKED on a monitor
      // or has finished. Only then does it call subscribe, so clearConnection is already waiting
      // while subscribe holds its lock.
      Thread subscribing = new Thread(() -> {
        synchronized (subscribeLock) {
          timer.start();
          while (timer.isAlive() && timer.getState() != Thread.State.BLOCKED) {
            Thread.onSpinWait();
          }
          manager.subscribe(SN);
        }
      });
      // Daemon threads, so a deadlocked pair cannot keep the JVM running after the test fails.
      timer.setDaemon(true);
      subscribing.setDaemon(true);
      subscribing.start();
      // Each join waits at most 5 s; a thread still alive afterwards makes the test report a
      // deadlock instead of hanging.
      subscribing.join(5000);
      timer.join(5000);
      assertFalse(subscribing.isAlive() || timer.isAlive(), "deadlocked");

      // a publish whose retry failed before still gets its own retry
      field("publishRetryCount").set(manager, 1);
      service.handlePublishData(publishData(SN));
      assertNotNull(subscriber.receive(10, TimeUnit.SECONDS), "published after a failed retry");

      // an unreachable broker: once the probe gives up, it stops trying
      int port;
      // Binding port 0 picks a free loopback port, and try-with-resources closes the socket at
      // once, so nothing listens there.
      try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
        port = closed.getLocalPort();
      }
      // Dropping the live connection makes isConnectionAlive connect to the URL set next.
      clearConnection.invoke(manager);
      Field brokerUrl = field("brokerUrl");
      Object url = brokerUrl.get(manager);
      // The finally restores the original URL so the later steps and tests still reach the real
      // broker.
      brokerUrl.set(manager, "tcp://127.0.0.1:" + port);
      try {
        assertFalse(service.isConnectionAlive());
      } finally {
        brokerUrl.set(manager, url);
      }
      // A listener opened on that port afterwards must see no connection for 5 s. The
      // SocketTimeoutException shows the probe did not keep trying after it gave up.
      try (ServerSocket broker = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
        broker.setSoTimeout(5000);
        assertThrows(SocketTimeoutException.class, broker::accept, "the probe still tries to connect");
      }
    } finally {
      // Closes the subscriber's connection on every path, including a failed assert.
      subscriber.disconnect();
    }
  }

  @Test
  void cloudCommandsArriveWhileConnected() throws Exception {
    CloudService service = CloudTestSupport.loggedIn();
    awaitDisconnected();
    // The publish makes the module connect and subscribe. The wait checks both the device and
    // traffic subscriptions before any command is published, so each command has a listener.
    service.handlePublishData(publishData(SN));
    CloudTestSupport.await("the device topics to be subscribed", 10000,
        () -> EmqConnectionManager.getInstance().isSubscribed() && EmqConnectionManager.getInstance().isTrafficSubscribed());
    String token = websiteToken();

    // An active command with dur 45; the module must store 45 both as the setting's freq_app_act
    // and as the active message's dur.
    command(token, "\"cmd\":\"active\",\"dur\":45,\"active\":true");
    CloudTestSupport.await("the active message", 5000, () -> service.getWebsiteSetting().getFreq_app_act() == 45);
    assertEquals(45, service.getActiveMessage().getDur());

    // Commands reach the module asynchronously over MQTT, so each result is polled for up to 5 s.
    // The battery-test token must show up as getMqttUsername and the stored message must carry
    // dtime 10.
    String testToken = command(token, "\"cmd\":\"btest\",\"dtime\":10");
    CloudTestSupport.await("the battery test message", 5000, () -> testToken.equals(service.getMqttUsername()));
    CloudTestSupport.await("the battery test message stored", 5000, () -> service.getBatteryTestMessage() != null);
    assertEquals(10, service.getBatteryTestMessage().getDtime());

    // brd is a millisecond timestamp that must come back unchanged as a long, and the command
    // token must show up as getMqttPassword.
    String replacementToken = command(token, "\"cmd\":\"brd\",\"brd\":1700000000000");
    CloudTestSupport.await("the battery replacement message", 5000, () -> replacementToken.equals(service.getMqttPassword()));
    CloudTestSupport.await("the battery replacement message stored", 5000,
        () -> service.getBatteryReplacementDateMessage() != null);
    assertEquals(1700000000000L, service.getBatteryReplacementDateMessage().getBrd());

    // A rename arrives on the traffic topic. Its token, stored in the notify message, must then
    // pass checkDeviceAuth, and getDeviceName must return the new name.
    String renameToken = command(token, "\"cmd\":\"rename\",\"name\":\"Server room\"");
    CloudTestSupport.await("the traffic notification", 5000,
        () -> service.getNotifyMessage() != null && renameToken.equals(service.getNotifyMessage().getTkn()));
    assertTrue(service.checkDeviceAuth(renameToken));
    assertEquals("Server room", service.getDeviceName());

    // The second argument is a time limit in seconds and the third a time difference in ms. 60 s
    // with no difference passes, 1500 ms is past a 1 s limit, and a 0 s limit fails on the
    // website's own check of the token.
    assertTrue(service.bindDeviceWithTimeout(renameToken, 60, 0));
    assertFalse(service.bindDeviceWithTimeout(renameToken, 1, 1500), "the time difference is past the timeout");
    assertFalse(service.bindDeviceWithTimeout(renameToken, 0, 0), "the website's time for the token is past");
  }

  /**
   * True only when the locally stored device is SN-GATE; each gate below expects false because a
   * blocked publish must store nothing.
   */
  private static boolean gatedDeviceStored() {
    DeviceInformation stored = new DeviceInformationService().getDeviceInformation();
    return stored != null && stored.getSerialNumber().equals("SN-GATE");
  }

  @Test
  void publishGates() throws Exception {
    CloudService service = CloudTestSupport.loggedIn();
    // A null publish must return without throwing; no assertion follows, so an exception is the
    // only way this step fails.
    service.handlePublishData(null);

    CloudPreference preference = service.getCloudPreference();
    // Gate one: cloud disabled.
    preference.setCloudEnable(false);
    service.updateCloudPreference(preference);
    service.handlePublishData(publishData("SN-GATE"));
    assertFalse(gatedDeviceStored());

    preference.setCloudEnable(true);
    // Gate two: cloud enabled but the policy not agreed.
    preference.setAgreePolicy(false);
    service.updateCloudPreference(preference);
    service.handlePublishData(publishData("SN-GATE"));
    assertFalse(gatedDeviceStored());

    // the token lapsed, and the stored password no longer holds
    preference.setAgreePolicy(true);
    // Encrypts a different password under the same two keys, so a fresh login with the stored
    // credentials is refused.
    preference.setPassword(CryptoUtil.encrypt3DES(CloudTestSupport.ACCESS_TOKEN, CloudTestSupport.DEVICE_TOKEN, "changed"));
    service.updateCloudPreference(preference);
    service.setOtpCode("lapsed");
    assertFalse(service.isWebsiteTokenValid());
    service.handlePublishData(publishData("SN-GATE"));
    assertFalse(gatedDeviceStored());
    // Despite the refused login, the token check passes again afterwards, which the message ties
    // to one more scheduled login.
    assertTrue(service.isWebsiteTokenValid(), "one more login is scheduled");
  }
}
