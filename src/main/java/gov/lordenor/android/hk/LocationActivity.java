/*
 * Lets the user pick a city from a bundled JSON list and returns the choice to the calling
 * activity as a result. onCreate loads every city into arrayData and the visible list into
 * locationList. Typing in the box rebuilds locationList by substring match, and tapping a row
 * copies its name into the box, which filters again. The search icon looks for an exact name match
 * and finishes with that city's names and coordinates. The GPS icon instead finishes with a flag
 * asking for GPS. Each lookup uses the Chinese name when LanguageManager reports zh_TW and the
 * English name otherwise.
 */
package gov.lordenor.android.hk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnevo.Utilities.LanguageManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationActivity extends _AbstractActivity implements
		OnClickListener, TextWatcher {

	ImageView imageView_gps, imageView_search;
	ListView listView_location;
	EditText edittext_location;
	boolean isTablet;

	/**
	 * arrayData keeps every city from the raw resource, while locationList holds only those
	 * matching the current query and is what the list shows.
	 */
	JSONArray arrayData = null;
	JSONObject data;

	ListViewAdapter la;
	ArrayList<JSONObject> locationList = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// set orientation
		isTablet = this.getResources().getBoolean(R.bool.isTablet);
		// Phones are locked to portrait before super.onCreate, so the activity starts in that
		// orientation; tablets are left unchanged.
		if (!isTablet) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_location);

		arrayData = getJSONArray(R.raw.city);
		locationList = new ArrayList<JSONObject>();

		// Each getString throws if its key is missing, so an entry lacking name_en, name_zh_TW,
		// lon or lat is skipped before the add and never appears in the list.
		for (int i = 0; i < arrayData.length(); i++) {
			try {
				data = arrayData.getJSONObject(i);
				log(data.getString("name_en"));
				log(data.getString("name_zh_TW"));
				log(data.getString("lon"));
				log(data.getString("lat"));
				locationList.add(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		listView_location = (ListView) findViewById(R.id.listView_location);
		edittext_location = (EditText) findViewById(R.id.edittext_location);
		imageView_gps = (ImageView) findViewById(R.id.imageView_gps);
		imageView_search = (ImageView) findViewById(R.id.imageView_search);

		// The adapter also acts as the row click listener, so one object both draws rows and
		// handles taps on them.
		la = new ListViewAdapter(this);
		listView_location.setAdapter(la);
		listView_location.setOnItemClickListener(la);

		edittext_location.addTextChangedListener(this);
		imageView_gps.setOnClickListener(this);
		imageView_search.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_gps: {
			// The isUseGPS extra asks the caller to use GPS; no city data is returned on this
			// path.
			Intent data = new Intent();
			data.putExtra("isUseGPS", true);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
		case R.id.imageView_search:
			// The comparison runs over all of arrayData, not the filtered list, and is exact apart
			// from case, so "hong kong" matches "Hong Kong" but "hong" does not.
			if (LanguageManager.getLanguage(LocationActivity.this._self)
					.equals("zh_TW")) {
				for (int i = 0; i < arrayData.length(); i++) {
					try {
						data = arrayData.getJSONObject(i);
						if (data.getString("name_zh_TW")
								.toLowerCase()
								.equals(edittext_location.getEditableText()
										.toString().toLowerCase())) {
							// The result carries both names plus lon and lat as strings, whichever
							// language was matched.
							Intent intent = new Intent();
							intent.putExtra("locationEnglish",
									data.getString("name_en"));
							intent.putExtra("locationChinese",
									data.getString("name_zh_TW"));
							intent.putExtra("lon", data.getString("lon"));
							intent.putExtra("lat", data.getString("lat"));
							setResult(RESULT_OK, intent);
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {

				for (int i = 0; i < arrayData.length(); i++) {
					try {
						data = arrayData.getJSONObject(i);
						if (data.getString("name_en")
								.toLowerCase()
								.equals(edittext_location.getEditableText()
										.toString().toLowerCase())) {
							Intent intent = new Intent();
							intent.putExtra("locationEnglish",
									data.getString("name_en"));
							intent.putExtra("locationChinese",
									data.getString("name_zh_TW"));
							intent.putExtra("lon", data.getString("lon"));
							intent.putExtra("lat", data.getString("lat"));
							setResult(RESULT_OK, intent);
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// When no name matches, the loop ends without setting a result and the activity stays
			// open.
			break;

		}
	}

	public class ListViewAdapter extends BaseAdapter implements
			OnItemClickListener {

		private Context mContext;

		public ListViewAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// The adapter reads locationList through the outer activity on every call, so
			// reassigning that field in afterTextChanged takes effect once notifyDataSetChanged
			// runs.
			return locationList.size();
		}

		@Override
		public Object getItem(int pPosition) {
			Object object = null;
			try {
				// A position out of range is caught here and gives null instead of an exception.
				object = locationList.get(pPosition);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		public long getItemId(int pPosition) {
			return pPosition;
		}

		@Override
		public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
			ViewHolder holder;
			// Rows are recycled: a row is inflated only when none is passed in, and its TextView
			// is cached in the tag so later calls skip findViewById.
			if (pConvertView == null) {
				holder = new ViewHolder();
				pConvertView = ((LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.item_location, null);
				holder.txt_city = (TextView) pConvertView
						.findViewById(R.id.txt_city);
				pConvertView.setTag(holder);
			} else {
				holder = (ViewHolder) pConvertView.getTag();
			}
			try {
				if (LanguageManager.getLanguage(LocationActivity.this._self)
						.equals("zh_TW")) 
					holder.txt_city.setText(locationList.get(pPosition).getString("name_zh_TW"));
				else 
					holder.txt_city.setText(locationList.get(pPosition).getString("name_en"));

			} catch (Exception e) {
				e.printStackTrace();
			}
			return pConvertView;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			try {
				if (LanguageManager.getLanguage(LocationActivity.this._self)
						.equals("zh_TW")) {
					// Setting the text fires afterTextChanged, which narrows the list to names
					// containing the tapped name.
					edittext_location.setText(locationList.get(arg2).getString(
							"name_zh_TW"));
				} else {
					edittext_location.setText(locationList.get(arg2).getString(
							"name_en"));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		class ViewHolder {
			TextView txt_city;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// A fresh list replaces the old one on each edit. The query matches anywhere in the name,
		// ignoring case, so "ON" keeps any name containing "on". Empty text keeps every city,
		// because indexOf of "" is 0.
		locationList = new ArrayList<JSONObject>();
		if (LanguageManager.getLanguage(LocationActivity.this._self).equals(
				"zh_TW")) {
			for (int i = 0; i < arrayData.length(); i++) {
				try {
					data = arrayData.getJSONObject(i);
					if (data.getString("name_zh_TW").toLowerCase()
							.indexOf(s.toString().toLowerCase()) != -1) {
						locationList.add(data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			for (int i = 0; i < arrayData.length(); i++) {
				try {
					data = arrayData.getJSONObject(i);
					if (data.getString("name_en").toLowerCase()
							.indexOf(s.toString().toLowerCase()) != -1) {
						locationList.add(data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// This makes the ListView read the count and rows again, now from the new list.
		la.notifyDataSetChanged();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
}
