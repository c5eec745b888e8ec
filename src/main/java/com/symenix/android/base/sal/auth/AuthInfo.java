/*
 * Holds one user's authentication and profile data as public fields, with constructors that fill
 * it by copying another AuthInfo, an ExternalAccount or an EditUser. Each constructor assigns
 * fields one by one, and any field the source does not supply keeps its Java default of zero,
 * false or null.
 */
package com.symenix.android.base.sal.auth;

public class AuthInfo
{
	public int authSource;
	public int userType;
	public boolean isVerified;
	public String id;
	public String facebookId;
	public String ticketmasterId;
	public String email;
	public String firstName;
	public String lastName;
	public String zipCode;
	public String dateOfBirth;
	public String token;
	public String phone;

	public AuthInfo()
	{
		// do nothing
	}

	/**
	 * Copies every field of authInfo; a null argument throws NullPointerException.
	 */
	public AuthInfo(AuthInfo authInfo) 
	{
		this.authSource = authInfo.authSource;
		this.userType = authInfo.userType;
		this.isVerified = authInfo.isVerified;
		this.id = authInfo.id;
		this.facebookId = authInfo.facebookId;
		this.ticketmasterId = authInfo.ticketmasterId;
		this.email = authInfo.email;
		this.firstName = authInfo.firstName;
		this.lastName = authInfo.lastName;
		this.zipCode = authInfo.zipCode;
		this.dateOfBirth = authInfo.dateOfBirth;
		this.token = authInfo.token;
		this.phone = authInfo.phone;
	}

	/**
	 * Only four fields are filled, and the external ID is stored in email; userType, isVerified
	 * and the name fields stay at their defaults.
	 */
	public AuthInfo(ExternalAccount extAccount)
	{
		this.authSource = extAccount.getAuthSource();
		this.id = extAccount.getId();
		this.email = extAccount.getExternalId();
		this.token = extAccount.getExternalToken();
	}

	/**
	 * The EditUser's password has no field here and is dropped; token, userType, isVerified,
	 * facebookId and ticketmasterId stay unset.
	 */
	public AuthInfo(EditUser editUser)
	{
		this.authSource = editUser.authSrc;
		this.id = editUser.id;
		this.email = editUser.email;
		this.firstName = editUser.firstName;
		this.lastName = editUser.lastName;
		this.zipCode = editUser.zipCode;
		this.dateOfBirth = editUser.dateOfBirth;
		this.phone = editUser.phone;
	}
}
