package com.fenvalor.pro.portasound;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvalor.pro.util.SettingsProvider;

import java.io.IOException;

/**
 * Fetches the Portasound server's message and shows it in a dialog; an empty message shows nothing.
 */
public class PortasoundMessageProvider extends AsyncTask<Void, Void, String> {
    private final Context _context;

    public PortasoundMessageProvider(Context context) {
        _context = context;
        // MainActivity.init runs this before it makes its own SettingsProvider, which the request needs.
        new SettingsProvider(context);
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            return PortasoundClient.get("message").trim();
        } catch (IOException e) {
            Log.e("Error: ", "Portasound message: " + e.getMessage());
            return "";
        }
    }

    @Override
    protected void onPostExecute(String message) {
        if (!message.isEmpty()) {
            new AlertDialog.Builder(_context).setTitle("Portasound").setMessage(message)
                    .setPositiveButton("OK", null).show();
        }
    }
}
