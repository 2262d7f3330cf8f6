/*
 * Finish listener for LocationWeather's composite load task. It removes itself and the paired
 * start listener from the task's signals, then clears host.myWeatherTask so the next launched load
 * starts a new composite.
 */
package yo.lib.model.location.weather;

import rs.lib.l.b.Event;
import rs.lib.l.b.EventListener;

class WeatherTaskFinishListener implements EventListener<Event> {
	final LocationWeather host;
	final EventListener onStart;

	WeatherTaskFinishListener(LocationWeather host, EventListener onStart) {

		this.host = host;
		this.onStart = onStart;
	}

	@Override
	public void onEvent(Event event) {
		host.myWeatherTask.onStartSignal.remove(onStart);
		host.myWeatherTask.onFinishSignal.remove(this);
		host.myWeatherTask = null;
	}
}
