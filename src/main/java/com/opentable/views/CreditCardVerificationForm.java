/*
 * Shows a credit card verification page in a supplied WebView and turns its final redirect into
 * reservation parameters for a listener. setFormParams must come before ShowCCVerificationForm,
 * which reads the form parameters. ShowCCVerificationForm enables JavaScript, registers a bridge
 * that reports the page's error label, and ties the progress dialog to page loading. It then loads
 * the page with the reservation details as query parameters. When the page finishes loading, the
 * handler either restyles the page or reads the handler redirect, ending in an error alert or a
 * listener call.
 */
package com.opentable.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.opentable.R;
import com.opentable.helpers.DomainHelper;
import com.opentable.models.User;
import com.opentable.utils.Dialog;
import com.opentable.utils.Log;
import com.opentable.utils.Url;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class CreditCardVerificationForm{

	/**
	 * Params for Credit Card Verification Page
	 *
	 */
	public static class CCFormParams {
		public String slotlockCCAuthURL;
		public int rid;
		public String resultsKey;
		public String securityId;
		public Date reservationTime;
		public int reservationPartySize;
	}

	/**
	 * Credit Card Verification Listener
	 *
	 */
	public interface CreditCardVerificationListener {
		void onCreditCardVerification(ArrayList<NameValuePair> ccArgs);
	}
	
	/**
	 * Remains null when the URL cannot be parsed, in which case nothing is loaded.
	 */
	private URI CCVerificationURI = null;
	private WebView confirmReservationWebView;
	private CCFormParams formParams;
	private Activity parent;
	private OpenTableProgressDialog progressDialog;
	private CreditCardVerificationListener listener;
	
	public CreditCardVerificationForm( Activity parent, CreditCardVerificationListener listener, OpenTableProgressDialog progressDialog, WebView confirmReservationWebView ){
		this.parent = parent;
		this.progressDialog = progressDialog;
		this.confirmReservationWebView = confirmReservationWebView;
		this.listener = listener;
	}


	/**
	 * Set Credit Card Form Parameters
	 */
	public void setFormParams( CCFormParams formParams ){
		this.formParams = formParams;
	}
	
	/**
	 * Show CC Verification Form
	 */
	@JavascriptInterface
	public void ShowCCVerificationForm( User user ){
		// Needed both for the bridge call and for the style injection run through javascript:
		// URLs.
		confirmReservationWebView.getSettings().setJavaScriptEnabled(true);
		
		// receives the page's error element; a non-null value means the page failed to display
		class MyJavaScriptInterface {

			@SuppressWarnings("unused")
			@JavascriptInterface
			public void processHTML(String html) {
				// A missing lblError element arrives as null, so the alert appears only when the
				// page rendered that label.
				if( html != null ){
					// The page calls this on the bridge thread; the dialog is shown on the main thread.
					parent.runOnUiThread(() -> Dialog.alert( parent , R.string.error_displaying_creditcard_verification_page, new DialogInterface.OnClickListener() {

			                    public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Both the page error path and the verification error path close
								// the hosting activity rather than letting the user retry.
								parent.finish();
			                        }
			                }));
				}
			}
		}
		// The name "HTMLOUT" must match window.HTMLOUT in the script loaded after each page
		// finishes.
		confirmReservationWebView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");

		confirmReservationWebView.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int progress) {
				if( progressDialog != null ){
					// The dialog shows only while loading is under 100% and the activity is still
					// alive. isDestroyed is checked only above JELLY_BEAN, because the
					// short-circuit skips it on older versions.
					if( progress < 100 && parent != null && !parent.isFinishing() && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN || !parent.isDestroyed() ) ){
						progressDialog.show();
					}else{
						// Hides at completion, and also when the activity is finishing, so no
						// dialog is shown over a closing screen.
						progressDialog.hide();
					}
				}
			}
		});

		try {
			// formParams is dereferenced here, so setFormParams must have been called first.
			CCVerificationURI = new URI( formParams.slotlockCCAuthURL );
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
		if(CCVerificationURI != null) {
			// The URL's existing query is kept and the reservation details are appended. The time
			// is formatted with the domain's query date pattern.
			Url CCVerificationUrl = new Url( CCVerificationURI.toString() )
					.q("rid", formParams.rid)
					.q("apsd", formParams.resultsKey)
					.q("hpu", formParams.securityId)
					.q("d", new SimpleDateFormat( DomainHelper.getDateFormatQuery() ).format(formParams.reservationTime) )
					.q("p", formParams.reservationPartySize);
			confirmReservationWebView.loadUrl(CCVerificationUrl.toString());


			confirmReservationWebView.setWebViewClient(new WebViewClient() {
				public void onPageFinished(WebView view, String urlString) {
					Log.d("111111111111111111111111111111111111");
					Log.d("111111111111111111111111111111111111");
					URI uri;
					try {
						uri = new URI(urlString);
						// Only the path is compared, case-insensitively, so host and query string
						// do not affect the match.
						if( uri.getPath().equalsIgnoreCase(CCVerificationURI.getPath()) ){ //i.e. we are on our own CC Verification page
							// Sends the error element through the bridge so a failed page display
							// ends the flow with an alert.
							view.loadUrl( "javascript:window.HTMLOUT.processHTML(document.getElementById('lblError'));" );
							// The view becomes visible only once the verification page itself has
							// loaded.
							view.setVisibility(View.VISIBLE);
							view.requestFocus();

							// Appends a style block to the body that shrinks the form's text and
							// spaces out the card inputs.
							view.loadUrl("javascript:(function() {" +
								     "document.body.innerHTML += \"" +
								     "<style type='text/css'>" +
									 "#tblCCPage *{ font-size:95%; } " +
									 "#divCCMessage { font-size: 120%; } " +
								     "#btnSubmit { margin-top:10px; } " +
									 ".firstcol span{ font-weight:bold; } " +
									 "#txtAcctNo{ margin-top:5px; margin-bottom:5px; } " +
									 "#cmbCardType{ margin-top:5px; margin-bottom:5px; }" +
								     "</style>" +
								     "\"" +
								     "})();");

						}else if( uri.getPath().equalsIgnoreCase( "/mobile_vault_handler.aspx" ) ){
							boolean errorInCCVerification = false;
							// The redirect carries the vault result in its query string, decoded
							// here as UTF-8.
							List<NameValuePair> response = URLEncodedUtils.parse(uri, "UTF-8");
							ArrayList<NameValuePair> reservationParams = new ArrayList<NameValuePair>();
							for( NameValuePair  nvp : response ){
								// Stops at the first "errors" name. Any fields already collected
								// are then unused, because the error path ignores them.
								if( nvp.getName().equalsIgnoreCase("errors") ){ //an "errors" parameter means submitting the CC failed
									errorInCCVerification = true;
									break;
								}

								// Renames each known field to its reservation key, for example
								// customer[uuid]=abc becomes cccustuuid=abc. Absent fields are
								// simply left out, and repeated names are added more than once.
								if( nvp.getName().equalsIgnoreCase("customer[payment_method][last_4]") ){
									reservationParams.add( new BasicNameValuePair( "cclast4", nvp.getValue() ) );
								}
								if( nvp.getName().equalsIgnoreCase("customer[uuid]") ){
									reservationParams.add( new BasicNameValuePair( "cccustuuid", nvp.getValue() ) );
								}
								if( nvp.getName().equalsIgnoreCase("customer[payment_method][uuid]") ){
									reservationParams.add( new BasicNameValuePair( "ccpmtuuid", nvp.getValue() ) );
								}
								if( nvp.getName().equalsIgnoreCase("http_status") ){
									reservationParams.add( new BasicNameValuePair( "cchttpstat", nvp.getValue() ) );
								}
								if( nvp.getName().equalsIgnoreCase("hash") ){
									reservationParams.add( new BasicNameValuePair( "ccresphash", nvp.getValue() ) );
								}
								if( nvp.getName().equalsIgnoreCase("time") ){
									reservationParams.add( new BasicNameValuePair( "ccresptime", nvp.getValue() ) );
								}
							}

							// On failure the page is hidden, and dismissing the alert finishes the
							// activity.
							if(errorInCCVerification){
								view.setVisibility(View.GONE);

								Dialog.alert( parent, R.string.error_unable_to_verify_creditcard, new DialogInterface.OnClickListener() {

				                    public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										parent.finish();
				                        }
				                });
							}else{
								confirmReservationWebView.setVisibility(View.GONE);
								// On success the listener receives only the renamed fields, in the
								// order they appeared in the redirect.
								listener.onCreditCardVerification(reservationParams);
							}
						}
					} catch (URISyntaxException e) {
						// An unparseable URL is printed and that page is otherwise ignored.
						e.printStackTrace();
					}

				}
			});
		}
	}
}
