/*
 * A reusable location picker layout with a search box, a GPS icon, a search icon and a list of
 * cities; it reports choices to listeners instead of finishing an activity. setup inflates the
 * layout and wires every control. setLocationArray then supplies the cities, and it must be called
 * before the box or the search icon is used, because both read locationArray. Typing filters
 * matchLocationList by substring, tapping a row fills the box, and the search icon passes each
 * exactly matching city to OnSearchClickListener. The list height is sized from its first five
 * rows.
 */
package gov.lordenor.android.hk;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evnevo.Utilities.LanguageManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationView extends LinearLayout {

	/**
	 * locationArray holds all cities; matchLocationList is one list object for the adapter's whole
	 * life and holds the rows currently shown.
	 */
	JSONArray locationArray;
	List<JSONObject> matchLocationList;
	EditText searchEditText;
	ListView locationListView;
	ListViewAdapter listViewAdapter;
	ImageView gpsIcon;
	ImageView searchIcon;
	Context context;
	
	OnGPSClickListener mOnGPSClickListener;
	OnSearchClickListener mOnSearchClickListener;
	
	/**
	 * Both constructors run setup, so the view works whether it is inflated from XML or built in
	 * code.
	 */
	public LocationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setup();
	}
	
	public LocationView(Context context) {
		super(context);
		this.context = context;
		setup();
	}
	
	public void setLocationArray(JSONArray array) {
		locationArray = array;
		// Entries are appended to whatever matchLocationList already holds, so after a second call
		// the list shows the entries of both arrays until the next edit filters it.
		for (int i = 0; i < array.length(); i++) {
			try {
				matchLocationList.add(array.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		listViewAdapter.notifyDataSetChanged();
		// The height is computed again here, because setup measured the list while it was still
		// empty.
		setListViewHeightBasedOnChildren(locationListView);
	}
	
	public void setOnGPSClickListener(OnGPSClickListener listener) {
		mOnGPSClickListener = listener;
	}
	
	public void setOnSearchClickListener(OnSearchClickListener listener){
		mOnSearchClickListener = listener;
	}
	
	private void setup() {
		inflate(context, R.layout.dialog_location, this);
		searchEditText = (EditText) findViewById(R.id.edittext_location);
		gpsIcon = (ImageView) findViewById(R.id.imageView_gps);
		searchIcon = (ImageView) findViewById(R.id.imageView_search);
		locationListView = (ListView) findViewById(R.id.listView_location);
		matchLocationList = new ArrayList<JSONObject>();

		gpsIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener set, a tap on the GPS icon does nothing.
				if (mOnGPSClickListener != null) {
					mOnGPSClickListener.onGPSClick();
				}
			}

		});

		
		listViewAdapter = new ListViewAdapter(context);
		locationListView.setAdapter(listViewAdapter);
		locationListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					if (LanguageManager.getLanguage(context).equals("zh_TW")) {
						// Setting the text fires the TextWatcher below, which narrows the list to
						// names containing the tapped name.
						searchEditText.setText(matchLocationList.get(arg2)
								.getString("name_zh_TW"));
					} else {
						searchEditText.setText(matchLocationList.get(arg2)
								.getString("name_en"));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		searchIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Without a search listener the tap does nothing and locationArray is not read.
				if (mOnSearchClickListener != null) {
					if (LanguageManager.getLanguage(context).equals("zh_TW")) {
						for (int i = 0; i < locationArray.length(); i++) {
							try {
								JSONObject data = locationArray.getJSONObject(i);
								if (data.getString("name_zh_TW")
										.toLowerCase()
										.equals(searchEditText
												.getEditableText().toString()
												.toLowerCase())) {
									// The callback fires once for each city whose name matches
									// exactly, ignoring case, and receives the Chinese name, the
									// English name, lat and then lon.
									mOnSearchClickListener.onSearchClick(data.getString("name_zh_TW"),
											data.getString("name_en"),
											data.getString("lat"),
											data.getString("lon"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						for (int i = 0; i < locationArray.length(); i++) {
							try {
								JSONObject data = locationArray.getJSONObject(i);
								if (data.getString("name_en")
										.toLowerCase()
										.equals(searchEditText
												.getEditableText().toString()
												.toLowerCase())) {
									mOnSearchClickListener.onSearchClick(data.getString("name_zh_TW"),
											data.getString("name_en"),
											data.getString("lat"),
											data.getString("lon"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

			}

		});

		
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// clear keeps the same list object that the adapter reads, so the filtered entries
				// appear after notifyDataSetChanged; an empty box keeps every city because indexOf
				// of "" is 0.
				matchLocationList.clear();
				if (LanguageManager.getLanguage(context).equals("zh_TW")) {
					for (int i = 0; i < locationArray.length(); i++) {
						try {
							JSONObject data = locationArray.getJSONObject(i);
							if (data.getString("name_zh_TW").toLowerCase()
									.indexOf(s.toString().toLowerCase()) != -1) {
								matchLocationList.add(data);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					for (int i = 0; i < locationArray.length(); i++) {
						try {
							JSONObject data = locationArray.getJSONObject(i);
							if (data.getString("name_en").toLowerCase()
									.indexOf(s.toString().toLowerCase()) != -1) {
								matchLocationList.add(data);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				listViewAdapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

		});
		
		// To set the height of the listview with first 5 item only
		setListViewHeightBasedOnChildren(locationListView);
	}

	/**
	 * Measures up to the first five rows, passing one view back through getView for reuse, and
	 * sums their heights. It then adds one divider for each gap across all rows. For 8 rows of 40
	 * px with a 2 px divider, that is 5 × 40 + 2 × 7 = 214 px. With no rows the result is minus
	 * one divider height.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {

		int desiredWidth = MeasureSpec.makeMeasureSpec(listView.getWidth(),
				MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < 5 && i < listViewAdapter.getCount(); i++) {

			view = listViewAdapter.getView(i, view, listView);

			// Only the first pass sets layout params; later passes get the same view back from
			// getView, so it keeps them.
			if (i == 0)
				view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			// An unspecified height spec lets each row measure at its natural height.
			view.measure(desiredWidth, MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listViewAdapter.getCount() - 1));

		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	private class ListViewAdapter extends BaseAdapter {

		private Context mContext;

		public ListViewAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return matchLocationList.size();
		}

		@Override
		public Object getItem(int pPosition) {
			// A position out of range is caught here and gives null.
			Object object = null;
			try {
				object = matchLocationList.get(pPosition);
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
			// A row is inflated only when no view is passed in for reuse, and its TextView is
			// cached in the tag.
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
				// The label follows the language LanguageManager reports when the row is drawn, so
				// a change of language appears on the next refresh.
				if (LanguageManager.getLanguage(context).equals("zh_TW"))
					holder.txt_city.setText(matchLocationList.get(pPosition)
							.getString("name_zh_TW"));
				else
					holder.txt_city.setText(matchLocationList.get(pPosition)
							.getString("name_en"));

			} catch (Exception e) {
				e.printStackTrace();
			}
			return pConvertView;
		}

		class ViewHolder {
			TextView txt_city;
		}
	}
	
	
	public interface OnGPSClickListener {
		public void onGPSClick();
	}
	
	public interface OnSearchClickListener {
		/**
		 * Receives the matched city's names and coordinates as strings, in the order chinese,
		 * english, lat, lon.
		 */
		public void onSearchClick(String chinese, String english, String lat, String lon);
	}

}
