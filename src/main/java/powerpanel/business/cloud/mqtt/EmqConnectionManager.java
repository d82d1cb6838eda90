/*
 * Keeps one process-wide MQTT client connection to an EMQ broker and moves device messages between
 * that broker and the database services, using host, port, TLS flag and keystore path taken from
 * the cloud context. Callers use the singleton in order: init, then setCredentials, then publish
 * (which opens the connection on demand) and subscribe once connected. Topics are built as prefix
 * + username + separator + serial + suffix. Incoming publishes are dispatched by suffix to the
 * active, battery-test, battery-replacement and traffic handlers, which parse the JSON and store
 * it. Connection state lives in flags guarded by three static locks and changed from the client's
 * asynchronous callbacks. Every connected event schedules a teardown on the shared Timer ten
 * seconds later, so each connection is short-lived.
 */
package powerpanel.business.cloud.mqtt;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.json.JsonSanitizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.fusesource.hawtbuf.Buffer;
import org.fusesource.hawtbuf.UTF8Buffer;
import org.fusesource.mqtt.client.Callback;
import org.fusesource.mqtt.client.CallbackConnection;
import org.fusesource.mqtt.client.FutureConnection;
import org.fusesource.mqtt.client.Listener;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;

import powerpanel.business.cloud.CloudContext;
import powerpanel.business.cloud.util.FileDigest;
import powerpanel.business.cloud.util.Log;
import powerpanel.business.cloud.database.model.ActiveMessage;
import powerpanel.business.cloud.database.model.BatteryReplacementDateMessage;
import powerpanel.business.cloud.database.model.BatteryTestMessage;
import powerpanel.business.cloud.database.model.NotifyMessage;
import powerpanel.business.cloud.database.model.WebsiteSetting;
import powerpanel.business.cloud.database.service.ActiveMessageService;
import powerpanel.business.cloud.database.service.BatteryReplacementDateMessageService;
import powerpanel.business.cloud.database.service.BatteryTestMessageService;
import powerpanel.business.cloud.database.service.EmqAuthenticationService;
import powerpanel.business.cloud.database.service.NotifyMessageService;
import powerpanel.business.cloud.database.service.WebsiteSettingService;

/**
 * Singleton with a private constructor; all connection, subscription and publish state lives in
 * this one object.
 */
public class EmqConnectionManager {

    /**
     * Shared Timer supplied to init; onConnected schedules the delayed teardown on it.
     */
    private Timer scheduler;

    private String host;

    private String port;

    private String brokerUrl;

    private Boolean tlsEnabled;

    private String keyStorePath;

    /**
     * Topic pieces are concatenated in subscribe, unsubscribe, publish and the listener: with
     * username u1 and serial 123, the active topic is c/u1/ppp-123/sub and the publish topic is
     * c/u1/ppp-123/pub.
     */
    private String topicPrefix = "c/";

    private String topicSnSeparator = "/ppp-";

    private String publishSuffix = "/pub";

    private String subscribeSuffix = "/sub";
    
    private String batteryTestSuffix = "/btest_sub";
    
    private String batteryReplacementSuffix = "/brd_sub";

    private String trafficSuffix = "/traffic_sub";

    private String keyStorePassword = "";

    /**
     * Expected Base64 SHA-512 digest of the keystore file; createSslContext refuses to load a
     * keystore whose digest differs.
     */
    private String keyStoreChecksum = "";

    private MQTT mqttClient = null;

    /**
     * Current callback connection; initConnection replaces it and clearConnection sets it to null,
     * so the methods below use it only after checking isConnected.
     */
    private CallbackConnection connection = null;

    private Listener listener = null;

    private Callback<Void> connectCallback = null;

    private Callback<Void> disconnectCallback = null;

    private Callback<byte[]> subscribeCallback = null;

    private Callback<byte[]> trafficSubscribeCallback = null;

    private Callback<Void> unsubscribeCallback = null;

    private Callback<Void> publishCallback = null;

    private Callback<Void> publishRetryCallback = null;

    /**
     * The three locks are static, so they are shared across instances. connectionLock guards
     * connection setup and teardown, subscribeLock guards the main subscription flag and the topic
     * record, and trafficSubscribeLock guards the traffic subscription flag.
     */
    private static Object connectionLock = new Object();

    private static Object subscribeLock = new Object();

    private static Object trafficSubscribeLock = new Object();

    /**
     * Volatile because the client's callback thread writes it while isConnected, checkConnection
     * and the polling loop in retryPublish read it without a lock.
     */
    private volatile boolean connected = false;

    /**
     * Set true only by the subscribe success callback, so it lags the subscribe request until the
     * broker answers.
     */
    private boolean subscribed = false;

    private boolean trafficSubscribed = false;

    /**
     * retryInitConnection sleeps this long before reconnecting.
     */
    private final long retryDelayMs = 3000;

