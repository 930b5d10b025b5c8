/*
 * Base decoder whose four process methods default to false, meaning not consumed, so a subclass
 * overrides only the packet kinds it decodes. getVendorEvent is the one member every subclass must
 * supply, and setup stores the manager in a public field for subclasses to use.
 */
package vendormodel;

import com.realsil.sdk.bbpro.internal.BaseGarbeTraManager;

import packet.AckPacket;
import packet.EventPacket;

/**
 * A plug-in decoder the manager asks before its own: one registered per event opcode, or one as
 * the extension that sees every packet. Each process method returns true when it consumed it.
 */
public abstract class VendorModel {
    public BaseGarbeTraManager manager;

    public abstract int getVendorEvent();

    public void setup(BaseGarbeTraManager manager) {
        this.manager = manager;
    }

    public boolean processEvent(byte[] data) {
        return false;
    }

    public boolean processAckPacket(AckPacket ackPacket) {
        return false;
    }

    public boolean processEventPacket(EventPacket eventPacket) {
        return false;
    }

    public boolean processStatusReport(byte statusIndex, byte[] data) {
        return false;
    }
}
