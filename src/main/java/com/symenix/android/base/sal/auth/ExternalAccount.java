package com.symenix.android.base.sal.auth;

/**
 * An account of an outside sign-in service (e.g. Facebook) linked to a user.
 */
public class ExternalAccount
{
	private int authSource;
	private String id;
	private String externalId;
	private String externalToken;

	public int getAuthSource()
	{
		return authSource;
	}

	public String getId()
	{
		return id;
	}

	public String getExternalId()
	{
		return externalId;
	}

	public String getExternalToken()
	{
		return externalToken;
	}
}
