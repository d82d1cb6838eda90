package powerpanel.business.cloud;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Comparator;
import java.util.Map;
import java.util.stream.Stream;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.moquette.broker.security.IAuthenticator;
import powerpanel.business.cloud.database.CloudDatabase;
import powerpanel.business.cloud.database.model.CloudPreference;
import powerpanel.business.cloud.util.CloudCredentials;
import powerpanel.business.cloud.util.CryptoUtil;
import standin.CloudWebsiteStandIn;

/**
 * One CloudService for the whole test run, as its caller holds one. It starts on a db_cloud that an
 * earlier install left with the old database password and a preference under the old keys, so that
 * the start re-encrypts it.
 */
public class CloudTestSupport {
  static final String APP_KEY = "old-app-key-0123456789abcdef";
  static final String APP_SECRET = "oldSecret";
  static final String ACCESS_TOKEN = "new-access-token-0123456789ab";
  static final String DEVICE_TOKEN = "newDevTkn";
  static final String DB_USER = "SA";
  static final String OLD_ACCOUNT = "old@example.com";

  static final String ACCOUNT = "user@example.com";
  static final String PASSWORD = "secret-1";

  private static CloudService service;
  static CloudWebsiteStandIn website;
  /** The broker's check of MQ users, which a test can make refuse the next connection. */
  static final RefusingAuthenticator brokerAuth = new RefusingAuthenticator();
  static CloudPreference startPreference;

  static synchronized CloudService service() throws Exception {
    if (service == null) {
      website = new CloudWebsiteStandIn(Map.of(ACCOUNT, PASSWORD));
      brokerAuth.delegate = website;
      CloudWebsiteStandIn.startBroker(1883, brokerAuth);
      website.start(18080, 1883);

      deleteTree(new File("./db_cloud").toPath());
      CloudCredentials.init(DB_USER, "oldDbPassword", "oldDbPassword");
      // the tables of the first schema version, before any migration
      Method createSchema = CloudDatabase.class.getDeclaredMethod("createOrUpdateSchema");
      createSchema.setAccessible(true);
      createSchema.invoke(null);
      try (Connection conn = CloudDatabase.getConnection();
          PreparedStatement insert = conn.prepareStatement("INSERT INTO cloud_preference "
              + "(cloud_enable, cloud_account, cloud_password, cloud_agree_policy) VALUES (?,?,?,?)")) {
        insert.setBoolean(1, false);
        insert.setString(2, CryptoUtil.encrypt3DES(APP_KEY, APP_SECRET, OLD_ACCOUNT));
        insert.setString(3, CryptoUtil.encrypt3DES(APP_KEY, APP_SECRET, "old-password"));
        insert.setBoolean(4, false);
        insert.executeUpdate();
      }
      CloudCredentials.initialized = false;

      service = CloudService.getInstance("mqUser", "mqPassword", APP_KEY, APP_SECRET,
          ACCESS_TOKEN, DEVICE_TOKEN, "", DB_USER, "oldDbPassword", "newDbPassword");
      startPreference = service.getCloudPreference();
    }
    return service;
  }

  /** The service with the cloud enabled, the policy agreed, and logged in to the test account. */
  static CloudService loggedIn() throws Exception {
    CloudService service = service();
    CloudPreference preference = new CloudPreference();
    preference.setCloudEnable(true);
    preference.setAgreePolicy(true);
    preference.setPlatform(-1);
    preference.setAccount("");
    preference.setPassword("");
    preference.setPid("");
    preference.setEmail("");
    service.updateCloudPreference(preference);
    if (!service.login(ACCOUNT, PASSWORD)) {
      throw new IllegalStateException("login failed");
    }
    return service;
  }

  /** A call to the website as its own pages make it, by whoever holds an account. */
  static JsonNode websiteCall(String path, String json) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:18080" + path).openConnection();
    connection.setRequestMethod("POST");
    connection.setDoOutput(true);
    connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
    try (InputStream in = connection.getInputStream()) {
      return new ObjectMapper().readTree(in);
    }
  }

  /** Polls the condition every 50 ms for at most the given time. */
  static void await(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + timeoutMs;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      Thread.sleep(50);
    }
  }

  static class RefusingAuthenticator implements IAuthenticator {
    IAuthenticator delegate;
    volatile boolean refuseNext;
    volatile int refused;

    @Override
    public boolean checkValid(String clientId, String username, byte[] password) {
      if (refuseNext) {
        refuseNext = false;
        refused++;
        return false;
      }
      return delegate.checkValid(clientId, username, password);
    }
  }

  private static void deleteTree(Path root) throws IOException {
    if (Files.exists(root)) {
      try (Stream<Path> paths = Files.walk(root)) {
        paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
      }
    }
  }
}
