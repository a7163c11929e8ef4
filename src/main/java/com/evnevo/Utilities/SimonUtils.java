/*
 * Static helpers that pick a map zoom level to fit a set of points, save a view snapshot as a JPEG
 * file and also to the media store, and open a camera by index.
 */
package com.evnevo.Utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SimonUtils {

	/**
	 * Takes the bounding box of all points, with max corner as northeast and min as southwest. An
	 * empty list throws at get(0). Passing a third of the width and height makes the box fit in a
	 * third of the view.
	 */
	public static int fixZoom(ArrayList<LatLng> latLongArray, int width, int height) {
		double minLat = latLongArray.get(0).latitude;
		double maxLat = latLongArray.get(0).latitude;
		double minLon = latLongArray.get(0).longitude;
		double maxLon = latLongArray.get(0).longitude;
		for (LatLng latLong : latLongArray) {
			maxLat = Math.max(latLong.latitude, maxLat);
			minLat = Math.min(latLong.latitude, minLat);
			maxLon = Math.max(latLong.longitude, maxLon);
			minLon = Math.min(latLong.longitude, minLon);
		}
		int maxZoom = getBoundsZoomLevel(new LatLng(maxLat, maxLon), new LatLng(minLat, minLon), width / 3, height / 3);
		return maxZoom;
	}

	public static int getBoundsZoomLevel(LatLng northeast, LatLng southwest, int width, int height) {
		double WORLD_DP_HEIGHT = 256.0;
		double WORLD_DP_WIDTH = 256.0;
		double ZOOM_MAX = 21;

		// latRad gives half the Mercator y, so the difference over PI is the fraction of the
		// world's height that the box spans.
		double latFraction = (latRad(northeast.latitude) - latRad(southwest.latitude)) / Math.PI;
		double lngDiff = northeast.longitude - southwest.longitude;
		// Wraps a box crossing the antimeridian; fixZoom always passes max ≥ min, so it never
		// wraps there.
		if (lngDiff < 0) {
			lngDiff += 360;
		}
		double lngFraction = lngDiff / 360;
		// At zoom z the world is 256·2^z px, so z = log2(px / 256 / fraction). Example: 256 px
		// over 1 degree gives log2(360) ≈ 8.49, cast to 8. A single point gives fraction 0, an
		// infinite zoom, then capped at 21.
		double latZoom = zoom(height, WORLD_DP_HEIGHT, latFraction);
		double lngZoom = zoom(width, WORLD_DP_WIDTH, lngFraction);
		double zoom = Math.min(Math.min(latZoom, lngZoom), ZOOM_MAX);
		return (int) zoom;
	}

	// Mercator y of the latitude, clamped so the poles stay finite
	private static double latRad(double lat) {
		double sin = Math.sin(lat * Math.PI / 180);
		double radX2 = Math.log((1 + sin) / (1 - sin)) / 2;
		return Math.max(Math.min(radX2, Math.PI), -Math.PI) / 2;
	}

	private static double zoom(double mapPx, double worldPx, double fraction) {
		final double LN2 = .693147180559945309;
		return Math.log(mapPx / worldPx / fraction) / LN2;
	}

	public static void screenCap(View cView, ListView listview, Context mContext) {
		cView.setDrawingCacheEnabled(true);
		int totalHeight = listview.getHeight();
		int totalWidth = listview.getWidth();
		cView.layout(0, 0, totalWidth, totalHeight);
		cView.buildDrawingCache(true);
		// Copied before the cache is disabled, which may free the cached bitmap. Writes a
		// quality-100 JPEG, named with a timestamp, under "Folder" in external storage. Errors are
		// only printed.
		Bitmap cacheBmp = Bitmap.createBitmap(cView.getDrawingCache());
		cView.setDrawingCacheEnabled(false);
		String extr = Environment.getExternalStorageDirectory().toString();
		File folder = new File(extr + File.separator + "Folder");
		String timeStamp = new SimpleDateFormat("yyyyMMddhhmmss'_report.jpg'").format(new Date());

		Log.i("", "casey: extr: " + folder);
		File f = new File(folder, timeStamp);
		Log.i("", "casey: exists: " + folder.exists());
		if (!folder.exists()) {
			folder.mkdir();

		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			try {
				cacheBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
			MediaStore.Images.Media.insertImage(mContext.getContentResolver(), cacheBmp, "Screen", "screen");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Camera.open throws a RuntimeException if the camera at that index can't be opened.
	 */
	public static Camera getBackCamera(){
    	return Camera.open(0);
    }
    
    public static Camera getFrontCamera(){
    	return Camera.open(1);
    }
}
