/*
 * Statistics for one remote video source: codec counters, frame rates at decoder input, decode and
 * render, three width and height pairs for received, maximum stream and shown sizes, network
 * receive counters, and a list of per-renderer stream statistics. All string and list fields start
 * non-null and empty. equals compares every field, and the list only when its entries match in the
 * same order.
 */
package com.mibevo.MibevoClient.Stats;

import java.util.ArrayList;

// This class is a wrapper class which implements the access to the Mibevo.RemoteVideoSourceStats class
public class RemoteVideoSourceStats
{
//  public data members
    public long                        codecFir;
    public long                        codecIFrames;
    public long                        codecLayers;
    public long                        codecNacks;
    public String                      codecName = new String();
    /**
     * firstFrameDelay, lastFrameMs, maxStreamFrameRate, showFrameRate and videoDeltaFromAudioMs
     * are int while the other numeric fields are long; both kinds are compared with == below.
     */
    public int                         firstFrameDelay;
    public long                        fpsDecoded;
    public long                        fpsDecoderInput;
    public long                        fpsRendered;
    public long                        height;
    public String                      id = new String();
    public int                         lastFrameMs;
    /**
     * Compared through ArrayList.equals, which needs the same size and pairwise-equal entries in
     * order, using LocalRendererStreamStats.equals.
     */
    public ArrayList<LocalRendererStreamStats> localRendererStreams = new ArrayList<LocalRendererStreamStats>();
    public int                         maxStreamFrameRate;
    public long                        maxStreamHeight;
    public long                        maxStreamWidth;
    public String                      name = new String();
    public long                        receiveNetworkBitRate;
    public long                        receiveNetworkPacketsConcealed;
    public long                        receiveNetworkPacketsLost;
    public long                        receiveNetworkPacketsReordered;
    public long                        receiveNetworkRecoveredWithFec;
    public int                         showFrameRate;
    public long                        showHeight;
    public long                        showPixelRate;
    /**
     * Compared as an exact, case-sensitive string.
     */
    public String                      showState = new String();
    public long                        showWidth;
    public int                         videoDeltaFromAudioMs;
    public long                        width;

//  equals( Object )
    @Override
    public boolean equals( Object arg )
    {
        // Returns false for null or any non-RemoteVideoSourceStats argument; a null string or list
        // on this object would throw, while one on the other object only gives false. A new field
        // counts toward equality only once it is added to this chain.
        if( false == arg instanceof RemoteVideoSourceStats ) return false;
        RemoteVideoSourceStats other = (RemoteVideoSourceStats) arg;
        return
            codecFir == other.codecFir &&
            codecIFrames == other.codecIFrames &&
            codecLayers == other.codecLayers &&
            codecNacks == other.codecNacks &&
            codecName.equals( other.codecName ) &&
            firstFrameDelay == other.firstFrameDelay &&
            fpsDecoded == other.fpsDecoded &&
            fpsDecoderInput == other.fpsDecoderInput &&
            fpsRendered == other.fpsRendered &&
            height == other.height &&
            id.equals( other.id ) &&
            lastFrameMs == other.lastFrameMs &&
            localRendererStreams.equals( other.localRendererStreams ) &&
            maxStreamFrameRate == other.maxStreamFrameRate &&
            maxStreamHeight == other.maxStreamHeight &&
            maxStreamWidth == other.maxStreamWidth &&
            name.equals( other.name ) &&
            receiveNetworkBitRate == other.receiveNetworkBitRate &&
            receiveNetworkPacketsConcealed == other.receiveNetworkPacketsConcealed &&
            receiveNetworkPacketsLost == other.receiveNetworkPacketsLost &&
            receiveNetworkPacketsReordered == other.receiveNetworkPacketsReordered &&
            receiveNetworkRecoveredWithFec == other.receiveNetworkRecoveredWithFec &&
            showFrameRate == other.showFrameRate &&
            showHeight == other.showHeight &&
            showPixelRate == other.showPixelRate &&
            showState.equals( other.showState ) &&
            showWidth == other.showWidth &&
            videoDeltaFromAudioMs == other.videoDeltaFromAudioMs &&
            width == other.width;
}
};
