package yo.lib.model.location.weather;

import rs.lib.l.b.a_2;
import rs.lib.l.b.b_2;

/**
 * Detaches the start and finish listeners from the group weather task and clears it, so the next
 * launch creates a new one.
 */
class WeatherTaskFinishListener implements b_2<a_2> {
	final LocationWeather host;
	final b_2 onStart;

	WeatherTaskFinishListener(LocationWeather host, b_2 onStart) {

		this.host = host;
		this.onStart = onStart;
	}

	@Override
	public void onEvent(a_2 event) {
		host.myWeatherTask.onStartSignal.c(onStart);
		host.myWeatherTask.onFinishSignal.c(this);
		host.myWeatherTask = null;
	}
}
