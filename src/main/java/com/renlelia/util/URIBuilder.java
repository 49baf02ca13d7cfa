/*
 * Builds a URI step by step, starting from the scheme, host and port of a source URI; user info,
 * path, query and fragment start empty and are copied from the source only through usePath,
 * useQuery and useFragment. Setters return the builder for chaining, and build() can be called
 * more than once. A literal query string and named parameters exclude each other: whichever is set
 * first makes the other's setters throw.
 */
package com.renlelia.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public final class URIBuilder {

	private final URI fromURI;

	private String scheme;

	private String userInfo;

	private String host;

	private int port;

	private StringBuilder path;

	private String query;

	private Map<String, Object> requestParams;

	private String fragment;

	private URIBuilder(URI fromURI) {
		if (fromURI == null)
			throw new NullPointerException("null fromURI");

		this.fromURI = fromURI;

		this.scheme = fromURI.getScheme();
		this.userInfo = null;
		this.host = fromURI.getHost();
		// getPort() gives -1 when the source has no port, and -1 leaves the port out of the built
		// URI.
		this.port = fromURI.getPort();
		this.path = new StringBuilder();
		this.query = null;
		this.fragment = null;
		this.requestParams = new HashMap<>();
	}

	public static URIBuilder from(URI fromURI) {
		return new URIBuilder(fromURI);
	}

	public URI build() {
		try {
			URI uri = new URI(scheme, userInfo, host, port, path.toString(), requestParams.isEmpty() ? query : null, fragment);
			if (requestParams.isEmpty())
				return uri;
			// Parameters, when any, replace the query string; query() and addParameter refuse to
			// mix the two. Their values are encoded already, so they go into the text before the
			// fragment, which new URI(String) parses without encoding them again.
			String s = uri.toString();
			int end = fragment != null ? s.indexOf('#') : s.length();
			return new URI(s.substring(0, end) + "?" + URIUtil.buildQuery(requestParams) + s.substring(end));
		}
		catch (URISyntaxException e) {
			throw new IllegalStateException("failed to create URI", e);
		}
	}

	public URIBuilder scheme(String scheme) {
		this.scheme = scheme;
		return this;
	}

	public URIBuilder userInfo(String userInfo) {
		this.userInfo = userInfo;
		return this;
	}

	public URIBuilder host(String host) {
		this.host = host;
		return this;
	}

	public URIBuilder port(int port) {
		this.port = port;
		return this;
	}
	
	public URIBuilder defaultPort() {
		return port(-1);
	}

	public URIBuilder path(String path) {
		this.path = new StringBuilder(path);
		return this;
	}

	/**
	 * Puts the source path in front of what is already held, e.g. addPath("/x") then usePath() on
	 * a source with path /a gives /a/x.
	 */
	public URIBuilder usePath() {
		path.insert(0, fromURI.getPath());
		return this;
	}

	public URIBuilder addPath(String part) {
		path.append(part);
		return this;
	}

	public URIBuilder query(String query) {
		if (!requestParams.isEmpty())
			throw new IllegalStateException("setting query while parameters not empty");
		this.query = query;
		return this;
	}

	public URIBuilder useQuery() {
		return query(fromURI.getQuery());
	}

	public URIBuilder addParameter(
			String name,
			Object value) {
		if (query != null)
			throw new IllegalStateException("adding parameter while query is not null");
		// A HashMap keeps one value per name, so adding a name again replaces its value, and the
		// query lists parameters in map order, not in the order added.
		requestParams.put(name, value);
		return this;
	}

	public URIBuilder addParameters(Map<String, ?> params) {
		if (query != null)
			throw new IllegalStateException("adding parameter while query is not null");
		requestParams.putAll(params);
		return this;
	}

	public URIBuilder fragment(String fragment) {
		this.fragment = fragment;
		return this;
	}

	public URIBuilder useFragment() {
		return fragment(fromURI.getFragment());
	}

}
