/*
 * Computes what a sky view needs: Greenwich and local sidereal angles, right ascension and
 * declination of the sun, moon and planets, the moon's age and a device rotation matrix, and it
 * loads star and constellation tables from JSON assets. getContent must run first: it stores the
 * context, computes times and bodies, gets the location and sensor managers, sets a default
 * location, registers the sensor listener and notifies the listener. pressGPS then requests
 * location updates and arms a 5 s timer, and a fix, or the timer if no fix came, settles the
 * location, recomputes the local angle and notifies again. Callers read results from the public
 * fields.
 */
package gov.lordenor.android.hk.Common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import gov.lordenor.android.hk.MainActivity;
import gov.lordenor.android.hk.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * addListener and ParentActivity must be set before getContent runs and before accelerometer or
 * gravity events arrive, since both are dereferenced without null checks.
 */
public class StarOperator {
    public MainActivity ParentActivity;
    private Context CurrentContext;
    /**
     * Only one listener is held; addListener replaces any earlier one.
     */
    public StarOperatorListener listener;
    TimeOutListener timeOutListener;
    public double MagLevel = 4.2;

    /**
     * Degrees in [0, 360), set by updateTheta from CurrentDate.
     */
    public double GreenwichCurrentTheta;
    /**
     * Sidereal angle at CurrentLocation's longitude in degrees, set by updateLocalTheta, so it
     * goes stale if updateTheta runs without it.
     */
    public double LocalCurrentTheta;
    /**
     * Julian centuries from MJD 51544.5 to the start of the current UT day.
     */
    public double T;
    /**
     * Julian date of CurrentDate; every body position and the moon age derive from it.
     */
    public double JDateGreenwich;
    /**
     * Days since the reference new moon cycle began, in [0, 29.53).
     */
    public double MoonPhase;
    /**
     * Sixteen entries, so getRotationMatrixFromVector fills it as a 4x4 matrix.
     */
    public float[] RotationMatrix = new float[16];
    /**
     * When false, rotation vector events leave RotationMatrix alone, so a matrix set by
     * resetHorizon stays in place.
     */
    public boolean UpdateRotationMatrix = true;
    /**
     * Starts as a fixed default point set by getContent or gpsTimer and is replaced by the first
     * location fix.
     */
    public Location CurrentLocation;
    public String country;
    public float CurrentHeading = 0;
    public float CurrentAngle = 0;
    public boolean DataValid = false;
    public float TrueHeading = 0;
    public float TrueAngle = 0;

    private ArrayList<Float> TrueHeadingList = new ArrayList<Float>();
    private ArrayList<Float> TrueAngleList = new ArrayList<Float>();
    float lastAzimuth = 0;
    float azimuthOffset = 0;

    static final double RAD2DEG = (180d / Math.PI);
    /**
     * Added to days since the Unix epoch to give the Julian date in updateTheta.
     */
    static final double JDOffsetFrom1970 = 2440587.49973d;

    /**
     * Single instant for all time math; after changing it, call updateTheta and then
     * updateLocalTheta.
     */
    public Date CurrentDate = new Date();

    private LocationManager lm;
    private SensorManager sm;
    private Sensor aSensor;
    private Sensor mSensor;
    private Sensor gSensor;
    private Sensor rSensor;
    private float[] magneticFieldValues = new float[3];
    private float[] accelerometerValues = new float[3];
    /**
     * Input to getRotationMatrixFromVector: either a fixed vector chosen by display rotation or a
     * full copy of the last rotation vector event.
     */
    private float[] rotationValues = new float[3];

