package com.sonyericsson.trackid3.client.model.handler.identification.hello;

import com.sonyericsson.mobile.engine.Engine;
import com.sonyericsson.mobile.engine.EngineListener;
import com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager;
import com.sonyericsson.mobile.hal.info.AbstractNetworkInfoManager;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.domain.identification.hello.DeviceHelloApplicationItem;
import com.sonyericsson.trackid3.client.model.domain.identification.hello.DeviceHelloCustomerItem;
import com.sonyericsson.trackid3.client.model.domain.identification.hello.DeviceHelloItem;
import com.sonyericsson.trackid3.client.model.domain.identification.hello.DeviceHelloNetworkItem;
import com.sonyericsson.trackid3.client.model.domain.identification.hello.DeviceHelloSimItem;
import com.sonyericsson.trackid3.client.model.domain.identification.hello.ServiceHelloItem;
import com.sonyericsson.trackid3.client.model.error.ErrorCodeMessage;
import com.sonyericsson.trackid3.client.model.utils.ConnectionListener;
import com.sonyericsson.trackid3.client.model.utils.HttpConnectionManager;
import com.sonyericsson.trackid3.client.model.utils.SHA1;
import com.sonyericsson.trackid3.client.model.xml.identification.hello.HelloParser;
import com.sonyericsson.trackid3.client.model.xml.identification.hello.HelloSerializer;

/**
 * Handles Hello Request. Gathers All needed device, network and customer information,
 * creates a DeviceHelloItem wrapping them, and serializes the item to XML string.
 * Uses HttpConnectionManager to make HTTP request and ServiceHelloItem to store
 * XML response . When response is received, a ServiceHelloItem is created and made
 * available through getServiceHelloItem().
 *
 * NOTE: this class is not thread safe. Instantiate it for every request.
 */
public class HelloHandler extends Engine implements ConnectionListener
{

    private final static String LOG_TAG = "HelloHandler";
    /**
     * The engine is registered under this name in the constructor.
     */
    public final static String ENGINE_NAME = "HelloHandler";

    /**
     * Gather needed data from DeviceInfoManager, NetworkInfoManager.
     */
    public final static int STATE_CREATE_DEVICE_OBJECT = 10;

    /**
     * Post Hello request to server.
     */
    public final static int STATE_DO_HELLO = 20;
    /**
     * Abort this engine.
     */
    public final static int STATE_ABORT = 30;
    /**
     * Set Engine's state to done.
     */
    public final static int STATE_DONE = 40;

    public final static String CLIENT_NETWORK_HEADER = "ClientNetwork";
    public final static String UNKNOWN_NETWORK = "UNKNOWN_NETWORK";

    private ServiceHelloItem serviceHelloItem = null;

    /**
     * Set by createDeviceObject() and cleared again by done().
     */
    protected DeviceHelloItem deviceHelloItem = null;
    private DeviceHelloNetworkItem network;

    /** The URL to Hello servlet */
    private String helloUrl = null;

    /** customer id, if any */
    private String customerId = "";

    /** Posts initialization data to helloUrl URL. */
    protected HttpConnectionManager postManager = null;

    // the version name sent in the hello request.
    private String versionName;

    // a class to hold info about known service error codes.
    private HelloErrorResolver errResolver;


    /**
     * Default Constructor
     *
     * @param clientListener the EngineListener
     * @param helloUrl the URL to the hello depot
     * @param aVersion - a string identifying this specific version
     * @param aCustoId - the customer id, if any
     */
    public HelloHandler( EngineListener clientListener, String helloUrl, String aVersion, String aCustoId )
    {
        super( clientListener );
        super.setEngineName( ENGINE_NAME );

        this.helloUrl = helloUrl;
        this.versionName = aVersion;
        this.customerId = aCustoId;
        this.errResolver = new HelloErrorResolver();
    }

