package flipboard.model;

/**
 * An ad unit a section's ad hints name.
 */
public class AdUnit {
    /** The DFP ad unit id. */
    public String unit_id;
}
