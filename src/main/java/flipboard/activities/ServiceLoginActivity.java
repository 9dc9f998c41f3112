/*
 * Sets the sign-in screen's title from the service and subscribe extras and logs an enter event
 * for it. The service name is the title's format argument, and the subscribe flag, false when
 * absent, picks which title string is used.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;

import flipboard.app.R;
import flipboard.toolbox.usage.UsageEvent;

/**
 * The sign-in screen for a service ("service"), or for subscribing to it ("subscribe"). Its sign-in
 * is the account sign-in's stand-in.
 */
public class ServiceLoginActivity extends AccountLoginActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String service = intent.getStringExtra("service");
        boolean subscribe = intent.getBooleanExtra("subscribe", false);
        getTitleView().setText(getString(subscribe ? R.string.service_subscribe_title : R.string.service_sign_in_title, service));
        String openedFrom = intent.getStringExtra("extra_usage_login_opened_from");
        // This is logged on every onCreate, so a screen that Android recreates logs enter again.
        // nav_from prefers the opened-from extra and falls back to extra_nav_from.
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
                .set(UsageEvent.CommonEventData.service, service)
                .set(UsageEvent.CommonEventData.nav_from, openedFrom != null ? openedFrom : intent.getStringExtra("extra_nav_from"))
                .submit();
    }

    @Override
    public String getPageName() {
        return "service_login";
    }
}
