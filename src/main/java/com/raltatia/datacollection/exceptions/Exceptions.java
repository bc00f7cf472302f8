package com.raltatia.datacollection.exceptions;

import android.text.TextUtils;

import com.raltatia.datacollection.RaltaTiaSdkSecrets;
import com.raltatia.datacollection.utils.PreferenceManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the client credentials, hmac, client code and endpoints decoded from the API key; one
 * shared instance serves the whole process.
 */
public class Exceptions implements ExceptionsInterface {

    public String hmac;
    public String clientId;
    public String clientSecret;
    public String clientCode = "no-client-code-set";
    public String sentryUrl;
    public String dataEndpoint;
    public String apiEndpoint;
    public final Base64Encoder encoder = new Base64Encoder();
    public final Cryptor cryptor = new Cryptor(this.encoder);

    /**
     * Every call reloads the key stored under "key_client_key" into the shared instance, so the
     * latest stored key wins. An empty or unreadable key leaves the earlier values as they were.
     */
    public static Exceptions getInstance(PreferenceManager preference) {
        Exceptions instance = InstanceHolder.INSTANCE;
        instance.loadApiKey(preference.getPrefs().getString("key_client_key", ""));
        return instance;
    }

    @Override // com.raltatia.datacollection.exceptions.ExceptionsInterface
    public String getHmac() {
        return this.hmac;
    }

    @Override // com.raltatia.datacollection.exceptions.ExceptionsInterface
    public String getClientId() {
        return this.clientId;
    }

    @Override // com.raltatia.datacollection.exceptions.ExceptionsInterface
    public String getClientSecret() {
        return this.clientSecret;
    }

    @Override // com.raltatia.datacollection.exceptions.ExceptionsInterface
    public String getApiEndpoint() {
        return this.apiEndpoint;
    }

    @Override // com.raltatia.datacollection.exceptions.ExceptionsInterface
    public String getDataEndpoint() {
        return this.dataEndpoint;
    }

    /**
     * Tries the encrypted JSON format first. If that fails, the key is split on '&' into at least
     * eight Base64 parts: part 0 is the decryption key, and parts 1 to 7 are id, secret, hmac,
     * code, api, data and sentry URL. Too few parts, bad Base64 or a failed decrypt all give null.
     */
    public void loadApiKey(String apiKey) {
        RaltaTiaSdkSecrets legacySecrets;
        RaltaTiaSdkSecrets secrets;
        try {
            secrets = parseApiKey(apiKey);
        } catch (ApiKeyErrorException unused) {
            // Fall back to the '&'-separated key format
            if (!TextUtils.isEmpty(apiKey)) {
                Encoder encoder = this.encoder;
                Cryptor cryptor = this.cryptor;
                try {
                    String[] parts = apiKey.split("&");
                    byte[] key = encoder.decode(parts[0]);
                    byte[] encodedId = encoder.decode(parts[1]);
                    byte[] encodedSecret = encoder.decode(parts[2]);
                    byte[] encodedHmac = encoder.decode(parts[3]);
                    byte[] encodedCode = encoder.decode(parts[4]);
                    byte[] encodedApi = encoder.decode(parts[5]);
                    byte[] encodedData = encoder.decode(parts[6]);
                    byte[] encodedSentryUrl = encoder.decode(parts[7]);
                    byte[] id = cryptor.decrypt(key, encodedId);
                    byte[] secret = cryptor.decrypt(key, encodedSecret);
                    byte[] hmac = cryptor.decrypt(key, encodedHmac);
                    byte[] code = cryptor.decrypt(key, encodedCode);
                    byte[] api = cryptor.decrypt(key, encodedApi);
                    byte[] data = cryptor.decrypt(key, encodedData);
                    byte[] sentryUrl = cryptor.decrypt(key, encodedSentryUrl);
                    // The constructor takes hmac first, which is not the order of the parts.
                    legacySecrets = new RaltaTiaSdkSecrets(new String(hmac), new String(id), new String(secret), new String(code), new String(api), new String(data));
                    legacySecrets.sentryUrl = new String(sentryUrl);
                } catch (Exception unused2) {
                    legacySecrets = null;
                }
                secrets = legacySecrets;
            } else {
                secrets = null;
            }
        }
        // With no secrets, no field changes; clientCode stays "no-client-code-set" until a key
        // loads.
        if (secrets == null) {
            return;
        }
        this.clientId = secrets.clientId;
        this.clientSecret = secrets.clientSecret;
        this.hmac = secrets.hmac;
        this.clientCode = secrets.clientCode;
        this.sentryUrl = secrets.sentryUrl;
        this.dataEndpoint = secrets.dataEndpoint;
        this.apiEndpoint = secrets.apiEndpoint;
    }

    /**
     * Decryption problems raise error [1], and missing or non-string JSON fields raise error [2].
     * Both are ApiKeyErrorException, which loadApiKey catches to try the older format. All seven
     * fields under "client" and "endpoints" are required.
     */
    public RaltaTiaSdkSecrets parseApiKey(String apiKey) throws ApiKeyErrorException {
        Thread.currentThread().getName();
        try {
            apiKey = this.cryptor.decryptApiKey(apiKey);
        } catch (NoSuchPaddingException | InvalidAlgorithmParameterException | NoSuchAlgorithmException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException | IllegalArgumentException | NullPointerException unused) {
            throw new ApiKeyErrorException("Problem with API KEY [1]. Please make sure you've used the correct one, or contact SDK developer.");
        }
        try {
            JSONObject root = new JSONObject(apiKey);
            JSONObject clientObject = root.getJSONObject("client");
            String hmac = clientObject.getString("hmac");
            String id = clientObject.getString("id");
            String secret = clientObject.getString("secret");
            String code = clientObject.getString("code");
            String sentryUrl = clientObject.getString("sentryUrl");
            JSONObject endpointsObject = root.getJSONObject("endpoints");
            String api = endpointsObject.getString("api");
            String endpoints = endpointsObject.getString("data");
            RaltaTiaSdkSecrets secrets = new RaltaTiaSdkSecrets(hmac, id, secret, code, api, endpoints);
            secrets.sentryUrl = sentryUrl;
            return secrets;
        } catch (JSONException unused2) {
            throw new ApiKeyErrorException("Problem with API KEY [2]. Please make sure you've used the correct one, or contact SDK developer.");
        }
    }

    public static final class InstanceHolder {
        /**
         * Created once, when getInstance first touches the holder class.
         */
        public static final Exceptions INSTANCE = new Exceptions();
    }
}
