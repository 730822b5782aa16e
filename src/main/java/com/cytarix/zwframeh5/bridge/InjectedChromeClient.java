/*
 * Bridges page JavaScript to static Java methods through the prompt dialog. Once per page load,
 * onProgressChanged injects a script that defines a window object. Each method of that object
 * sends a JSON call through prompt. onJsPrompt catches those prompts, and call picks a static
 * method by name and by argument types converted in toJava, invokes it with the WebView first, and
 * returns a JSON reply as the prompt's result. isBridgeMethod applies the same filter at injection
 * and at call time.
 */
package com.cytarix.zwframeh5.bridge;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * JS桥：页面加载时向页面注入名为injectedName的对象，其方法对应injectedCls中第一个参数为WebView的公共静态方法。
 * 页面调用时以prompt传入 {"method":方法名,"types":[参数类型],"args":[参数]}（类型为JS的typeof；函数参数传回调序号），
 * 此处按方法名和参数类型调用对应的静态方法，返回 {"code":200,"result":返回值}，失败返回 {"code":500,"result":原因}。
 * 函数参数在Java端为JsCallback，apply时回调页面。
 */
public class InjectedChromeClient extends WebChromeClient {

	/**
	 * A sentinel that toJava returns when a type does not match, kept distinct from a null
	 * argument that converted correctly.
	 */
	private static final Object NO_MATCH = new Object();

	private final String mInjectedName;
	private final Class<?> mInjectedCls;
	private final String mInjectJs;
	private boolean mIsInjected;

	public InjectedChromeClient(String injectedName, Class injectedCls) {
		mInjectedName = injectedName;
		mInjectedCls = injectedCls;
		// The set keeps one entry per method name, so overloads appear only once in the injected
		// list.
		Set<String> names = new LinkedHashSet<String>();
		for (Method m : injectedCls.getMethods()) {
			if (isBridgeMethod(m)) {
				names.add(m.getName());
			}
		}
		// If window already has the name, the script stops. Otherwise it builds a callback queue
		// and tags each argument with its typeof: null and undefined become "null", and functions
		// are queued and replaced by their index. It then sends the call through prompt and throws
		// the result when the code is not 200. The object name and method list are JSON-encoded at
		// the end of the script.
		mInjectJs = "javascript:(function(b){if(window[b.n])return;"
				+ "var o={queue:[],"
				+ "callback:function(k){var f=o.queue[k];if(f)f.apply(window,Array.prototype.slice.call(arguments,1));},"
				+ "call:function(m,a){var t=[],v=[];for(var i=0;i<a.length;i++){var x=a[i],y=typeof x;"
				+ "if(x===null||y=='undefined'){y='null';x=null;}"
				+ "if(y=='function'){o.queue.push(x);x=o.queue.length-1;}t.push(y);v.push(x);}"
				+ "var r=JSON.parse(prompt(JSON.stringify({method:m,types:t,args:v})));"
				+ "if(r.code!=200)throw r.result;return r.result;}};"
				+ "for(var i=0;i<b.m.length;i++)(function(m){o[m]=function(){return o.call(m,arguments);};})(b.m[i]);"
				+ "window[b.n]=o;})({n:" + JSONObject.quote(injectedName) + ",m:" + new JSONArray(names) + "})";
	}

	private static boolean isBridgeMethod(Method m) {
		Class<?>[] p = m.getParameterTypes();
		// The method must be static and take a WebView as its first parameter. getMethods already
		// returns only public methods.
		return Modifier.isStatic(m.getModifiers()) && p.length > 0 && p[0] == WebView.class;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// 新页面开始加载时重新注入
		if (newProgress <= 25) {
			mIsInjected = false;
		} else if (!mIsInjected) {
			view.loadUrl(mInjectJs);
			mIsInjected = true;
		}
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		JSONObject call = null;
		// A prompt whose text is not a JSON object with a method key is handed to the default
		// prompt handling.
		try {
			call = new JSONObject(message);
		} catch (Exception e) {
			// 不是桥接调用，按普通prompt处理
		}
		if (call == null || !call.has("method")) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
		// confirm makes the reply string the return value of prompt, which the injected script
		// parses.
		result.confirm(call(view, call));
		return true;
	}

