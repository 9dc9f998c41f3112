/*
 * An immutable pair of a section id and milliseconds, carried on SectionEvents' bus; toString
 * prints both, so id s1 with 1500 gives SectionTimeEvent{s1, 1500 ms}.
 */
package flipboard.gui.section;

/**
 * Time spent in a section, in ms, reported when a screen of the section is left.
 */
public class SectionTimeEvent {
    public final String sectionId;
    public final long timeSpent;

    public SectionTimeEvent(String sectionId, long timeSpent) {
        this.sectionId = sectionId;
        this.timeSpent = timeSpent;
    }

    @Override
    public String toString() {
        return "SectionTimeEvent{" + sectionId + ", " + timeSpent + " ms}";
    }
}
