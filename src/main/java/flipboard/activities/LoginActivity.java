/*
 * Hands login to AccountLoginActivity and passes its result code back as this activity's result
 * before finishing. With the briefing flag set, the navigation source is "briefing"; otherwise it
 * comes from the extra_nav_from extra, which may be absent.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@Deprecated
public class LoginActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean isInitLaunch = intent.getBooleanExtra("extra_initialized_from_briefing", false);
        String navFrom = isInitLaunch ? "briefing" : intent.getStringExtra("extra_nav_from");
        AccountLoginActivity.launch(this, navFrom,
                null, true, false,
                isInitLaunch, false, false, 9946,
                new Function1<LoginResult, Unit>() {
                    @Override
                    public Unit invoke(LoginResult result) {
                        setResult(result.getResultCode());
                        finish();
                        return null;
                    }
                });
    }

    @Override
    public String getPageName() {
        return "login";
    }
}
