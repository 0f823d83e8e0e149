/*
 * Holds whether a simulated device id should be used and what that id is. Equality is by value
 * over both fields, so instances can be compared or used as hash keys.
 */
package com.common.util;

public class DeviceIdInfo {
    private boolean useSimulatedDeviceId;
    private String simulatedDeviceId;

    public DeviceIdInfo(boolean useSimulatedDeviceId, String simulatedDeviceId) {
        this.useSimulatedDeviceId = useSimulatedDeviceId;
        this.simulatedDeviceId = simulatedDeviceId;
    }

    public boolean useSimulatedDeviceId() {
        return useSimulatedDeviceId;
    }

    public String getSimulatedDeviceId() {
        return simulatedDeviceId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the usual multiply-by-31 pattern over the same two fields that equals checks, so
        // equal objects get equal hashes; 1231 and 1237 are the values Boolean.hashCode gives for
        // true and false.
        result = prime * result + ((simulatedDeviceId == null) ? 0 : simulatedDeviceId.hashCode());
        result = prime * result + (useSimulatedDeviceId ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DeviceIdInfo other = (DeviceIdInfo) obj;
        // A null id equals only another null id; otherwise String.equals compares the contents.
        if (simulatedDeviceId == null) {
            if (other.simulatedDeviceId != null)
                return false;
        }
        else if (!simulatedDeviceId.equals(other.simulatedDeviceId))
            return false;
        if (useSimulatedDeviceId != other.useSimulatedDeviceId)
            return false;
        return true;
    }

}
