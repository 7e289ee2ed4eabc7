// Stand-in for the ZLoading library's animation types (not served by any registry here).
package com.zyao89.view.zloading;

public enum Z_TYPE {
    DOUBLE_CIRCLE
}
