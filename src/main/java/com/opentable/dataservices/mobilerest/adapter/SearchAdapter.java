package com.opentable.dataservices.mobilerest.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.opentable.dataservices.mobilerest.model.SearchAvailability;
import com.opentable.dataservices.mobilerest.model.SearchRequest;
import com.opentable.dataservices.mobilerest.model.SearchResult;
import com.opentable.dataservices.mobilerest.provider.SearchProvider;
import com.opentable.dataservices.mobilerest.viewmapper.ViewMapper;
import com.opentable.dataservices.oauth.OAuthTokenHelper;

/**
 * Adapter for displaying API data
 */
public class SearchAdapter extends BaseAdapter implements ListAdapter {
	private SearchRequest request;
	private SearchResult results;
	public VolleyError error;
	private SearchProvider provider;
	private boolean appendResults = false;
	private OAuthTokenHelper oAuthTokenHelper = new OAuthTokenHelper();
	private ViewMapper viewMapper;

	/**
	 * Creates the SearchAdapter with the specified ViewMapper
	 * @param mapper the view mapper used to map data to views
	 */
	public SearchAdapter(ViewMapper mapper){
		this.viewMapper = mapper;
		
		Response.Listener<SearchResult> searchSuccessListener = new Response.Listener<SearchResult>() {
			
			@Override
			public void onResponse(SearchResult response) {
				// The success listener clears any earlier error before the data goes in.
				error = null;
				updateResponse(response);
			}
		};
		
		Response.ErrorListener searchFailListener = new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Only the first OAuth failure this adapter sees reruns the same search (the helper
				// counts it); any later one is surfaced as an error.
				if(oAuthTokenHelper.isOAuthError(volleyError)){
					executeSearch();
				}
				else{
					if(volleyError!=null && !TextUtils.isEmpty(volleyError.getMessage())){
						Log.d("DataService",volleyError.getMessage());
					}
					error = volleyError;
					// On any other failure the list is emptied and the pending append is
					// cancelled.
					results = null;
					appendResults = false;
					notifyDataSetChanged();
				}
			}
		};
		
		// request is still null here; executeSearch hands the current request to the provider
		// before every call.
		provider = new SearchProvider(searchSuccessListener, searchFailListener, request);
	}
	
	/**
	 * Execute the API search with the given request parameters
	 */
	public void executeSearch(){
		provider.setRequest(request);
		// Pages after the first are appended; page 1 or lower replaces the results. setRequest
		// must be called first or this throws.
		appendResults = request.getPageNumber()>1;
		provider.execute();
	}
	
	public VolleyError getError() {
		return error;
	}
	
	/**
	 * Getter for the SearchResult object returned from the REST API
	 * @return the SearchResult object
	 */
	public SearchResult getResults() {
		return this.results;
	}
	
	/**
	 * Set the SearchResult data for the adapter.
	 * This method will notify any observers that data set changed is necessary.
	 * @param apiResults the data to populate the adapter with
	 */
	public void setResults(SearchResult apiResults){
		updateResponse(apiResults);
	}
	
	/**
	 * Appends result data to the adapter when a follow-up page was requested, otherwise replaces it
	 * @param res data from the REST API
	 */
	public void updateResponse(SearchResult res){
		// A null response is never appended; it falls through and clears the results.
		if(appendResults && results!=null && res!=null){
			results.addResults(res.getResults());
		}else{
			results = res;
		}
		appendResults = false;
		notifyDataSetChanged();
	}

	private boolean hasValidResults(){
		return results!=null && results.getResults()!=null;
	}
	
	/**
	 * The total comes from the latest result rather than a setter. For example total 45, page 2,
	 * size 20 gives 45 > 40, so more remain.
	 */
	public boolean hasMoreResults(){
		return results==null
				|| request==null 
				|| results.getTotalAvailable() > (request.getPageNumber()*request.getSize());
	}
	
	private boolean itemExists(int itemPosition){
		return hasValidResults()
				&& itemPosition>-1
				&& itemPosition < results.getResults().size();

	}

	public SearchRequest getRequest() {
		return request;
	}

	public void setRequest(SearchRequest request) {
		this.request = request;
	}
	
	/**
	 * Cancel all pending requests for the Volley queue
	 */
	public void cancelAllRequests(){
		if(provider != null)
			provider.cancelAllRequests();
	}

	@Override
	public int getCount() {
		return hasValidResults() ? results.getResults().size() : 0;
	}

	@Override
	public Object getItem(int itemPosition) {
		return itemExists(itemPosition) ? results.getResults().get(itemPosition) : null;
	}

	@Override
	public long getItemId(int itemPosition) {
		SearchAvailability result = (SearchAvailability)getItem(itemPosition);
		// The row id is the restaurant id.
		return result!=null ? result.getRestaurant().getId() : -1;

	}

	@Override
	public View getView(int itemPosition, View convertView, ViewGroup parent) {
		// Unlike getItem there is no bounds or null check here; positions must come from getCount.
		return this.getView(results.getResults().get(itemPosition), convertView, parent);
	}
	
	/**
	 * Get a view for the restaurant of a specific SearchAvailability object using the ViewMapper
	 * @param saData the data for the xml view
	 * @param convertView the view to recycle
	 * @param parent the parent ViewGroup
	 * @return the mapped View object
	 */
	public View getView(SearchAvailability saData, View convertView, ViewGroup parent) {
		if(viewMapper!=null)
			return viewMapper.mapDataToView(saData.getRestaurant(), convertView, parent);
		return null;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
}
