package yo.lib.gl.stage.landscape;

/**
 * The land of a view and the eye above it. When the eye moves off centre (eyeX, eyeY in pixels at
 * the focal distance), a thing at a distance shifts the other way, the less the farther it is.
 */
public class LandPart extends LandscapePart {
    public float focalDistance = 10;
    private float eyeX;
    private float eyeY;

    public void setEyeShift(float x, float y) {
        eyeX = x;
        eyeY = y;
    }

    /**
     * With focalDistance 10 and distance 20, k is 0.5, so an eye shift of (8, −4) gives (−4, 2). A
     * distance of 0 gives infinite shifts.
     */
    public rs.lib.l.d.e_2 projectShiftAtDistance(float distance) {
        float k = focalDistance / distance;
        return new rs.lib.l.d.e_2(-eyeX * k, -eyeY * k);
    }
}
