/*
 * Holds a user's id, email and token as strings, set once in the constructor and read through
 * getters.
 */
package com.dalravan.TouristInformator;

public class User {
	String UserId;
	String UserEmail;
	String UserToken;
	
	public User(String _id, String _email,String _token)
	{
		UserId = _id;
		UserEmail = _email;
		UserToken = _token;
	}
	
	public String getUserID()
	{
		return(UserId);
	}
	public String getUserEmail()
	{
		return(UserEmail);
	}
	public String getUserToken()
	{
		return(UserToken);
	}
}
