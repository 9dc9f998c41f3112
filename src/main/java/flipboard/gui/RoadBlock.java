/*
 * A paywall view whose logo, subscribe and sign-in views come from the layout and get their click
 * handlers from the owner. setService labels the logo with the service's display name. The
 * navigation code records how the user left through setExitPath, which also logs the exit together
 * with the service id.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import core.R;
import flipboard.model.ConfigService;
import flipboard.service.FlipboardManager;
import flipboard.util.DebugLog;
import flipboard.util.MeteringHelper;
import flipboard.util.NavItem;

/**
 * The paywall page of a metered service: its logo, subscribe and sign in.
 */
public class RoadBlock extends FrameLayout implements NavItem {
    private static final DebugLog log = DebugLog.create("roadblock");
    private String service;
    private MeteringHelper.ExitPath exitPath;

    public RoadBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setService(String serviceId) {
        service = serviceId;
        ConfigService config = FlipboardManager.getInstance().getConfigService(serviceId);
        // Falls back to the raw id when the config has no display name; the layout must already be
        // inflated, since the logo is looked up by id.
        findViewById(R.id.roadblock_logo).setContentDescription(config.displayName != null ? config.displayName : serviceId);
    }

    public void setLogoClickListener(View.OnClickListener listener) {
        findViewById(R.id.roadblock_logo).setOnClickListener(listener);
    }

    public void setSubscribeClickListener(View.OnClickListener listener) {
        findViewById(R.id.roadblock_subscribe).setOnClickListener(listener);
    }

    public void setSignInClickListener(View.OnClickListener listener) {
        findViewById(R.id.roadblock_sign_in).setOnClickListener(listener);
    }

    @Override
    public String getViewType() {
        // Fixed name that identifies this view through the NavItem interface.
        return "roadblock";
    }

    @Override
    public void setExitPath(MeteringHelper.ExitPath exitPath) {
        this.exitPath = exitPath;
        log.info("left the paywall of %s by %s", service, exitPath);
    }

    public MeteringHelper.ExitPath getExitPath() {
        return exitPath;
    }
}
