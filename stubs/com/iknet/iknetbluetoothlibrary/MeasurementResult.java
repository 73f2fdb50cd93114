/**
 * Stand-in for the iknet Bluetooth SDK, BP-88A blood-pressure monitor: the result of one
 * measurement, in mmHg.
 */
package com.iknet.iknetbluetoothlibrary;

public class MeasurementResult {
    private final int checkShrink;
    private final int checkDiastole;

    MeasurementResult(int checkShrink, int checkDiastole) {
        this.checkShrink = checkShrink;
        this.checkDiastole = checkDiastole;
    }

    /** Systolic pressure. */
    public int getCheckShrink() {
        return checkShrink;
    }

    /** Diastolic pressure. */
    public int getCheckDiastole() {
        return checkDiastole;
    }
}