    /**
     * How long a connection stays up after onConnected before the scheduled clearConnection closes
     * it.
     */
    private final long disconnectDelayMs = 10000;

    /**
     * With a limit of 1, each publish call gets its initial attempt plus at most one retry.
     */
    private final int maxPublishRetries = 1;

    private int publishRetryCount = 0;

    /**
     * Topic and payload of the latest publish, kept so the failure callbacks can resend them and
     * cleared on success; a newer publish overwrites them.
     */
    private String pendingPublishTopic = null;

    private String pendingPublishMessage = null;

    /**
     * Every topic sent in a subscribe request since the last unsubscribeAll, with no duplicates;
     * unsubscribeAll sends this list to the broker.
     */
    private List<String> subscribedTopics = null;

    private EmqAuthenticationService authService = null;
    
    private static EmqConnectionManager instance = null;

    private String username = "";
    
    private String password = "";

    /**
     * Becomes true once callbackConnection succeeds in initConnection; nothing here resets it.
     */
    private boolean callbackCreated = false;

    /**
     * Set true by a connect success or onConnected, and set false only when a connect fails with a
     * not-authorized or bad-credentials reason.
     */
    private boolean authenticated = false;

    /**
     * Tokens from battery-test and battery-replacement messages, exposed through the getters at
     * the end.
     */
    private String btToken = "";

    private String brdToken = "";

    /**
     * Returns the same singleton as getInstance. Its arguments are not read here, so init still
     * has to be called with them.
     */
    public static EmqConnectionManager getInstanceWith(Timer timer, CloudContext cloudContext, String keyStorePassword, String keyStoreChecksum) {
        if (instance == null) {
            instance = new EmqConnectionManager();
        }
        return instance;
    }
    
    /**
     * Lazily creates the single instance; both factory methods share the same static field.
     */
    public static EmqConnectionManager getInstance() {
        if (instance == null) {
            instance = new EmqConnectionManager();
        }
        return instance;
    }

    private EmqConnectionManager() {
    }

    public void init(Timer timer, CloudContext cloudContext, String keyStorePassword, String keyStoreChecksum) {
        this.scheduler = timer;
        this.keyStorePassword = keyStorePassword;
        this.keyStoreChecksum = keyStoreChecksum;

        this.host = cloudContext.getEmqHost();
        this.port = cloudContext.getEmqPort();
        this.tlsEnabled = cloudContext.getEmqTlsEnable();
        this.keyStorePath = cloudContext.getEmqKeystorePath();

        String protocol = "tcp";
        if (Boolean.TRUE.equals(tlsEnabled)) {
            protocol = "tlsv1.2";
        }

        this.brokerUrl = protocol + "://" + host + ":" + port;

        initCallbacks();

        subscribedTopics = new ArrayList<>();
        
        this.authService = new EmqAuthenticationService();
    }