	private String call(WebView view, JSONObject call) {
		try {
			String name = call.getString("method");
			JSONArray types = call.optJSONArray("types");
			JSONArray args = call.optJSONArray("args");
			// Missing types means a call with no arguments, which matches methods whose only
			// parameter is the WebView.
			int n = types == null ? 0 : types.length();
			for (Method m : mInjectedCls.getMethods()) {
				Class<?>[] p = m.getParameterTypes();
				// Methods are tried in the order getMethods returns. The first one whose parameter
				// count fits and whose arguments all convert is invoked.
				if (!m.getName().equals(name) || !isBridgeMethod(m) || p.length != n + 1) {
					continue;
				}
				Object[] values = new Object[n + 1];
				values[0] = view;
				boolean match = true;
				// Conversion stops at the first argument that does not match.
				for (int i = 0; i < n && match; i++) {
					values[i + 1] = toJava(view, p[i + 1], types.getString(i), args, i);
					match = values[i + 1] != NO_MATCH;
				}
				if (match) {
					// The static method is invoked with a null receiver, and its return value is
					// converted to a JSON value.
					return reply(200, toJs(m.invoke(null, values)));
				}
			}
			return reply(500, "未找到方法：" + name);
		} catch (InvocationTargetException e) {
			// Exceptions thrown inside the bridge method are unwrapped, so the page sees the real
			// cause.
			return reply(500, "调用失败：" + e.getCause());
		} catch (Exception e) {
			return reply(500, "调用失败：" + e);
		}
	}

	private Object toJava(WebView view, Class<?> type, String jsType, JSONArray args, int i) throws JSONException {
		// A match needs both the JS type tag and the Java parameter type. For example, the tag
		// "number" with an int parameter uses getInt, so 3.7 arrives as 3.
		if ("function".equals(jsType) && type == JsCallback.class) {
			return new JsCallback(view, mInjectedName, args.getInt(i));
		} else if ("string".equals(jsType) && type == String.class) {
			return args.getString(i);
		} else if ("number".equals(jsType)) {
			if (type == int.class || type == Integer.class) {
				return args.getInt(i);
			} else if (type == long.class || type == Long.class) {
				return args.getLong(i);
			} else if (type == double.class || type == Double.class) {
				return args.getDouble(i);
			} else if (type == float.class || type == Float.class) {
				// Float parameters are read as a double and then narrowed.
				return (float) args.getDouble(i);
			}
		} else if ("boolean".equals(jsType) && (type == boolean.class || type == Boolean.class)) {
			return args.getBoolean(i);
		} else if ("object".equals(jsType) && (type == JSONObject.class || type == JSONArray.class)) {
			Object value = args.get(i);
			// The "object" tag covers both objects and arrays, so the JSON value must be an
			// instance of the requested class.
			if (type.isInstance(value)) {
				return value;
			}
		} else if ("null".equals(jsType) && !type.isPrimitive()) {
			return null;
		}
		return NO_MATCH;
	}

	private static Object toJs(Object value) throws JSONException {
		if (value == null) {
			return JSONObject.NULL;
		}
		// These types go straight into the reply. Anything else is serialised by Gson and parsed
		// back into a JSON value.
		if (value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof JSONObject || value instanceof JSONArray) {
			return value;
		}
		return new JSONTokener(new Gson().toJson(value)).nextValue();
	}

	private static String reply(int code, Object result) {
		try {
			return new JSONObject().put("code", code).put("result", result).toString();
		} catch (JSONException e) {
			// This is the fallback when put throws, for example on a NaN double result, which
			// JSONObject rejects.
			return "{\"code\":500,\"result\":null}";
		}
	}
}
