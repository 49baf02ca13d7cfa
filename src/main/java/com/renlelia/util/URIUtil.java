/*
 * Turns a map of parameters into a query string of name=value pairs joined by '&', form-encoding
 * each value as UTF-8.
 */
package com.renlelia.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class URIUtil {

	private static final Logger LOG = LoggerFactory.getLogger(URIUtil.class);

	private static String encoding = StandardCharsets.UTF_8.toString();

	private URIUtil() {
	}

	public static String buildQuery(Map<String, ?> requestParams) {
		return requestParams.keySet().stream()
				.map(key -> encodeParameter(key, requestParams.get(key)))
				.collect(Collectors.joining("&"));
	}

	public static String encodeParameter(
			String name,
			Object value) {
		// The name is written as given; only the value is encoded.
		return name + "=" + encodeValue(value);
	}

	public static String encodeValue(Object value) {
		try {
			// Form encoding turns a space into '+', e.g. "a b" gives a+b; a null value fails on
			// toString.
			return URLEncoder.encode(value.toString(), encoding);
		}
		catch (UnsupportedEncodingException e) {
			LOG.error("value encoding failed", e);
			return value.toString();
		}
	}

}
