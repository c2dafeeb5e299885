// Stand-in for the Mibevo video library's LocalSpeakerStats (com.mibevo.MibevoClient.Stats.LocalSpeakerStats; the library
// is not served by any registry): an element type of EndpointStats' lists.
// It carries no data (nothing in the app reads a field of it), so any two are equal; that keeps the
// field-by-field equals of the stats that hold it a comparison of values.
package com.mibevo.MibevoClient.Stats;

public class LocalSpeakerStats
{
    @Override
    public boolean equals( Object arg )
    { return arg instanceof LocalSpeakerStats; }

    @Override
    public int hashCode()
    { return LocalSpeakerStats.class.getName().hashCode(); }
}
