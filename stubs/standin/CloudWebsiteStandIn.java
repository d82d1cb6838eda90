/*
 * STAND-IN, not part of the module: a plain stand-in for the cloud website and its sign-in, and
 * the launcher that starts it beside the real Moquette MQTT broker. It is no copy of any real site.
 * It keeps its state in memory (accounts, tokens, social sign-ins, devices and settings per account)
 * and answers each call the module makes from that state. /device/command is the website's own
 * button: it publishes a command to the device over MQTT. The broker accepts only the MQ users that
 * this stand-in hands out.
 *
 *   java standin.CloudWebsiteStandIn EMAIL PASSWORD [EMAIL PASSWORD ...]
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.broker.security.PermitAllAuthorizatorPolicy;

import org.fusesource.mqtt.client.BlockingConnection;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;

/**
 * Every request goes through handle: /social returns a plain-text sign-in page, and any other body
 * is read as JSON and answered by answer or deviceCall, with any exception turned into a refused
 * reply that is still sent with status 200. A login token from /login or /login/social gates the
 * device calls, and /device/info also accepts a command token. Social sign-in runs /social, then
 * /social/info by the state's uid, then /login/social with the PId or the mailed code, which works
 * only once. command publishes as the account's MQ user, so it needs a broker listening on the
 * port given to start.
 */
public class CloudWebsiteStandIn implements IAuthenticator {

  private static final long MONTH_MS = 30L * 24 * 3600 * 1000;

  private static class Account {
    String email;
    String password;
    String mqUser;
    String mqPassword;
    ObjectNode setting;
    Map<String, ObjectNode> devices = new ConcurrentHashMap<>();
    List<JsonNode> logs = Collections.synchronizedList(new ArrayList<>());
  }

  private final ObjectMapper mapper = new ObjectMapper();
  private final SecureRandom random = new SecureRandom();
  private final Map<String, Account> accounts = new ConcurrentHashMap<>();
  /** login tokens: token to e-mail */
  private final Map<String, String> tokens = new ConcurrentHashMap<>();
  /** command tokens: the e-mail each was made for, and when */
  private record CommandToken(String email, long made) {}
  private final Map<String, CommandToken> commandTokens = new ConcurrentHashMap<>();
  /** social sign-ins: state uid to PlatformInfo; PId to e-mail; e-mail to its one-time code */
  private final Map<String, ObjectNode> socialSignIns = new ConcurrentHashMap<>();
  private final Map<String, String> platformIds = new ConcurrentHashMap<>();
  private final Map<String, String> mailedCodes = new ConcurrentHashMap<>();
  private HttpServer httpServer;
  private int mqttPort;

  public CloudWebsiteStandIn(Map<String, String> emailPasswords) {
    emailPasswords.forEach((email, password) -> account(email).password = password);
  }

  public static void main(String[] args) throws Exception {
    Map<String, String> emailPasswords = new HashMap<>();
    for (int i = 0; i + 1 < args.length; i += 2) {
      emailPasswords.put(args[i], args[i + 1]);
    }
    Properties config = new Properties();
    try (InputStream in = CloudWebsiteStandIn.class.getClassLoader().getResourceAsStream("cloudConfig.properties")) {
      config.load(in);
    }
    int httpPort = URI.create(config.getProperty("WEBSITE_AUTH_HOST")).getPort();
    int mqttPort = Integer.parseInt(config.getProperty("EMQ_PORT"));
    CloudWebsiteStandIn website = new CloudWebsiteStandIn(emailPasswords);
    startBroker(mqttPort, website);
    website.start(httpPort, mqttPort);
    System.out.println("Website stand-in on http://localhost:" + httpPort + ", Moquette broker on localhost:"
        + mqttPort + ", accounts: " + emailPasswords.keySet() + ". Ctrl-C stops both.");
  }

  /** The real Moquette broker on loopback, checking connections with the given authenticator. */
  public static Server startBroker(int port, IAuthenticator authenticator) throws IOException {
    Properties properties = new Properties();
    properties.setProperty("host", "127.0.0.1");
    properties.setProperty("port", String.valueOf(port));
    properties.setProperty("allow_anonymous", "false");
    properties.setProperty("persistence_enabled", "false");
    properties.setProperty("websocket_port", "disabled");
    Server broker = new Server();
    broker.startServer(new MemoryConfig(properties), null, null, authenticator, new PermitAllAuthorizatorPolicy());
    return broker;
  }

  public void start(int httpPort, int mqttPort) throws IOException {
    this.mqttPort = mqttPort;
    httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
    httpServer.createContext("/", this::handle);
    httpServer.start();
  }

  public void stop() {
    httpServer.stop(0);
  }