    /**
     * Nine-entry tables read at the same index: index 2 feeds the sun, indices 0, 1 and 3 to 7
     * feed the planet loop. TP is scaled by about 365.24 days per unit, angles are in degrees, and
     * SmaofOrbit shares its distance unit with R.
     */
    private double TP[] = {0.2409, 0.6152, 1.0001, 1.881, 11.8585, 29.6147, 83.6973, 164.1466, 249.0398};
    private double LongAtE[] = {350.8136, 18.3905, 331.5662, 163.945, 175.2197, 106.9319, 333.081, 314.8998, 245.4198};
    private double LofP[] = {77.4608, 131.713, 102.7909, 336.0821, 14.7603, 94.2547, 170.472, 66.074, 223.772};
    private double EofOrbit[] = {0.205629, 0.006777, 0.016705, 0.09344, 0.048988, 0.05655, 0.050037, 0.008173, 0.251514};
    private double SmaofOrbit[] = {0.387098, 0.723328, 1.000016, 1.523756, 5.201707, 9.572694, 19.13386, 29.979, 39.58229};
    private double IofOrbit[] = {7.0047, 3.3947, 0.0006, 1.8494, 1.3038, 2.486, 0.7718, 1.7717, 17.1561};
    private double LofaNode[] = {48.3247, 76.6664, 176.1, 49.539, 100.5105, 113.6244, 73.8714, 131.7862, 110.2639};

    public ArrayList<HashMap<String,Object>> FilteredStars = new ArrayList<HashMap<String,Object>>();
    public ArrayList<HashMap<String,Object>> PlanetsInfo = new ArrayList<HashMap<String,Object>>();
    /**
     * Each JSON table stays at its previous value, null on the first call, if its asset fails to
     * load in getContent.
     */
    public JSONArray StarsInfo;
    public JSONArray ChineseConstellationsInfo;
    public JSONArray WesternConstellationsInfo;
    public JSONArray ChineseConlinesInfo;
    public JSONArray WesternConlinesInfo;

    public void setTimeOutListener(TimeOutListener listener) {
        this.timeOutListener = listener;
    }

    /**
     * Callbacks for pressGPS: gpsTimeout when no fix arrived within 5 s, gpsGot with the
     * coordinates of the fix.
     */
    public interface TimeOutListener
    {
        public void gpsTimeout();
        public void gpsGot(double lat, double lng);
    }

    public void addListener(StarOperatorListener toAdd) {
        listener = toAdd;

    }

    public StarOperator() {
    }

    /**
     * Cleared by pressGPS and set by the location callback; gpsTimer acts only while it is still
     * false.
     */
    boolean isHaveGPS = false;

