/*
 * Shows a three-page ViewPager of package choices, where each page is a vertical list priced from
 * a server request made for that page. instantiateItem inflates a page, tags it with a new
 * LoadPricingTask and starts the task. The page is added to the container only later, in the
 * task's onPostExecute, once the response has been parsed into price maps and turned into
 * PricingItem rows for that position. One progress bar is shared by all pages: it is shown when
 * any task starts and hidden when a page is attached or a request returns nothing. A row click is
 * forwarded to the PriceSelectionListener given to setListener.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.tornedex.volantparcel.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import app.model.PricingItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.SslContextFactory;

import app.pricing.MoveConstants;

public class PricingPagerAdapter extends PagerAdapter {
	
	private Activity activity;
	/**
	 * Used both to filter the small-package rows and as an argument to every LitePackageAdapter
	 * built by the tasks.
	 */
	private int distance;
	private int stops;
	
	/**
	 * Shared by every page's task, so several concurrent loads all show and hide this same bar.
	 */
	private ProgressBar progressBar;
	
	/**
	 * Read when a row is clicked, not when a page is built, so a listener set after pages exist
	 * still receives clicks; while null, clicks are dropped.
	 */
	private PriceSelectionListener listener;
	
	/**
	 * distance filters the small-package list. distance and stops are handed on to each
	 * LitePackageAdapter.
	 * progressBar is shown while a page loads and hidden once a page is attached.
	 */
	public PricingPagerAdapter(Activity activity, int distance, int stops, ProgressBar progressBar) {
		this.activity = activity;
		this.distance = distance;
		this.stops = stops;
		this.progressBar = progressBar;
	}
	
	/**
	 * The tag is the LoadPricingTask that instantiateItem set on the same view, so the cast holds
	 * for every page this adapter creates.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// A page destroyed while its request runs is never attached by it.
		((AsyncTask) ((View)object).getTag()).cancel(false);
		container.removeView((View)object);
	}
	
	@Override
	public int getCount() {
		// Fixed page count; positions 0 and 1 build the small and medium lists, and position 2
		// builds the large list in onPostExecute.
		return 3;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		if(position == 0) {
			return "Small Package";
		}
		else if(position == 1) {
			return "Medium Package";
		}
		else if(position == 2) {
			return "Large Package";
		}
		// Any position outside 0 to 2 falls back to PagerAdapter's default title.
		return super.getPageTitle(position);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = LayoutInflater.from(container.getContext());
    	// Inflated without a parent and not added to the container here; the task's onPostExecute
    	// calls addView once prices are loaded.
    	View rootView = inflater.inflate(R.layout.splash_package_view, null);
		RecyclerView recyclerView = rootView.findViewById(R.id.sp_packages_recycler);
    	recyclerView.setHasFixedSize(true);
		// Uses the application context, not the activity, for the layout manager.
		recyclerView.setLayoutManager(new LinearLayoutManager(activity.getApplicationContext(), LinearLayoutManager.VERTICAL, false));
    	// The activity is passed as the task's Context, which it uses for shared preferences, the
    	// SSL factory and the error toast.
    	LoadPricingTask task = new LoadPricingTask(activity, position, recyclerView, container, rootView);
		// destroyItem reads this tag back to cancel the page's request.
		rootView.setTag(task);
		task.execute();
		
		// The page view itself is the key object, which is why isViewFromObject can compare by
		// identity.
		return rootView;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches only the exact view returned from instantiateItem.
		return object == view;
	}
	
	public void setListener(PriceSelectionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Receives the PricingItem of the tapped row on any page.
	 */
	public interface PriceSelectionListener {
		public void onPriceSelected(PricingItem pricingItem);
	}
	
	/**
	 * Loads pricing for one page. onPreExecute shows the bar, doInBackground posts the user ID and
	 * returns the raw body or null, and onPostExecute builds and attaches that page's list.
	 */
	public class LoadPricingTask extends AsyncTask<Void, Void, String> {
		
		/**
		 * Stays null when the body is empty or any caught exception occurs, and that null is what
		 * onPostExecute treats as failure.
		 */
		String response = null;
		
		/**
		 * Kept as fields so the finally block can disconnect and close them whichever step fails.
		 */
		HttpsURLConnection urlConnection = null;
		BufferedReader reader = null;
		
		Context context;
		/**
		 * This holds the pager position, not the outer stop count.
		 */
		int packageSize;
		RecyclerView recyclerView;
		ViewGroup container;
		View rootView;
		
		public LoadPricingTask(Context context, int pagerPosition, RecyclerView recyclerView, ViewGroup container, View rootView) {
			this.context = context;
			// Selects the branch in onPostExecute: 0 small, 1 medium, anything else large.
			this.packageSize = pagerPosition;
			this.recyclerView = recyclerView;
			this.container = container;
			this.rootView = rootView;
		}
		
		@Override
		protected String doInBackground(Void... voids) {
			try {
				
				// Retrieve User ID from SharedPreferences
				SharedPreferences userPreferences = context.getSharedPreferences("com.tornedex.volantparcel.user_details", Context.MODE_PRIVATE);
				// A missing USER_ID yields the default 0, so the request is then sent with userId
				// set to "0".
				String userIDString = String.valueOf(userPreferences.getInt("USER_ID", 0));
				
				// Build the SSL context for the connection
				SslContextFactory ssl = new SslContextFactory(context);
				// Every connection uses the socket factory from this context instead of the
				// platform default.
				SSLContext sslContext = ssl.createSslContext();
				
				// Create an HTTPS Connection object with the specified URL
				URL url = new URL("https://parcel.example/api/getUserPricing");
				urlConnection = (HttpsURLConnection) url.openConnection();
				urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
				
				// Set other connection parameters and connect
				urlConnection.setReadTimeout(10000);
				urlConnection.setConnectTimeout(10000);
				// POST with output enabled, so the encoded user ID is sent as the request body.
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoOutput(true);
				urlConnection.connect();
				
				// Set up a stream to send the UserID data with
				OutputStream outStream = urlConnection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outStream, StandardCharsets.UTF_8));
				
				// Post the UserID to the specified URL for processing
				String userData = URLEncoder.encode("userId", "UTF-8") + "=" + URLEncoder.encode(userIDString, "UTF-8");
				writer.write(userData);
				writer.flush();
				// The body must be fully written and closed before getInputStream reads the reply.
				writer.close();
				outStream.close();
				
				// Set up the stream to listen for a response
				InputStream inputStream = urlConnection.getInputStream();
				// The reader is created without a charset, so the platform default decodes the
				// reply.
				reader = new BufferedReader(new InputStreamReader(inputStream));
				
				// Read all of the data
				StringBuilder buffer = new StringBuilder();
				String line;
				// readLine drops line breaks, so a reply split over the lines {"a": and 1} is
				// joined into the single string {"a":1}.
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				
				// Exit if there is no data to process
				if (buffer.length() == 0) {
					// The finally block still runs before this return, and the null leads
					// onPostExecute to its error path.
					return null;
				}
				
				// Store the response
				response = buffer.toString();
				
			} catch (UnsupportedEncodingException e) {
				// Each catch only prints the trace, after which the method returns response, which
				// is still null.
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on success, empty reply and exception alike, releasing the connection and
				// then the reader.
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}
			
			return response;
		}
		
		@Override
		protected void onPostExecute(String s) {
			// Log the response
			Log.d("response", "response is: " + s);
			
			// On a null response nothing is attached; the progress bar is hidden and the user told.
			if(s == null) {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(context, R.string.error_occurred, Toast.LENGTH_LONG).show();
				return;
			}
			
			try {
				// Create a JSON Object from the received json string
				JSONObject jsonObject = new JSONObject(s);
				
				// Create variables for the pricing details
				HashMap<String, Integer> liteSsPrices = new HashMap<String, Integer>();
				HashMap<String, Integer> largeSsPrices = new HashMap<String, Integer>();
				HashMap<String, Integer> standardSsPrices = new HashMap<String, Integer>();
				HashMap<String, Integer> liteMsPrices = new HashMap<String, Integer>();
				HashMap<String, Integer> standardMsPrices = new HashMap<String, Integer>();
				HashMap<String, Integer> largePrices = new HashMap<String, Integer>();
				HashMap<String, Integer> largeTwoPrices = new HashMap<String, Integer>();
				HashMap<String, Integer> largeThreePrices = new HashMap<String, Integer>();
				HashMap<String, Integer> largeFourPrices = new HashMap<String, Integer>();
				HashMap<String, Integer> customPrices = new HashMap<String, Integer>();
				
				// Check if standard pricing is available
				if (jsonObject.has("standard_pricing")) {
					
					// Set up an JSONArray to store all the price information
					JSONArray pricingJson = jsonObject.getJSONArray("standard_pricing");
					
					// Loop through the available price information
					for (int p = 0; p < pricingJson.length(); p++) {
						
						// Set up a JSONObject to store the relevant pricing elements
						JSONObject obj = pricingJson.getJSONObject(p);
						
						// Only entries with package 1 are used, and associate_type picks the map:
						// 1, 2 and 10 feed the small list, 3 and 4 the medium list, and 5, 6, 7, 9
						// and 8 the large list. optInt turns a missing field into 0, and a later
						// entry with the same type overwrites the earlier one.
						if(obj.optInt("package") == 1 && obj.optInt("associate_type") == 1) {
							liteSsPrices.put("baseFee", obj.optInt("base_fee"));
							liteSsPrices.put("base_distance", obj.optInt("base_distance"));
							liteSsPrices.put("insurance", obj.optInt("insurance"));
							liteSsPrices.put("price_per_additional_distance", obj.optInt("price_per_additional_distance"));
							liteSsPrices.put("price_per_stop", obj.optInt("price_per_stop"));
							liteSsPrices.put("loading_fee", obj.optInt("loading_fee"));
						}
						
						else if(obj.optInt("package") == 1 && obj.optInt("associate_type") == 2) {
							largeSsPrices.put("baseFee", obj.optInt("base_fee"));
							largeSsPrices.put("base_distance", obj.optInt("base_distance"));
							largeSsPrices.put("insurance", obj.optInt("insurance"));
							largeSsPrices.put("price_per_additional_distance", obj.optInt("price_per_additional_distance"));
							largeSsPrices.put("price_per_stop", obj.optInt("price_per_stop"));
							largeSsPrices.put("loading_fee", obj.optInt("loading_fee"));
						}
						
						else if(obj.optInt("package") == 1 && obj.optInt("associate_type") == 10) {
							standardSsPrices.put("baseFee", obj.optInt("base_fee"));
							standardSsPrices.put("base_distance", obj.optInt("base_distance"));
							standardSsPrices.put("insurance", obj.optInt("insurance"));
							standardSsPrices.put("price_per_additional_distance", obj.optInt("price_per_additional_distance"));
							standardSsPrices.put("price_per_stop", obj.optInt("price_per_stop"));
							standardSsPrices.put("loading_fee", obj.optInt("loading_fee"));
						}
						
						else if(obj.optInt("package") == 1 && obj.optInt("associate_type") == 3) {
							liteMsPrices.put("baseFee", obj.optInt("base_fee"));
							liteMsPrices.put("base_distance", obj.optInt("base_distance"));
							liteMsPrices.put("insurance", obj.optInt("insurance"));
							liteMsPrices.put("price_per_additional_distance", obj.optInt("price_per_additional_distance"));
							liteMsPrices.put("price_per_stop", obj.optInt("price_per_stop"));
							liteMsPrices.put("loading_fee", obj.optInt("loading_fee"));
						}
						
						else if(obj.optInt("package") == 1 && obj.optInt("associate_type") == 4) {
							standardMsPrices.put("baseFee", obj.optInt("base_fee"));
							standardMsPrices.put("base_distance", obj.optInt("base_distance"));
							standardMsPrices.put("insurance", obj.optInt("insurance"));
							standardMsPrices.put("price_per_additional_distance", obj.optInt("price_per_additional_distance"));
							standardMsPrices.put("price_per_stop", obj.optInt("price_per_stop"));
							standardMsPrices.put("loading_fee", obj.optInt("loading_fee"));
						}
						
						else if(obj.optInt("package") == 1 && obj.optInt("associate_type") == 5) {
							largePrices.put("baseFee", obj.optInt("base_fee"));
							largePrices.put("base_distance", obj.optInt("base_distance"));
							largePrices.put("insurance", obj.optInt("insurance"));
							largePrices.put("price_per_additional_distance", obj.optInt("price_per_additional_distance"));
							largePrices.put("price_per_stop", obj.optInt("price_per_stop"));
							largePrices.put("loading_fee", obj.optInt("loading_fee"));
						}
						
						else if(obj.optInt("package") == 1 && obj.optInt("associate_type") == 6) {
							largeTwoPrices.put("baseFee", obj.optInt("base_fee"));
							largeTwoPrices.put("base_distance", obj.optInt("base_distance"));
							largeTwoPrices.put("insurance", obj.optInt("insurance"));
							largeTwoPrices.put("price_per_additional_distance", obj.optInt("price_per_additional_distance"));
							largeTwoPrices.put("price_per_stop", obj.optInt("price_per_stop"));
							largeTwoPrices.put("loading_fee", obj.optInt("loading_fee"));
						}
						
						else if(obj.optInt("package") == 1 && obj.optInt("associate_type") == 7) {
							largeThreePrices.put("baseFee", obj.optInt("base_fee"));
							largeThreePrices.put("base_distance", obj.optInt("base_distance"));
							largeThreePrices.put("insurance", obj.optInt("insurance"));
							largeThreePrices.put("price_per_additional_distance", obj.optInt("price_per_additional_distance"));
							largeThreePrices.put("price_per_stop", obj.optInt("price_per_stop"));
							largeThreePrices.put("loading_fee", obj.optInt("loading_fee"));
						}
						
						else if(obj.optInt("package") == 1 && obj.optInt("associate_type") == 8) {
							// Type 8 fills its map with zeros whatever fields the entry carries.
							customPrices.put("baseFee", 0);
							customPrices.put("base_distance", 0);
							customPrices.put("insurance", 0);
							customPrices.put("price_per_additional_distance", 0);
							customPrices.put("price_per_stop", 0);
							customPrices.put("loading_fee", 0);
						}
						
						else if(obj.optInt("package") == 1 && obj.optInt("associate_type") == 9) {
							// Type 9 feeds the fourth large row, after types 5, 6 and 7.
							largeFourPrices.put("baseFee", obj.optInt("base_fee"));
							largeFourPrices.put("base_distance", obj.optInt("base_distance"));
							largeFourPrices.put("insurance", obj.optInt("insurance"));
							largeFourPrices.put("price_per_additional_distance", obj.optInt("price_per_additional_distance"));
							largeFourPrices.put("price_per_stop", obj.optInt("price_per_stop"));
							largeFourPrices.put("loading_fee", obj.optInt("loading_fee"));
						}
						
					}
					
				} else if (jsonObject.has("custom_pricing")) {
					
					// Set up an JSONArray to store all the price information
					JSONArray pricingJson = jsonObject.getJSONArray("custom_pricing");
					
					// Loop through the available price information
					for (int p = 0; p < pricingJson.length(); p++) {
						
						// Set up a JSONObject to store the relevant pricing elements
						JSONObject obj = pricingJson.getJSONObject(p);
						
						// Same type-to-map routing as the standard branch, applied to the
						// custom_pricing array.
						if(obj.optInt("package") == 1 && obj.optInt("associate_type") == 1) {
							liteSsPrices.put("baseFee", obj.optInt("base_fee"));
							liteSsPrices.put("base_distance", obj.optInt("base_distance"));
							liteSsPrices.put("insurance", obj.optInt("insurance"));
							liteSsPrices.put("price_per_additional_distance", obj.optInt("price_per_additional_distance"));
							liteSsPrices.put("price_per_stop", obj.optInt("price_per_stop"));
							liteSsPrices.put("loading_fee", obj.optInt("loading_fee"));
						}
						
						else if(obj.optInt("package") == 1 && obj.optInt("associate_type") == 2) {
							largeSsPrices.put("baseFee", obj.optInt("base_fee"));
							largeSsPrices.put("base_distance", obj.optInt("base_distance"));
							largeSsPrices.put("insurance", obj.optInt("insurance"));
							largeSsPrices.put("price_per_additional_distance", obj.optInt("price_per_additional_distance"));
							largeSsPrices.put("price_per_stop", obj.optInt("price_per_stop"));
							largeSsPrices.put("loading_fee", obj.optInt("loading_fee"));
						}
						
						else if(obj.optInt("package") == 1 && obj.optInt("associate_type") == 10) {
							standardSsPrices.put("baseFee", obj.optInt("base_fee"));
							standardSsPrices.put("base_distance", obj.optInt("base_distance"));
							standardSsPrices.put("insurance", obj.optInt("insurance"));
							standardSsPrices.put("price_per_additional_distance", obj.optInt("price_per_additional_distance"));
							standardSsPrices.put("price_per_stop", obj.optInt("price_per_stop"));
							standardSsPrices.put("loading_fee", obj.optInt("loading_fee"));
						}
						
						else if(obj.optInt("package") == 1 && obj.optInt("associate_type") == 3) {
							liteMsPrices.put("baseFee", obj.optInt("base_fee"));
							liteMsPrices.put("base_distance", obj.optInt("base_distance"));
							liteMsPrices.put("insurance", obj.optInt("insurance"));
							liteMsPrices.put("price_per_additional_distance", obj.optInt("price_per_additional_distance"));
							liteMsPrices.put("price_per_stop", obj.optInt("price_per_stop"));
							liteMsPrices.put("loading_fee", obj.optInt("loading_fee"));
						}
						
						else if(obj.optInt("package") == 1 && obj.optInt("associate_type") == 4) {
							standardMsPrices.put("baseFee", obj.optInt("base_fee"));
							standardMsPrices.put("base_distance", obj.optInt("base_distance"));
							standardMsPrices.put("insurance", obj.optInt("insurance"));
							standardMsPrices.put("price_per_additional_distance", obj.optInt("price_per_additional_distance"));
							standardMsPrices.put("price_per_stop", obj.optInt("price_per_stop"));
							standardMsPrices.put("loading_fee", obj.optInt("loading_fee"));
						}
						
						else if(obj.optInt("package") == 1 && obj.optInt("associate_type") == 5) {
							largePrices.put("baseFee", obj.optInt("base_fee"));
							largePrices.put("base_distance", obj.optInt("base_distance"));
							largePrices.put("insurance", obj.optInt("insurance"));
							largePrices.put("price_per_additional_distance", obj.optInt("price_per_additional_distance"));
							largePrices.put("price_per_stop", obj.optInt("price_per_stop"));
							largePrices.put("loading_fee", obj.optInt("loading_fee"));
						}
						
						else if(obj.optInt("package") == 1 && obj.optInt("associate_type") == 6) {
							largeTwoPrices.put("baseFee", obj.optInt("base_fee"));
							largeTwoPrices.put("base_distance", obj.optInt("base_distance"));
							largeTwoPrices.put("insurance", obj.optInt("insurance"));
							largeTwoPrices.put("price_per_additional_distance", obj.optInt("price_per_additional_distance"));
							largeTwoPrices.put("price_per_stop", obj.optInt("price_per_stop"));
							largeTwoPrices.put("loading_fee", obj.optInt("loading_fee"));
						}
						
						else if(obj.optInt("package") == 1 && obj.optInt("associate_type") == 7) {
							largeThreePrices.put("baseFee", obj.optInt("base_fee"));
							largeThreePrices.put("base_distance", obj.optInt("base_distance"));
							largeThreePrices.put("insurance", obj.optInt("insurance"));
							largeThreePrices.put("price_per_additional_distance", obj.optInt("price_per_additional_distance"));
							largeThreePrices.put("price_per_stop", obj.optInt("price_per_stop"));
							largeThreePrices.put("loading_fee", obj.optInt("loading_fee"));
						}
						
						else if(obj.optInt("package") == 1 && obj.optInt("associate_type") == 8) {
							customPrices.put("baseFee", 0);
							customPrices.put("base_distance", 0);
							customPrices.put("insurance", 0);
							customPrices.put("price_per_additional_distance", 0);
							customPrices.put("price_per_stop", 0);
							customPrices.put("loading_fee", 0);
						}
						
						else if(obj.optInt("package") == 1 && obj.optInt("associate_type") == 9) {
							largeFourPrices.put("baseFee", obj.optInt("base_fee"));
							largeFourPrices.put("base_distance", obj.optInt("base_distance"));
							largeFourPrices.put("insurance", obj.optInt("insurance"));
							largeFourPrices.put("price_per_additional_distance", obj.optInt("price_per_additional_distance"));
							largeFourPrices.put("price_per_stop", obj.optInt("price_per_stop"));
							largeFourPrices.put("loading_fee", obj.optInt("loading_fee"));
						}
						
					}
				}
				
				// The page position stored at construction decides which list this reply is turned
				// into.
				if(packageSize == 0) {
					
					ArrayList<PricingItem> pricingItems = new ArrayList<PricingItem>();
					
					// The small arrays are read in parallel by index, so each must be at least as
					// long as smallTitles.
					for(int p = 0; p < MoveConstants.smallTitles.length; p++) {
						
						PricingItem item = new PricingItem();
						
						item.name = MoveConstants.smallNames[p];
						item.title = MoveConstants.smallTitles[p];
						item.icon = MoveConstants.smallIcons[p];
						item.truckTypeId = MoveConstants.smallTypeIds[p];
						
						// Set this item's price details
						if (p == 0) {
							// Row index p chooses the price map: 0 takes type 1, 1 takes type 2,
							// and 2 takes type 10.
							item.baseFee = liteSsPrices.get("baseFee");
							item.pricePerAdditionalDistance = liteSsPrices.get("price_per_additional_distance");
							item.baseDistance = liteSsPrices.get("base_distance");
							item.insurance = liteSsPrices.get("insurance");
							item.pricePerStop = liteSsPrices.get("price_per_stop");
							item.loadingFee = liteSsPrices.get("loading_fee");
						}
						
						else if (p == 1) {
							item.baseFee = largeSsPrices.get("baseFee");
							item.pricePerAdditionalDistance = largeSsPrices.get("price_per_additional_distance");
							item.baseDistance = largeSsPrices.get("base_distance");
							item.insurance = largeSsPrices.get("insurance");
							item.pricePerStop = largeSsPrices.get("price_per_stop");
							item.loadingFee = largeSsPrices.get("loading_fee");
						}
						
						else if (p == 2) {
							item.baseFee = standardSsPrices.get("baseFee");
							item.pricePerAdditionalDistance = standardSsPrices.get("price_per_additional_distance");
							item.baseDistance = standardSsPrices.get("base_distance");
							item.insurance = standardSsPrices.get("insurance");
							item.pricePerStop = standardSsPrices.get("price_per_stop");
							item.loadingFee = standardSsPrices.get("loading_fee");
						}
						
						item.subtitle = MoveConstants.smallSubtitles[p];
						item.description = MoveConstants.smallDescriptions[p];
						
						// Beyond 2000 m the first package entry is left out
						if((distance > 2000 && !MoveConstants.smallNames[p].equals(MoveConstants.smallNames[0])) || distance <= 2000) {
							// The check compares names, not indexes. With distance 2500, every row
							// whose name equals smallNames[0] is dropped, index 0 included. With
							// distance 2000 or less, every row is kept.
							pricingItems.add(item);
						}
					}
					
					// The outer adapter's stop count is passed here, not this task's pager
					// position.
					final LitePackageAdapter adapter = new LitePackageAdapter(activity.getApplicationContext(), pricingItems, distance, stops);
					// The list is handed to the adapter as built, so the row order follows the
					// MoveConstants arrays.
					recyclerView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					
					// Each row click is passed to the outer listener only when both the item and
					// the listener are non-null.
					adapter.setClickListener(new LitePackageAdapter.OnPackageClickListener() {
						@Override
						public void onPackageClick(PricingItem item) {
							if(item != null && listener != null) {
								listener.onPriceSelected(item);
							}
						}
					});
					
					// The page enters the ViewPager only now, after its rows are in place, and the
					// shared bar is then hidden.
					container.addView(rootView);
					progressBar.setVisibility(View.GONE);
					
				}
				
				else if (packageSize == 1) {
					
					ArrayList<PricingItem> pricingItems = new ArrayList<PricingItem>();
					
					// The medium arrays are likewise read by index up to the length of
					// mediumTitles.
					for(int p = 0; p < MoveConstants.mediumTitles.length; p++) {
						
						PricingItem item = new PricingItem();
						
						item.name = MoveConstants.mediumNames[p];
						item.title = MoveConstants.mediumTitles[p];
						item.icon = MoveConstants.mediumIcons[p];
						item.truckTypeId = MoveConstants.mediumTypeIds[p];
						
						// Row 0 takes the type 3 prices, and every later row takes the type 4
						// prices.
						if (p == 0) {
							item.baseFee = liteMsPrices.get("baseFee");
							item.pricePerAdditionalDistance = liteMsPrices.get("price_per_additional_distance");
							item.baseDistance = liteMsPrices.get("base_distance");
							item.insurance = liteMsPrices.get("insurance");
							item.pricePerStop = liteMsPrices.get("price_per_stop");
							item.loadingFee = liteMsPrices.get("loading_fee");
						}
						
						else {
							item.baseFee = standardMsPrices.get("baseFee");
							item.pricePerAdditionalDistance = standardMsPrices.get("price_per_additional_distance");
							item.baseDistance = standardMsPrices.get("base_distance");
							item.insurance = standardMsPrices.get("insurance");
							item.pricePerStop = standardMsPrices.get("price_per_stop");
							item.loadingFee = standardMsPrices.get("loading_fee");
						}
						
						item.subtitle = MoveConstants.mediumSubtitles[p];
						item.description = MoveConstants.mediumDescriptions[p];
						
						pricingItems.add(item);
					}
					
					final LitePackageAdapter adapter = new LitePackageAdapter(activity.getApplicationContext(), pricingItems, distance, stops);
					recyclerView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					
					adapter.setClickListener(new LitePackageAdapter.OnPackageClickListener() {
						@Override
						public void onPackageClick(PricingItem item) {
							if(item != null && listener != null) {
								listener.onPriceSelected(item);
							}
						}
					});
					
					container.addView(rootView);
					progressBar.setVisibility(View.GONE);
					
				}
				
				else {
					
					// Reached for position 2 and for any position other than 0 and 1.
					ArrayList<PricingItem> pricingItems = new ArrayList<PricingItem>();
					
					// Rows 0 to 4 take types 5, 6, 7, 9 and 8 in that order. A row past index 4
					// gets names and text but no price fields.
					for(int p = 0; p < MoveConstants.largeTitles.length; p++) {
						
						PricingItem item = new PricingItem();
						
						item.name = MoveConstants.largeNames[p];
						item.title = MoveConstants.largeTitles[p];
						item.icon = MoveConstants.largeIcons[p];
						item.truckTypeId = MoveConstants.largeTypeIds[p];
						
						if (p == 0) {
							item.baseFee = largePrices.get("baseFee");
							item.pricePerAdditionalDistance = largePrices.get("price_per_additional_distance");
							item.baseDistance = largePrices.get("base_distance");
							item.insurance = largePrices.get("insurance");
							item.pricePerStop = largePrices.get("price_per_stop");
							item.loadingFee = largePrices.get("loading_fee");
						}
						
						else if (p == 1) {
							item.baseFee = largeTwoPrices.get("baseFee");
							item.pricePerAdditionalDistance = largeTwoPrices.get("price_per_additional_distance");
							item.baseDistance = largeTwoPrices.get("base_distance");
							item.insurance = largeTwoPrices.get("insurance");
							item.pricePerStop = largeTwoPrices.get("price_per_stop");
							item.loadingFee = largeTwoPrices.get("loading_fee");
						}
						
						else if (p == 2) {
							item.baseFee = largeThreePrices.get("baseFee");
							item.pricePerAdditionalDistance = largeThreePrices.get("price_per_additional_distance");
							item.baseDistance = largeThreePrices.get("base_distance");
							item.insurance = largeThreePrices.get("insurance");
							item.pricePerStop = largeThreePrices.get("price_per_stop");
							item.loadingFee = largeThreePrices.get("loading_fee");
						}
						
						else if (p == 3) {
							item.baseFee = largeFourPrices.get("baseFee");
							item.pricePerAdditionalDistance = largeFourPrices.get("price_per_additional_distance");
							item.baseDistance = largeFourPrices.get("base_distance");
							item.insurance = largeFourPrices.get("insurance");
							item.pricePerStop = largeFourPrices.get("price_per_stop");
							item.loadingFee = largeFourPrices.get("loading_fee");
						}
						
						else if (p == 4) {
							// These are the zeros stored for type 8, or nothing if no type 8 entry
							// was present.
							item.baseFee = customPrices.get("baseFee");
							item.pricePerAdditionalDistance = customPrices.get("price_per_additional_distance");
							item.baseDistance = customPrices.get("base_distance");
							item.insurance = customPrices.get("insurance");
							item.pricePerStop = customPrices.get("price_per_stop");
							item.loadingFee = customPrices.get("loading_fee");
						}
						
						item.subtitle = MoveConstants.largeSubtitles[p];
						item.description = MoveConstants.largeDescriptions[p];
						
						pricingItems.add(item);
					}
					
					// Built the same way as the other two lists, with the outer distance and stop
					// count.
					final LitePackageAdapter adapter = new LitePackageAdapter(activity.getApplicationContext(), pricingItems, distance, stops);
					recyclerView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					
					adapter.setClickListener(new LitePackageAdapter.OnPackageClickListener() {
						@Override
						public void onPackageClick(PricingItem item) {
							if(item != null && listener != null) {
								listener.onPriceSelected(item);
							}
						}
					});
					
					// Attaches the large page and hides the shared bar, as the other two branches
					// do.
					container.addView(rootView);
					progressBar.setVisibility(View.GONE);
					
				}
				
			} catch (JSONException e) {
				// On malformed JSON only the trace is printed: the page is not attached and the
				// bar is not hidden here.
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the request starts, so each new page load makes the
			// shared bar visible again.
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
}
