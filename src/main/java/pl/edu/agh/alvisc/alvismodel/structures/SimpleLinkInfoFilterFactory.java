/*
 * Static factories for the LinkInfoFilter predicates that LinkInfoList.filter applies one LinkInfo
 * at a time. Most of them test a single field of a link: its connection type, a program counter,
 * the destination port or the type of its variable. The three distinct filters keep a HashSet of
 * destination ports already seen. Each instance therefore remembers earlier calls and needs to be
 * created anew for every pass.
 */
package pl.edu.agh.alvisc.alvismodel.structures;

import java.util.HashSet;
import java.util.Set;

import pl.edu.agh.alvisc.alvismodel.pagent.structures.PVariable;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PortID;
import pl.edu.agh.alvisc.alvismodel.structures.PFullCommunicationGraph.LinkInfo;

class SimpleLinkInfoFilterFactory
{
    public static LinkInfoFilter distinctDestinationPortIdFilter()
    {
        return new LinkInfoFilter()
        {
            public boolean accept(LinkInfo info)
            {
                // HashSet.add returns false for a port already in the set, so only the first link
                // to each destination passes.
                return set.add(info.destPortID);
            }
            private Set<PortID> set = new HashSet<PortID>();
        };
    }

    public static LinkInfoFilter channelDataOfType(
            final PVariable communicationVariable)
    {
        return new LinkInfoFilter()
        {
            public boolean accept(LinkInfo info)
            {
                // Compares the filter's variable with the link's variable through compareTypes;
                // addCommunication never stores a null variable.
                return communicationVariable.compareTypes(info.data.var);
            }
        };
    }

    public static LinkInfoFilter inputCommunication()
    {
        return new LinkInfoFilter()
        {
            public boolean accept(LinkInfo info)
            {
                return info.hasOneOfType(PFCommGraphConnectionItem.Type.IN);
            }
        };
    }

    public static LinkInfoFilter outputCommunication()
    {
        return new LinkInfoFilter()
        {
            public boolean accept(LinkInfo info)
            {
                return info.hasOneOfType(PFCommGraphConnectionItem.Type.OUT);
            }
        };
    }

    public static LinkInfoFilter internalCommunication()
    {
        return new LinkInfoFilter()
        {
            public boolean accept(LinkInfo info)
            {
                return info.hasOneOfType(PFCommGraphConnectionItem.Type.INTERNAL);
            }
        };
    }

    public static LinkInfoFilter localProgramCounter(
            final Integer hostAgentProgramCounter)
    {
        return new LinkInfoFilter()
        {
            public boolean accept(LinkInfo info)
            {
                // Uses Integer.equals, so the match must be exact and a null argument matches no
                // link whose counter is set.
                return info.data.localProgramCounter
                        .equals(hostAgentProgramCounter);
            }
        };
    }

    public static LinkInfoFilter remoteProgramCounter(
            final Integer hostAgentProgramCounter)
    {
        return new LinkInfoFilter()
        {
            public boolean accept(LinkInfo info)
            {
                // Compares the link's remote counter with the argument, whatever the parameter is
                // called.
                return info.data.remoteProgramCounter
                        .equals(hostAgentProgramCounter);
            }
        };
    }

    public static LinkInfoFilter remotePortId(final PortID remotePid)
    {
        return new LinkInfoFilter()
        {
            public boolean accept(LinkInfo info)
            {
                return info.destPortID.equals(remotePid);
            }
        };
    }

    public static LinkInfoFilter distinctLocalPortIdFilter()
    {
        return new LinkInfoFilter()
        {
            public boolean accept(LinkInfo info)
            {
                // Gives the same result as distinctDestinationPortIdFilter: keyed on the
                // destination port, the first occurrence wins, so links to B, C, B pass only B and
                // C.
                if (set.contains(info.destPortID))
                {
                    return false;
                }

                set.add(info.destPortID);
                return true;
            }
            private Set<PortID> set = new HashSet<PortID>();
        };
    }

    /**
     * Also keyed on the destination port, so it accepts exactly the links the other two distinct
     * filters accept.
     */
    public static LinkInfoFilter distinctRemotePortIdFilter()
    {
        return new LinkInfoFilter()
        {
            public boolean accept(LinkInfo info)
            {
                if (set.contains(info.destPortID))
                {
                    return false;
                }

                set.add(info.destPortID);
                return true;
            }
            private Set<PortID> set = new HashSet<PortID>();
        };
    }
}
