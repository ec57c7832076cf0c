package com.opentable.dataservices.mobilerest.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.opentable.dataservices.mobilerest.model.Review;
import com.opentable.dataservices.mobilerest.model.ReviewsRequest;
import com.opentable.dataservices.mobilerest.model.ReviewsResult;
import com.opentable.dataservices.mobilerest.provider.ReviewsProvider;
import com.opentable.dataservices.mobilerest.viewmapper.ViewMapper;
import com.opentable.dataservices.oauth.OAuthTokenHelper;

/**
 * Adapter for displaying Reviews data
 */
public class ReviewsAdapter extends BaseAdapter implements ListAdapter {
	private ReviewsRequest request;
	private ReviewsResult results;
	private int totalAvailable;
	public VolleyError error;
	private ReviewsProvider provider;
	private boolean appendResults = false;
	private OAuthTokenHelper oAuthTokenHelper = new OAuthTokenHelper();
	private ViewMapper viewMapper;

	/**
	 * Creates the ReviewsAdapter with the specified ViewMapper
	 * @param mapper the view mapper used to map data to views
	 */
	public ReviewsAdapter(ViewMapper mapper){
		this.viewMapper = mapper;
		
		// The success listener clears any earlier error before the data goes in, so getError
		// reflects only the latest outcome.
		Response.Listener<ReviewsResult> reviewsSuccessListener = new Response.Listener<ReviewsResult>() {
			
			@Override
			public void onResponse(ReviewsResult response) {
				error = null;
				updateResponse(response);
			}
		};
		
		Response.ErrorListener reviewsFailListener = new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// An OAuth failure reruns the same search instead of surfacing an error; each
				// further OAuth failure triggers another retry.
				if(oAuthTokenHelper.isOAuthError(volleyError)){
					executeSearch();
				}
				else{
					if(volleyError!=null && !TextUtils.isEmpty(volleyError.getMessage())){
						Log.d("DataService",volleyError.getMessage());
					}
					error = volleyError;
					// On any other failure the list is emptied and the pending append is
					// cancelled, so a later success replaces rather than appends.
					results = null;
					appendResults = false;
					notifyDataSetChanged();
				}
			}
		};
		
		// request is still null here; executeSearch hands the current request to the provider
		// before every call.
		provider = new ReviewsProvider(reviewsSuccessListener, reviewsFailListener, request);
	}
	
	/**
	 * Execute the API search with the given request parameters
	 */
	public void executeSearch(){
		provider.setRequest(request);
		// Pages after the first are appended to the existing results; page 1 or lower replaces
		// them. setRequest must be called first or this throws.
		appendResults = request.getPageNumber()>1;
		provider.execute();
	}
	
	public void setTotalAvailable(int totalAvailable){
		this.totalAvailable = totalAvailable;
	}
	
	public int getTotalAvailable(){
		return this.totalAvailable;
	}
	
	public VolleyError getError() {
		return error;
	}
	
	/**
	 * Getter for the ReviewsResult object returned from the REST API
	 * @return the ReviewsResult object
	 */
	public ReviewsResult getResults() {
		return this.results;
	}
	
	/**
	 * Set the ReviewsResult data for the adapter.
	 * This method will notify any observers that data set changed is necessary.
	 * @param res the data to populate the adapter with
	 */
	public void setResults(ReviewsResult res){
		updateResponse(res);
	}
	
	/**
	 * Appends result data to the adapter when a follow-up page was requested, otherwise replaces it
	 * @param reviewsResults data from the REST API
	 */
	public void updateResponse(ReviewsResult reviewsResults){
		// The incoming result must not be null when appending, since its reviews are read
		// unguarded.
		if(appendResults && results!=null){
			results.addReviews(reviewsResults.getReviews());
		}else{
			results = reviewsResults;
		}
		// The append flag is one-shot and always cleared, so a later setResults call replaces the
		// data.
		appendResults = false;
		notifyDataSetChanged();
	}

	private boolean hasValidResults(){
		return results!=null && results.getReviews()!=null;
	}
	
	/**
	 * With no results or no request it reports more, so the first load is allowed. For example
	 * total 45, page 2, size 20 gives 45 > 40, so more remain.
	 */
	public boolean hasMoreResults(){
		return results==null
				|| request==null 
				|| this.totalAvailable > (request.getPageNumber()*request.getSize());
	}
	
	private boolean itemExists(int itemPosition){
		return hasValidResults()
				&& itemPosition>-1
				&& itemPosition < results.getReviews().size();

	}

	public ReviewsRequest getRequest() {
		return request;
	}

	public void setRequest(ReviewsRequest request) {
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
		return hasValidResults() ? results.getReviews().size() : 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int itemPosition) {
		return false;
	}

	@Override
	public Object getItem(int itemPosition) {
		return itemExists(itemPosition) ? results.getReviews().get(itemPosition) : null;
	}

	@Override
	public long getItemId(int itemPosition) {
		Review result = (Review)getItem(itemPosition);
		// Ids come from the review id's hash, so two reviews could share an id; -1 marks a missing
		// item.
		return result!=null ? result.getId().hashCode() : -1;

	}

	@Override
	public View getView(int itemPosition, View convertView, ViewGroup parent) {
		// Unlike getItem there is no bounds or null check here; positions must come from getCount.
		return this.getView(results.getReviews().get(itemPosition), convertView, parent);
	}
	
	public View getView(Review data, View convertView, ViewGroup parent) {
		if(viewMapper!=null)
			return viewMapper.mapDataToView(data, convertView, parent);
		return null;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
}
