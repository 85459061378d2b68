package com.lanvebex.portalnative.proxy;

import java.net.URL;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * Static class which allows to make calls to the JavaScript Rhino Interpreter.
 *
 */
public class RhinoCalls {


	/**
	 * Evaluates the automatic proxy script and calls its <b>FindProxyForURL</b> function
	 * for the given URL; returns null if this fails.
	 */
	public static String findProxyForURL(URL url, String autoScript) {
		// Declared outside the try so the catch can tell whether a context was entered and must be
		// exited.
		Context jsInterpreterContext = null;
		try {
			// create a new interpreter context and enter it
			jsInterpreterContext = Context.enter();
			// A fresh top-level scope on each call, so nothing defined by one script survives into
			// the next.
			ScriptableObject scope = (ScriptableObject) jsInterpreterContext.initStandardObjects(null);

			// convert JSFunction to Java functions (defined in PACFunctions)
			scope.defineFunctionProperties(PACFunctions.JS_FUNCTIONS, PACFunctions.class, ScriptableObject.DONTENUM);

			// define the shExpMatch helper in JavaScript
			String script = "function shExpMatch(text, pattern) {\n  var tmp = pattern;\n  tmp = tmp.replace(/\\./g, \"\\\\.\");\n  tmp = tmp.replace(/\\*/g, \"\\.\\*\");\n  var rexp = new RegExp(\"^\" + tmp + \"$\", \"gi\");\n  var result = rexp.test(text);\n  return result;\n}\n";
			if (script != null && script.length() > 0) {
				// Evaluated before the proxy script so that script can call shExpMatch, or replace
				// it with its own definition.
				jsInterpreterContext.evaluateString(scope, script, "additional", 1, null);
			}
			// then evaluate the automatic proxy javascript
			jsInterpreterContext.evaluateString(scope, autoScript, "AutoProxy", 1, null);

			// now detect the method
			Object fun = scope.get("FindProxyForURL", scope);
			// If the script defines no FindProxyForURL function, the method returns null.
			if (fun instanceof Function) {
				// build the arguments
				String fullURL = url.toString();
				String hostName = url.getHost();
				Object[] args = { fullURL, hostName };
				// finally call the JS function and get it's response
				String result = Context.toString(
						((Function) fun).call(jsInterpreterContext, scope, scope, args));
				// Each Context.enter must be matched by exactly one exit before returning.
				Context.exit();
				return result;
			} else {
				if (ProxyConfiguration.debugMode) {
					System.out.println(" - javascript function 'FindProxyForURL' is undefined.");
                }
			}
			Context.exit();
		} catch (Throwable t) {
			// leave the context that the failing script had entered
			if (jsInterpreterContext != null)
				Context.exit();
			if (ProxyConfiguration.debugMode) {
	            System.out.println("ProxyConfiguration.findProxyForURL() ERROR:");
				t.printStackTrace();
			}
		}
		// Null means no answer, whether from a script error or a missing function.
		return null;
	}

}
