/*
 * Holds one process-wide set of login details: token, user, password and an authentication type
 * from the SSO, BASIC and DOMAIN_AUTHENTICATION constants. A separate client user and password are
 * kept alongside. getInstance creates the single instance on first call and returns that same one
 * afterward, and reset clears a login.
 */
package com.zaldenex.framework11.model;

public class Credentials {
  
	public static final int SSO = 1;
	public static final int BASIC = 2;
	public static final int DOMAIN_AUTHENTICATION = 3;
  private static Credentials mThis = null;
  
  private String mToken;
  private String mUser;
  private String mPassword;
  private int mType = Credentials.BASIC;
  private String mClientPassword;
  private String mClientUser;
  
  public static Credentials getInstance() {
  	if (mThis == null) mThis = new Credentials();
  	return mThis;
  }
  
  private Credentials() {
  	
  }
  
  public void reset() {
    // Clears the login fields and restores BASIC, but leaves the client user and password as they
    // were.
    mToken = null;
    mUser = null;
    mPassword = null;
    mType = Credentials.BASIC;
  }
  
  public int getType() {
  	return mType;
  }
  
  public void setType(int type) {
  	// Any int is stored; it is not checked against the three constants.
  	mType = type;
  }

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		this.mToken = token;
	}

	public String getUser() {
		return mUser;
	}

	public void setUser(String user) {
		this.mUser = user;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		this.mPassword = password;
	}

	public String getClientPassword() {
		return mClientPassword;
	}

	public void setClientPassword(String clientPassword) {
		this.mClientPassword = clientPassword;
	}

	public String getClientUser() {
		return mClientUser;
	}

	public void setClientUser(String clientUser) {
		this.mClientUser = clientUser;
	}

}
