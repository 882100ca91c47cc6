package com.teltalia.whitelabel.api;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class used to generate the HMAC security token from the API credentials and resource url.
 * <p/>
 * The string to sign is the timestamp, the base64-encoded clientData, the resourceUrl and, if present, the request
 * body. It is hashed with HMAC-SHA1 using the apiSecret as the key and returned as a lowercase hex string.
 */
final class HmacRequestSigner implements RequestSigner {
    //StringToSign = dateTime + Base64(clientData) + urlPath [+ jsonBody]
    @Override
    public String sign(String resourceUrl, long timestamp, String apiSecret, ClientDeviceInfo clientData) throws NoSuchAlgorithmException,
            InvalidKeyException {
        // Delegates with a null body, so the result matches signing with an empty body.
        return sign(resourceUrl, timestamp, apiSecret, clientData, null);
    }

    @Override
    public String sign(String resourceUrl, long timestamp, String apiSecret, ClientDeviceInfo clientData, String jsonBody) throws NoSuchAlgorithmException,
            InvalidKeyException {
        // These checks run before any crypto work and throw unchecked exceptions, not the declared
        // checked ones.
        if ((resourceUrl == null) || resourceUrl.isEmpty()) {
            throw new RuntimeException("resourceUrl cannot be null or empty");
        }
        if ((apiSecret == null) || apiSecret.isEmpty()) {
            throw new RuntimeException("apiSecret cannot be null or empty");
        }
        if (clientData == null) {
            throw new RuntimeException("clientData cannot be null");
        }

        // Parts are joined with no separator, in this order, and the verifier must rebuild the
        // same string. For example, timestamp 1500000000 contributes those ten digits first.
        StringBuilder stringToSign = new StringBuilder();
        stringToSign.append(timestamp);
        stringToSign.append(clientData.toBase64());
        stringToSign.append(resourceUrl);
        if ((jsonBody != null) && !jsonBody.isEmpty()) {
            stringToSign.append(jsonBody);
        }

        // apiSecret is the HMAC key. Key and message bytes both come from the platform default
        // charset.
        SecretKeySpec signingKey = new SecretKeySpec(apiSecret.getBytes(), "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);

        return toHex(mac.doFinal(stringToSign.toString().getBytes()));
    }

    /**
     * HMAC-SHA1 gives 20 bytes, so this yields 40 lowercase hex chars. Masking with 0xFF turns
     * byte -1 into 255 and then "ff", never a negative index.
     */
    private static String toHex(byte[] bytes) {
        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        char[] hexChars = new char[bytes.length * 2];
        int j;
        int i;
        for (i = 0; i < bytes.length; i++) {
            j = bytes[i] & 0xFF;
            hexChars[(i * 2)] = hexArray[j >>> 4];
            hexChars[(i * 2) + 1] = hexArray[j & 0x0F];
        }
        return new String(hexChars);
    }
}
