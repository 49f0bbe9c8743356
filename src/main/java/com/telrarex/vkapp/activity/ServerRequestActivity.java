/*
 * Base activity that runs API requests on a RequestTask and passes each result to onRequestResult,
 * which subclasses override. A valid response starts with a three-character marker, which is
 * stripped. Any other response becomes an empty string, and a server-unavailable toast appears if
 * the method is listed as critical.
 */
package com.telrarex.vkapp.activity;

import android.app.ProgressDialog;
import android.util.Pair;
import android.widget.Toast;

import com.google.android.exoplayer2.util.Assertions;
import com.telrarex.core.BaseActivity;
import com.telrarex.vkapp.R;
import com.telrarex.vkapp.task.RequestTask;
import com.telrarex.vkapp.util.ApiMethod;

import java.util.Arrays;
import java.util.List;

public class ServerRequestActivity extends BaseActivity {
	/**
	 * Methods whose failure is reported to the user with a toast.
	 */
	private static final List<ApiMethod> criticalRequests = Arrays.asList(
			ApiMethod.GET_COMMENTS, ApiMethod.ADD_COMMENT, ApiMethod.GET_PROFILE,
			ApiMethod.UPDATE_PROFILE, ApiMethod.GET_POSTS, ApiMethod.COMPLAINT_USER,
			ApiMethod.COMPLAINT_POST
	);

	protected void sendRequest(ServerRequestActivity activity, String url, ApiMethod method, List<Pair<String, String>> parameters, String progressMessage) {
		RequestTask requestTask = new RequestTask(method, parameters, new RequestTask.RequestCallback() {
			@Override
			public void onResponse(ApiMethod responseMethod, String response) {
				// For example, "!@%ok" becomes "ok".
				if (response.startsWith("!@%")) {
					response = response.substring(3);
				} else {
					response = "";
					if (criticalRequests.contains(responseMethod)) {
						Toast.makeText(getApplicationContext(), getString(R.string.msg_server_unavailable), Toast.LENGTH_SHORT).show();
					}
				}
				onRequestResult(responseMethod, response);
			}
		});
		// When a progress message is given, an indeterminate dialog is shown and handed to the
		// task.
		if (progressMessage != null) {
			ProgressDialog requestProgress = new ProgressDialog(activity);
			requestProgress.setIndeterminate(true);
			requestProgress.setMessage(progressMessage);
			requestProgress.show();
			requestTask.setDialog(requestProgress);
		}
		requestTask.execute(url);
	}

	/**
	 * Receives the method and the stripped response, or an empty string on failure; the base
	 * version does nothing with them.
	 */
	public void onRequestResult(ApiMethod responseMethod, String response) {
		Assertions.checkState(true, "Should be overrided");
	}
}
