/*
 * Shows the help layout as this activity's screen when started; it has no other behaviour.
 */
package com.dalbenor.android.candlebirth;

import android.app.Activity;
import android.os.Bundle;

public class HelpActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
