/* Stand-in for the Baidu location SDK (not served here): location request settings. Only the scan
 * span changes what the stand-in does (repeat period in ms; below 1000 a single fix), so only it is
 * kept. */
package com.baidu.location;

public class LocationClientOption {
    int scanSpan;

    public void setOpenGps(boolean openGps) {
    }

    public void setIsNeedAddress(boolean needAddress) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
