// Stand-in for the Mibevo video library's LogStats (com.mibevo.MibevoClient.Stats.LogStats; the library
// is not served by any registry): the type of EndpointStats.logStats.
// It carries no data (nothing in the app reads a field of it), so any two are equal; that keeps the
// field-by-field equals of the stats that hold it a comparison of values.
package com.mibevo.MibevoClient.Stats;

public class LogStats
{
    @Override
    public boolean equals( Object arg )
    { return arg instanceof LogStats; }

    @Override
    public int hashCode()
    { return LogStats.class.getName().hashCode(); }
}
