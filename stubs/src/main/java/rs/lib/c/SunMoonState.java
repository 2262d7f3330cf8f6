package rs.lib.c;

import java.util.Date;

import org.shredzone.commons.suncalc.MoonPosition;
import org.shredzone.commons.suncalc.SunPosition;

/**
 * Stand-in for the maker's library rs.lib: sun and moon positions (altitude in degrees) for a place
 * and time, computed by commons-suncalc. The positions are null until update() is called.
 */
public class SunMoonState {
    public Position sunPosition;
    public Position moonPosition;

    public static class Position {
        public double altitude;

        public Position(double altitude) {
            this.altitude = altitude;
        }
    }

    public void update(double latitude, double longitude, long gmt) {
        Date date = new Date(gmt);
        sunPosition = new Position(SunPosition.compute().on(date).at(latitude, longitude).execute().getAltitude());
        moonPosition = new Position(MoonPosition.compute().on(date).at(latitude, longitude).execute().getAltitude());
    }
}
