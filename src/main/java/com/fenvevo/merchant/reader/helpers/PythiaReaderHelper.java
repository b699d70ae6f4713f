/*
 * Turns login outcomes into two PythiaLogEvent posts on the shared ReaderModuleCoreState bus. The
 * first is a DEBUG event naming the result; the second is an INFO "Mobile Login Steps" event with
 * string parameters. Each public method posts both, result first.
 */
package com.fenvevo.merchant.reader.helpers;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.monitoring.LogType;
import com.fenvevo.merchant.reader.monitoring.PythiaLogEvent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

public class PythiaReaderHelper {

	@Inject
	public PythiaReaderHelper() {
	}

	public void logSuccessfulLoginOnPythia(boolean fromCache, String countryCode) {
		logLoginResult(true);
		logLoginMobileSteps(fromCache, "n/a", countryCode, true);
	}

	/**
	 * A failure always reports "auth" as the failed step. No country code is passed in, so the
	 * country comes from the device's default locale.
	 */
	public void logFailedLoginOnPythia(boolean fromCache) {
		logLoginResult(false);
		logLoginMobileSteps(fromCache, "auth", Locale.getDefault().getCountry(), false);
	}

	/**
	 * Booleans are stored as the strings "true" and "false". For example, a cached login success
	 * in DE gives failed_step=n/a, auto_login=true, country_code=DE, success=true.
	 */
	private void logLoginMobileSteps(boolean fromCache, String failedStep, String countryCode, boolean success) {
		Map<String, String> params = new HashMap<>();
		params.put("failed_step", failedStep);
		params.put("auto_login", fromCache ? "true" : "false");
		params.put("country_code", countryCode);
		params.put("success", success ? "true" : "false");

		String event = "Mobile Login Steps";
		//Log on bus to send to pythia.
		ReaderModuleCoreState.getBus().post(new PythiaLogEvent(LogType.INFO, event, params));
	}

	private void logLoginResult(boolean status) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("login_result", status ? "true" : "false");
		String message = "Login failed";
		if (status) {
			message = "Login successful";
		}
		//Log on bus to send to pythia
		ReaderModuleCoreState.getBus().post(new PythiaLogEvent(LogType.DEBUG, message, params));
	}

}
