package com.common.service.http;

/**
 * Names the HTTP layer in its log messages.
 */
public class HttpRequestHelper {
}
