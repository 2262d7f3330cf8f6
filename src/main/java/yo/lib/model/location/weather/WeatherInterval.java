/*
 * A time span with a start, an end and a MomentWeather. Each span links to an optional next span,
 * forming a singly linked chain. toString prints this span and only the first following span,
 * indented.
 */
package yo.lib.model.location.weather;

import rs.lib.l.h.StringUtil;
import rs.lib.time.f_2;

import yo.lib.model.weather.model.MomentWeather;

public class WeatherInterval{
	public String requestId;
	private long myStart;
	private long myEnd;
	private WeatherInterval myNext;
	private MomentWeather myWeather;
	public long updateTime;

	public WeatherInterval(){
		myWeather = new MomentWeather();
	}


	/**
	 * Copies the start, end and next link, and shares the same weather object instead of copying
	 * it. requestId and updateTime are not copied.
	 */
	public WeatherInterval(WeatherInterval another){
		myStart = another.myStart;
		myEnd = another.myEnd;
		myNext = another.myNext;
		myWeather = another.getWeather();
	}


	public MomentWeather getWeather(){
		return myWeather;
	}


	public void dispose(){

	}


	/**
	 * Only one level of next is printed, using toStringShallow, so a longer chain is not walked.
	 */
	public String toString(){
		String result = toStringShallow();
		if(myNext != null){
			StringBuilder sb = new StringBuilder(result);
			sb.append("\nnext...\n");
			sb.append(StringUtil.INSTANCE.indent(myNext.toStringShallow()));
			result = sb.toString();
		}
		return result;
	}


	public String toStringShallow(){
		StringBuilder sb = new StringBuilder();
		sb.append("start=");
		sb.append(f_2.r(myStart));
		sb.append("\n");
		sb.append("end=");
		sb.append(f_2.r(myEnd));
		sb.append("\n");
		sb.append("weather...\n");
		sb.append(StringUtil.INSTANCE.indent(getWeather().toString()));
		return sb.toString();
	}


	public long getStart(){
		return myStart;
	}


	public void setStart(long v){
		myStart = v;
	}


	public long getEnd(){
		return myEnd;
	}


	public void setEnd(long v){
		myEnd = v;
	}


	public WeatherInterval getNext(){
		return myNext;
	}


	public void setNext(WeatherInterval v){
		myNext = v;
	}

}
