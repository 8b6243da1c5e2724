package com.sonyericsson.mobile.hal.location;

/**
  This abstract class defines the interface between a project and the HAL module regarding getting
  GPS-coordinates.

  Two methods exists to get GPS-coordinates, getLatitude() and getLongitude(), each of the methods 
  will return a Double object containing the latitude or longitude as a double inside of the Double
  object, otherwise a null object is returned by the methods. 

  method isLocationAvailable() should be called before querying the latitude or longitude from the device.

  e.g

 if (locationManager.isLocationAvailable())
 {
   //retrieve latitude
   Double latitude =locationManager.getLatitude()
   //retrieve longitude
   Double longitude =locationManager.getLongitude()
   
   if (latitude!=null && longitude !=null)
   {
     //use the latitude and longitude and do what you have to
   }
 }
 


**/
public abstract class AbstractLocationManager 
{
	/** Instance of this concreate location manager **/
	private static AbstractLocationManager locationManager = null;

	/**
	  Constructor must affect superclass.
	**/
	protected AbstractLocationManager()
	{
		// Same registration as the info managers: the last constructed instance is the one
		// returned.
		locationManager = this;
	}
	
	/**
	  Get the manager that the application has instanciated.
	**/
	public static AbstractLocationManager getLocationManager()
	{
		// Returns null until a subclass has been constructed.
		return locationManager;
	}

		
	/**
	  Returns if the LocationManager has a available location
	  @return boolean true if location is available otherwise false.
	**/
	abstract public boolean isLocationAvailable();
	
	/**
	  Returns the longitude for the current location.
	  @return the longitude as a Double object if location was available, otherwise null is returned.
	**/
	abstract public Double getLongitude();

	/**
	  Returns the latitude for the current location.
	  @return the latitude as a Double object if location was available, otherwise null is returned.
	**/
	abstract public Double getLatitude();
	
	/**
	  Build the language code for the parameters language and country.<BR>
	  The format consists of language lower case and country upper case 
	  separated by an '-'. e.g. "en-US", "es-MX", "pt-BR", "es-AR", "sv-SE".<BR>
	  If language not set its return be empty string (""){@link LocationManager#isLocationAvailable()}.
	  @param language is the language part of the language code
	  @param country is the country part of the language code
	  If country not set country part in languageCode be not set {@link LocationManager#isLocationAvailable()}
	**/
	protected String buildLanguageCode(String language,String country) 
	{
		//initiate
		StringBuffer languageCode = new StringBuffer();
		
		// A blank language yields "" and the country is then ignored, even if it is set.
		// Whitespace-only counts as blank, but non-blank values are appended untrimmed, e.g.
		// ("sv", "") gives "sv" and ("sv", "SE") gives "sv-SE".
		if (language!=null && !language.trim().equals(""))
		{		
			languageCode.append(language);
			if (country!=null && !country.trim().equals(""))
			{
				languageCode.append("-").append(country);
			}
		}
		
		// No case conversion happens here, so callers must pass the language in lower case and the
		// country in upper case to get the documented format.
		return languageCode.toString();
	}
	
	/**
	  Returns the country code for current location. The country code will be in ISO-3166-1 format,
	  letter values defined in ISO-3166-1 must be in upper cases.<BR>
	  Example country code for Sweden "SE".
	  @return The country code if Location is availble and country code could be retrived,
	  otherwise null is returned.
	**/
	abstract public String getCountryCode();
	
	/**
	  Returns the language code for current location. The language code format is a combination of
	  ISO-639-1 and ISO-3166-1. I.e the two letter language code in ISO-639-1 followed by an '-' and
	  the the two letter country code in ISO-3166-1.<BR>
	  Example language code for Sweden "sv-SE".
	  
	  <BR>If language not set (empty string or null) this must mean that country code is not set {@link LocationManager#isLocationAvailable()}
	  <BR>If country not set country part in languageCode be not set {@link LocationManager#isLocationAvailable()} 	  
	  @return The language code if Location is availble and country code could be retrived,
	  otherwise empty string is returned.
	**/
	abstract public String getLanguageCode();
	
	/**
	  Returns the city in the language corresponding to the language code for the location.<BR>
	  Example city code for Gothenburg "Göteborg".
	  @return The city in the language corresponding to the language code if Location is availble and city code could be retrived,
	  otherwise null is returned.
	**/
	abstract public String getLocalizedCity();
	
	/**
	  Returns the city in EN-US language for the location.<BR>
	  Example city code for Gothenburg "Gothenburg".
	  @return The city in the language corresponding to the language code if Location is availble and city code could be retrived,
	  otherwise null is returned.
	**/	
	abstract public String getCity();
	
	
	/**
	  Returns the status of the GPS-locator. 
	  It can return any of the following values <BR>
	  <ul> 
	  	<li> 0 , no error(successful)
	  </ul>
	  or values greater than 0, look at the specific implementation for errorcodes
	  @return error code.
	**/
	abstract public int getError();
}
