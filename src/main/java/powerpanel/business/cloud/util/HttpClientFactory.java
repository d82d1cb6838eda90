/*
 * Builds Apache HttpClient instances that use TLS 1.2 and trust the CA certificates in the running
 * JRE's cacerts key store, with 3000 ms connect and socket timeouts. createHttpClient gets the
 * store from loadCaCertificates, which loads it once and keeps it in a static field; if loading
 * fails, the client is built with the throwing trust manager below. SSL setup errors are logged
 * and the method then returns null.
 */
package powerpanel.business.cloud.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

public class HttpClientFactory {
    private static KeyStore trustStore = null;

    /**
     * storePassword is used only until a load succeeds; after that the cached store comes back
     * whatever password is passed.
     */
    public static HttpClient createHttpClient(String storePassword) {
    	HttpClient client = null;
    	int timeout = 3000;
    	RequestConfig.Builder requestBuilder = RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout);
    	
    	try {
	        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
	        KeyStore store = loadCaCertificates(storePassword);
	        TrustManager[] trustManagers = null;
	        if(store == null) {
	        	// Without a trust store every certificate is rejected
	        	trustManagers = new TrustManager[] {
	        		new X509TrustManager() {
	        			@Override
	        			public void checkClientTrusted(X509Certificate[] paramArrayOfX509Certificate, String paramString) throws CertificateException {
	        				throw new CertificateException();
	        			}

	        			@Override
	        			public void checkServerTrusted(X509Certificate[] paramArrayOfX509Certificate, String paramString) throws CertificateException {
	        				throw new CertificateException();
	        			}

	        			@Override
	        			public X509Certificate[] getAcceptedIssuers() {
	        				return new X509Certificate[0];
	        			}
	        		}};
	        }else {
		        // The default algorithm's trust managers check server chains against the CA
		        // certificates loaded from cacerts.
		        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		        trustManagerFactory.init(store);
		        trustManagers = trustManagerFactory.getTrustManagers();
	        }
	        // A null key manager array means the client presents no certificate of its own.
	        sslContext.init(null, trustManagers, new SecureRandom());
	        HttpClientBuilder clientBuilder = HttpClientBuilder.create();
	        clientBuilder.setDefaultRequestConfig(requestBuilder.build());
	        clientBuilder.setSSLContext(sslContext);
	        client = clientBuilder.build();               
    	} catch (KeyManagementException e) {
			Log.println(e);
		} catch (NoSuchAlgorithmException e) {
			Log.println(e);
		} catch (KeyStoreException e) {
			Log.println(e);
		} 
    	return client;
    }

    private static KeyStore loadCaCertificates(String storePassword){
		// A failed load leaves trustStore null, so the next call reads the file again; only a
		// successful load is kept.
		if(trustStore != null){
			return trustStore;
		}
		
		KeyStore store = null;
		FileInputStream fis = null;
		StreamCloser streamCloser = new StreamCloser();

		try{			
			String separator = File.separator;		
			// For example, with java.home at /opt/jre on Linux the path is
			// /opt/jre/lib/security/cacerts.
			String caPath = System.getProperty("java.home") + separator + "lib" + separator + "security" + separator + "cacerts";
			Log.println("CACERTS PATH : " + caPath);
			store = KeyStore.getInstance("JKS");
			fis = new FileInputStream(caPath);
			store.load(fis, storePassword.toCharArray());
			trustStore = store;
		} catch (IOException e) {
			Log.println(e);
			return null;
		} catch (NoSuchAlgorithmException e) {
			Log.println(e);
			return null;
		} catch (KeyStoreException e) {
			Log.println(e);
			return null;
		} catch (CertificateException e) {
			Log.println(e);
			return null;
		}finally{
			// Runs on every path, including the early returns in the catch blocks, so the stream
			// is closed; cleanUp does nothing when the open failed and fis is still null.
			streamCloser.cleanUp(fis);
		}	
		return store;
	}
}
