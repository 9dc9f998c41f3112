/*
 * Makes a clickable label for a section's community. The text is the community_format string
 * filled with the section's title. A tap hands the section to SectionNavigator, along with the
 * context and navFrom kept from the constructor. Every build call returns a new view.
 */
package flipboard.gui.community;

import android.content.Context;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.section.SectionNavigator;
import flipboard.service.Section;

/**
 * Builds the label of a section's community; a tap opens the section.
 */
public class CommunityView {
    private final Context context;
    private final Section section;
    private final String navFrom;

    public CommunityView(Context context, Section section, String navFrom) {
        this.context = context;
        this.section = section;
        this.navFrom = navFrom;
    }

    public TextView build() {
        TextView view = new FLTextView(context);
        view.setText(context.getString(R.string.community_format, section.getTitle()));
        view.setOnClickListener(v -> SectionNavigator.forSection(section).navigate(context, navFrom, null));
        return view;
    }
}
