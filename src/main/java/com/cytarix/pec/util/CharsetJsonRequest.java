/*
 * A Volley JSON-object request whose response body is decoded with the charset named in the
 * headers, or with UTF-8 when the headers name none.
 */
package com.cytarix.pec.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * JSON请求：响应头未指明编码时按UTF-8解析（Volley默认ISO-8859-1，中文会乱码）
 */
public class CharsetJsonRequest extends JsonObjectRequest {

	public CharsetJsonRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(url, jsonRequest, listener, errorListener);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// Cache headers are taken from the response as usual. Both decoding and JSON errors
			// are returned as a ParseError for the error listener.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}
}
