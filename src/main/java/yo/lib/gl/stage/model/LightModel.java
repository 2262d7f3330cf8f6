/*
 * Computes the stage's light colors from sun and moon positions and the sky weather. update runs
 * on moment model changes and when the minimal ambient light changes. It derives sun and moon
 * light, picks the stronger one under a clear or fair sky, mixes in an overcast color by the
 * overcast transition phase, and stores the result as the ambient light. It flags the model
 * delta's light only when that color changed. The overcast sheet color is computed lazily and
 * cached until invalidateOvercastSheetLight or onThunderChange clears its flag.
 */
package yo.lib.gl.stage.model;

import rs.lib.Log;
import rs.lib.c.SunMoonState;
import rs.lib.f.ColorUtils;
import rs.lib.f.Hsl;
import rs.lib.f.HslConverter;
import rs.lib.util.ObjectUtils;

import yo.lib.gl.stage.model.light.CloudLightForCleanSkyInterpolator;
import yo.lib.gl.stage.model.light.MoonLightInterpolator;
import yo.lib.gl.stage.model.light.OvercastSheetBrightnessInterpolator;
import yo.lib.gl.stage.model.light.SunlightColorInterpolator;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.Precipitation;

public final class LightModel {

	public static float DEFAULT_SNOW_REFLECTION_RATIO = 1.5f;
	
	public static float DEFAULT_AIR_SNOW_REFLECTION_RATIO = 3.5f;
	
	public static float DESKTOP_DEFAULT_AIR_SNOW_REFLECTION_RATIO = 4.5f;
	
	public static float AIR_SNOW_REFLECTION_RATIO = 2.5f;
	
	public static final String MATERIAL_GROUND = "ground";

	public static final String MATERIAL_SNOW = "snow";
	public static final String MATERIAL_AIR_SNOW = "air_snow";
	public static final String MATERIAL_LIGHT = "light";
	
	public static int THUNDERSTORM_LIGHT_COLOR = 0x888888;
	public static int NORMAL_OVERCAST_LIGHT_COLOR = 0xe8e8ff;
	public static int NORMAL_OVERCAST_SHEET_LIGHT_COLOR = 0xffffff;
	
	private YoStageModel myModel;
	private MomentWeather myWeather;
	private int mySunLightColor = 0xffffff;
	private int myMoonLightColor = 0xffffff;
	private int myAmbientLightColor = 0xffffff;
	/**
	 * Lowest HSL lightness allowed for the sun light color; the initial 0 raises nothing.
	 */
	private float myMinimalAmbientLight = 0;
	private int myOvercastSheetLightColor = 0xffffff;
	/**
	 * Starts false, so the first getOvercastSheetLightColor call computes the color.
	 */
	private boolean myValidOvercastSheetLight;
	
	private SunlightColorInterpolator mySunlightColorInterpolator = new SunlightColorInterpolator();
	private MoonLightInterpolator myMoonLightInterpolator = new MoonLightInterpolator();
	private CloudLightForCleanSkyInterpolator myCloudLightForCleanSkyInterpolator = new CloudLightForCleanSkyInterpolator();
	private OvercastSheetBrightnessInterpolator myOvercastSheetBrightnessInterpolator = new OvercastSheetBrightnessInterpolator();
	/**
	 * Scratch Hsl reused by update to avoid allocating on each recompute.
	 */
	private Hsl myTempHsl = new Hsl();
	private Hsl myTempHsl2 = new Hsl();

	public LightModel(YoStageModel model) {
		myModel = model;
		myWeather = myModel.momentModel.weather;
	}

	void onMomentModelChange() {
		update();
	}

	private void update() {
		SunMoonState sunMoonState = myModel.getAstro().sunMoonState;
		// Without either position no color or delta changes, so the previous light stays in
		// effect.
		if (sunMoonState.sunPosition == null) {
			Log.warning("LightModel, myModel.astro.sunPosition missing");
			return;
		}
		
		if (sunMoonState.moonPosition == null) {
			Log.warning("LightModel, moonPosition missing");
			return;
		}

		double sunElevation = sunMoonState.sunPosition.altitude;
		int light = mySunlightColorInterpolator.get((float)sunElevation);
		// Example: sun color lightness 0.1 with minimal ambient 0.3 becomes lightness 0.3, keeping
		// hue and saturation.
		HslConverter.toHsl(light, myTempHsl);
	    float luminance = myTempHsl.getLightness();
	    float ambientLuminance = myMinimalAmbientLight;
	    if (luminance < ambientLuminance) {
	    	myTempHsl.setLightness(ambientLuminance);
	    	light = HslConverter.toRgb(myTempHsl);
	    }

		mySunLightColor = light;

		double moonElevation = sunMoonState.moonPosition.altitude;
		myMoonLightColor = myMoonLightInterpolator.get((float)moonElevation);
		int cleanSkyLightColor = mySunLightColor;
		
		// choose stronger light from weak clouds
		String cloudsValue = myWeather.sky.clouds.getValue();
		// With a clear or fair sky, moonlight is chosen when it is stronger than sunlight.
		if (moonElevation > 0 && (ObjectUtils.equals(cloudsValue, "clear") || ObjectUtils.equals(cloudsValue, "fair"))) {
			float sunLuminance = ColorUtils.luminance(mySunLightColor);
			float moonLuminance = ColorUtils.luminance(myMoonLightColor);
			if (moonLuminance > sunLuminance) {
				cleanSkyLightColor = myMoonLightColor;
			}
		}

		// Phase 0 keeps the clean-sky color; otherwise the overcast color is mixed in with the
		// phase as the mix factor.
		float overcastPhase = myWeather.sky.getOvercastTransitionPhase();
		int light2 = cleanSkyLightColor;
		if (overcastPhase != 0) {
			int overcastLightColor = computeOvercastLightColor();
			light2 = ColorUtils.mix(light2, overcastLightColor, overcastPhase);
		}

		// No delta is requested for an unchanged color, so listeners such as the photo view
		// controller react only to real changes.
		if (myAmbientLightColor == light2) return;
		
		myAmbientLightColor = light2;

		YoStageModelDelta delta = myModel.requestDelta();
		delta.light = true;
	}

