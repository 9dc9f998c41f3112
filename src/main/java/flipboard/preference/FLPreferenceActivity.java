/*
 * Settings screen whose whole content is one checkbox that toggles the ad debug menu flag. start
 * launches it. onCreate loads the stored flag into the box and writes every change back to the
 * app's shared preferences.
 */
package flipboard.preference;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.service.AppPreferences;

/**
 * The app's settings screen.
 */
public class FLPreferenceActivity extends FlipboardActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, FLPreferenceActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings);
        // The checkbox is built in code and later becomes the entire content view, with no layout
        // file.
        CheckBox adDebugMenu = new CheckBox(this);
        adDebugMenu.setText(R.string.enable_ad_debug_menu);
        // Unchecked when the key has never been stored.
        adDebugMenu.setChecked(AppPreferences.sharedPreferences().getBoolean(AppPreferences.KEY_ENABLE_DFP_DEBUG_MENU, false));
        // apply() saves asynchronously, so toggling does not block the main thread; the new value
        // is readable at once through the same preferences.
        adDebugMenu.setOnCheckedChangeListener((button, checked) -> AppPreferences.sharedPreferences().edit()
                .putBoolean(AppPreferences.KEY_ENABLE_DFP_DEBUG_MENU, checked).apply());
        setContentView(adDebugMenu);
    }

    @Override
    public String getPageName() {
        return "settings";
    }
}