    /**
     * Performs different functions depending on last state.
     *
     * @param state The new state the engine is working with.
     */
    protected void handleState( int state )
    {
        // State 0 starts the run. The normal path is 0, CREATE_DEVICE_OBJECT, DO_HELLO, then DONE
        // once the response arrives. ABORT also ends in DONE, and unknown states are ignored.
        switch( state )
        {
        case STATE_DEFAULT:
            log( "handleState(STATE_DEFAULT)" );
            switchState( STATE_CREATE_DEVICE_OBJECT );
            break;
        case STATE_CREATE_DEVICE_OBJECT:
            log( "handleState(STATE_CREATE_DEVICE_OBJECT)" );
            createDeviceObject();
            break;
        case STATE_DO_HELLO:
            log( "handleState(STATE_DO_HELLO)" );
            postHello();
            break;
        case STATE_ABORT:
            log( "handleState(STATE_ABORT)" );
            doAbort();
            break;
        case STATE_DONE:
            log( "handleState(STATE_DONE)" );
            done();
            break;
        default:
            break;
        }
    }

    protected void doAbort()
    {
        log( "doAbort()" );

        // postManager is non-null only while a hello request is in flight, so only that request
        // can be cancelled.
        if( null != postManager )
            postManager.cancel();

        switchState( STATE_DONE );
    }

    protected void createDeviceObject()
    {
        deviceHelloItem = new DeviceHelloItem();
        AbstractDeviceInfoManager deviceManager = getDeviceInfoManager();
        AbstractNetworkInfoManager networkInfoManager = getNetworkInfoManager();
        // Without an IMEI no device id can be built, so the run is aborted.
        String imei = deviceManager.getImei();
        if( imei == null )
        {
            switchState( STATE_ABORT );
        }
        else
        {
            // Only the SHA-1 hash of the IMEI is sent, not the IMEI itself.
            deviceHelloItem.setId( SHA1.encode( imei ) );
            deviceHelloItem.setLang( deviceManager.getLang() );
            deviceHelloItem.setModel( deviceManager.getModel() );

            network = new DeviceHelloNetworkItem();
            network.setBearer( networkInfoManager.getBearer() );
            network.setCmcc( networkInfoManager.getCmcc() );
            network.setCmnc( networkInfoManager.getCmnc() );
            deviceHelloItem.setNetwork( network );

            DeviceHelloSimItem sim = new DeviceHelloSimItem();
            // On a device the subscriber number is sent hashed. In the emulator it is sent as
            // returned.
            if( !inEmulator() )
            {
                sim.setId( SHA1.encode( deviceManager.getSubscriberNumber() ) );
            }
            else
            {
                sim.setId( deviceManager.getSubscriberNumber() );
            }
            sim.setMcc( networkInfoManager.getMcc() );
            sim.setMnc( networkInfoManager.getMnc() );

            deviceHelloItem.setSim( sim );

            DeviceHelloCustomerItem customer = new DeviceHelloCustomerItem();
            customer.setId( customerId );
            deviceHelloItem.setCustomer( customer );

            DeviceHelloApplicationItem application = new DeviceHelloApplicationItem();
            application.setVersionName( versionName );
            deviceHelloItem.setApplication( application );

            switchState( STATE_DO_HELLO );
        }
    }

    /**
     * Posts initialization data to helloUrl URL. The response is handled in
     * httpConectionManagerDone().
     */
    protected void postHello()
    {
        log( "postHello()" );
        // Reaching DO_HELLO without a device object, e.g. after done() cleared it, ends the run
        // with no request.
        if( null == deviceHelloItem )
        {
            log( "DeviceHelloItem was null, aborting!" );
            switchState( STATE_DONE );
        }
        else
        {
            postManager = getHttpConnectionManager(this, helloUrl);

            HelloSerializer serializer = getHelloSerializer();
            // The header must be set before post(). It falls back to UNKNOWN_NETWORK when no
            // network item was built.
            postManager.setUserHeader( CLIENT_NETWORK_HEADER, getNetworkHeader() );

            // Returns without waiting. The response arrives in httpConectionManagerDone(), because
            // this handler is the listener.
            postManager.post( serializer.getDeviceHelloXML( deviceHelloItem ) );
        }

    } // End postHello()

    private String getNetworkHeader()
    {
        return (network != null ? network.getNetworkHeader(): UNKNOWN_NETWORK );
    }

