package com.realsil.sdk.bbpro.equalizer;

import android.content.Context;

import com.realsil.sdk.bbpro.internal.BaseGarbeTraManager;

import packet.AckPacket;
import packet.EventPacket;

/**
 * The equalizer's client: takes the EQ ACKs and events the manager hands it (true = consumed),
 * decoded according to the earbuds' EQ flow mechanism.
 */
public class EqModelClient {
    private static EqModelClient instance;

    public final Context context;
    public BaseGarbeTraManager manager;

    public EqModelClient(Context context) {
        this.context = context;
    }

    /** One client per application. */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new EqModelClient(app);
        }
    }

    public static EqModelClient getInstance() {
        return instance;
    }

    public void setup(BaseGarbeTraManager manager) {
        this.manager = manager;
    }

    public boolean processAckPacket(int eqFlowMechanism, AckPacket ackPacket) {
        return false;
    }

    public boolean processEventPacket(int eqFlowMechanism, EventPacket eventPacket) {
        return false;
    }
}
