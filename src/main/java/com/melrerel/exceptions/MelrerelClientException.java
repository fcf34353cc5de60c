package com.melrerel.exceptions;

/**
 * A failure of the SDK's REST client. Unchecked, so the client can also be fetched in field
 * initializers.
 */
public class MelrerelClientException extends RuntimeException {
}
