/*
 * Whether a thunderstorm is on; have returns that flag.
 */
package yo.lib.model.weather.model.part;

public class Thunderstorm {
    public boolean value;

    public boolean have() {
        return value;
    }
}
