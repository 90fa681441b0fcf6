/*
 * Stores the given context at construction. onCallStateChanged has an empty body, so call state
 * changes produce no effect.
 */
package com.fenvalor.pro.service;

import android.content.Context;
import android.telephony.PhoneStateListener;

public class PhoneCallListener extends PhoneStateListener {

	private Context _context;
	private boolean start = false;
	private boolean notRunWhenStart = true;

	public PhoneCallListener(Context context) {
		super();
		_context = context;
	}

	@Override
	public void onCallStateChanged(int state, String inComingNumber) {
	}
}
