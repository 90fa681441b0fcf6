/*
 * Shows the preference screen from R.xml.preferences and fills in summaries for the download
 * directory, the stored account email and the app version. Clicking the download directory entry
 * starts DirectoryChooserActivity for a result. onActivityResult hands the chosen path to
 * handleDirectoryChoice, which saves it through SettingsProvider only if it differs from the
 * stored one, refreshes the summary and then asks whether to move favorites. Every read and write
 * of the directory goes through the same preferences_download_directory key, so the stored value
 * and the on-screen summary stay in step.
 */
package com.fenvalor.pro.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.fenvalor.pro.R;
import com.fenvalor.pro.pager.FavoriteScreen;
import com.fenvalor.pro.util.SettingsProvider;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

public class SettingsActivity extends PreferenceActivity  implements Preference.OnPreferenceChangeListener {
    /**
     * Request code tagging the directory chooser launch, so onActivityResult can tell its result
     * apart from others.
     */
    private static final short REQUEST_DOWNLOAD_DIRECTORY = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        Preference filePicker = findPreference(getString(R.string.preferences_download_directory));
        // Summary starts as the currently stored path, read from SettingsProvider rather than from
        // the preference itself.
        filePicker.setSummary(SettingsProvider.getPref(getString(R.string.preferences_download_directory), getApplicationContext()));
        filePicker.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            final Intent chooserIntent = new Intent(getApplicationContext(), DirectoryChooserActivity.class);
            // Chooser offers "Download directory" as the default new folder name, accepts
            // read-only directories and lets the user rename the new folder.
            final DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                    .newDirectoryName("Download directory")
                    .allowReadOnlyDirectory(true)
                    .allowNewDirectoryNameModification(true)
                    .build();
            chooserIntent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, config);
            startActivityForResult(chooserIntent, REQUEST_DOWNLOAD_DIRECTORY);
            // Returning true marks the click as handled.
            return  true;
            }
        });
        // Only updates the summary text; returning true lets the new value be accepted.
        filePicker.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference,Object newValue) {
                preference.setSummary(newValue.toString());
                return true;
            }
        });


        String email = SettingsProvider.getPref(getString(R.string.preferences_email), getApplicationContext());
        Preference registerSetting = findPreference(getString(R.string.preferences_reset_login));
        // Summary is set only when an email is stored and the reset-login entry exists in the XML.
        if (email != null && registerSetting != null) {
            registerSetting.setSummary(email);
        }
        Preference versionSetting = findPreference(getString(R.string.preferences_app_version_key));
        try{
            String versionName = null;
            // Reads versionName from this app's own package info, with no extra flags.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionSetting.setSummary(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning false rejects the change for any preference this activity is registered on.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        return false;
    }
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Other request codes and any result besides a directory selection, such as a cancel,
        // leave the setting unchanged.
        if (requestCode == REQUEST_DOWNLOAD_DIRECTORY) {
            if (resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
                handleDirectoryChoice(data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR));
            }
        }
    }

    private void handleDirectoryChoice(String chosenDirectory) {
        final String oldDownloadDir = SettingsProvider.getPref(getString(R.string.preferences_download_directory), getApplicationContext());
        // TextUtils.equals is null-safe, so choosing the same directory again skips both the save
        // and the move prompt.
        if(!TextUtils.equals(oldDownloadDir, chosenDirectory)) {
            SettingsProvider.putPref(getString(R.string.preferences_download_directory), chosenDirectory, getApplicationContext());
            Preference filePicker = findPreference(getString(R.string.preferences_download_directory));
            // Summary is read back from storage so it shows the value that was actually saved.
            filePicker.setSummary(SettingsProvider.getPref(getString(R.string.preferences_download_directory), getApplicationContext()));
            askUserToMoveFavoritesToNewDownloadDirectory();
        }
    }

    /**
     * Cancelable yes/no dialog; only YES triggers the move.
     */
    private void askUserToMoveFavoritesToNewDownloadDirectory() {
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
        dlgAlert.setMessage("Move files to new download directory?");
        dlgAlert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FavoriteScreen.MoveFavoritesToDownloadDir();
            }
        });
        // A null listener means NO just dismisses the dialog.
        dlgAlert.setNegativeButton("NO", null);
        dlgAlert.setCancelable(true);
        dlgAlert.create().show();
    }

    private void askUserToImportFavoritesFromDownloadDirectory() {
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
        dlgAlert.setMessage("Import files from download directory?");
        dlgAlert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FavoriteScreen.MoveFavoritesToDownloadDir();
            }
        });
        dlgAlert.setNegativeButton("NO", null);
        dlgAlert.setCancelable(true);
        dlgAlert.create().show();
    }
}