  /** The stand-in for the mailbox: the last one-time code sent to this e-mail. */
  public String mailTo(String email) {
    return mailedCodes.get(email);
  }

  /** What the device uploaded to this account with /device/log: the event and its log each. */
  public List<JsonNode> uploadedLogs(String email) {
    return accounts.get(email).logs;
  }

  @Override
  public boolean checkValid(String clientId, String username, byte[] password) {
    String given = password == null ? "" : new String(password, StandardCharsets.UTF_8);
    return accounts.values().stream().anyMatch(a -> a.mqUser.equals(username) && a.mqPassword.equals(given));
  }

  private Account account(String email) {
    return accounts.computeIfAbsent(email, e -> {
      int n = accounts.size() + 1;
      Account account = new Account();
      account.email = e;
      account.mqUser = "mq-user-" + n;
      account.mqPassword = UUID.randomUUID().toString();
      account.setting = mapper.createObjectNode().put("TopicId", "topic-" + n).put("Flag", true)
          .put("Message", "").put("OtpKey", "").put("ExtMsg", "").put("freq_constant", 300)
          .put("freq_app_act", 30).put("dur_stat_lost", 60).put("dur_apn_lost", 60).put("acode", "acode-" + n)
          .put("evt_log_send", "0,ID_UPS_OFF").put("evt_log_dur", 3600);
      return account;
    });
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
    try {
      if (path.equals("/social")) {
        reply(exchange, "text/plain", socialSignIn(query));
        return;
      }
      JsonNode request = mapper.readTree(exchange.getRequestBody());
      reply(exchange, "application/json", mapper.writeValueAsString(answer(path, query, request)));
    } catch (Exception e) {
      reply(exchange, "application/json", mapper.writeValueAsString(refused(e.toString())));
    }
  }

  private Object answer(String path, Map<String, String> query, JsonNode request) throws Exception {
    switch (path) {
      case "/login": {
        Account account = accounts.get(request.path("Account").asText());
        boolean known = account != null && account.password != null
            && account.password.equals(request.path("Password").asText());
        return known ? newLogin(account.email) : refused("wrong account or password");
      }
      case "/login/social": {
        String email = request.path("Email").asText();
        String code = request.path("Code").asText(null);
        boolean known = code != null ? code.equals(mailedCodes.remove(email))
            : email.equals(platformIds.get(request.path("PId").asText()));
        return known ? newLogin(email) : refused("unknown social account or code");
      }
      case "/otp/check":
        return result(tokens.containsKey(request.path("otp").asText()));
      case "/logout": {
        boolean known = tokens.remove(request.path("otp").asText()) != null;
        return mapper.createObjectNode().put("Flag", known).put("Message", known ? "logged out" : "unknown token");
      }
      case "/social/info": {
        ObjectNode platformInfo = socialSignIns.get(request.path("uid").asText());
        if (platformInfo == null) {
          return refused("not signed in yet");
        }
        return body(platformInfo);
      }
      case "/device/command":
        return command(request);
      case "/device/control": {
        CommandToken made = commandTokens.get(request.path("otp").asText());
        return result(made != null && System.currentTimeMillis() - made.made() <= request.path("ttl").asLong() * 1000);
      }
      default:
        return deviceCall(path, query, request);
    }
  }

  private Object deviceCall(String path, Map<String, String> query, JsonNode request) {
    String token = query.containsKey("otp") ? query.get("otp") : request.path("otp").asText();
    String email = tokens.get(token);
    if (email == null && path.equals("/device/info")) {
      email = commandTokens.containsKey(token) ? commandTokens.get(token).email() : null;
    }
    if (email == null) {
      return refused("unknown token");
    }
    Account account = accounts.get(email);
    ObjectNode device = account.devices.get(request.path("sn").asText());
    switch (path) {
      case "/device/add": {
        JsonNode param = request.path("d_param");
        String sn = param.path("DeviceSn").asText();
        if (sn.isEmpty()) {
          return refused("no device serial number");
        }
        ObjectNode filed = mapper.createObjectNode().put("DeviceSN", sn).put("Model", param.path("Model").asText())
            .put("DeviceName", param.path("DeviceName").asText());
        filed.set("Brd", param.path("Brd"));
        filed.set("Brdm", param.path("Brdm"));
        account.devices.put(sn, filed);
        return result(true);
      }
      case "/device/info":
        return device == null ? refused("unknown device") : body(device);
      case "/device/details": {
        long brd = device == null ? 0 : device.path("Brd").asLong();
        long brdm = device == null ? 0 : device.path("Brdm").asLong();
        boolean known = brd > 0 && brdm > 0;
        long bhi = known ? Math.max(0, 100 - 100 * ((System.currentTimeMillis() - brd) / MONTH_MS) / brdm) : -1;
        ObjectNode status = mapper.createObjectNode().put("BHI", bhi).put("BHI_Enable", known);
        ObjectNode reply = result(true);
        reply.putObject("msg").set("device_status", status);
        return reply;
      }
      case "/device/setting":
        return body(account.setting);
      case "/device/mquser":
        return body(mapper.createObjectNode().put("mqu", account.mqUser).put("mqp", account.mqPassword));
      case "/device/log":
        account.logs.add(mapper.createObjectNode().put("event", query.get("event")).set("log", request));
        return result(true);
      default:
        return refused("unknown call " + path);
    }
  }

