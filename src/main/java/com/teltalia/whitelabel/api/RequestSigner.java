package com.teltalia.whitelabel.api;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * Computes the signature for an API request from the resource url, timestamp, client data, optional body
 * and the API secret.
 */
interface RequestSigner {

    /**
     * Overload for requests without a body.
     */
    String sign(String resourceUrl, long timestamp, String apiSecret, ClientDeviceInfo clientData) throws NoSuchAlgorithmException,
            InvalidKeyException;


    /**
     * jsonBody is part of the signed data; HmacRequestSigner ignores it when null or empty.
     */
    String sign(String resourceUrl, long timestamp, String apiSecret, ClientDeviceInfo clientData, String jsonBody) throws NoSuchAlgorithmException,
            InvalidKeyException;

}
