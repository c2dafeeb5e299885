/*
 * Snapshot of endpoint-wide statistics: byte counters split by direction and transport, time-taken
 * values for login, media and room steps, host OS and processor details, and lists of per-device,
 * per-network-interface and per-user statistics. Every field starts non-null, with empty strings
 * and lists. equals compares all of them, so two snapshots match only when every counter, string
 * and list entry matches.
 */
package com.mibevo.MibevoClient.Stats;

import java.util.ArrayList;

// This class is a wrapper class which implements the access to the Mibevo.EndpointStats class
public class EndpointStats
{
    //  public data members
    public String                     applicationTag = new String();
    public String                     buildTag = new String();
    /**
     * The four byte counters cover each pair of receive or send with TCP or UDP; traffic on one
     * transport only leaves the other pair unchanged.
     */
    public long                       bytesReceivedTcp;
    public long                       bytesReceivedUdp;
    public long                       bytesSentTcp;
    public long                       bytesSentUdp;
    /**
     * connectTime and timeStamp are kept as text and compared as exact strings, not as times.
     */
    public String                     connectTime = new String();
    public String                     id = new String();
    public String                     libraryVersion = new String();
    /**
     * Camera, monitor, window share and the virtual video and virtual window share lists all use
     * LocalVideoSourceStats, so the list an entry sits in is the only thing telling their kinds
     * apart.
     */
    public ArrayList<LocalVideoSourceStats> localCameraStats = new ArrayList<LocalVideoSourceStats>();
    public ArrayList<LocalMicrophoneStats> localMicrophoneStats = new ArrayList<LocalMicrophoneStats>();
    public ArrayList<LocalVideoSourceStats> localMonitorStats = new ArrayList<LocalVideoSourceStats>();
    public ArrayList<LocalRendererStats> localRendererStats = new ArrayList<LocalRendererStats>();
    public ArrayList<LocalSpeakerStats> localSpeakerStats = new ArrayList<LocalSpeakerStats>();
    public ArrayList<LocalVideoSourceStats> localWindowShareStats = new ArrayList<LocalVideoSourceStats>();
    /**
     * Starts as an empty LogStats so equals can call logStats.equals without a null check unless
     * the field is replaced with null.
     */
    public LogStats                   logStats = new LogStats();
    public long                       loginTimeConsumedMs;
    public long                       maxBitRate;
    public long                       maxEncodePixelRateInitial;
    public long                       mediaEnableTimeConsumedMs;
    public long                       mediaRouteAcquireTimeConsumedMs;
    public ArrayList<NetworkInterfaceStats> networkInterfaceStats = new ArrayList<NetworkInterfaceStats>();
    public String                     osName = new String();
    public String                     osVersion = new String();
    public String                     processorBrand = new String();
    /**
     * Processor core counts and speed are int, while byte counters and times are long; mixing them
     * in sums can need a widening cast.
     */
    public int                        processorLogicalCores;
    public String                     processorModel = new String();
    public int                        processorPhysicalCores;
    public int                        processorSpeed;
    public long                       roomEnterTimeConsumedMs;
    public String                     timeStamp = new String();
    public ArrayList<UserStats>       userStats = new ArrayList<UserStats>();
    /**
     * Virtual audio sources reuse the LocalMicrophoneStats element type.
     */
    public ArrayList<LocalMicrophoneStats> virtualAudioSourceStats = new ArrayList<LocalMicrophoneStats>();
    public ArrayList<LocalVideoSourceStats> virtualVideoSourceStats = new ArrayList<LocalVideoSourceStats>();
    public ArrayList<LocalVideoSourceStats> virtualWindowShareStats = new ArrayList<LocalVideoSourceStats>();

    //  equals( Object )
    @Override
    public boolean equals( Object arg )
    {
        // Returns false for null or a non-EndpointStats argument. The && chain stops at the first
        // mismatch. ArrayList.equals matches only lists of the same size whose elements are equal
        // pairwise in order, using the element classes' own equals, so the same entries in another
        // order compare unequal. A field added to the class counts toward equality only if it is
        // also added to this chain.
        if( false == arg instanceof EndpointStats ) return false;
        EndpointStats other = (EndpointStats) arg;
        return
                applicationTag.equals( other.applicationTag ) &&
                        buildTag.equals( other.buildTag ) &&
                        bytesReceivedTcp == other.bytesReceivedTcp &&
                        bytesReceivedUdp == other.bytesReceivedUdp &&
                        bytesSentTcp == other.bytesSentTcp &&
                        bytesSentUdp == other.bytesSentUdp &&
                        connectTime.equals( other.connectTime ) &&
                        id.equals( other.id ) &&
                        libraryVersion.equals( other.libraryVersion ) &&
                        localCameraStats.equals( other.localCameraStats ) &&
                        localMicrophoneStats.equals( other.localMicrophoneStats ) &&
                        localMonitorStats.equals( other.localMonitorStats ) &&
                        localRendererStats.equals( other.localRendererStats ) &&
                        localSpeakerStats.equals( other.localSpeakerStats ) &&
                        localWindowShareStats.equals( other.localWindowShareStats ) &&
                        logStats.equals( other.logStats ) &&
                        loginTimeConsumedMs == other.loginTimeConsumedMs &&
                        maxBitRate == other.maxBitRate &&
                        maxEncodePixelRateInitial == other.maxEncodePixelRateInitial &&
                        mediaEnableTimeConsumedMs == other.mediaEnableTimeConsumedMs &&
                        mediaRouteAcquireTimeConsumedMs == other.mediaRouteAcquireTimeConsumedMs &&
                        networkInterfaceStats.equals( other.networkInterfaceStats ) &&
                        osName.equals( other.osName ) &&
                        osVersion.equals( other.osVersion ) &&
                        processorBrand.equals( other.processorBrand ) &&
                        processorLogicalCores == other.processorLogicalCores &&
                        processorModel.equals( other.processorModel ) &&
                        processorPhysicalCores == other.processorPhysicalCores &&
                        processorSpeed == other.processorSpeed &&
                        roomEnterTimeConsumedMs == other.roomEnterTimeConsumedMs &&
                        timeStamp.equals( other.timeStamp ) &&
                        userStats.equals( other.userStats ) &&
                        virtualAudioSourceStats.equals( other.virtualAudioSourceStats ) &&
                        virtualVideoSourceStats.equals( other.virtualVideoSourceStats ) &&
                        virtualWindowShareStats.equals( other.virtualWindowShareStats );
    }
};
