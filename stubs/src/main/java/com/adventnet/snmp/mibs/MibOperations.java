// Stand-in for the host framework's SNMP API (loaded MIB modules), written from the plug-in's calls.
package com.adventnet.snmp.mibs;

import java.util.ArrayList;
import java.util.List;

/**
 * The MIB modules loaded for name and syntax look-ups. The stand-in has no MIB parser: nothing is
 * loaded, and the plug-in works with numeric object identifiers, which need no MIB.
 */
public class MibOperations {

    private final List<String> modules = new ArrayList<>();

    public MibOperations() {
    }

    /** The number of loaded MIB modules. */
    public int getModuleSize() {
        return modules.size();
    }
}