    /**
     * Listener callback for the hello post. On the failure path serviceHelloItem is always
     * replaced by an item with status "error".
     */
    public void httpConectionManagerDone( boolean isSuccess )
    {
        log( "connectionManagerDone()" );

        if( isSuccess )
        {
            HelloParser helloParser = getHelloParser();
            helloParser.parse( postManager.getResponseStream() );
            serviceHelloItem = helloParser.getServiceHelloItem();

            // A null status means the response could not be parsed. The manager's raw error code
            // is then used as both id and description.
            if( serviceHelloItem.getStatus() == null )
            {
                //if this branch taken, it means the parse failed
                log( "postManager failed" );
                // it can be a bad sign format message. Let's pass the information to the caller
                serviceHelloItem = new ServiceHelloItem();
                serviceHelloItem.setStatus( "error" );
                serviceHelloItem.setErrorId( postManager.getErrorCode() );
                serviceHelloItem.setErrorDescription( postManager.getErrorCode() );
            }
        }
        else
        {
            log( "postManager failed : " + postManager.getErrorCode() );
            // it can be a bad sign format message. Let's pass the information to the caller
            serviceHelloItem = new ServiceHelloItem();
            serviceHelloItem.setStatus( "error" );
            // we have failed because of communication with the service.
            // maybe the service has actually sent info about what was wrong?
            String postMasterErrCode = postManager.getErrorCode();
            // 0 stands for "no numeric code". The resolver has no entry for it, so a non-numeric
            // code skips the lookup.
            int properErrCode = 0;
            try {
                properErrCode = Integer.parseInt(postMasterErrCode);
            } catch (NumberFormatException nfe) {
                log("WARN : hello returned an error code " + postMasterErrCode + " which is not int-able..");
            }
            if (properErrCode != 0) {
                // A known code such as 40101 gets the resolver's descriptive message, with the id
                // written back as text.
                ErrorCodeMessage helloError = errResolver.resolveErrorCode(properErrCode);
                if (helloError != null) {
                    serviceHelloItem.setErrorId(helloError.getErrorCode()+"");
                    serviceHelloItem.setErrorDescription(helloError.getErrorMsg());
                }
            }
            // after all that, if the errorId has still not been filled in, then
            // use the raw error code we got.
            if (serviceHelloItem.getErrorId() == null) {
                // Code 4008 gets a description that includes the manager's timeout value. Any
                // other unresolved code is used as both id and description.
                if (postMasterErrCode.equals(HttpConnectionManager.TIMEOUT_ERROR)) {
                    serviceHelloItem.setErrorId(postMasterErrCode);
                    serviceHelloItem.setErrorDescription( "The request timed out after passing setup boundary : " + postManager.getTimeOutValue());
                } else {
                    serviceHelloItem.setErrorId( postMasterErrCode );
                    serviceHelloItem.setErrorDescription( postMasterErrCode );
                }
            }
        }

        // Cleared before DONE so a later abort has no finished request to cancel.
        postManager = null;
        switchState( STATE_DONE );
    }

    protected void done()
    {
        log( "done()" );
        // Clearing it makes a repeated DO_HELLO end at DONE without posting.
        this.deviceHelloItem = null;
        stop();
    }

    public ServiceHelloItem getServiceHelloItem()
    {
        return serviceHelloItem;
    }

    //
    // Factory methods, overridable in subclasses.
    //
    protected HelloParser getHelloParser()
    {
        return new HelloParser();
    }

    protected HelloSerializer getHelloSerializer()
    {
        return new HelloSerializer();
    }

    protected HttpConnectionManager getHttpConnectionManager( ConnectionListener connectionListener, String url )
    {
        return new HttpConnectionManager( connectionListener, url );
    }

    protected AbstractNetworkInfoManager getNetworkInfoManager()
    {
        return AbstractNetworkInfoManager.getInfoManager();
    }

    protected AbstractDeviceInfoManager getDeviceInfoManager()
    {
        return AbstractDeviceInfoManager.getInfoManager();
    }

    private boolean inEmulator()
    {
        // microedition.platform ends with "SDK" in the emulator, e.g.
        // YYY/YYY-SDK
        //
        final String plat = System.getProperty( "microedition.platform" );
        // A missing platform property is treated as a real device.
        if( null != plat )
        {
            return plat.endsWith( "SDK" );
        }
        return false;
    }

    protected void log( final String string )
    {
        ModelImpl.log( LOG_TAG, string );
    }
}
