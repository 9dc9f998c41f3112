/*
 * Picks the section to show from the intent and the manager, then builds the toolbar and a
 * SectionView below it, and starts a fetch when the section holds no items yet. A sectionId extra
 * is looked up among the user's sections; without one, the manager's first section is used. With
 * no sections at all the screen shows only the app name, centred, and nothing is fetched. The
 * nav-from value set by createIntent travels through the intent to the SectionView.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import flipboard.app.R;
import flipboard.gui.section.SectionView;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.SectionFetcher;

/**
 * The app's launch screen, and the screen of a section: the section's cards under the toolbar. It
 * shows the section of the extra sectionId, else the user's first section, else the app's name.
 */
public class LaunchActivity extends FlipboardActivity {
    public static Intent createIntent(Context context, String navFrom) {
        return new Intent(context, LaunchActivity.class).putExtra("flipboard_nav_from", navFrom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sectionId = getIntent().getStringExtra("sectionId");
        List<Section> sections = FlipboardManager.getInstance().getSections();
        Section section;
        if (sectionId != null) {
            section = FlipboardManager.getInstance().getUser().findSectionById(sectionId);
            if (section == null) {
                // An id the user has no section for still opens: a bare Section holding only that
                // id is built, and since it has no items it is fetched below.
                section = new Section(sectionId, null, null, null, null, false);
            }
        } else if (!sections.isEmpty()) {
            section = sections.get(0);
        } else {
            TextView name = new TextView(this);
            name.setText(R.string.app_name);
            name.setTextSize(28);
            name.setGravity(Gravity.CENTER);
            setContentView(name);
            return;
        }
        setContentView(R.layout.section_activity);
        attachToolbar(findViewById(R.id.toolbar));
        SectionView sectionView = new SectionView(this, section, null, getIntent().getStringExtra("flipboard_nav_from"), true);
        ((ViewGroup) findViewById(R.id.section_activity)).addView(sectionView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // A section the user has not opened before is fetched first.
        if (!section.hasItems()) {
            sectionView.showLoading();
            SectionFetcher.load(section, false);
        }
    }

    @Override
    public String getPageName() {
        return "launch";
    }
}
