package com.opentable.googleplus;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.opentable.models.User;
import com.opentable.social.SocialImageTaskCompleted;
import com.opentable.utils.Images;

public class SocialProfileImageTask extends AsyncTask<Void, Void, Bitmap>{

	private SocialImageTaskCompleted listener;
	private User user;
	private Bitmap googleProfileImage;
	
	/**
	 * Loads the user's social profile image in the background.
	 * @param listener notified when the image task completes
	 * @param user the user whose social profile image is loaded
	 */
	public SocialProfileImageTask(SocialImageTaskCompleted listener, User user) {
		this.listener = listener;
		this.user = user;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap userImage = null;
		// With no listener, user or URL, the task finishes with a null image.
		if(listener !=null && user !=null && user.getSocialProfileImageUrl() != null) {
			userImage = Images.getBitmapFromUrl(user.getSocialProfileImageUrl());
		}
		return userImage;
	}

	@Override
	protected void onPostExecute(Bitmap googleImage) {
		if (googleImage != null) {
			googleProfileImage = googleImage;
		}
		// Fails if the task was made with a null listener.
		listener.onImageTaskCompleted();
	}	
	
	/**
	 * Stays null until the task finishes, or when the image could not be loaded.
	 */
	public Bitmap getSocialProfileImage() {
		return googleProfileImage;
	}
}
