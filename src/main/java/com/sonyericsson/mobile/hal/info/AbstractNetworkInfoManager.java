package com.sonyericsson.mobile.hal.info;

/**
  This abstract class defines the interface between a project and the HAL module regarding getting
  platform specific and system information.
  
  User is supposed to query interface for data needed
**/
public abstract class AbstractNetworkInfoManager 
{

	/** instance of this concreate network information manager **/
	private static AbstractNetworkInfoManager cInfoManager = null; 
	
	/**
	 Constructor must affect superclass.
	**/
	protected AbstractNetworkInfoManager()
	{
		// Same registration rule as the device manager: the last constructed instance is the one
		// handed out.
		cInfoManager = this;
	}
	
	/**
	 Get the manager that the application has instanciated.
	**/
	public static AbstractNetworkInfoManager getInfoManager()
	{
		// Returns null until a subclass instance exists, so construct a concrete manager before
		// calling this.
		return cInfoManager;
	}
	
	/**
	  Returns the mobile country code of the current network.
	  @return The mobile country code of the current network.
	**/
	public abstract String getCmcc();
	
	/**
	  Returns the mobile network code of the current network.
	  @return The mobile network code of the current network.
	**/	
	public abstract String getCmnc();
	
	/**
	  Returns the mobile country code of the product.
	  @return The mobile country code of the product.
	**/
	public abstract String getMcc();
	
	/**
	  Returns the mobile network code of the product.
	  @return The mobile network code of the product.
	**/	
	public abstract String getMnc();
	
	/**
	  Returns the type of connecting bearer.
	  @return The type of connecting bearer, or an empty string if unknown.
	**/	
	public abstract String getBearer();
}
