package yo.lib.gl.stage.landscape;

/**
 * A view of the landscape: the part under which its content lives, with its land and scales.
 */
public abstract class LandscapeView extends LandscapePart {
    private final LandPart land = new LandPart();

    public LandscapeView(Landscape landscape, String path) {
        super(landscape, path);
        // Both constructors add the land, so every view has it as a child from construction.
        add(land);
    }

    /**
     * Without a landscape, setLandscape must be called later, as PhotoLandscapeView does.
     */
    public LandscapeView(String path) {
        super(path);
        add(land);
    }

    /** Pixels of the view per meter of depth; NaN when the view has no depth. */
    public abstract float getPixelsPerMeter();

    public abstract float getVectorScale();

    public LandPart getLand() {
        return land;
    }

    @Override
    public LandscapeView getLandscapeView() {
        return this;
    }
}
