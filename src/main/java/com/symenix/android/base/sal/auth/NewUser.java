/*
 * Holds the fields used to register a user, can be filled by copying another NewUser or a
 * LoginInfo, and builds a display name from the first and last names.
 */
package com.symenix.android.base.sal.auth;

import android.text.TextUtils;

public class NewUser 		
{
	public int authSrc;
	public String email;
	public String password;
	public String firstName;
	public String lastName;
	public String dateOfBirth;
	public String zipCode;
	public String phone;

	public NewUser()
	{
		// do nothing
	}

	public NewUser(NewUser newUser) 
	{
		this.authSrc = newUser.authSrc;
		this.email = newUser.email;
		this.password = newUser.password;
		this.firstName = newUser.firstName;
		this.lastName = newUser.lastName;
		this.dateOfBirth = newUser.dateOfBirth;
		this.zipCode = newUser.zipCode;
		this.phone = newUser.phone;
	}

	/**
	 * Only authSrc, email and password come from loginInfo; names, birth date, zip code and phone
	 * stay null.
	 */
	public NewUser(LoginInfo loginInfo)
	{
		this.authSrc = loginInfo.authSource;
		this.email = loginInfo.email;
		this.password = loginInfo.password;
	}

	/**
	 * Returns null only when both names are null; otherwise it joins the non-empty parts, with a
	 * space only when both are non-empty. For example "Ann" and null give "Ann", and "" with ""
	 * gives an empty string rather than null.
	 */
	public String getUserFullName() 
	{
		String fullName = null;

		if (firstName != null || lastName != null)
		{
			fullName = String.format(
				"%s%s%s", TextUtils.isEmpty(firstName) ? "" : firstName,
				(TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)) ? "" : " ",
				TextUtils.isEmpty(lastName) ? "" : lastName);
		}

		return fullName;
	}
}
