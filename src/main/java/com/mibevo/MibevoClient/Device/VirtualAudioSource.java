/*
 * Wraps one native virtual audio source that is reached through the handle in objPtr, and every
 * public method except GetObjectPtr forwards that handle plus its own arguments to the matching
 * native method. One constructor makes a new native object from an endpoint, id, name and
 * descriptor; the other gets its handle from constructCopyNative, given an existing handle.
 * dispose releases the handle once and clears it, and finalize calls dispose. The four public
 * callback methods pass device events to whichever listener registerEventListener last stored, and
 * drop them when none is stored.
 */
package com.mibevo.MibevoClient.Device;

import com.mibevo.MibevoClient.Endpoint.Endpoint;

// This class is a wrapper class which implements the access to the Mibevo.VirtualAudioSource class
public class VirtualAudioSource
{
    /**
     * Native handle passed as the first argument of every per-object native call; zero means no
     * native object is held, such as after dispose.
     */
    private long               objPtr;

//  constructor
    public VirtualAudioSource( long objPtr )
    { this.objPtr = constructCopyNative( objPtr ); }

    /**
     * The descriptor argument fills the native parameter declared as displayName.
     */
    public VirtualAudioSource( Endpoint objEndpoint, String id, String name, String descriptor )
    { this.objPtr = constructNative( objEndpoint, id, name, descriptor ); }

//  destructor
    protected void dispose()
    {
        // The zero check means a handle that was never set or was already released is not
        // destroyed again.
        if( this.objPtr != 0 ) this.destructNative( this.objPtr );
        // Clearing the handle turns later dispose calls, including the one from finalize after an
        // explicit dispose, into no-ops.
        this.objPtr = 0;
    }

    @Override
    protected void finalize() throws Throwable
    {
        try
        {
            // The try/finally makes super.finalize run even if releasing the native object throws.
            this.dispose();
        }
        finally
        {
            super.finalize();
        }
    }
//  device event callbacks
    public interface IRegisterEventListener
    {
        void externalMediaBufferReleaseCallback( byte[] pBuffer, long bufferLength );
        void reconfigureCallback( Device.DeviceState state );
        void startCallback();
        void stopCallback();
    }
    /**
     * Listener that receives forwarded events; while it is null, every event is dropped.
     * unregisterEventListener only calls native code and leaves this reference in place.
     */
    private IRegisterEventListener RegisterEventListener;
//  device event callbacks from Native
    public void externalMediaBufferReleaseCallback( byte[] pBuffer, long bufferLength )
    {
        // Reading the field once into a local means a listener replaced or cleared between the
        // null check and the call cannot cause a NullPointerException; the other three callbacks
        // use the same pattern.
        IRegisterEventListener listener = RegisterEventListener;
        if( null != listener )
            listener.externalMediaBufferReleaseCallback( pBuffer, bufferLength );
    }

    public void reconfigureCallback( Device.DeviceState state )
    {
        IRegisterEventListener listener = RegisterEventListener;
        if( null != listener )
            listener.reconfigureCallback( state );
    }

    public void startCallback()
    {
        IRegisterEventListener listener = RegisterEventListener;
        if( null != listener )
            listener.startCallback();
    }

    public void stopCallback()
    {
        IRegisterEventListener listener = RegisterEventListener;
        if( null != listener )
            listener.stopCallback();
    }

//  native methods
    private native long constructNative( Endpoint objEndpoint, String id, String name, String displayName );
    private native long constructCopyNative( long objPtr );
    private native void destructNative( long objPtr );

    private native boolean addToLocalSpeakerNative( long objPtr, LocalSpeaker speaker );
    private native boolean addToRemoteSpeakerNative( long objPtr, RemoteSpeaker speaker );
    private native String getConfigurationNative( long objPtr );
    private native String getIdNative( long objPtr );
    private native String getNameNative( long objPtr );
    private native boolean isSelectedNative( long objPtr );
    private native boolean registerEventListenerNative( long objPtr );
    private native boolean removeFromLocalSpeakerNative( long objPtr, LocalSpeaker speaker );
    private native boolean removeFromRemoteSpeakerNative( long objPtr, RemoteSpeaker speaker );
    private native boolean sendFrameNative( long objPtr, AudioFrame audioFrame );
    private native boolean sendFrameWithExternalDataNative( long objPtr, byte[] pBuffer, long bufferSize, long timeStamp );
    private native boolean setAudioContentShareNative( long objPtr, boolean mixWithContent );
    private native boolean setConfigurationNative( long objPtr, String configuration );
    private native boolean unregisterEventListenerNative( long objPtr );

//  public methods
    public long GetObjectPtr() { return this.objPtr; }
    public boolean addToLocalSpeaker( LocalSpeaker speaker ) { return this.addToLocalSpeakerNative( this.objPtr, speaker ); }
    public boolean addToRemoteSpeaker( RemoteSpeaker speaker ) { return this.addToRemoteSpeakerNative( this.objPtr, speaker ); }
    public String getConfiguration() { return this.getConfigurationNative( this.objPtr ); }
    public String getId() { return this.getIdNative( this.objPtr ); }
    public String getName() { return this.getNameNative( this.objPtr ); }
    public boolean isSelected() { return this.isSelectedNative( this.objPtr ); }
    /**
     * The listener is stored before native registration so events arriving right after
     * registration find it; it stays stored even when the native call returns false.
     */
    public boolean registerEventListener( IRegisterEventListener listener ) { RegisterEventListener = listener; return this.registerEventListenerNative( this.objPtr ); }
    public boolean removeFromLocalSpeaker( LocalSpeaker speaker ) { return this.removeFromLocalSpeakerNative( this.objPtr, speaker ); }
    public boolean removeFromRemoteSpeaker( RemoteSpeaker speaker ) { return this.removeFromRemoteSpeakerNative( this.objPtr, speaker ); }
    public boolean sendFrame( AudioFrame audioFrame ) { return this.sendFrameNative( this.objPtr, audioFrame ); }
    public boolean sendFrameWithExternalData( byte[] pAudioBuffer, long bufferSize, long timeStamp ) { return this.sendFrameWithExternalDataNative( this.objPtr, pAudioBuffer, bufferSize, timeStamp ); }
    public boolean setAudioContentShare( boolean mixWithContent ) { return this.setAudioContentShareNative( this.objPtr, mixWithContent ); }
    public boolean setConfiguration( String configuration ) { return this.setConfigurationNative( this.objPtr, configuration ); }
    public boolean unregisterEventListener() { return this.unregisterEventListenerNative( this.objPtr ); }

//  public data members
    public String                                          id = new String();
    public String                                          name = new String();
};