    /**
     * Builds the listener and the per-operation callbacks once. They read and write this
     * instance's fields, so the same objects serve every connection that initConnection creates.
     */
    private void initCallbacks() {
        this.listener = new Listener() {
            // Dispatches by substring of the topic in a fixed order: /sub, then /btest_sub,
            // /brd_sub and /traffic_sub. The first match wins, and a topic matching none is
            // acknowledged without any action.
            public void onPublish(UTF8Buffer topic, Buffer payload, Runnable ack) {
                String topicStr = topic.toString();
                Log.println(Log.LEVEL_INFO, "listen onPublish");
                // The payload is decoded as UTF-8 and passed through JsonSanitizer before Jackson
                // maps it to the message class for that topic.
                String body = new String(payload.toByteArray(), StandardCharsets.UTF_8);
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    if (topicStr.contains(subscribeSuffix)) {
                        ActiveMessage msg = mapper.readValue(JsonSanitizer.sanitize(body), ActiveMessage.class);
                        if (msg != null) {
                            ActiveMessageService services = new ActiveMessageService();
                            services.setActiveMessage(msg);
                            // The active message is stored first, then copied into the website
                            // setting's frequency fields.
                            applyActiveMessage(msg);
                        }
                    } else if (topicStr.contains(batteryTestSuffix)) {
                        BatteryTestMessage msg = mapper.readValue(JsonSanitizer.sanitize(body), BatteryTestMessage.class);
                        // Accepted only when b_test equals 0 and usn is present. The exact topic
                        // comparison then drops a message whose usn differs from the serial in its
                        // topic: usn 123 arriving on c/u1/ppp-456/btest_sub is ignored.
                        if (msg != null && msg.getB_test() != null && msg.getB_test().equals(0) && msg.getUsn() != null) {
                            if (topicStr.equals(
                                    topicPrefix + username + topicSnSeparator + msg.getUsn() + batteryTestSuffix)) {
                                // The token is kept only for accepted messages, and a missing
                                // dtime is stored as 0.
                                btToken = msg.getTkn();
                                if (msg.getDtime() == null) {
                                    msg.setDtime(0);
                                }
                                BatteryTestMessageService services = new BatteryTestMessageService();
                                services.setBatteryTestMessage(msg);
                            }
                        }
                    } else if (topicStr.contains(batteryReplacementSuffix)) {
                    	BatteryReplacementDateMessage msg = mapper.readValue(JsonSanitizer.sanitize(body),
                    			BatteryReplacementDateMessage.class);
                        if (msg != null) {
                            // Unlike the battery-test branch, the token is taken from every parsed
                            // message, before the brd, cmd and topic checks.
                            brdToken = msg.getTkn();
                            if (msg.getBrd() != null && msg.getCmd() != null && msg.getCmd().equals(0)
                                    && msg.getUsn() != null) {
                                if (topicStr.equals(
                                        topicPrefix + username + topicSnSeparator + msg.getUsn() + batteryReplacementSuffix)) {
                                	BatteryReplacementDateMessageService services = new BatteryReplacementDateMessageService();
                                	services.setBatteryReplacementDateMessage(msg);
                                }
                            }
                        }
                    } else if (topicStr.contains(trafficSuffix)) {
                        NotifyMessage msg = mapper.readValue(JsonSanitizer.sanitize(body), NotifyMessage.class);
                        // Only traffic messages whose cmd equals 30 are stored; all others are
                        // dropped.
                        if (msg != null && msg.getCmd() != null && msg.getCmd().equals(30)) {
                            NotifyMessageService services = new NotifyMessageService();
                            services.setNotifyMessage(msg);
                        }
                    }
                } catch (JsonParseException e) {
                    Log.println(e);
                } catch (JsonMappingException e) {
                    Log.println(e);

                } catch (IOException e) {
                    Log.println(e);
                } catch (Exception e) {
                    Log.println("initCallbacks Unexcepted exception occurred!!");
                    Log.println(e);
                }

                // Reached after any Exception has been logged, so every delivery is acknowledged
                // whether or not it was stored.
                ack.run();

            }

            // Tears down the connection and then reconnects; retryInitConnection sleeps on this
            // callback's thread before calling initConnection.
            public void onFailure(Throwable value) {
                Log.println(Log.LEVEL_WRONG, "emq listen onFailure.");
                Log.println(Log.LEVEL_WRONG, value.getMessage());
                clearConnection();
                retryInitConnection();
            }

            public void onDisconnected() {
                synchronized (connectionLock) {
                    Log.println(Log.LEVEL_WRONG, "emq listen onDisconnected.");
                    // Only the flag is cleared here; the connection object stays until
                    // clearConnection runs.
                    connected = false;
                }
            }

            // The only place where connected becomes true. Each connect also schedules
            // clearConnection after disconnectDelayMs, so with 10000 ms the link closes ten
            // seconds later and the next publish reconnects.
            public void onConnected() {
                synchronized (connectionLock) {
                    Log.println(Log.LEVEL_WRONG, "emq listen onConnected.");
                    connected = true;
                    authenticated = true;

                    Log.println(Log.LEVEL_INFO,"EMQ disconnect after interval(ms) " + disconnectDelayMs);
                    scheduler.schedule(new TimerTask() {
                        public void run() {
                            clearConnection();
                        }
                    }, disconnectDelayMs);
                }
            }
        };

        // On success the credentials are marked as accepted. On failure, authenticated is cleared
        // only for the two refusal reasons matched in the message text and is left unchanged for
        // any other error.
        this.connectCallback = new Callback<Void>() {
            public void onSuccess(Void v) {
                authenticated = true;
                Log.println(Log.LEVEL_INFO,"emq connect success");
            }

            public void onFailure(Throwable value) {
                Log.println(Log.LEVEL_WRONG, "emq connect failed.");
                if (value != null) {
                    Log.println(Log.LEVEL_WRONG, "emq connect failed, msg: " + value.getMessage());
                    if (value.getMessage() != null && (value.getMessage().contains("CONNECTION_REFUSED_NOT_AUTHORIZED")
                            || value.getMessage().contains("CONNECTION_REFUSED_BAD_USERNAME_OR_PASSWORD"))) {
                        authenticated = false;
                    }
                }
            }
        };

        this.disconnectCallback = new Callback<Void>() {
            public void onSuccess(Void v) {
                Log.println(Log.LEVEL_INFO,"emq disconnect success");
            }

            public void onFailure(Throwable value) {
                Log.println(Log.LEVEL_WRONG, "emq disconnect failed, msg: " + value.getMessage());
            }
        };

