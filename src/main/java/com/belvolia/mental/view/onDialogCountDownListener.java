/*
 * Listener type that DialogFileDown.show stores, declaring button, close and time-over callbacks.
 */
package com.belvolia.mental.view;

public interface onDialogCountDownListener {
    void onClickLeftButton();
    void onClickRightButton();

    void onClose();

    void onTimeOver();
}
