/*
 * Callbacks DialogFactory calls after closing: one for each button, plus onClose for cancels.
 */
package com.belvolia.mental.view;

public interface OnDialogClickListener {
    void onClickLeftButton();
    void onClickRightButton();

    void onClose();

}