    /**
     * Runs 5 s after pressGPS; if no fix came it reports the timeout, restores the default
     * location, stops location requests and notifies the listener.
     */
    Runnable gpsTimer = new Runnable() {
        @Override
        public void run() {
            if (!isHaveGPS) {
                Log.d("algebra", "GPS disabled");
                if(timeOutListener!=null)
                    timeOutListener.gpsTimeout();
                // Same default point as getContent, so LocalCurrentTheta is recomputed for it
                // below.
                Location FakeLocation = new Location("");
                FakeLocation.setLatitude(22.315014);
                FakeLocation.setLongitude(114.219618);
                CurrentLocation = FakeLocation;
                country = CurrentContext.getString(R.string.location_default);
                // Removing requests here means a late fix cannot replace the default after the
                // timeout was reported; it is only done while the provider is enabled.
                if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    lm.removeUpdates(locationListener);
                }
                if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    lm.removeUpdates(locationListener);
                }
                updateLocalTheta();
                // Registers the rotation vector sensor again so orientation updates continue once
                // the location is settled.
                rSensor = sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
                if (sm.registerListener(sensorListener, rSensor, SensorManager.SENSOR_DELAY_GAME)) {
                    Log.d("algebra", "Rotation exist");
                }
                // Throws if no listener was added.
                listener.DataOperatorUpdated();
            }
        }
    };

    /**
     * Requires getContent first, because lm is null until then. The Handler binds to the calling
     * thread's Looper, so call this on a thread that has one; gpsTimer then runs on that thread
     * after 5000 ms.
     */
    public void pressGPS(Context fromContext){
        isHaveGPS=false;
        Handler gpsTimerHandler = new Handler();
        gpsTimerHandler.postDelayed(gpsTimer, 5000);
        // Used only to log whether any provider is enabled; the requests below go to GPS and
        // network separately, each only when it is on.
        String bestProvider = lm.getBestProvider(new Criteria(), true);
        if (bestProvider == null)
            Log.d("algebra", "no location provider");
        else {
            Log.d("algebra", "provider - " + bestProvider);
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Log.d("algebra", "Adding gps sensor");
                // At most one update per 1000 ms and per 10 m, and the first fix removes both
                // requests.
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, locationListener);
            }
            if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                Log.d("algebra", "Adding network sensor");
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, locationListener);
            }
        }
    }

    /** Stops the sensor updates that getContent, the GPS timeout and a fix register. */
    public void unregisterSensor() {
        sm.unregisterListener(sensorListener);
    }

    /**
     * Sets up everything before any fix: time-based values first, then a default location and
     * local angle, then sensors, then a listener notification, then the star and constellation
     * assets.
     */
    public void getContent(Context fromContext) {
        // Must be stored before updateTheta, since calculatePlanet opens planet.json through
        // CurrentContext.
        CurrentContext = fromContext;
        updateTheta();

        lm = (LocationManager) fromContext.getSystemService(Context.LOCATION_SERVICE);
        sm = (SensorManager) fromContext.getSystemService(Context.SENSOR_SERVICE);

        // Gives updateLocalTheta a longitude before any fix; pressGPS may replace this point.
        Location FakeLocation = new Location("");
        FakeLocation.setLatitude(22.315014);
        FakeLocation.setLongitude(114.219618);
        CurrentLocation = FakeLocation;
        country = CurrentContext.getString(R.string.location_default);

        // Drops requests left over from an earlier pressGPS so a stale fix does not arrive after
        // this reset.
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            lm.removeUpdates(locationListener);
        }
        if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            lm.removeUpdates(locationListener);
        }
        updateLocalTheta();
        // Prefers the rotation vector sensor, falls back to gravity, then to the accelerometer;
        // only the first one that registers is used.
        aSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        gSensor = sm.getDefaultSensor(Sensor.TYPE_GRAVITY);
        rSensor = sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sm.registerListener(sensorListener, rSensor, SensorManager.SENSOR_DELAY_GAME)) {
            Log.d("algebra", "Rotation exist");
        } else {
            Log.d("algebra", "Rotation not exist");
            if (sm.registerListener(sensorListener, gSensor, SensorManager.SENSOR_DELAY_GAME)) {
                Log.d("algebra", "Gravity exist");
            } else {
                if (sm.registerListener(sensorListener, aSensor, SensorManager.SENSOR_DELAY_GAME)) {
                    Log.d("algebra", "Accelerometer exist");
                }
            }
        }
        // Notifies before the assets below are parsed, so the star and constellation tables may
        // still be null, or hold earlier values, when the listener runs.
        listener.DataOperatorUpdated();

        //read data

        try {
            // Each asset is read whole into a string and parsed as a JSONArray; on any failure the
            // field keeps its prior value and the next asset is still tried.
            InputStream is = fromContext.getAssets().open("stars.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json_string = new String(buffer);
            StarsInfo = new JSONArray(json_string);
            Log.d("algebra Stars count: ", ""+StarsInfo.length());
        } catch (Exception e) {

        }

        try {
            InputStream is = fromContext.getAssets().open("chinese_conlines.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json_string = new String(buffer);
            ChineseConlinesInfo = new JSONArray(json_string);
            Log.d("algebra Chinese Conlines count: ", ""+ChineseConlinesInfo.length());
        } catch (Exception e) {

        }

        try {
            InputStream is = fromContext.getAssets().open("western_conlines.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json_string = new String(buffer);
            WesternConlinesInfo = new JSONArray(json_string);
            Log.d("algebra Western Conlines count: ", ""+WesternConlinesInfo.length());
        } catch (Exception e) {

        }

        try {
            InputStream is = fromContext.getAssets().open("western_constellations_info.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json_string = new String(buffer);
            WesternConstellationsInfo = new JSONArray(json_string);
            Log.d("algebra Western Constellations count: ", ""+WesternConstellationsInfo.length());
        } catch (Exception e) {

        }

        try {
            InputStream is = fromContext.getAssets().open("chinese_constellations_info.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json_string = new String(buffer);
            ChineseConstellationsInfo = new JSONArray(json_string);
            Log.d("algebra Chinese Constellations count: ", ""+ChineseConstellationsInfo.length());
        } catch (Exception e) {

        }
    }

    /**
     * Turns sensor events into RotationMatrix; the onAccuracyChanged callback does nothing.
     */
    final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // Accelerometer and gravity readings themselves are not used; each event only rebuilds
            // the matrix from a fixed vector chosen by display rotation.
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER ||
                    sensorEvent.sensor.getType() == Sensor.TYPE_GRAVITY) {
                // no rotation vector sensor: use a fixed horizon vector per display rotation
                switch (ParentActivity.getWindowManager().getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_0: {
                        rotationValues[0] = 0.7f;
                        rotationValues[1] = 0;
                        rotationValues[2] = 0;
                        break;
                    }
                    case Surface.ROTATION_90: {
                        rotationValues[0] = 0.5f;
                        rotationValues[1] = 0.5f;
                        rotationValues[2] = -0.5f;
                        break;
                    }
                    case Surface.ROTATION_180: {
                        rotationValues[0] = 0;
                        rotationValues[1] = 0.74f;
                        rotationValues[2] = -0.71f;
                        break;
                    }
                    case Surface.ROTATION_270: {
                        rotationValues[0] = 0.47f;
                        rotationValues[1] = -0.5f;
                        rotationValues[2] = 0.5f;
                        break;
                    }
                }
                SensorManager.getRotationMatrixFromVector(
                        RotationMatrix,
                        rotationValues
                );
            } else if (sensorEvent.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                // calculate th rotation matrix

                if (UpdateRotationMatrix) {
                    // Copies every component of the event, so rotationValues takes the sensor's
                    // length instead of the initial three.
                    rotationValues = Arrays.copyOf(
                            sensorEvent.values,
                            sensorEvent.values.length
                    );

                    SensorManager.getRotationMatrixFromVector(
                            RotationMatrix,
                            rotationValues
                    );

                }
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }


    };

    private void calculateOrientation() {
    }

    /**
     * Recomputes the Julian date, Greenwich sidereal angle, body positions and moon age from
     * CurrentDate; call updateLocalTheta afterwards, since it reads GreenwichCurrentTheta.
     */
    public void updateTheta() {
        // Milliseconds become days since the Unix epoch plus the offset; getTime() of 86400000
        // gives JDOffsetFrom1970 + 1.
        JDateGreenwich = CurrentDate.getTime()/1000d / 86400d + JDOffsetFrom1970;
        Log.d("algebra System.currentTimeMillis()", "" + CurrentDate.getTime()/1000d);
        Log.d("algebra JDateGreenwich ", "" + JDateGreenwich);

        // Modified Julian date, the Julian date minus 2400000.5.
        double MJD = JDateGreenwich - 2400000.5000d;
        double MJD0 = Math.floor(MJD);
        // Hours since the start of the UT day: MJD 60000.75 gives MJD0 60000 and ut 18.
        double ut = 24 * (MJD - MJD0);
        T = (MJD0 - 51544.5d) / 36525.0d;
        Log.d("algebra", "T " + T + " ut " + ut);
        // The bracket is sidereal time in hours and the factor 15 turns it into degrees; the value
        // usually exceeds 360 and is reduced below.
        GreenwichCurrentTheta = 15 * (6.697374558d + 1.0027379093d * ut + (8640184.812866d + (0.093104d - 6.2e-6d * T) * T) * T / 3600.0d);

        // Whole turns are added or removed until the angle lies in [0, 360).
        if (GreenwichCurrentTheta < 0) {
            while (GreenwichCurrentTheta < 0)
                GreenwichCurrentTheta = GreenwichCurrentTheta + 360;
        } else {
            while (GreenwichCurrentTheta >= 360)
                GreenwichCurrentTheta = GreenwichCurrentTheta - 360;
        }
        Log.d("algebra GreenwichCurrentTheta", "" + GreenwichCurrentTheta);

        calculatePlanet();

        calculateMoonPhase();
    }

    /**
     * Adds the east-positive longitude of CurrentLocation, which must be set, so this runs after
     * getContent. Examples: 350 + 20 gives 370, reduced to 10; 10 + (-30) gives -20, raised to
     * 340.
     */
    public void updateLocalTheta()
    {
        LocalCurrentTheta = GreenwichCurrentTheta + CurrentLocation.getLongitude();
        if (LocalCurrentTheta < 0) {
            while (LocalCurrentTheta < 0)
                LocalCurrentTheta = LocalCurrentTheta + 360;
        } else {
            while (LocalCurrentTheta > 360)
                LocalCurrentTheta = LocalCurrentTheta - 360;
        }
        Log.d("algebra", "LocalCurrentTheta " + LocalCurrentTheta);
    }

    /**
     * Solves M = E - e sin E by Newton steps from E = M, stopping when the residual is at most
     * 5e-8 rad or after 50 steps, then converts E to the true anomaly with the half-angle formula.
     * The result lies in (-π, π) and needs e below 1. With e = 0 the loop exits at once and M = 4
     * rad returns 4 - 2π, about -2.28.
     */
    public double keplerWithEinRadAndMinRad(double e, double M) {
        double M_calc;
        double E = M;//E is in rad
        for (int i = 0; i < 50; i++) {
            M_calc = E - e * Math.sin(E) - M;
            if (Math.abs(M_calc) > 0.00000005)
                E = E - M_calc / (1 - e * Math.cos(E));
            else break;
        }
        double v = 2 * Math.atan(Math.sqrt((1 + e) / (1 - e)) * Math.tan(E / 2));
        return v;
    }

    /**
     * Reduces any angle into [0, 360): 370 gives 10, 720 gives 0, -30 gives 330, -720 and 0 give
     * 0.
     */
    public double properAngInDegree(double angle)
    {
        double d;
        if (angle > 0)
        {
            d = angle / 360;
            d = d - Math.floor(d);
            d = 360 * d;
        }
        else
        {
            d = Math.ceil(Math.abs(angle / 360));
            d = angle + d * 360;
        }
        return d;
    }

    /**
     * Same reduction into [0, 2π): 7 rad gives about 0.717 and -1 rad gives about 5.283.
     */
    public double properAngInRad(double angle)
    {
        double d;
        if (angle > 0)
        {
            d = angle / 2 / Math.PI;
            d = d - Math.floor(d);
            d = 2 * Math.PI * d;
        }
        else
        {
            d = Math.ceil(Math.abs(angle / 2 / Math.PI));
            d = angle + d * 2 * Math.PI;
        }
        return d;
    }

    /**
     * Rebuilds PlanetsInfo from CurrentContext's planet.json and JDateGreenwich as nine maps in
     * asset order: sun, moon, then seven planets. Each map holds ra in hours, dec in degrees and
     * four text fields from the matching asset entry.
     */
    public void calculatePlanet()
    {
        try{
            InputStream is = CurrentContext.getAssets().open("planet.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json_string = new String(buffer);
            JSONArray TempPlanetsInfo = new JSONArray(json_string);
            // Cleared before refilling; an exception later, such as fewer than nine asset entries,
            // leaves a partial list and is swallowed.
            PlanetsInfo.clear();

            // Sun, from the Earth's heliocentric orbit
            double D1 = JDateGreenwich + 0.0007638888888888889 - 2453240.5;
            // D1 counts days from Julian date 2453240.5; mean motion over the orbital period gives
            // Ne, then the mean anomaly Me in degrees.
            double Ne = properAngInDegree(360 * D1 / (365.2442 * TP[2]));
            double Me = properAngInDegree(LongAtE[2] + Ne - LofP[2]);
            double v = keplerWithEinRadAndMinRad(EofOrbit[2], Me / RAD2DEG);
            // L is Earth's heliocentric longitude in radians and R its distance from the conic
            // formula; the planet loop reuses both.
            double L = properAngInRad(LofP[2] / RAD2DEG + v);
            double R = SmaofOrbit[2] * (1 - Math.pow(EofOrbit[2], 2)) / (1 + EofOrbit[2] * Math.cos(v));
            // obliquity of the ecliptic in rad
            double obl = 0.40908248738719494;
            // Adding π turns Earth's heliocentric longitude into the sun's geocentric longitude;
            // with zero ecliptic latitude the equatorial conversion reduces to these two lines.
            double lambda_sun = properAngInRad(L) + Math.PI;
            double dec = Math.asin(Math.sin(obl) * Math.sin(lambda_sun));
            double y = Math.sin(lambda_sun) * Math.cos(obl);
            double x = Math.cos(lambda_sun);
            double ra = properAngInRad(Math.atan2(y, x));
            HashMap<String, Object> PlanetInfo = new HashMap<String, Object>();
            // Radians to degrees, then divided by 15 for hours: ra = π gives 180 degrees, or 12 h.
            PlanetInfo.put("ra", RAD2DEG * ra / 15.0);
            PlanetInfo.put("dec", RAD2DEG * dec);
            PlanetInfo.put("name_en", TempPlanetsInfo.getJSONObject(0).getString("name_en"));
            PlanetInfo.put("name_zh_TW", TempPlanetsInfo.getJSONObject(0).getString("name_zh_TW"));
            PlanetInfo.put("description_en", TempPlanetsInfo.getJSONObject(0).getString("description_en"));
            PlanetInfo.put("description_zh_TW", TempPlanetsInfo.getJSONObject(0).getString("description_zh_TW"));
            PlanetsInfo.add(PlanetInfo);

            // Moon
            double Days = JDateGreenwich + 0.0007638888888888889 - 2444238.5;
            Log.d("algebra Days", "" + Days);
            // Mean sun from the day count: N, its anomaly M_sun and longitude lambdasun in
            // degrees, all used by the lunar corrections.
            double N = properAngInDegree(Days / 1.01456167);
            double M_sun = properAngInDegree(N - 3.762863);
            double Ec = 1.91574168 * Math.sin(M_sun / RAD2DEG);
            double lambdasun = properAngInDegree(N + Ec + 278.83354);
            double l0 = 64.975464;
            double P0 = 349.383063;
            double N0 = 151.950429;
            double i_m = 5.145396;
            double l_m = properAngInDegree(13.1763966 * Days + l0);
            double M_m = properAngInDegree(l_m - 0.111404 * Days - P0);
            double N_m = properAngInDegree(N0 - 0.0529539 * Days);
            // Periodic corrections adjust the moon's mean anomaly first and then its longitude,
            // each using values already corrected; reordering these steps changes the result.
            double Ev = 1.2739 * Math.sin((2 * (l_m - lambdasun) - M_m) / RAD2DEG);
            double Ae = 0.1858 * Math.sin(M_sun / RAD2DEG);
            double A3 = 0.37 * Math.sin(M_sun / RAD2DEG);
            M_m += Ev - Ae - A3;
            Ec = 6.2886 * Math.sin(M_m / RAD2DEG);
            double A4 = 0.214 * Math.sin(2 * M_m / RAD2DEG);
            l_m += Ev + Ec - Ae + A4;
            l_m += 0.6583 * Math.sin(2 * (l_m - lambdasun) / RAD2DEG);
            N_m -= 0.16 * Math.sin(M_sun / RAD2DEG);
            // Projects the moon's orbital longitude through the node N_m and inclination i_m into
            // ecliptic longitude lambda_moon and latitude beta_moon.
            y = Math.sin((l_m - N_m) / RAD2DEG) * Math.cos(i_m / RAD2DEG);
            x = Math.cos((l_m - N_m) / RAD2DEG);
            Log.d("algebra", y + " " + x);
            double lambda_moon = properAngInRad(Math.atan2(y, x) + N_m / RAD2DEG);
            double beta_moon = Math.asin(Math.sin((l_m - N_m) / RAD2DEG) * Math.sin(i_m / RAD2DEG));
            Log.d("algebra", "beta moon " + beta_moon);
            // Full ecliptic-to-equatorial conversion, now including the latitude term the sun did
            // not need.
            dec = Math.asin(Math.sin(beta_moon) * Math.cos(obl)
                    + Math.cos(beta_moon) * Math.sin(obl) * Math.sin(lambda_moon));
            y = Math.sin(lambda_moon) * Math.cos(obl) - Math.tan(beta_moon) * Math.sin(obl);
            x = Math.cos(lambda_moon);
            ra = properAngInRad(Math.atan2(y, x));
            HashMap<String, Object> PlanetInfo1 = new HashMap<String, Object>();
            PlanetInfo1.put("ra", RAD2DEG * ra / 15.0);
            PlanetInfo1.put("dec", RAD2DEG * dec);
            PlanetInfo1.put("name_en", TempPlanetsInfo.getJSONObject(1).getString("name_en"));
            PlanetInfo1.put("name_zh_TW", TempPlanetsInfo.getJSONObject(1).getString("name_zh_TW"));
            PlanetInfo1.put("description_en", TempPlanetsInfo.getJSONObject(1).getString("description_en"));
            PlanetInfo1.put("description_zh_TW", TempPlanetsInfo.getJSONObject(1).getString("description_zh_TW"));
            PlanetsInfo.add(PlanetInfo1);

            // planets, skipping the Earth (index 2 of the orbit tables)
            for (int i = 0; i < 7; i++) {
                int indx = i;
                if (i > 1) {
                    indx++;
                }
                double Np = properAngInDegree(360 * D1 / (365.2422 * TP[indx]));
                double Mp = properAngInDegree(LongAtE[indx] + Np - LofP[indx]);
                double V = keplerWithEinRadAndMinRad(EofOrbit[indx], Mp / RAD2DEG);
                double l = properAngInRad(LofP[indx] / RAD2DEG + V);
                double r = SmaofOrbit[indx] * (1 - Math.pow(EofOrbit[indx], 2))
                        / (1 + EofOrbit[indx] * Math.cos(V));
                // Tilts the orbit about its node: phi is heliocentric latitude, l becomes ecliptic
                // longitude, and r is projected onto the ecliptic plane.
                double y1 = Math.sin(l - LofaNode[indx] / RAD2DEG);
                double x1 = Math.cos(l - LofaNode[indx] / RAD2DEG);
                double phi = Math.asin(Math.sin(IofOrbit[indx] / RAD2DEG) * y1);
                double y11 = y1 * Math.cos(IofOrbit[indx] / RAD2DEG);
                l = properAngInRad(Math.atan2(y11, x1) + LofaNode[indx] / RAD2DEG);
                r *= Math.cos(phi);
                double lambda;
                // Orbits inside Earth's (i < 2) and outside it need different triangle forms to
                // get the geocentric longitude lambda from r, R, l and L.
                if (i < 2) {
                    // inner planets
                    y1 = r * Math.sin(L - l);
                    x1 = R - Math.cos(L - l) * r;
                    lambda = properAngInRad(Math.PI + L + Math.atan2(y1, x1));
                } else {
                    // outer planets
                    y1 = R * Math.sin(l - L);
                    x1 = r - Math.cos(l - L) * R;
                    lambda = properAngInRad(Math.atan2(y1, x1) + l);
                }
                // Geocentric ecliptic latitude from the planet's height above the ecliptic over
                // the Earth-relative distance term.
                y1 = Math.tan(phi) * r * Math.sin(lambda - l);
                x1 = R * Math.sin(l - L);
                double beta = Math.atan(y1 / x1);
                double dec1 = Math.asin(Math.sin(beta) * Math.cos(obl)
                        + Math.cos(beta) * Math.sin(obl) * Math.sin(lambda));
                y1 = Math.sin(lambda) * Math.cos(obl) - Math.tan(beta) * Math.sin(obl);
                x1 = Math.cos(lambda);
                double ra1 = properAngInRad(Math.atan2(y1, x1));
                HashMap<String, Object> PlanetInfo2 = new HashMap<String, Object>();
                PlanetInfo2.put("ra", RAD2DEG * ra1 / 15.0);
                PlanetInfo2.put("dec", RAD2DEG * dec1);
                PlanetInfo2.put("name_en", TempPlanetsInfo.getJSONObject(i + 2).getString("name_en"));
                PlanetInfo2.put("name_zh_TW", TempPlanetsInfo.getJSONObject(i + 2).getString("name_zh_TW"));
                PlanetInfo2.put("description_en", TempPlanetsInfo.getJSONObject(i + 2).getString("description_en"));
                PlanetInfo2.put("description_zh_TW",
                        TempPlanetsInfo.getJSONObject(i + 2).getString("description_zh_TW"));
                PlanetsInfo.add(PlanetInfo2);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Forces RotationMatrix to the fixed vector for the current display rotation, the same table
     * the accelerometer branch uses; set UpdateRotationMatrix to false first, or the next rotation
     * vector event overwrites it.
     */
    public void resetHorizon()
    {
        switch (ParentActivity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0: {
                rotationValues[0] = 0.7f;
                rotationValues[1] = 0;
                rotationValues[2] = 0;
                break;
            }
            case Surface.ROTATION_90: {
                rotationValues[0] = 0.5f;
                rotationValues[1] = 0.5f;
                rotationValues[2] = -0.5f;
                break;
            }
            case Surface.ROTATION_180: {
                rotationValues[0] = 0;
                rotationValues[1] = 0.74f;
                rotationValues[2] = -0.71f;
                break;
            }
            case Surface.ROTATION_270: {
                rotationValues[0] = 0.47f;
                rotationValues[1] = -0.5f;
                rotationValues[2] = 0.5f;
                break;
            }
        }
        SensorManager.getRotationMatrixFromVector(
                RotationMatrix,
                rotationValues
        );

    }
    /**
     * Fraction of the lunar cycle since the reference date, turned into days. The (int) cast
     * truncates toward zero, so a negative count needs +1: -2.25 cycles gives -0.25, then 0.75, or
     * about 22.15 days.
     */
    public void calculateMoonPhase() {
        MoonPhase = (JDateGreenwich - 2451550.1d) / 29.530588853d;//JD of a known new moon
        MoonPhase = MoonPhase - (int) MoonPhase;
        if (MoonPhase < 0.0d) {
            MoonPhase = MoonPhase + 1;
        }
        MoonPhase = MoonPhase * 29.530588853d;
        Log.d("algebra", "Phase: " + MoonPhase);

    }


    /**
     * Handles the first fix: stores it, stops requests, recomputes the local angle, re-registers
     * rotation, then notifies the listener before gpsGot.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Set before the null check, so even a null location stops gpsTimer from applying the
            // default.
            isHaveGPS = true;
            if (location != null) {
                CurrentLocation = location;
                Log.d("algebra", "Location changed : Lat: " + location.getLatitude()
                        + " Lng: " + location.getLongitude());

                // Requests are removed after the first fix, so later movement does not update
                // CurrentLocation.
                if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    lm.removeUpdates(locationListener);
                }
                if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    lm.removeUpdates(locationListener);
                }
                updateLocalTheta();
                rSensor = sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
                if (sm.registerListener(sensorListener, rSensor, SensorManager.SENSOR_DELAY_GAME)) {
                    Log.d("algebra", "Rotation exist");
                }
                listener.DataOperatorUpdated();
                if(timeOutListener!=null)
                    timeOutListener.gpsGot(location.getLatitude(),location.getLongitude());
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

}
