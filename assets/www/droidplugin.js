/*
 * The page's side of the plugin bridge. DroidPlugin.exec(success, fail, service, action, args)
 * calls the native DroidPluginBridge.exec(service, action, callbackId, argsJson). A synchronous
 * action answers at once; any other answers later through DroidPlugin.callbackSuccess/callbackError,
 * which the app runs in the page. A result {status, message, keepCallback}: status 1 is OK, 0 is
 * NO_RESULT (nothing to report), anything else an error; keepCallback leaves the callback open for
 * later results.
 */
var DroidPlugin = {
	STATUS_NO_RESULT: 0,
	STATUS_OK: 1,
	callbacks: {},
	seq: 0,

	exec: function (success, fail, service, action, args) {
		var id = service + (DroidPlugin.seq++);
		DroidPlugin.callbacks[id] = { success: success, fail: fail };
		var r = DroidPluginBridge.exec(service, action, id, JSON.stringify(args || []));
		if (r) {
			var result = JSON.parse(r);
			if (result.status == DroidPlugin.STATUS_OK) {
				DroidPlugin.callbackSuccess(id, result);
			} else if (result.status == DroidPlugin.STATUS_NO_RESULT) {
				if (!result.keepCallback) {
					delete DroidPlugin.callbacks[id];
				}
			} else {
				DroidPlugin.callbackError(id, result);
			}
		}
	},

	callbackSuccess: function (id, result) {
		var c = DroidPlugin.callbacks[id];
		if (c) {
			if (result.status == DroidPlugin.STATUS_OK && c.success) {
				c.success(result.message);
			}
			if (!result.keepCallback) {
				delete DroidPlugin.callbacks[id];
			}
		}
	},

	callbackError: function (id, result) {
		var c = DroidPlugin.callbacks[id];
		if (c) {
			if (c.fail) {
				c.fail(result.message, result.status);
			}
			if (!result.keepCallback) {
				delete DroidPlugin.callbacks[id];
			}
		}
	},

	/* The text a two-dimensional code scan (openTwoDimCode) found; the page may replace this. */
	onTwoDimCode: function (text) {
	}
};
