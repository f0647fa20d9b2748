/*
 * Shipment trace result: tracking and carrier codes, state, a success flag, a failure reason and a
 * list of timed trace stations.
 */
package com.tt.love_agriculture.bean;

import java.io.Serializable;
import java.util.List;

public class OrderTracesBean implements Serializable {

    private static final long serialVersionUID = -2502103435613383372L;

    public String LogisticCode;
    public String ShipperCode;
    public String State;
    public String EBusinessID;
    public String Reason;
    public boolean Success;
    public List<TracesEntity> Traces;

    public static class TracesEntity {

        public String AcceptTime;
        public String AcceptStation;
    }

    /**
     * Puts quotes around Success even though it is a boolean, printing Success='true'; Traces
     * prints through List.toString, and since TracesEntity defines no toString, each element shows
     * as its class name and hash.
     */
    @Override
    public String toString() {
        return "OrderTracesBean{" +
                "LogisticCode='" + LogisticCode + '\'' +
                ", ShipperCode='" + ShipperCode + '\'' +
                ", Traces=" + Traces +
                ", State='" + State + '\'' +
                ", EBusinessID='" + EBusinessID + '\'' +
                ", Success='" + Success + '\'' +
                ", Reason='" + Reason + '\'' +
                '}';
    }
}
