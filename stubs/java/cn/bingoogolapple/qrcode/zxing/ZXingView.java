/* Stand-in for the BGA QR code scanner's zxing flavour (a camera, not served here): the scanner
 * view of QRCodeView, inflatable from layouts. */
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZXingView extends QRCodeView {
    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
