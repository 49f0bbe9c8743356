/*
 * Opens the post feed only when NetUtil.isOnline reports a connection, both on create and on each
 * reconnect tap, and then finishes this screen. Otherwise it stays on the start layout, and each
 * failed reconnect tap shows a network error.
 */
package com.telrarex.vkapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telrarex.core.BaseActivity;
import com.telrarex.core.storage.NetUtil;

public class PostStartActivity extends BaseActivity {

	private boolean tryOpenPosts() {
		if (NetUtil.isOnline(getApplicationContext())) {
			startActivity(new Intent(getApplicationContext(), PostActivity.class));
			return true;
		}
		return false;
	}

	private void bindReconnect() {
		((Button) findViewById(R.id.btn_reconnect)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onReconnect();
			}
		});
	}

	private void onReconnect() {
		if (tryOpenPosts()) {
			finish();
		} else {
			showMessage(getString(R.string.msg_network_is_unreachable));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);

		if (tryOpenPosts()) {
			finish();
		}

		bindReconnect();
	}

}
