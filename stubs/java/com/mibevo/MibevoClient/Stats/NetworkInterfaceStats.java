// Stand-in for the Mibevo video library's NetworkInterfaceStats (com.mibevo.MibevoClient.Stats.NetworkInterfaceStats; the library
// is not served by any registry): an element type of EndpointStats' lists.
// It carries no data (nothing in the app reads a field of it), so any two are equal; that keeps the
// field-by-field equals of the stats that hold it a comparison of values.
package com.mibevo.MibevoClient.Stats;

public class NetworkInterfaceStats
{
    @Override
    public boolean equals( Object arg )
    { return arg instanceof NetworkInterfaceStats; }

    @Override
    public int hashCode()
    { return NetworkInterfaceStats.class.getName().hashCode(); }
}
