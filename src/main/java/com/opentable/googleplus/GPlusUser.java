/*
 * Copies the profile fields of a Plus Person into a SocialUser tagged GPLUS, mapping the gender
 * constant to a string.
 */
package com.opentable.googleplus;

import com.google.android.gms.plus.model.people.Person;
import com.opentable.OpenTableApplication;
import com.opentable.R;
import com.opentable.SocialType;
import com.opentable.social.SocialUser;

public class GPlusUser extends SocialUser {
	
	public GPlusUser(Person person){
		this.setId(person.getId());
		this.setName(person.getDisplayName());
		this.setFirstName(person.getName().getGivenName());
		this.setLastName(person.getName().getFamilyName());
		this.setLink(person.getUrl());
		this.setGender(gPlusGenderMapper(person.getGender()));
		this.setVerified(person.isVerified());
		this.setSocialType(SocialType.GPLUS);
		this.setSocialProfileImageUrl(person.getImage().getUrl());
	}
	
	/**
	 * MALE and FEMALE map to their names; any other value gives "other".
	 */
	private String gPlusGenderMapper(int gPlusGenderEnum) {
		if (gPlusGenderEnum == Person.Gender.MALE) {
			return "male";
		} else if (gPlusGenderEnum == Person.Gender.FEMALE) {
			return "female";
		} else {
			return "other";
		}
	}

	@Override
	public void setSocialProfileImageUrl(String socialProfileImageUrl) {
		int sizes = OpenTableApplication.getContext().getResources().getDimensionPixelSize(R.dimen.social_profile_size);
		// Every sz=<digits> parameter is replaced with the dimension size, e.g. sz=50 becomes
		// sz=96 when the dimension is 96 px; the constructor goes through this override too.
		socialProfileImageUrl = socialProfileImageUrl.replaceAll("sz=\\d+", "sz=" + sizes);
		super.setSocialProfileImageUrl(socialProfileImageUrl);
	}
}