  /** The website's own button: a fresh token, and the command published to the device over MQTT. */
  private Object command(JsonNode request) throws Exception {
    String email = tokens.get(request.path("otp").asText());
    if (email == null) {
      return refused("unknown token");
    }
    Account account = accounts.get(email);
    String sn = request.path("sn").asText();
    String token = UUID.randomUUID().toString();
    long now = System.currentTimeMillis();
    commandTokens.put(token, new CommandToken(email, now));
    ObjectNode message = mapper.createObjectNode().put("hmac", "").put("ts", now);
    String suffix;
    switch (request.path("cmd").asText()) {
      case "active":
        suffix = "/sub";
        message.put("times", 1).put("dur", request.path("dur").asInt(30)).put("active", request.path("active").asBoolean(true));
        break;
      case "btest":
        suffix = "/btest_sub";
        message.put("tkn", token).put("b_test", 0).put("usn", sn).put("dtime", request.path("dtime").asInt(0)).put("from", 1);
        break;
      case "brd":
        suffix = "/brd_sub";
        message.put("tkn", token).put("cmd", 0).put("usn", sn).put("brd", request.path("brd").asLong(now)).put("from", 1)
            .put("update_ts", now);
        break;
      case "rename":
        ObjectNode device = account.devices.get(sn);
        if (device == null) {
          return refused("unknown device");
        }
        device.put("DeviceName", request.path("name").asText());
        suffix = "/traffic_sub";
        message.put("CMD", 30).put("tkn", token);
        break;
      default:
        return refused("unknown command");
    }
    MQTT mqtt = new MQTT();
    mqtt.setHost("localhost", mqttPort);
    mqtt.setClientId("standin-" + token.substring(0, 8));
    mqtt.setConnectAttemptsMax(1);
    mqtt.setUserName(account.mqUser);
    mqtt.setPassword(account.mqPassword);
    BlockingConnection connection = mqtt.blockingConnection();
    connection.connect();
    connection.publish("c/" + account.mqUser + "/ppp-" + sn + suffix, mapper.writeValueAsBytes(message), QoS.AT_LEAST_ONCE, false);
    connection.disconnect();
    return body(mapper.createObjectNode().put("tkn", token));
  }

  /** GET /social?option=N&state=JSON&email=E: the social sign-in page, signing the state's uid in as E. */
  private String socialSignIn(Map<String, String> query) throws IOException {
    String uid = mapper.readTree(query.get("state")).path("uid").asText();
    String email = query.get("email");
    account(email);
    String platformId = platformIds.entrySet().stream().filter(e -> e.getValue().equals(email))
        .map(Map.Entry::getKey).findFirst().orElse("pid-" + UUID.randomUUID());
    platformIds.put(platformId, email);
    socialSignIns.put(uid, mapper.createObjectNode().put("PlatformId", platformId)
        .put("Platform", Integer.parseInt(query.get("option"))).put("Email", email));
    String code = String.format("%06d", random.nextInt(1000000));
    mailedCodes.put(email, code);
    System.out.println("Mail to " + email + ": your one-time code is " + code);
    return "Signed in as " + email + ". A one-time code was sent to that address.";
  }

  private ObjectNode newLogin(String email) {
    String token = UUID.randomUUID().toString();
    tokens.put(token, email);
    return body(mapper.createObjectNode().put("otp", token));
  }

  private ObjectNode body(JsonNode body) {
    ObjectNode reply = result(true);
    reply.putObject("msg").set("body", body);
    return reply;
  }

  private ObjectNode result(boolean result) {
    return mapper.createObjectNode().put("result", result);
  }

  private ObjectNode refused(String message) {
    ObjectNode reply = result(false);
    reply.putObject("errmsg").put("Code", "400").put("Message", message);
    return reply;
  }

  private static Map<String, String> query(String rawQuery) {
    Map<String, String> query = new HashMap<>();
    if (rawQuery != null) {
      for (String pair : rawQuery.split("&")) {
        int eq = pair.indexOf('=');
        if (eq > 0) {
          query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
      }
    }
    return query;
  }

  private static void reply(HttpExchange exchange, String contentType, String text) throws IOException {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", contentType);
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