        // The subscribe callbacks take the same lock as subscribe, so their flag update waits for
        // any subscribe call still holding it.
        this.subscribeCallback = new Callback<byte[]>() {
            public void onSuccess(byte[] qoses) {
                synchronized (subscribeLock) {
                    Log.println(Log.LEVEL_INFO,"emq subscribe success");
                    if (qoses != null) {
                        Log.println(Log.LEVEL_INFO,"emq subscribe success, bytes: " + Arrays.toString(qoses));
                    }
                    subscribed = true;
                }
            }

            public void onFailure(Throwable value) {
                synchronized (subscribeLock) {
                    Log.println(Log.LEVEL_WRONG, "emq subscribe failed, msg: " + value.getMessage());
                    subscribed = false;
                }
            }
        };

        this.trafficSubscribeCallback = new Callback<byte[]>() {
            public void onSuccess(byte[] qoses) {
                synchronized (trafficSubscribeLock) {
                    Log.println(Log.LEVEL_INFO,"emq sss subscribe success");
                    if (qoses != null) {
                        Log.println(Log.LEVEL_INFO,"emq sss subscribe success, bytes: " + Arrays.toString(qoses));
                    }
                    trafficSubscribed = true;
                }
            }

            public void onFailure(Throwable value) {
                synchronized (trafficSubscribeLock) {
                    Log.println(Log.LEVEL_WRONG, "emq sss subscribe failed, msg: " + value.getMessage());
                    trafficSubscribed = false;
                }
            }
        };

        // A successful unsubscribe clears both flags, including trafficSubscribed, while holding
        // only subscribeLock.
        this.unsubscribeCallback = new Callback<Void>() {
            public void onSuccess(Void v) {
                synchronized (subscribeLock) {
                    Log.println(Log.LEVEL_INFO,"emq unsubscribe success");
                    subscribed = false;
                    trafficSubscribed = false;
                }
            }

            public void onFailure(Throwable value) {
                Log.println(Log.LEVEL_WRONG, "emq unsubscribe failed, msg: " + value.getMessage());
            }
        };

        // On publish failure, the pending topic and message are resent through retryPublish if the
        // retry budget allows. That call blocks the callback thread for up to about three seconds
        // while it polls.
        this.publishCallback = new Callback<Void>() {
            public void onSuccess(Void value) {
                Log.println(Log.LEVEL_INFO,"emq publish success");
                clearPendingPublish();
            }

            public void onFailure(Throwable value) {
                Log.println(Log.LEVEL_WRONG, "emq publish failed, msg: " + value.getMessage());
                if (canRetryPublish()) {
                    retryPublish(pendingPublishTopic, pendingPublishMessage);
                }
            }
        };

