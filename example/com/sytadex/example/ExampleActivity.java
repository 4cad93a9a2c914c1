package com.sytadex.example;

import android.app.Activity;
import android.os.Bundle;

import com.sytadex.util.unionprotocol.UnionProtocol;

/** An app's activity that checks its widgets and plug-ins for updates when it starts. */
public class ExampleActivity extends Activity {
	public static final String EXTRA_CHECK_URL = "check_url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new UnionProtocol(this).checkGOPlugin(null, getIntent().getStringExtra(EXTRA_CHECK_URL), null, null);
	}
}
