package com.sonyericsson.trackid3.client.model.handler.config;

import com.sonyericsson.trackid3.client.model.domain.config.ConfigItem;
import com.sonyericsson.trackid3.client.model.xml.config.ConfigurationParser;

import java.util.Vector;

/**
 *
 * ConfigurationHandler class is responsible for loading configuration values from
 * the configuration file.
 *
 *
 */
public class ConfigurationHandler
{

    private static final String CONFIG_FILE = "/clientConfig.xml";
    /**
     * Created lazily on the first getInstance() call, which also parses the configuration file.
     */
    private static ConfigurationHandler handler = null;

    private Vector items = null;
    private ConfigurationParser parser = null;
    private ConfigItem defaultItem = null;
    private ConfigItem currentItem = null;

    /**
     * Private constructor - use getInstance() to get the instance.
     */
    private ConfigurationHandler()
    {
        this.parser = new ConfigurationParser();
        // The file is parsed once for the whole application. The result may be null, which
        // setConfigurationItem() allows for.
        this.items = parser.parse( CONFIG_FILE );
    }

    /**
     * @return instance of the ConfigurationHandler.
     */
    public static synchronized ConfigurationHandler getInstance()
    {
        // getInstance() is synchronized, so concurrent first calls still create only one handler.
        if ( handler == null )
        {
            handler = new ConfigurationHandler();
        }
        return handler;
    }

    /**
     * Sets the default values for the configuration item.
     * These are used if no configuration item has been selected.
     *
     * @param clientId the client id.
     * @param method which is used in HTTP requests.
     * @param url address where the HTTP requests are made.
     */
    public void setDefaultValues( String clientId, String method, String url )
    {
        defaultItem = new ConfigItem();
        defaultItem.setClientId( clientId );
        defaultItem.setUrl( url );

        // The method must not be null. Any value other than "GET" (ignoring case) is stored as
        // "POST", e.g. "put" becomes "POST".
        if ( method.equalsIgnoreCase( "GET" ) )
        {
            defaultItem.setMethod( "GET" );
        }
        else
        {
            // POST will be used if method is not GET.
            defaultItem.setMethod( "POST" );
        }

    }

    /**
     * Sets the configuration item.
     *
     * @param name name of the configuration item to be returned.
     */
    public void setConfigurationItem( String name )
    {
        boolean found = false;

        if ( items != null )
        {
            // Every item is scanned, so when several names match ignoring case, the last one is
            // kept. With no match, the previous selection stays in place.
            for ( int i = 0; i < items.size() && !found; i++ )
            {
                if ( ((ConfigItem)items.elementAt( i )).getName().equalsIgnoreCase(
                    name ) )
                {
                    currentItem = (ConfigItem) items.elementAt( i );
                }
            }
        }
    }

    /**
     * Returns the proper configuration item. If there is no
     * configuration item set, returns the default
     * configuration item.
     *
     * @return the current configuration item, or the default one.
     */
    public ConfigItem getConfigurationItem()
    {
        // Throws until setDefaultValues() or a successful setConfigurationItem() has run.
        if ( defaultItem == null && currentItem == null )
        {
            throw new IllegalArgumentException(
                "Default configuration item is not initialized!" );
        }

        // A selected item always wins over the defaults.
        if ( currentItem != null )
        {
            return currentItem;
        }
        else
        {
            return defaultItem;
        }
    }

    /**
     * Get all configuration items.
     *
     * @return Vector of ConfigItems.
     */
    public Vector getConfigurationItems()
    {
        return items;
    }
}
