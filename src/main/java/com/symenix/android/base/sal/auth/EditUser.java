/*
 * Extends NewUser with a user id so that edited profile data names the account it belongs to;
 * constructors copy from another EditUser, an AuthInfo or a NewUser, optionally with an id.
 */
package com.symenix.android.base.sal.auth;

public class EditUser extends NewUser 
{
	public String id;

	public EditUser()
	{
		super();
	}

	public EditUser(EditUser editUser) 
	{
		super(editUser);
		this.id = editUser.id;
	}

	/**
	 * The implicit empty NewUser constructor runs, so password stays null; the AuthInfo token and
	 * verification data are not carried over.
	 */
	public EditUser(AuthInfo authInfo) 
	{
		this.id = authInfo.id;
		this.authSrc = authInfo.authSource;
		this.email = authInfo.email;
		this.dateOfBirth = authInfo.dateOfBirth;
		this.zipCode = authInfo.zipCode;
		this.firstName = authInfo.firstName;
		this.lastName = authInfo.lastName;
		this.phone = authInfo.phone;
	}

	/**
	 * id stays null here; the two-argument form sets it.
	 */
	public EditUser(NewUser newUser)
	{
		super(newUser);
	}

	public EditUser(NewUser newUser, String userId)
	{
		super(newUser);
		this.id = userId;
	}
}