        // Retry results pass through the same check, but retryPublish has already raised
        // publishRetryCount, so with a limit of 1 a failed retry is not retried again.
        this.publishRetryCallback = new Callback<Void>() {
            public void onSuccess(Void value) {
                Log.println(Log.LEVEL_INFO,"emq publish retry success");
                clearPendingPublish();
            }

            public void onFailure(Throwable value) {
                Log.println(Log.LEVEL_WRONG, "emq publish retry failed, msg: " + value.getMessage());
                if (canRetryPublish()) {
                    retryPublish(pendingPublishTopic, pendingPublishMessage);
                }
            }
        };

    }

    /**
     * Builds a fresh client and starts an asynchronous connect under connectionLock. It returns
     * before the broker answers, and connected turns true only later in onConnected. A live
     * connection makes it return at once.
     */
    private void initConnection() {
        synchronized (connectionLock) {
            Log.println(Log.LEVEL_INFO,"init emq connection ..");

            if (isConnected()) {
                Log.println(Log.LEVEL_INFO,"emq connection has already been established.");
                return;
            }

            // Drops any old connection, its subscriptions and its flags first. connectionLock is
            // reentrant, so this nested acquisition from the same thread does not block.
            clearConnection();

            //create an MQTT connection object to represent the connection to a server
            try {
                mqttClient = new MQTT();
                //set URI contains the details of the broker.
                mqttClient.setHost(brokerUrl);
                mqttClient.setReceiveBufferSize(6554);
                mqttClient.setTrafficClass(4);
                // Credentials come from setCredentials, so they must be set before this runs.
                mqttClient.setUserName(Buffer.utf8(username));
                mqttClient.setPassword(Buffer.utf8(password));
                if (Boolean.TRUE.equals(tlsEnabled)) {
                    SSLContext sslContext = createSslContext();
                    mqttClient.setSslContext(sslContext);
                }
            } catch (Exception e) {
                Log.println("initConnection Unexcepted exception occurred!!: " + e.getMessage());
            }

            if (connection != null) {
                connection.disconnect(disconnectCallback);
            }
            //Connect to the MQTT server
            try {
                // Each step below has its own try block, so a failure is logged and the next step
                // still runs.
                connection = mqttClient.callbackConnection();
                callbackCreated = true;
                Log.println(Log.LEVEL_INFO,"mqtt.callbackConnection Success");
            } catch (Exception e) {
                Log.println(Log.LEVEL_WRONG, "mqtt.callbackConnection Failed : " + e);
            }

            //Create an Callback Listener
            try {
                // The listener is attached before connect so that the connected event and incoming
                // publishes reach it.
                connection.listener(listener);
                Log.println(Log.LEVEL_INFO,"connection.listener Success");
            } catch (Exception e) {
                Log.println(Log.LEVEL_WRONG, "connection.listener Failed : " + e);
                if (connection == null) {
                    Log.println(Log.LEVEL_WRONG, "connection is null");
                }
            }

            try {
                // Only queues the connect; its outcome arrives in connectCallback and the
                // listener.
                connection.connect(connectCallback);
                Log.println(Log.LEVEL_INFO,"connection.connect Success");
            } catch (Exception e) {
                Log.println(Log.LEVEL_WRONG, "connection.connect Failed : " + e);
                if (connection == null) {
                    Log.println(Log.LEVEL_WRONG, "connection is null");
                }
            }

        }
    }

    /**
     * Returns true at once when the main connection is up. Otherwise it opens a separate blocking
     * probe with the same settings, waiting up to 3 s to connect and 1 s to disconnect. The probe
     * uses a local client, so the main connection and its flags are left unchanged. Any exception
     * thrown on the way yields false.
     */
    public boolean checkConnection() {
        if (connected) {
            return true;
        } else {
            MQTT mqttClient;
            FutureConnection probeConnection = null;

            try {
                mqttClient = new MQTT();
                mqttClient.setHost(brokerUrl);
                mqttClient.setReceiveBufferSize(6554);
                mqttClient.setTrafficClass(4);
                mqttClient.setUserName(Buffer.utf8(username));
                mqttClient.setPassword(Buffer.utf8(password));
                if (Boolean.TRUE.equals(tlsEnabled)) {
                    SSLContext sslContext = createSslContext();
                    mqttClient.setSslContext(sslContext);
                }
                probeConnection = mqttClient.futureConnection();

                Log.println(Log.LEVEL_INFO, "checkMqtt: try to connect");

                probeConnection.connect().await(3, TimeUnit.SECONDS); //timeout

                Log.println(Log.LEVEL_INFO, "checkMqtt: connect successfully");

                probeConnection.disconnect().await(1, TimeUnit.SECONDS); //timeout

                if (probeConnection.isConnected()) {
                    Log.println(Log.LEVEL_WRONG, "checkMqtt: still connected");
                } else {
                    Log.println(Log.LEVEL_INFO, "checkMqtt: disconnect successfully");
                }

                // The result depends only on the connect succeeding; a probe that is still
                // connected after the disconnect wait is logged but still counts as true.
                return true;
            }catch(Exception e){
                Log.println(Log.LEVEL_WRONG, "checkMqtt: exception occurred: " + e.getMessage());
                if (probeConnection != null) {
                    probeConnection.disconnect();
                }
            }
            return false;
        }
    }

    /**
     * Blocks the calling thread for retryDelayMs, then reconnects unless a connection came up in
     * the meantime. The Runnable is run directly, so initConnection executes on this same thread
     * rather than a new one.
     */
    private void retryInitConnection() {
        Log.println(Log.LEVEL_INFO,"retry init emq connection ..");

        try {
            Log.println(Log.LEVEL_INFO,"retry init emq connection after interval(s): " + retryDelayMs);
            Thread.sleep(retryDelayMs);
        } catch (InterruptedException e) {
            Log.println(e);
        }

        if (isConnected()) {
            Log.println(Log.LEVEL_INFO,"retry init emq connection, emq connection already established.");
            return;
        }

        new Runnable() {
            public void run() {
                Log.println(Log.LEVEL_INFO,"retry init emq connection. If failed, emq client would keep trying to connect...");
                initConnection();
            }
        }.run();
    }

    private void clearConnection() {
        synchronized (connectionLock) {
            Log.println(Log.LEVEL_INFO,"clear emq connection ..");
            if (connection != null) {
                // Must come before the reset below, because unsubscribeAll contacts the broker and
                // empties the topic record only while connected is still true.
                unsubscribeAll();

                try {
                    connection.disconnect(disconnectCallback);
                    Log.println(Log.LEVEL_INFO,"connection.disconnect Success");
                } catch (Exception e) {
                    Log.println(Log.LEVEL_WRONG, "connection.disconnect Failed : " + e);
                    if (connection == null) {
                        Log.println(Log.LEVEL_WRONG, "connection is null");
                    }
                }
            }

            // The reset runs even when connection was already null, so repeated calls end in the
            // same state: no client, no connection, every flag false.
            connection = null;
            connected = false;
            subscribed = false;
            trafficSubscribed = false;
            mqttClient = null;
        }
    }

    public boolean isConnected() {
        // read without connectionLock: subscribe and unsubscribe ask while holding their own locks,
        // and clearConnection takes those locks while holding connectionLock
        return connected;
    }

    /**
     * Reads under subscribeLock; subscribe calls this while already holding that lock, which works
     * because Java monitors are reentrant.
     */
    public boolean isSubscribed() {
        synchronized (subscribeLock) {
            return subscribed;
        }
    }

    public boolean isTrafficSubscribed() {
        synchronized (trafficSubscribeLock) {
            return trafficSubscribed;
        }
    }

    /**
     * Subscribes a serial's topics in two independent requests: the active, battery-test and
     * battery-replacement topics together, and the traffic topic alone. Each request has its own
     * lock and flag, so either can proceed or be skipped on its own. Nothing is sent while
     * disconnected, and a null or empty serial is rejected.
     */
    public void subscribe(String sn) {
        Log.println(Log.LEVEL_INFO,"Try to subscribe EMQ  topics...");
        if (sn == null || sn.isEmpty()) {
            Log.println(Log.LEVEL_WRONG, "invalid topic, ignore subscribe");
            return;
        }

        final String activeTopic = topicPrefix + username + topicSnSeparator + sn + subscribeSuffix;
        final String batteryTestTopic = topicPrefix + username + topicSnSeparator + sn + batteryTestSuffix;
        final String batteryReplacementTopic = topicPrefix + username + topicSnSeparator + sn + batteryReplacementSuffix;
        final String trafficTopic = topicPrefix + username + topicSnSeparator + sn + trafficSuffix;

        final Topic[] topics = {new Topic(activeTopic, QoS.AT_MOST_ONCE),
                new Topic(batteryTestTopic, QoS.AT_MOST_ONCE),
                new Topic(batteryReplacementTopic, QoS.AT_MOST_ONCE)
        };
        final Topic[] trafficTopics = {new Topic(trafficTopic, QoS.AT_MOST_ONCE)
        };

        synchronized (subscribeLock) {
            if (isConnected()) {
                // The flag is set only when the broker confirms, so it prevents resubscribing
                // after a confirmed subscribe.
                if (!isSubscribed()) {
                    for (final Topic t : topics) {
                        //EMQ subscribe topic
                        Log.println(Log.LEVEL_INFO,"EMQ subscribe topic");
                        // Topics are recorded before the request is sent, so unsubscribeAll
                        // includes them whether or not the broker confirms.
                        recordTopic(t.name().toString());
                    }

                    try {
                        connection.subscribe(topics, subscribeCallback);
                        Log.println(Log.LEVEL_INFO,"connection.subscribe Success");
                    } catch (Exception e) {
                        Log.println(Log.LEVEL_WRONG, "connection.subscribe Failed : " + e);
                        if (connection == null) {
                            Log.println(Log.LEVEL_WRONG, "connection is null");
                        }
                    }
                } else {
                    Log.println(Log.LEVEL_INFO,"EMQ already subscribe topic");
                }
            } else {
                Log.println(Log.LEVEL_WRONG, "Emq server is not connectted, ignore subscribe topic");
            }
        }

        // Checked under its own lock, independently of the block above, so the traffic
        // subscription can proceed even when the other topics are already subscribed.
        synchronized (trafficSubscribeLock) {
            if (isConnected()) {
                if (!isTrafficSubscribed()) {
                    for (final Topic t : trafficTopics) {
                        //EMQ trfSubscribe topic
                        Log.println(Log.LEVEL_INFO,"EMQ trfSubscribe topic");
                        recordTopic(t.name().toString());
                    }

                    try {
                        connection.subscribe(trafficTopics, trafficSubscribeCallback);
                        Log.println(Log.LEVEL_INFO,"connection.trfSubscribe Success");
                    } catch (Exception e) {
                        Log.println(Log.LEVEL_WRONG, "connection.trfSubscribe Failed : " + e);
                        if (connection == null) {
                            Log.println(Log.LEVEL_WRONG, "connection trfSubscribe is null");
                        }
                    }
                } else {
                    Log.println(Log.LEVEL_INFO,"EMQ already trfSubscribe topic");
                }
            } else {
                Log.println(Log.LEVEL_WRONG, "Emq server is not connectted, ignore subscribe topic");
            }
        }
    }

    /**
     * Adds a topic to subscribedTopics unless an equal string is already present, using a linear
     * scan; subscribing the same serial twice records each topic once.
     */
    private void recordTopic(String topic) {
        boolean found = false;
        for (String t : subscribedTopics) {
            if (t.equals(topic)) {
                found = true;
                break;
            }
        }

        if (!found) {
            Log.println(Log.LEVEL_INFO,"Record EMQ subscribe topic");
            subscribedTopics.add(topic);
        } else {
            Log.println(Log.LEVEL_INFO,"EMQ subscribe topic already in record, topic");
        }
    }

    /**
     * Returns null, not an empty array, for a null or empty list; unsubscribeAll takes null to
     * mean there is nothing to unsubscribe. Strings are encoded with String.getBytes, which uses
     * the platform default charset.
     */
    private UTF8Buffer[] toBuffers(List<String> topics) {
        if (topics == null || topics.isEmpty()) {
            return null;
        }

        UTF8Buffer[] buffers = new UTF8Buffer[topics.size()];
        for (int i = 0; i < topics.size(); i++) {
            buffers[i] = new UTF8Buffer(topics.get(i).getBytes());
        }
        return buffers;
    }

    /**
     * Sends one unsubscribe request for every recorded topic and then empties the record, whether
     * or not the broker call succeeded. While disconnected it sends nothing and keeps the record.
     */
    public void unsubscribeAll() {
        Log.println(Log.LEVEL_INFO,"Try to unsubscribe all EMQ  topics...");
        synchronized (subscribeLock) {
            if (isConnected()) {
                UTF8Buffer[] topics = toBuffers(subscribedTopics);

                if (topics != null) {
                    Log.println(Log.LEVEL_INFO,"EMQ unsubscribe all topics.");
                    //unsubscribe all topics
                    for (UTF8Buffer t : topics) {
                        //EMQ unsubscribe all topics
                        Log.println(Log.LEVEL_INFO,"EMQ unsubscribe all topics");
                    }

                    try {
                        connection.unsubscribe(topics, unsubscribeCallback);
                    } catch (Exception e) {
                        Log.println(Log.LEVEL_WRONG, "connection.unsubscribe Failed : " + e);
                        if (connection == null) {
                            Log.println(Log.LEVEL_WRONG, "connection is null");
                        }
                    }
                    Log.println(Log.LEVEL_INFO,"clear EMQ subscribe all topics in recored.");
                    subscribedTopics.clear();
                } else {
                    Log.println(Log.LEVEL_INFO,"no EMQ subscribe topics in recored.");
                }
            } else {
                Log.println(Log.LEVEL_WRONG, "Emq connection is still disconnected, abort unsubscribe all topics.");
            }
        }

    }

    /**
     * Unsubscribes only the active topic (subscribeSuffix) of the given serial and removes it from
     * the record; that serial's other topics are not touched. Skipped while disconnected.
     */
    public void unsubscribe(String sn) {
        Log.println(Log.LEVEL_INFO,"Try to unsubscribe EMQ topic...");
        synchronized (subscribeLock) {
            final String topicName = topicPrefix + username + topicSnSeparator + sn + subscribeSuffix;
            if (isConnected()) {
                UTF8Buffer[] topics = {new UTF8Buffer(topicName.getBytes())};

                //unsubscribe topic
                Log.println(Log.LEVEL_INFO,"EMQ unsubscribe topic");

                try {
                    connection.unsubscribe(topics, unsubscribeCallback);
                    Log.println(Log.LEVEL_INFO,"connection.unsubscribe Success");
                } catch (Exception e) {
                    Log.println(Log.LEVEL_WRONG, "connection.unsubscribe Failed");
                    if (connection == null) {
                        Log.println(Log.LEVEL_WRONG, "connection is null");
                    }
                }

                subscribedTopics.removeIf(t -> t.equals(topicName));
            } else {
                Log.println(Log.LEVEL_WRONG, "Emq connection is still disconnected, abort unsubscribe topic");
            }
        }
    }

    /**
     * Publishes to the serial's /pub topic with at-most-once delivery. The topic and message are
     * saved as pending and the retry count is reset, so the failure callbacks can resend them. A
     * null or empty serial or message is rejected before any state changes.
     */
    public void publish(String sn, String message) {
        if (sn == null || sn.isEmpty() || message == null || message.isEmpty()) {
            Log.println(Log.LEVEL_WRONG, "invalid topic or message, ignore publish");
            return;
        }

        final String topic = topicPrefix + username + topicSnSeparator + sn + publishSuffix;
        pendingPublishTopic = topic;
        pendingPublishMessage = message;
        publishRetryCount = 0;

        if (isConnected()) {
            try {
                connection.publish(topic, message.getBytes(), QoS.AT_MOST_ONCE, false, publishCallback);
            } catch (Exception e) {
                Log.println(Log.LEVEL_WRONG, "connection.publish Failed : " + e);
                if (connection == null) {
                    Log.println(Log.LEVEL_WRONG, "connection is null");
                }
            }
        } else {
            Log.println(Log.LEVEL_WRONG, "isConnected is fail, retry");
            // initConnection only starts the connect, so retryPublish has to poll for onConnected
            // before sending. This blocks the caller for up to about three seconds.
            initConnection();
            retryPublish(pendingPublishTopic, pendingPublishMessage);
        }
    }

    /**
     * True while a pending topic and message exist and fewer than maxPublishRetries retries have
     * been made.
     */
    private boolean canRetryPublish() {
        if (pendingPublishTopic != null && pendingPublishMessage != null && publishRetryCount < maxPublishRetries) {
            return true;
        } else {
            return false;
        }
    }

    private void clearPendingPublish() {
        pendingPublishTopic = null;
        pendingPublishMessage = null;
        publishRetryCount = 0;
    }

    /**
     * Polls connected every 200 ms within a 3000 ms budget, then publishes with
     * publishRetryCallback and counts one retry. The do-while always sleeps at least once. Trace:
     * 3000 drops by 200 per pass and reaches 0 after 15 sleeps, so without a connection the wait
     * ends after about 3 s and nothing is sent.
     */
    private void retryPublish(String topic, String message) {
        //check connection and retry publish, timeout=3000ms
        int intervalMs = 200;
        int timeoutMs = 3000;

        do {
            try {
                Log.println(Log.LEVEL_INFO,"Wait until emq server connected(ms): " + intervalMs);
                Thread.sleep(intervalMs);
            } catch (InterruptedException e) {
                Log.println(e);
            }

            timeoutMs -= intervalMs;
        } while (timeoutMs > 0 && !isConnected());

        // If still disconnected, nothing is sent. Otherwise the arguments and the retry budget are
        // checked again before the count is raised.
        if (!isConnected()) {
            Log.println(Log.LEVEL_WRONG, "Emq connection is still disconnected, abort publish.");
        } else if (topic != null && message != null && publishRetryCount < maxPublishRetries) {
            //retry to publish
            publishRetryCount++;

            try {
                connection.publish(topic, message.getBytes(), QoS.AT_MOST_ONCE, false, publishRetryCallback);

            } catch (Exception e) {
                Log.println(Log.LEVEL_WRONG, "connection.publish retry Failed" + e);
                if (connection == null) {
                    Log.println(Log.LEVEL_WRONG, "connection is null");
                }
            }
        }
    }

    /**
     * Copies the message's dur into the stored website setting, into freq_app_act when active is
     * true and into freq_constant otherwise, then saves it. With no stored setting nothing
     * changes. Example: active false and dur 60 set freq_constant to 60.
     */
    private void applyActiveMessage(ActiveMessage msg) {
        WebsiteSettingService services = new WebsiteSettingService();
        WebsiteSetting oldWs = services.getWebsiteSetting();

        if (oldWs != null) {
            if (msg.getActive()) {
                oldWs.setFreq_app_act(msg.getDur());
            } else {
                oldWs.setFreq_constant(msg.getDur());
            }
            services.setWebsiteSetting(oldWs);
        }
    }

    /**
     * Builds a TLSv1.2 context. With a keystore path, the PKCS12 store supplies both the client
     * keys and the trusted certificates. An empty path initialises the context with the platform's
     * default managers. Any failure is logged and null is returned.
     */
    public SSLContext createSslContext() {
        String defaultType = "PKCS12";
        String alg = "TLSv1.2";

        try {
            SSLContext sslContext = SSLContext.getInstance(alg);
            char[] keyPassphrase = keyStorePassword.toCharArray();
            if (!keyStorePath.equals("")) {
                KeyStore ks = KeyStore.getInstance(defaultType);
                File jksStoreFile = new File(keyStorePath);
                String hashBase64 = FileDigest.computeSha512Base64(jksStoreFile);
                // A missing digest counts as a mismatch, so the keystore is loaded only when its
                // Base64 SHA-512 digest equals keyStoreChecksum exactly.
                if (hashBase64 == null || !hashBase64.equals(keyStoreChecksum)) {
                    throw new Exception("mq keystore checksum not matched!!!");
                }
                ks.load(new FileInputStream(jksStoreFile), keyPassphrase);
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, keyPassphrase);
                TrustManagerFactory tmf = TrustManagerFactory
                        .getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(ks);

                sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());
            } else {
                sslContext.init(null, null, null);
            }

            return sslContext;
        } catch (Exception e) {
            Log.println(Log.LEVEL_WRONG, "load emq keystore failed: " + e.getMessage());
        }

        return null;
    }
    
    /**
     * Used both as the broker login and as the username segment of every topic. Changing it after
     * subscribing makes new topic names differ from the strings already recorded, which
     * unsubscribeAll still uses.
     */
    public void setCredentials(String username, String password) {
    	this.username = username;
    	this.password = password;
    }
    
    public boolean isCallbackCreated() {
    	return this.callbackCreated;
    }
    
    public boolean isAuthenticated() {
    	return this.authenticated;
    }
    
    /**
     * Token from the last accepted battery-test message; an empty string until one arrives.
     */
    public String getBtToken() {
    	return this.btToken;
    }
    
    /**
     * Token from the last parsed battery-replacement message, whether or not that message was
     * stored.
     */
    public String getBrdToken() {
    	return this.brdToken;
    }
}
