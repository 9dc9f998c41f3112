/*
 * Pairs a detail page with the caller's tag. The view is fetched from the page on each call and
 * may be null, which FlipViewController skips.
 */
package flipboard.app.flip;

import android.view.View;

/**
 * A page inside a FlipViewController: the detail page and the tag it was added with.
 */
public class FlipChild {
    final DetailPage page;
    final Object tag;

    FlipChild(DetailPage page, Object tag) {
        this.page = page;
        this.tag = tag;
    }

    public View getChild() {
        return page.getView();
    }

    public Object getTag() {
        return tag;
    }
}