	public void invalidateOvercastSheetLight() {
		myValidOvercastSheetLight = false;
	}
	
	/**
	 * Flags light even when the ambient color is unchanged, because the sheet color depends on the
	 * thunderstorm and its flash.
	 */
	void onThunderChange() {
		myValidOvercastSheetLight = false;
		YoStageModelDelta delta = myModel.requestDelta();
		delta.light = true;
	}
	
	/**
	 * Scales the base overcast color (or the thunderstorm one) to the sun light's luminance, after
	 * damping by precipitation.
	 */
	private int computeOvercastLightColor() {
		int brightnessColor = NORMAL_OVERCAST_LIGHT_COLOR;
		float sunBrightness = ColorUtils.luminance(mySunLightColor);
		
		if (myModel.getWeather().sky.thunderstorm.have()) {
			brightnessColor = THUNDERSTORM_LIGHT_COLOR;
		}
		
		float lightness = sunBrightness;
		lightness = adjustBrightnessWithPrecipitation(lightness);
		
		int lightColor = ColorUtils.brightness(brightnessColor, lightness);
		return lightColor;
	}
	
	public int getCloudsLightColor() {
		if (myWeather.sky.isOvercast()) {
			// An overcast sky blends a fixed color, chosen by thunderstorm presence, with the
			// sheet color; otherwise the color comes from sun elevation alone.
			return ColorUtils.blend(myModel.getWeather().sky.thunderstorm.have() ? 0xa3b9cc : 0xbcd5eb, getOvercastSheetLightColor());
		}
		double sunElevation = myModel.getAstro().sunMoonState.sunPosition.altitude;
		return myCloudLightForCleanSkyInterpolator.get((float)sunElevation);
	}
	
	/**
	 * Under a thunderstorm with sun elevation above 3, brightness is capped at 0.6. During a flash
	 * white is overlaid with the flash cover alpha plus 0.5, capped at 1: a cover of 0.3 gives
	 * 0.8.
	 */
	public int getOvercastSheetLightColor() {
		if (myValidOvercastSheetLight) return myOvercastSheetLightColor;
		myValidOvercastSheetLight = true;
	
		double sunElevation = myModel.getAstro().sunMoonState.sunPosition.altitude;
		float brightness = myOvercastSheetBrightnessInterpolator.get((float)sunElevation);
		brightness = adjustBrightnessWithPrecipitation(brightness);
		
		int color = NORMAL_OVERCAST_SHEET_LIGHT_COLOR;

		if (myModel.getWeather().sky.thunderstorm.have()) {
			if (sunElevation > 3) {
				brightness = Math.min(0.6f, brightness);
			}
			color = ColorUtils.brightness(color, brightness);
			if (myModel.thunder.isFlash()) {
				float alpha = myModel.thunder.findFlashCoverAlpha();
				alpha = Math.min(1, alpha + 0.5f);
				color = ColorUtils.overlay(color, alpha, 0xffffff);
			}
		}
		else {
			color = ColorUtils.brightness(color, brightness);
		}
		myOvercastSheetLightColor = color;
		
		return myOvercastSheetLightColor;
	}

	/**
	 * Only lightness in 0.8 to 1 with precipitation is remapped onto 0.8 to the maximum. Rain,
	 * with maximum 0.8, turns 0.95 into 0.8 + 0.15 × 0 / 0.2 = 0.8; snow or hail, with maximum 1,
	 * leaves it unchanged.
	 */
	private float adjustBrightnessWithPrecipitation(float lightness) {
		Precipitation p = myWeather.sky.precipitation;
		if (!p.have()) return lightness;
		float maxLightness = "snow".equals(p.mode) || "hail".equals(p.mode) ? 1 : 0.8f;
		if (lightness < 0.8f) return lightness;
		if (lightness > 1) return lightness;
		// 0.8 -> 0.8
		// 1 -> max
		lightness = 0.8f + (lightness - 0.8f) * (maxLightness - 0.8f) / (1 - 0.8f);
		return lightness;
	}
	
	public int getAmbientLightColor() {
		return myAmbientLightColor;
	}
	
	
	/**
	 * Ambient luminance below 0.5 counts as dark.
	 */
	public boolean isDarkForHuman () {
		float l = ColorUtils.luminance(myAmbientLightColor);
		return l < 0.5f;
	}
	
	public float findAmbientLightLuminance() {
		return ColorUtils.luminance(getAmbientLightColor());
	}
	
	/**
	 * An equal value skips the recompute; a new one recomputes the light at once.
	 */
	public void setMinimalAmbientLight(float value) {
		if (myMinimalAmbientLight == value) return;
		myMinimalAmbientLight = value;
		update();
	}

	public void dispose() {
	}
}
