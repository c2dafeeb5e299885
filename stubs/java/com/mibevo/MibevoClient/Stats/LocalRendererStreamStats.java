// Stand-in for the Mibevo video library's LocalRendererStreamStats (com.mibevo.MibevoClient.Stats.LocalRendererStreamStats; the library
// is not served by any registry): the element type of RemoteVideoSourceStats.localRendererStreams.
// It carries no data (nothing in the app reads a field of it), so any two are equal; that keeps the
// field-by-field equals of the stats that hold it a comparison of values.
package com.mibevo.MibevoClient.Stats;

public class LocalRendererStreamStats
{
    @Override
    public boolean equals( Object arg )
    { return arg instanceof LocalRendererStreamStats; }

    @Override
    public int hashCode()
    { return LocalRendererStreamStats.class.getName().hashCode(); }
}
